package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;

import com.jaltetor.oem.tuswapp.activity.LoginAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginAcitivityTest extends AppTestBase {

    /**
     * Also the README's start of the app against a running API stand-in.
     */
    @Test
    public void startsAndShowsTheServersMessageForAWrongPassword() {
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
        assertEquals("Sign in", text(login.getWindow().getDecorView(), R.id.btn_sign_in));
        type(login, R.id.et_username, "nobody@example.com");
        type(login, R.id.et_password, "secret");
        click(login.findViewById(R.id.btn_sign_in));
        waitForToast("Wrong user name or password");
    }
}
