/*
 * Tests the workmate search on the container screen. It covers choosing organizations in a popup,
 * filtering by designation and location, the result list and its name filter, the workmate
 * details, and paying to see contact details. searcher creates six users with completed profiles,
 * signs in as the first and opens the container. It keeps the controller so tests can destroy the
 * activity. Several tests end by starting one more request and destroying the activity before
 * waiting for replies, so late responses reach a screen that is gone.
 */
package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.jaltetor.oem.tuswapp.activity.ContainerActivity;
import com.jaltetor.oem.tuswapp.fragment.ListFragment;
import com.jaltetor.oem.tuswapp.fragment.PayFragment;
import com.jaltetor.oem.tuswapp.fragment.WorkmateFragment;
import com.jaltetor.oem.tuswapp.shared.DataProccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragmentTest extends AppTestBase {

    /**
     * The id of the workmate Bela, looked up while searcher builds the data.
     */
    private int bela;
    private ActivityController<ContainerActivity> controller;

    private String workmate(String name, String phone, int organization, String designation, String location) throws Exception {
        String token = verifiedUser(name, name.toLowerCase() + "@example.com", phone, "pw");
        completedProfile(token, organization, designation, "Cardiology", location);
        return token;
    }

    /**
     * The search screen of a signed-in user, with workmates in City Hospital (3), Central Bank (7)
     * and State University (12).
     */
    private ContainerActivity searcher() throws Exception {
        String me = workmate("Me", "9600000000", 3, "Nurse", "Pune");
        workmate("Anil", "9600000001", 3, "Staff Nurse", "Pune");
        workmate("Bela", "9600000002", 7, "Nurse", "Mumbai");
        // At this point a search of organization 7 finds only Bela, because Esha joins it later,
        // so the first result is her id.
        bela = apiInterface.getSearchDetails(me, "[7]", null, null, null).execute().body().getWork_mates().get(0).getId();
        workmate("Chitra", "9600000003", 12, "Nurse", "Pune");
        // Dev's account goes through swapFunction with 0 right after it is created; the first test
        // expects him to be missing from the results.
        apiInterface.swapFunction(workmate("Dev", "9600000004", 3, "Nurse", "Pune"), 0).execute();
        workmate("Esha", "9600000005", 7, "Clerk", "Mumbai");
        signIn(me);
        controller = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("status", "Logged in")).setup();
        return controller.get();
    }

    private static Fragment shown(ContainerActivity container) {
        return container.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Checks the organizations at the positions in the popup and submits it.
     */
    private static void pickOrganizations(ContainerActivity container, int... positions) {
        click(container.findViewById(R.id.tv_workmate_organization));
        for (int position : positions) {
            click(row(position).findViewById(R.id.cb_check));
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
    }

    private static List<String> names(ContainerActivity container) {
        RecyclerView list = laidOut(container.findViewById(R.id.recycler_view));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_name));
        }
        return names;
    }

    @Test
    public void findsSwappingWorkmatesOfTheOrganizationsByTheFilters() throws Exception {
        ContainerActivity container = searcher();
        // Positions 0 and 1 are City Hospital and Central Bank, as the field's text confirms.
        pickOrganizations(container, 0, 1);
        assertEquals("[City Hospital, Central Bank]", text(container.getWindow().getDecorView(), R.id.tv_workmate_organization));
        type(container, R.id.et_workmate_designation, "NURSE");
        click(container.findViewById(R.id.btn_nexts));
        waitFor(() -> shown(container) instanceof ListFragment);
        // Among the picked organizations, the signed-in user, Dev and Esha (a Clerk) drop out.
        // Anil's "Staff Nurse" matches "NURSE", so the match ignores case and accepts part of the
        // designation.
        assertEquals("[Anil, Bela]", names(container).toString());
    }

    @Test
    public void asksForAnOrganizationAndSaysWhenNothingMatches() throws Exception {
        ContainerActivity container = searcher();
        click(container.findViewById(R.id.btn_nexts));
        assertEquals("organization cannot be blank", ShadowToast.getTextOfLatestToast());

        // Position 2 is State University; no workmate there is in Mumbai, so the empty-result view
        // shows.
        pickOrganizations(container, 2);
        type(container, R.id.et_workmate_location, "Mumbai");
        click(container.findViewById(R.id.btn_nexts));
        waitFor(() -> container.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);

        // Starts another search and destroys the activity before its reply is handled.
        container.findViewById(R.id.btn_nexts).performClick();
        controller.pause().stop().destroy();
        waitForReplies();
    }

    @Test
    public void aScrolledOrganizationRowShowsAndRecordsOnlyItsOwnCheck() throws Exception {
        ContainerActivity container = searcher();
        click(container.findViewById(R.id.tv_workmate_organization));
        RecyclerView list = (RecyclerView) row(0).getParent();
        click(list.getChildAt(0).findViewById(R.id.cb_check));
        // Rows scrolled out go straight to the pool, to be bound again to other organizations.
        list.setItemViewCacheSize(0);
        // Sizes the list to two rows, so scrolling four rows' height down and back forces rows off
        // screen and through rebinding.
        int height = list.getChildAt(0).getHeight() * 2;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        for (int dy : new int[]{height * 2, -height * 2}) {
            list.scrollBy(0, dy);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A visible row is checked exactly when it shows position 0, so a rebound row
                // keeps no stale check.
                assertEquals(list.getChildAdapterPosition(row) == 0, ((CheckBox) row.findViewById(R.id.cb_check)).isChecked());
            }
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        assertEquals("[City Hospital]", text(container.getWindow().getDecorView(), R.id.tv_workmate_organization));
    }

    @Test
    public void filtersTheResultsByNameAndOpensTheTappedWorkmate() throws Exception {
        ContainerActivity container = searcher();
        pickOrganizations(container, 0, 1);
        click(container.findViewById(R.id.btn_nexts));
        waitFor(() -> shown(container) instanceof ListFragment);
        type(container, R.id.et_search, "EL");
        // "EL" matches Bela but not Anil, so the name filter ignores case and matches inside
        // names.
        waitFor(() -> names(container).equals(Collections.singletonList("Bela")));

        click(laidOut(container.findViewById(R.id.recycler_view)).getChildAt(0));
        // Tapping a result stores its id under "ID" and opens the workmate details.
        assertEquals(bela, DataProccessor.getInt("ID"));
        assertTrue(shown(container) instanceof WorkmateFragment);
        waitFor(() -> "Bela".equals(text(container.getWindow().getDecorView(), R.id.tv_name)));
        View workmate = shown(container).getView();
        assertEquals("Nurse", text(workmate, R.id.tv_des));
        assertEquals("Central Bank", text(workmate, R.id.tv_orgg));
        assertEquals("Mumbai", text(workmate, R.id.tv_current_location));
        assertEquals("", text(workmate, R.id.tv_email));
        // Before payment the email stays blank and the pay button shows.
        assertEquals(View.VISIBLE, workmate.findViewById(R.id.btn_pay).getVisibility());

        // Opens the same details again and destroys the activity while that request is still out.
        container.createWorkDetails(bela);
        container.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();
        waitForReplies();
    }

    @Test
    public void paysToViewAWorkmate() throws Exception {
        ContainerActivity container = searcher();
        // Sets the id the details screen reads, as tapping a result would.
        DataProccessor.setInt("ID", bela);
        container.createWorkDetails(bela);
        waitFor(() -> "Bela".equals(text(container.getWindow().getDecorView(), R.id.tv_name)));
        click(container.findViewById(R.id.btn_pay));
        assertTrue(shown(container) instanceof PayFragment);
        // This second tap hits the pay button of the payment screen, which fails until the server
        // is set to let payments through.
        click(container.findViewById(R.id.btn_pay));
        waitForToast("\"The payment did not go through\"");

        api.setPaymentsGoThrough(true);
        click(container.findViewById(R.id.btn_pay));
        waitFor(() -> shown(container) instanceof WorkmateFragment
                && "bela@example.com".equals(text(container.getWindow().getDecorView(), R.id.tv_email)));
        assertEquals("9600000002", text(container.getWindow().getDecorView(), R.id.tv_phone));
        // After payment the email and phone show and the pay button hides.
        assertEquals(View.GONE, container.findViewById(R.id.btn_pay).getVisibility());

        container.createPayFragment();
        container.getSupportFragmentManager().executePendingTransactions();
        container.findViewById(R.id.btn_pay).performClick();
        controller.pause().stop().destroy();
        waitForReplies();
    }
}
