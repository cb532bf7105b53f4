package vimo.co.seven.toolbarMenu.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import vimo.co.seven.R;

/**
 * Edits the name the user is shown by (_User.displayName); the screen closes once it is saved.
 */
public class EditSettingUsernameActivity extends AppCompatActivity {

    private EditText editText;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_setting);
        setTitle("Username");
        editText = (EditText) findViewById(R.id.editSettingText);
        errorText = (TextView) findViewById(R.id.editSettingError);
        editText.setText(ParseUser.getCurrentUser().getString("displayName"));
    }

    public void save(View v) {
        ParseUser user = ParseUser.getCurrentUser();
        user.put("displayName", editText.getText().toString().trim());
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
