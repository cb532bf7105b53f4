// Stand-in for ParseUI's log-in screen, part of a sign-in service that is not rebuilt: username,
// password and email fields with "Log in" and "Sign up" buttons that call the real ParseUser
// log-in and sign-up. It finishes with RESULT_OK once signed in, and shows the error text
// otherwise.
package com.parse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * The screen is built in code in onCreate, and both buttons hand their async ParseUser call's
 * outcome to onDone.
 */
public class ParseLoginActivity extends Activity {

    static final String EXTRA_APP_LOGO = "com.parse.ui.ParseLoginActivity.APP_LOGO";

    private EditText usernameField;
    private EditText passwordField;
    private EditText emailField;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        // ParseLoginBuilder always puts this extra, with 0 when setAppLogo was not called, so 0
        // means no logo.
        int logo = getIntent().getIntExtra(EXTRA_APP_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        usernameField = addField(layout, "Username", InputType.TYPE_CLASS_TEXT);
        passwordField = addField(layout, "Password",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        emailField = addField(layout, "Email (to sign up)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button logInButton = new Button(this);
        logInButton.setText("Log in");
        logInButton.setOnClickListener(v -> logIn());
        layout.addView(logInButton);

        Button signUpButton = new Button(this);
        signUpButton.setText("Sign up");
        signUpButton.setOnClickListener(v -> signUp());
        layout.addView(signUpButton);

        errorText = new TextView(this);
        layout.addView(errorText);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void logIn() {
        errorText.setText("");
        ParseUser.logInInBackground(usernameField.getText().toString(),
                passwordField.getText().toString(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        onDone(user != null && e == null, e);
                    }
                });
    }

    private void signUp() {
        errorText.setText("");
        ParseUser user = new ParseUser();
        user.setUsername(usernameField.getText().toString());
        user.setPassword(passwordField.getText().toString());
        // The email is trimmed and set only when something is left, so a blank field signs up
        // without one.
        String email = emailField.getText().toString().trim();
        if (!email.isEmpty()) {
            user.setEmail(email);
        }
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                onDone(e == null, e);
            }
        });
    }

    private void onDone(boolean signedIn, ParseException e) {
        if (signedIn) {
            setResult(RESULT_OK);
            finish();
        } else {
            // The fallback text covers a log-in callback with no exception and no user.
            errorText.setText(e != null ? e.getMessage() : "Log in failed");
        }
    }
}
