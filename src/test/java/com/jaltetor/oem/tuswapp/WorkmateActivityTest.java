package com.jaltetor.oem.tuswapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jaltetor.oem.tuswapp.activity.PayingActivity;
import com.jaltetor.oem.tuswapp.activity.WorkmateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WorkmateActivityTest extends AppTestBase {

    @Test
    public void showsAWorkmateAndPaysToViewIt() throws Exception {
        signIn(verifiedUser("Me", "me@example.com", "9700000000", "pw"));
        completedProfile(verifiedUser("Bela", "bela@example.com", "9700000001", "pw"), 7, "Nurse", "Cardiology", "Mumbai");
        Intent intent = new Intent().putExtra("ID", 2);
        WorkmateActivity workmate = Robolectric.buildActivity(WorkmateActivity.class, intent).setup().get();
        waitFor(() -> "Bela".equals(text(workmate.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals("Nurse", text(workmate.getWindow().getDecorView(), R.id.tv_des));
        click(workmate.findViewById(R.id.btn_pay));
        Intent pay = shadowOf(workmate).getNextStartedActivity();
        assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(workmate.isFinishing());

        PayingActivity paying = Robolectric.buildActivity(PayingActivity.class, pay).setup().get();
        click(paying.findViewById(R.id.btn_pay));
        waitForToast("\"The payment did not go through\"");
        api.setPaymentsGoThrough(true);
        click(paying.findViewById(R.id.btn_pay));
        Intent paid = waitForStart(paying);
        assertEquals(2, paid.getIntExtra("ID", 0));

        WorkmateActivity again = Robolectric.buildActivity(WorkmateActivity.class, paid).setup().get();
        waitFor(() -> "bela@example.com".equals(text(again.getWindow().getDecorView(), R.id.tv_email)));
        assertEquals("9700000001", text(again.getWindow().getDecorView(), R.id.tv_phone));
        // The pay button is hidden once the caller has paid for this workmate.
        assertEquals(View.GONE, again.findViewById(R.id.btn_pay).getVisibility());
    }
}
