package com.jaltetor.oem.tuswapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jaltetor.oem.tuswapp.R;

/**
 * Says the phone is verified and leads on to completing the profile.
 */
public class VerifyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
    }

    public void onContinueClick(View view) {
        startActivity(new Intent(this, CompleteProfileActivity.class));
        finish();
    }
}
