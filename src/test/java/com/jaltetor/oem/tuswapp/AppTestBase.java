package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltetor.oem.tuswapp.remote.ApiInterface;
import com.jaltetor.oem.tuswapp.remote.ApiService;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;
import fi.iki.elonen.NanoHTTPD;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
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

    /**
     * Runs the main looper until every request the app sent has had its reply handed on.
     */
    protected static void waitForReplies() {
        Dispatcher dispatcher = ((OkHttpClient) ApiService.getClient().callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * The list with its rows laid out.
     */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * The row at the position in the list of the dialog on top, once that shows.
     */
    protected static View row(int position) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (list[0] = ShadowDialog.getLatestDialog().findViewById(R.id.recyclers)) != null);
        return laidOut(list[0]).getChildAt(position);
    }

    /**
     * Picks a photo as a person would: the photo view, then the gallery, which hands back a
     * MediaStore picture; the crop app then writes a square over it. Gives that cropped file.
     */
    protected static File pickFromGallery(Activity activity, View photo) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        MediaStandIn.picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "picked.jpg");
        writeJpeg(MediaStandIn.picture, 40, 20);
        click(photo);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.gallery));
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivity();
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivity();
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(cropped, 20, 20);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    protected static byte[] download(String url) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    protected static void writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Android's MediaStore, which Robolectric lacks, as the gallery's picture needs it: one picture.
     */
    public static class MediaStandIn extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
