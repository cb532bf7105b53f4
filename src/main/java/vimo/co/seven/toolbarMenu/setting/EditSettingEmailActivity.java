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
 * Edits the signed-in user's email; the screen closes once the server has taken it.
 */
public class EditSettingEmailActivity extends AppCompatActivity {

    private EditText editText;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_setting);
        setTitle("Email");
        editText = (EditText) findViewById(R.id.editSettingText);
        errorText = (TextView) findViewById(R.id.editSettingError);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setText(ParseUser.getCurrentUser().getEmail());
    }

    public void save(View v) {
        ParseUser user = ParseUser.getCurrentUser();
        user.setEmail(editText.getText().toString().trim());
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
