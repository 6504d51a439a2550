/*
 * Shows a fixed screen; pressing back closes it and also moves the app's whole task to the
 * background.
 */
package com.zalvarel.telenor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.telenor.R;

public class GeoRestrictedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_pakistan);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        moveTaskToBack(true);
    }
}
