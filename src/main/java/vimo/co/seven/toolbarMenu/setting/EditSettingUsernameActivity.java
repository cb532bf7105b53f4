package vimo.co.seven.toolbarMenu.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import vimo.co.seven.R;

/**
 * Edits one _User field of the signed-in user, here the name the user is shown by (displayName);
 * the screen closes once the server has taken it. EditSettingEmailActivity edits the email.
 */
public class EditSettingUsernameActivity extends AppCompatActivity {

    /** The _User field edited, the screen's title and the text's input type. */
    protected String field = "displayName";
    protected String title = "Username";
    protected int inputType = InputType.TYPE_CLASS_TEXT;

    private EditText editText;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_setting);
        setTitle(title);
        editText = (EditText) findViewById(R.id.editSettingText);
        errorText = (TextView) findViewById(R.id.editSettingError);
        editText.setInputType(inputType);
        editText.setText(ParseUser.getCurrentUser().getString(field));
    }

    public void save(View v) {
        ParseUser user = ParseUser.getCurrentUser();
        user.put(field, editText.getText().toString().trim());
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    finish();
                } else {
                    errorText.setText(e.getMessage());
                }
            }
        });
    }
}
