package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;
import fi.iki.elonen.NanoHTTPD;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

/**
 * Runs the app under Robolectric against the API stand-in, which each test starts in-process on a
 * free port, unless the setting ApiService.BASE_URL already names a running one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiStandIn api;
    protected ApiInterface apiInterface;

    @Before
    public void startApi() throws Exception {
        retrofitPostsToMainLooper();
        if (System.getProperty(ApiService.BASE_URL) == null) {
            api = new ApiStandIn(0);
            api.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            System.setProperty(ApiService.BASE_URL, "http://localhost:" + api.getListeningPort() + "/");
        }
        apiInterface = ApiService.getClient().create(ApiInterface.class);
        new DataProccessor(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
            System.clearProperty(ApiService.BASE_URL);
        }
    }

    /**
     * Retrofit posts replies to the main looper only on Dalvik; elsewhere it calls back on OkHttp's
     * thread, where touching a view throws. Its platform is chosen once, when it loads.
     */
    private static void retrofitPostsToMainLooper() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        assertNotNull(new Retrofit.Builder().baseUrl("http://localhost/").build().callbackExecutor());
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The activity that the given one starts next, waiting for it.
     */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A user who signed up and verified the phone, through the API; gives the api token.
     */
    protected String verifiedUser(String name, String email, String phone, String password) throws Exception {
        apiInterface.createUser(name, email, phone, password, password).execute();
        return apiInterface.SendOtpToServer(phone, 1, api.lastCode(phone)).execute().body().get("token").getAsString();
    }

    /**
     * Completes the user's profile through the API, with a small photo.
     */
    protected void completedProfile(String token, int organization, String designation, String specialization, String location) throws Exception {
        MediaType text = MediaType.parse("text/plain");
        apiInterface.completeProfile(token, RequestBody.create(text, String.valueOf(organization)),
                RequestBody.create(text, location), RequestBody.create(text, location),
                RequestBody.create(text, designation), RequestBody.create(text, specialization),
                MultipartBody.Part.createFormData("photo", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))).execute();
    }

    protected static void signIn(String token) {
        DataProccessor.setToken("TOKEN", token);
    }
}
