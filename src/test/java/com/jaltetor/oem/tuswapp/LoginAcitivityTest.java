package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jaltetor.oem.tuswapp.activity.LoginAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginAcitivityTest {

    @Test
    public void starts() {
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
        assertEquals("Sign in", ((TextView) login.findViewById(R.id.btn_sign_in)).getText().toString());
    }
}
