/*
 * Starts the main activity as soon as it is created, then finishes itself, so pressing back on the
 * main screen does not return here.
 */
package com.welvanex.ikeyholder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, iKeyHolderMainActivity.class);
        startActivity(intent);

        finish();
    }
}
