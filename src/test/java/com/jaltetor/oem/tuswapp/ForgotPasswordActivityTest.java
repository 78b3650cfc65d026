/*
 * Drives the forgot-password flow through Robolectric, from the login screen's link to a reset
 * with the code sent to the phone. requestCode opens the reset screen the way the login link does
 * and submits a phone number. reset fills the four one-digit code boxes and both password fields,
 * then submits. One test checks that a good reset signs the user in and replaces the old password
 * with the new one. The other checks the server's errors for an unknown phone, a wrong code and
 * mismatched passwords.
 */
package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.activity.ForgotPasswordActivity;
import com.jaltetor.oem.tuswapp.activity.LoginAcitivity;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends AppTestBase {

    private static final String PHONE = "9400000001";

    /**
     * The reset screen as the login screen's link opens it, after asking a code for the phone.
     */
    private ForgotPasswordActivity requestCode(String phone) {
        LoginAcitivity login = Robolectric.buildActivity(LoginAcitivity.class).setup().get();
        click(login.findViewById(R.id.tv_forgot_password));
        // The reset screen is built from the intent the login screen actually started, so any
        // extras the link sets reach it.
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Before a code is requested only the phone part shows; the code part appears later.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_otp).getVisibility());
        type(screen, R.id.et_phone, phone);
        click(screen.findViewById(R.id.btn_submits));
        return screen;
    }

    /**
     * Puts one digit of the code in each box, so the code needs at least four characters; for
     * "4821" the boxes get 4, 8, 2 and 1, and any further digits go into the fourth box.
     */
    private static void reset(ForgotPasswordActivity screen, String code, String password, String again) {
        type(screen, R.id.et_first_otp_value, code.substring(0, 1));
        type(screen, R.id.et_second_otp_value, code.substring(1, 2));
        type(screen, R.id.et_third_otp_value, code.substring(2, 3));
        type(screen, R.id.et_fourth_otp_value, code.substring(3));
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_re_password, again);
        click(screen.findViewById(R.id.btn_submit_password));
    }

    @Test
    public void resetsThePasswordWithTheCode() throws Exception {
        String token = verifiedUser("Kiran", "kiran@example.com", PHONE, "oldpass");
        ForgotPasswordActivity screen = requestCode(PHONE);
        waitFor(() -> screen.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_num).getVisibility());

        reset(screen, api.lastCode(PHONE), "newpass", "newpass");
        Intent container = waitForStart(screen);
        assertEquals(ContainerActivity.class.getName(), container.getComponent().getClassName());
        assertEquals("Logged in", container.getStringExtra("status"));
        assertEquals(token, DataProccessor.getToken("TOKEN"));
        // Signing in with the new password works while the old one is refused, so the reset
        // changed the stored password.
        assertEquals(200, apiInterface.Sigin(PHONE, "newpass", 0).execute().code());
        assertEquals(401, apiInterface.Sigin(PHONE, "oldpass", 0).execute().code());
    }

    @Test
    public void showsWhyTheResetFailed() throws Exception {
        ForgotPasswordActivity unknown = requestCode("9499999999");
        waitForToast("Error found");
        assertEquals(true, ShadowToast.showedToast("404"));
        assertEquals(View.GONE, unknown.findViewById(R.id.ll_otp).getVisibility());

        verifiedUser("Kiran", "kiran@example.com", PHONE, "oldpass");
        ForgotPasswordActivity screen = requestCode(PHONE);
        waitFor(() -> screen.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        String code = api.lastCode(PHONE);
        // Picks a code sure to differ from the real one: 2222 if the sent code is 1111, otherwise
        // 1111. The two passwords also differ, so both errors must come back together.
        reset(screen, code.equals("1111") ? "2222" : "1111", "newpass", "other");
        // The server's messages appear in the toasts with their double quotes kept.
        waitFor(() -> ShadowToast.showedToast("\"The code is invalid.\""));
        assertEquals(true, ShadowToast.showedToast("\"The passwords do not match.\""));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
