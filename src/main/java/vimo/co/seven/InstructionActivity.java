package vimo.co.seven;

import android.app.Activity;
import android.os.Bundle;

/**
 * "Learn more" of the home screen's menu: how a workout is made and run.
 */
public class InstructionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
    }
}
