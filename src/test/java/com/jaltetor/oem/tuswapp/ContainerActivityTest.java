package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.activity.LoginAcitivity;
import com.jaltetor.oem.tuswapp.fragment.ProfileFragment;
import com.jaltetor.oem.tuswapp.fragment.ProfileUpadteFragment;
import com.jaltetor.oem.tuswapp.fragment.SearchFragment;
import com.jaltetor.oem.tuswapp.fragment.SettingsFragment;
import com.jaltetor.oem.tuswapp.model.ProfileViewModel;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ContainerActivityTest extends AppTestBase {

    private String token;
    private ActivityController<ContainerActivity> controller;

    /**
     * The signed-in screens as sign-in opens them, for a user with a completed profile.
     */
    private ContainerActivity signedIn() throws Exception {
        token = verifiedUser("Asha", "asha@example.com", "9500000001", "secret1");
        // The profile is completed with organization 12, which turnsSwapOffAndOn later searches as
        // "[12]".
        completedProfile(token, 12, "Lecturer", "Physics", "Pune");
        signIn(token);
        // The controller is kept so that changesThePassword can drive the activity through pause,
        // stop and destroy.
        controller = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("status", "Logged in")).setup();
        return controller.get();
    }

    private static Fragment shown(ContainerActivity container) {
        return container.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static View screen(ContainerActivity container) {
        return shown(container).getView();
    }

    @Test
    public void bottomBarShowsEachTabAndBackFollowsTheMapping() throws Exception {
        ContainerActivity container = signedIn();
        assertTrue(shown(container) instanceof SearchFragment);
        assertTrue(container.findViewById(R.id.tab_search).isSelected());
        click(container.findViewById(R.id.tab_edit));
        assertTrue(shown(container) instanceof ProfileUpadteFragment);
        click(container.findViewById(R.id.tab_profile));
        assertTrue(shown(container) instanceof ProfileFragment);
        assertTrue(container.findViewById(R.id.tab_profile).isSelected());
        click(container.findViewById(R.id.tab_search));
        assertTrue(shown(container) instanceof SearchFragment);

        // After the tab order search, edit, profile, search, back returns to profile and selects
        // its tab. The looper is idled so the fragment change has run before the check, and a
        // second back finishes the activity.
        container.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(container) instanceof ProfileFragment);
        assertTrue(container.findViewById(R.id.tab_profile).isSelected());
        container.onBackPressed();
        assertTrue(container.isFinishing());
    }

    @Test
    public void showsTheOwnProfile() throws Exception {
        ContainerActivity container = signedIn();
        click(container.findViewById(R.id.tab_profile));
        // Waiting on the specialization means the profile reply has been shown; the organization
        // then appears by name, not by the id 12 it was saved with.
        waitFor(() -> "Physics".equals(text(screen(container), R.id.tv_spec)));
        View profile = screen(container);
        assertEquals("Asha", text(profile, R.id.tv_name));
        assertEquals("asha@example.com", text(profile, R.id.tv_email));
        assertEquals("9500000001", text(profile, R.id.tv_phone));
        assertEquals("State University", text(profile, R.id.tv_org));
        assertEquals("Lecturer", text(profile, R.id.tv_des));
        assertEquals("Pune", text(profile, R.id.tv_current_location));
    }

    @Test
    public void turnsSwapOffAndOn() throws Exception {
        ContainerActivity container = signedIn();
        click(container.findViewById(R.id.tab_profile));
        // A second user searches the first user's organization, so the result count shows whether
        // the swap switch hides the first user: zero when disabled, one when enabled.
        String workmate = verifiedUser("Ravi", "ravi@example.com", "9500000002", "pw");
        View swap = screen(container).findViewById(R.id.switch_button);
        tap(swap);
        waitForToast("\"Swap disabled\"");
        assertEquals(0, apiInterface.getSearchDetails(workmate, "[12]", null, null, null).execute().body().getWork_mates().size());
        tap(swap);
        waitForToast("\"Swap enabled\"");
        assertEquals(1, apiInterface.getSearchDetails(workmate, "[12]", null, null, null).execute().body().getWork_mates().size());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a down then an up event at the view's centre, where click would only call
        // performClick. idleFor then moves the main looper's clock ahead by a second, so delayed
        // work posted by the touch runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void logsOut() throws Exception {
        ContainerActivity container = signedIn();
        click(container.findViewById(R.id.tab_profile));
        click(screen(container).findViewById(R.id.tv_log_out));
        assertEquals(LoginAcitivity.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
        // Logging out must remove the token, which getToken reports as null, then open sign-in and
        // finish.
        assertNull(DataProccessor.getToken("TOKEN"));
        assertTrue(container.isFinishing());
    }

    @Test
    public void editsTheProfile() throws Exception {
        ContainerActivity container = signedIn();
        click(container.findViewById(R.id.tab_edit));
        waitFor(() -> "Lecturer".equals(text(screen(container), R.id.et_des)));
        View edit = screen(container);
        click(edit.findViewById(R.id.btn_submit));
        // The toast is checked at once, with no wait for a reply.
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());

        click(edit.findViewById(R.id.et_org));
        // Row 3, the fourth organization, replaces the saved one. Specialization is left as it was
        // and must still read Physics on the server.
        click(row(3));
        File photo = pickFromGallery(container, edit.findViewById(R.id.iv_circle_image));
        type(container, R.id.et_name, "Asha Rao");
        type(container, R.id.et_des, "Professor");
        click(edit.findViewById(R.id.btn_submit));
        // A successful update moves to the profile screen, so waiting on that fragment waits for
        // the reply.
        waitFor(() -> shown(container) instanceof ProfileFragment);
        assertEquals("Updated Succefully", ShadowToast.getTextOfLatestToast());
        assertTrue(container.findViewById(R.id.tab_profile).isSelected());

        ProfileViewModel.User user = apiInterface.getProfile(token).execute().body().getUser();
        assertEquals("Asha Rao", user.getName());
        assertEquals("Metro Rail", user.getProfile().getOrganization());
        assertEquals("Professor", user.getProfile().getDesignation());
        assertEquals("Physics", user.getProfile().getSpecialization());
        // As on profile completion, the uploaded photo is the cropped file, and the gallery
        // picture keeps its 40 pixel width.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(user.getProfile().getPhoto()));
        assertEquals(40, BitmapFactory.decodeFile(MediaStandIn.picture.getPath()).getWidth());
    }

    @Test
    public void changesThePassword() throws Exception {
        ContainerActivity container = signedIn();
        click(container.findViewById(R.id.tab_edit));
        click(screen(container).findViewById(R.id.tv_change_password));
        assertTrue(shown(container) instanceof SettingsFragment);
        click(container.findViewById(R.id.btn_submitss));
        assertEquals("Enter All The Details", ShadowToast.getTextOfLatestToast());
        // With every field empty, only the toast appears, and the latest dialog is not left
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(container, R.id.et_oldpass, "wrong");
        type(container, R.id.et_new_pass, "newpass");
        type(container, R.id.et_re_pass, "newpass");
        click(container.findViewById(R.id.btn_submitss));
        // A wrong current password brings up the server's message, with its quotes.
        waitForToast("\"The current password is wrong\"");

        type(container, R.id.et_oldpass, "secret1");
        click(container.findViewById(R.id.btn_submitss));
        waitFor(() -> shown(container) instanceof ProfileFragment);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        // The new password signs in and the old one gets 401, so the change reached the server.
        assertEquals(200, apiInterface.Sigin("asha@example.com", "newpass", 0).execute().code());
        assertEquals(401, apiInterface.Sigin("asha@example.com", "secret1", 0).execute().code());

        click(container.findViewById(R.id.tab_edit));
        click(screen(container).findViewById(R.id.tv_change_password));
        type(container, R.id.et_oldpass, "newpass");
        type(container, R.id.et_new_pass, "secret2");
        type(container, R.id.et_re_pass, "secret2");
        // performClick rather than click leaves the main looper unidled, so the request is still
        // in flight when the activity is torn down.
        container.findViewById(R.id.btn_submitss).performClick();
        controller.pause().stop().destroy();
        // waitForReplies waits until OkHttp has no running calls and the replies have been handed
        // on. The change must still land, and handling the reply after destroy must not fail the
        // test.
        waitForReplies();
        assertEquals(200, apiInterface.Sigin("asha@example.com", "secret2", 0).execute().code());
    }
}
