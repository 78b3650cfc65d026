/*
 * Checks the sign-in screen under Robolectric: sign-in with a password, the error toast for a
 * wrong password, and sign-in through the social dialog. socialSignIn opens that dialog, fills its
 * email and name fields and returns the intent the login screen starts next. That intent leads to
 * sign-up for an unknown account and to the container for a registered one. A successful sign-in
 * is checked by the "Logged in" status extra and by the token stored under "TOKEN" matching the
 * one the server issued.
 */
package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.activity.LoginAcitivity;
import com.jaltetor.oem.tuswapp.activity.OtpSendActivity;
import com.jaltetor.oem.tuswapp.activity.SignUpActivity;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // No account was set up for this email, so the refusal shows as a toast.
        waitForToast("Wrong user name or password");
    }

    @Test
    public void signsInAndOpensTheSearch() throws Exception {
        String token = verifiedUser("Asha", "asha@example.com", "9000000001", "secret1");
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
        // Signs in with the phone number in the username field.
        type(login, R.id.et_username, "9000000001");
        type(login, R.id.et_password, "secret1");
        click(login.findViewById(R.id.btn_sign_in));
        Intent intent = waitForStart(login);
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Logged in", intent.getStringExtra("status"));
        assertEquals(token, DataProccessor.getToken("TOKEN"));
    }

    /**
     * Signs in through the sign-in stand-in's dialog with the account; gives what opens next.
     */
    private static Intent socialSignIn(String email, String name) {
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
        click(login.findViewById(R.id.btn_social));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's form holds the email box first and the name box second, which the two casts
        // below depend on.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return waitForStart(login);
    }

    @Test
    public void anAccountNotRegisteredSignsUpWithItsEmail() throws Exception {
        Intent intent = socialSignIn("neha@example.com", "Neha");
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // Sign-up opened from a social account shows a different heading and takes the email from
        // that account, locked against editing.
        assertEquals("Fill in your details", text(signUp.getWindow().getDecorView(), R.id.tv_sign));
        assertEquals("neha@example.com", text(signUp.getWindow().getDecorView(), R.id.et_email));
        assertFalse(signUp.findViewById(R.id.et_email).isEnabled());
        type(signUp, R.id.et_name, "Neha");
        type(signUp, R.id.et_phone, "9800000001");
        type(signUp, R.id.et_pass, "secret");
        // Differs from the password only in case, so the match check is case-sensitive, and no
        // progress dialog may stay open after the refusal.
        type(signUp, R.id.et_conforimpass, "Secret");
        click(signUp.findViewById(R.id.btn_sign_up));
        assertEquals("Password should match", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(signUp, R.id.et_conforimpass, "secret");
        click(signUp.findViewById(R.id.btn_sign_up));
        Intent otp = waitForStart(signUp);
        assertEquals(OtpSendActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9800000001", otp.getStringExtra("PHONE"));
        // The server accepts the code last sent to the new phone, so sign-up did send one.
        assertEquals(200, apiInterface.SendOtpToServer("9800000001", 1, api.lastCode("9800000001")).execute().code());
    }

    @Test
    public void aRegisteredAccountSignsIn() throws Exception {
        // The first social sign-in uses a capitalised email and lands on sign-up; its TYPE, ID and
        // TOKEN extras are passed on to create the account under the lowercase email.
        Intent signUp = socialSignIn("Neha@example.com", "Neha");
        apiInterface.createUserSocial("Neha", "neha@example.com", "9800000001", "pw", "pw",
                signUp.getStringExtra("TYPE"), signUp.getStringExtra("ID"), signUp.getStringExtra("TOKEN")).execute();
        // Verifying the phone code returns the token the app must later store.
        String token = apiInterface.SendOtpToServer("9800000001", 1, api.lastCode("9800000001")).execute().body().get("token").getAsString();

        // Now that the account is registered, the same social sign-in goes straight to the
        // container.
        Intent container = socialSignIn("neha@example.com", "Neha");
        assertEquals(ContainerActivity.class.getName(), container.getComponent().getClassName());
        assertEquals("Logged in", container.getStringExtra("status"));
        assertEquals(token, DataProccessor.getToken("TOKEN"));
    }
}
