package vimo.co.seven;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The phone launcher: a welcome screen whose button leads to the onboarding pages (which go
 * straight on to the first screen when a user is signed in).
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    public void clickOnStart(View v) {
        startActivity(new Intent(this, OnBoardingActivity.class));
        finish();
    }
}
