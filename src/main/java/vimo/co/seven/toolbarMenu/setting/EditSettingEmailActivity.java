package vimo.co.seven.toolbarMenu.setting;

import android.text.InputType;

/**
 * Edits the signed-in user's email; the screen closes once the server has taken it.
 */
public class EditSettingEmailActivity extends EditSettingUsernameActivity {

    public EditSettingEmailActivity() {
        field = "email";
        title = "Email";
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }
}
