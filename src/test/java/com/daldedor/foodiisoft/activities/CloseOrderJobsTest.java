/*
 * Runs the distributor's order-closing flow in one Robolectric test against the BackOffice from
 * TestSupport. Two device orders reach the BackOffice through dayClosure, and DistributorHome
 * lists them. A row click starts the details screen, whose close button starts QRScanner, and each
 * screen is built from the Intent the previous one recorded. A scan naming another order (C2) must
 * leave the BackOffice status at 4 and show "Barcode error". The matching scan must set status 5,
 * record who closed the order and return to DistributorHome.
 */
package com.daldedor.foodiisoft.activities;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.utils.Encryption;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOffice;

import static com.daldedor.foodiisoft.fragments.DistributorJobsTest.dayClosure;
import static com.daldedor.foodiisoft.fragments.DistributorJobsTest.localOrder;
import static com.daldedor.foodiisoft.fragments.DistributorJobsTest.loginDist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The distributor closes a paid order: the list of orders to close, the order's details, the bill's QR scanned
 * (BillScreen's payload "branch##order code##biller##paid time", encrypted), status 5 at the stand-in and back to
 * DistributorHome. The paid orders reach the stand-in through a cashier's day-closure upload.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseOrderJobsTest {
    /**
     * The same paid time goes into both orders and both scan payloads, so the rejected and
     * accepted scans differ only in the order code.
     */
    private static final String PAID = "2024-05-01 13:45:10";

    @Test
    public void paidOrderClosedByItsBillQrOnly() throws Exception {
        // The BackOffice is queried after each step through status(), orders() and their data, to
        // see what the app sent.
        BackOffice bo = TestSupport.backOffice();
        Intent start = loginDist();
        // Both orders exist only on the device at first; the dayClosure call that follows is what
        // places them in the BackOffice, which the close list is loaded from.
        localOrder("C1", "4", "Serve Now", "1", PAID, "1", "1", "3", "2");
        localOrder("C2", "4", "Quick Order", "-1", PAID, "6", "1");
        dayClosure(bo, 2);
        // The code of the BackOffice's first order, used below to check the first row's label, so
        // the list is expected in the same order as bo.orders().
        final String c1 = bo.orders().get(0).code;

        final ActivityController<DistributorHome> home = Robolectric.buildActivity(DistributorHome.class, start).setup();
        home.get().findViewById(R.id.btnCloseOrders).performClick();
        final RecyclerView list = home.get().findViewById(R.id.rvCloseOrders);
        // The close list fills after DistributorHome's load, so the test polls until both orders
        // are in the adapter before touching rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measures and lays out the list by hand at 800x2000 so the RecyclerView creates its row
        // views; without this pass getChildAt(0) has no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        View row = list.getChildAt(0);
        assertEquals("Order No. " + c1, ((TextView) row.findViewById(R.id.tvOrderId)).getText().toString());
        assertEquals("T1", ((TextView) row.findViewById(R.id.tvTableNo)).getText().toString());

        // Robolectric only records the Intent a click starts, so the details activity is built by
        // the test from that recorded Intent.
        row.findViewById(R.id.rlBack).performClick();
        Intent detailsIntent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(DistributorNewOrderDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        // The camera permission is granted on the application before the details screen and the
        // scanner are created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DistributorNewOrderDetailsActivity details = Robolectric.buildActivity(DistributorNewOrderDetailsActivity.class,
                detailsIntent).setup().get();
        // The details screen of C1 lists two ordered dishes.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rvOrderedDishes)).getAdapter().getItemCount());

        details.findViewById(R.id.rlClose).performClick();
        Intent scanIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(QRScanner.class.getName(), scanIntent.getComponent().getClassName());
        final QRScanner scanner = Robolectric.buildActivity(QRScanner.class, scanIntent).setup().get();
        // Payloads are encrypted with the same Encryption class the scanner is handed, built on
        // the scanner as its context.
        Encryption enc = new Encryption(scanner);

        // The scan names C2 while C1's details are open, so it is refused with a dialog and order
        // 1 keeps status 4.
        scanner.handleResult(new Result(enc.encrypt("1##C2##2##" + PAID), null, null, BarcodeFormat.QR_CODE));
        assertEquals("Barcode error", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals("4", bo.status("1"));

        shadowOf(scanner).clearNextStartedActivities(); // else DistributorHome's camera request, still queued, is read first
        scanner.handleResult(new Result(enc.encrypt("1##C1##2##" + PAID), null, null, BarcodeFormat.QR_CODE));
        // The close request finishes asynchronously, so the test waits until the scanner has
        // started its next activity.
        TestSupport.waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent back = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DistributorHome.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes the return reuse the DistributorHome already on the back
        // stack instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("5", bo.status("1"));
        // The closer is 3 while the payload's third field is 2, so or_closed_by is not copied from
        // the scanned biller field.
        assertEquals("3", bo.orders().get(0).data.get("or_closed_by").getAsString());
        // Order 2 (C2) is left at status 4 by both scans.
        assertEquals("4", bo.status("2"));
    }
}
