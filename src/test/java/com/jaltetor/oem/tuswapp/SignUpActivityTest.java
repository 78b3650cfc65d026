/*
 * Covers sign-up as opened from the login screen's link, under Robolectric. signUp fills every
 * field, submits, and returns the screen so tests can look at what followed. One test follows a
 * good sign-up to the phone-code screen. The other checks a server field error, a password
 * mismatch and a missing network, each of which must leave no progress dialog open.
 */
package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.jaltetor.oem.tuswapp.activity.LoginAcitivity;
import com.jaltetor.oem.tuswapp.activity.OtpSendActivity;
import com.jaltetor.oem.tuswapp.activity.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivityTest extends AppTestBase {

    /**
     * Sign-up as the login screen's link opens it.
     */
    private SignUpActivity signUp(String email, String phone, String password, String again) {
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
        click(login.findViewById(R.id.tv_sign_up));
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(signUp, R.id.et_name, "Ravi");
        type(signUp, R.id.et_email, email);
        type(signUp, R.id.et_phone, phone);
        type(signUp, R.id.et_pass, password);
        type(signUp, R.id.et_conforimpass, again);
        click(signUp.findViewById(R.id.btn_sign_up));
        return signUp;
    }

    @Test
    public void signsUpAndAsksForThePhoneCode() throws Exception {
        apiInterface.createUser("Other", "other@example.com", "9100000001", "pw", "pw").execute();
        // The phone is typed with a leading plus sign, and the code screen receives it without
        // one.
        SignUpActivity signUp = signUp("ravi@example.com", "+9100000002", "secret", "secret");
        assertEquals("Sign up", text(signUp.getWindow().getDecorView(), R.id.tv_sign));
        assertTrue(signUp.findViewById(R.id.et_email).isEnabled());
        Intent otp = waitForStart(signUp);
        assertEquals(OtpSendActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9100000002", otp.getStringExtra("PHONE"));
        // One account was created earlier, and this second one is expected to get id 2.
        assertEquals(2, otp.getIntExtra("USER_ID", 0));
        assertNotNull(api.lastCode("9100000002"));
    }

    @Test
    public void showsFieldErrorsAndRefusesMismatchedPasswordsOrNoNetwork() throws Exception {
        apiInterface.createUser("Other", "ravi@example.com", "9100000001", "pw", "pw").execute();
        signUp("ravi@example.com", "9100000002", "secret", "secret");
        // Only the email is taken here, so only its error may show; the message keeps its double
        // quotes.
        waitFor(() -> ShadowToast.showedToast("\"The email has already been taken.\""));
        assertFalse(ShadowToast.showedToast("\"The phone no has already been taken.\""));

        SignUpActivity mismatched = signUp("new@example.com", "9100000003", "secret", "Secret");
        assertEquals("Password should match", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The mismatch stops sign-up before anything reaches the server, so no code exists for
        // this phone.
        assertNull(api.lastCode("9100000003"));

        // The passwords now match, so the missing network is what stops this submit.
        shadowOf(mismatched.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(mismatched, R.id.et_conforimpass, "secret");
        click(mismatched.findViewById(R.id.btn_sign_up));
        assertEquals("Check The Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
