/*
 * Exercises the phone-code screen that follows sign-up, built directly with the PHONE and USER_ID
 * extras that sign-up passes. codeScreen registers another user first, so the tests can check that
 * a resend changes only the right account's code. enter types a four-digit code one digit per box
 * and presses verify. The tests cover a wrong code and then a right one, resending, behaviour with
 * the network off and with the server stopped, and the screen that follows verification.
 */
package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltetor.oem.tuswapp.activity.CompleteProfileActivity;
import com.jaltetor.oem.tuswapp.activity.OtpSendActivity;
import com.jaltetor.oem.tuswapp.activity.VerifyActivity;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OtpSendActivityTest extends AppTestBase {

    private static final String PHONE = "9200000001";

    /**
     * The code screen as sign-up opens it, for a second signed-up user.
     */
    private OtpSendActivity codeScreen() throws Exception {
        apiInterface.createUser("Other", "other@example.com", "9200000000", "pw", "pw").execute();
        // The user id comes from the data object of the create response and is what the screen is
        // given.
        int id = apiInterface.createUser("Meera", "meera@example.com", PHONE, "pw", "pw").execute()
                .body().getAsJsonObject("data").get("user_id").getAsInt();
        Intent intent = new Intent().putExtra("PHONE", PHONE).putExtra("USER_ID", id);
        return Robolectric.buildActivity(OtpSendActivity.class, intent).setup().get();
    }

    private static void enter(OtpSendActivity screen, String code) {
        type(screen, R.id.et_first_otp_value, code.substring(0, 1));
        type(screen, R.id.et_second_otp_value, code.substring(1, 2));
        type(screen, R.id.et_third_otp_value, code.substring(2, 3));
        type(screen, R.id.et_fourth_otp_value, code.substring(3));
        click(screen.findViewById(R.id.btn_verify));
    }

    @Test
    public void verifiesThePhoneAndStoresTheToken() throws Exception {
        OtpSendActivity screen = codeScreen();
        String code = api.lastCode(PHONE);
        // Enters 2222 when the real code is 1111 and 1111 otherwise, so the first try is always
        // wrong.
        enter(screen, code.equals("1111") ? "2222" : "1111");
        waitForToast("Invalid OTP ");

        enter(screen, code);
        Intent verified = waitForStart(screen);
        assertEquals(VerifyActivity.class.getName(), verified.getComponent().getClassName());
        // The token stored after verification must be good enough to fetch the profile.
        assertEquals(200, apiInterface.getProfile(DataProccessor.getToken("TOKEN")).execute().body().getStatus_code());
    }

    @Test
    public void resendsANewCodeToTheSignedUpUser() throws Exception {
        OtpSendActivity screen = codeScreen();
        String first = api.lastCode(PHONE);
        String others = api.lastCode("9200000000");
        // A digit typed before resending must be cleared by the resend.
        type(screen, R.id.et_first_otp_value, "5");
        click(screen.findViewById(R.id.tv_resend));
        waitForToast("\u201cOTP Sent");
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.et_first_otp_value));
        assertNotEquals(first, api.lastCode(PHONE));
        // Only this user's code changes; the other user's code stays as it was.
        assertEquals(others, api.lastCode("9200000000"));
    }

    @Test
    public void sendAndResendWorkAgainAfterNoNetworkAndCloseTheDialogOnFailure() throws Exception {
        OtpSendActivity screen = codeScreen();
        ConnectivityManager manager = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // With no active network the first resend is refused; restoring the network shows that
        // resend still works afterwards.
        connectivity.setActiveNetworkInfo(null);
        click(screen.findViewById(R.id.tv_resend));
        connectivity.setActiveNetworkInfo(network);
        click(screen.findViewById(R.id.tv_resend));
        waitForToast("\u201cOTP Sent");

        connectivity.setActiveNetworkInfo(null);
        enter(screen, api.lastCode(PHONE));
        assertEquals("Check The Internet Connection", ShadowToast.getTextOfLatestToast());
        connectivity.setActiveNetworkInfo(network);
        enter(screen, api.lastCode(PHONE));
        waitForStart(screen);

        // Stopping the server makes the resend call fail, which must show "Failure" and close the
        // progress dialog.
        api.stop();
        click(screen.findViewById(R.id.tv_resend));
        waitForToast("Failure");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifiedScreenLeadsOnToTheProfile() {
        VerifyActivity verified = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        click(verified.findViewById(R.id.btn_continue));
        assertEquals(CompleteProfileActivity.class.getName(), shadowOf(verified).getNextStartedActivity().getComponent().getClassName());
    }
}
