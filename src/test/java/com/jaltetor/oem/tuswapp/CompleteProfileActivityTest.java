package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.jaltetor.oem.tuswapp.activity.CompleteProfileActivity;
import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.image.ExifUtil;
import com.jaltetor.oem.tuswapp.model.ProfileViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CompleteProfileActivityTest extends AppTestBase {

    private String token;

    private CompleteProfileActivity screen() throws Exception {
        // Each call registers a new user through the API, and the token is stored first, so it is
        // in place when the activity is created.
        token = verifiedUser("Asha", "asha@example.com", "9300000001", "secret1");
        signIn(token);
        return Robolectric.buildActivity(CompleteProfileActivity.class).setup().get();
    }

    @Test
    public void uploadsTheProfileWithTheCroppedPhoto() throws Exception {
        CompleteProfileActivity screen = screen();
        click(screen.findViewById(R.id.et_organization));
        // Row 1 is the popup list's second organization, and the field must then show it by name.
        click(row(1));
        assertEquals("Central Bank", text(screen.getWindow().getDecorView(), R.id.et_organization));
        File cropped = pickFromGallery(screen, screen.findViewById(R.id.iv_upload_image));
        type(screen, R.id.et_designation, "Nurse");
        type(screen, R.id.et_specialization, "Cardiology");
        type(screen, R.id.et_location, "Pune");
        type(screen, R.id.et_prefered_location, "Goa");
        click(screen.findViewById(R.id.btn_next));

        Intent container = waitForStart(screen);
        assertEquals(ContainerActivity.class.getName(), container.getComponent().getClassName());
        assertEquals("profile", container.getStringExtra("Profile"));
        ProfileViewModel.Profile profile = apiInterface.getProfile(token).execute().body().getUser().getProfile();
        assertEquals("Central Bank", profile.getOrganization());
        assertEquals("Nurse", profile.getDesignation());
        assertEquals("Goa", profile.getPreferred_location());
        // The uploaded photo must match the cropped 20 by 20 file byte for byte, while the picked
        // 40 by 20 gallery picture stays untouched.
        assertArrayEquals(java.nio.file.Files.readAllBytes(cropped.toPath()), download(profile.getPhoto()));
        assertEquals(40, BitmapFactory.decodeFile(MediaStandIn.picture.getPath()).getWidth());
    }

    @Test
    public void showsTheFieldErrors() throws Exception {
        CompleteProfileActivity screen = screen();
        pickFromGallery(screen, screen.findViewById(R.id.iv_upload_image));
        type(screen, R.id.et_designation, "Nurse");
        click(screen.findViewById(R.id.btn_next));
        // Waiting for this toast lets the reply be handled; showedToast then searches every toast
        // shown. The error messages keep their surrounding quotes, and the typed designation must
        // have no error.
        waitForToast("Unauthorised");
        assertEquals(true, ShadowToast.showedToast("\"The organization field is required.\""));
        assertEquals(true, ShadowToast.showedToast("\"The current location field is required.\""));
        assertEquals(false, ShadowToast.showedToast("\"The designation field is required.\""));
    }

    @Test
    public void exifTurnsThePhotoUpright() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        writeJpeg(photo, 40, 20);
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // A newly written JPEG has no orientation tag, so the very same bitmap must come back.
        assertSame(bitmap, ExifUtil.rotateBitmap(photo.getPath(), bitmap));

        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap upright = ExifUtil.rotateBitmap(photo.getPath(), bitmap);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
