package com.telmeLix;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: opens the home screen and closes itself.
 */
public class BasicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() right after starting the home screen keeps this blank screen out of the back
        // stack.
        startActivity(new Intent(this, OldHomeActivity.class));
        finish();
    }
}
