package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.activity.LoginAcitivity;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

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

    @Test
    public void signsInAndOpensTheSearch() throws Exception {
        String token = verifiedUser("Asha", "asha@example.com", "9000000001", "secret1");
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
        type(login, R.id.et_username, "9000000001");
        type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.btn_sign_in));
        Intent intent = waitForStart(login);
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Logged in", intent.getStringExtra("status"));
        assertEquals(token, DataProccessor.getToken("TOKEN"));
    }
}
