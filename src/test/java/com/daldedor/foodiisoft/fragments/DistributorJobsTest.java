/*
 * Drives DistributorHome end to end. Each test logs in as the dist user, writes cashier orders
 * into the device database with localOrder, uploads them to the BackOffice through the day-closure
 * message, then builds the activity and reads the RecyclerView rows of the pending or serve-now
 * fragment. Printing is observed through Printer's static sentText list and connected counter,
 * which setUp resets together with the printer preferences. Lists refresh on a 9-second
 * main-looper poll that tests trigger with nextPoll. Holding the BackOffice monitor in a
 * synchronized block keeps its replies waiting, which lets a test act between a request and its
 * reply. The last test exercises KDSAdapter on its own, without the activity.
 */
package com.daldedor.foodiisoft.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.activities.DistributorHome;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.adapters.KDSAdapter;
import com.daldedor.foodiisoft.models.KDSDishesModel;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.utils.FirebaseMessaging;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.epson.epos2.printer.Printer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Distributor (user type 3) kitchen lists in DistributorHome: pending orders, serve-now orders, KOT scan,
 * and the polls' end with their host. Orders reach the stand-in as a cashier's device sends them: its local order
 * rows, uploaded by the day-closure push.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributorJobsTest {
    private BackOffice bo;

    @Before
    public void setUp() throws Exception {
        // A new BackOffice for each test, so order counts and request counts start from zero.
        bo = TestSupport.backOffice();
        Printer.sentText.clear();
        Printer.online = true;
        // The overlapping-reprint test counts open printers from this zero.
        Printer.connected.set(0);
        PreferenceUtils.setIsUsbConnected(false);
        PreferenceUtils.setBluetoothIpAddress("BT:00:11:22:33:44:55");
        // No printer is chosen at the start; tests that expect Epson jobs switch to "epson" just
        // before the orders they want printed, so earlier orders print nothing.
        PreferenceUtils.setConnected_Printer("nf");
    }

    /** Logs in as dist on the Login screen; returns the intent it starts (the session is saved by then). */
    public static Intent loginDist() throws Exception {
        Intent next = TestSupport.login("dist", "dist123");
        // The class of the next screen shows that this login is routed to DistributorHome.
        assertEquals(DistributorHome.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static String ago(int minutes) {
        // The L makes the product a long, so large minute counts do not overflow an int; ago(7) is
        // 420000 ms before now, formatted as "yyyy-MM-dd HH:mm:ss".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** A cashier's order in the device's DB as the cashier screens leave it: placed ("1") or paid ("4", biller 2). */
    public static void localOrder(String code, String status, String servedAt, String table, String created, String... dishQuan) {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        // The new row id becomes the order id used by the detail rows; created.substring(0, 10)
        // keeps the "yyyy-MM-dd" part of a value from ago().
        String orId = String.valueOf(db.insertOrderMasterOnline(status, table, servedAt, "200", "NF", "NF", "NF", "NF", "NF",
                code, "NF", created.substring(0, 10), "2", created, "1", "1", "NF", "NF", "NF", "NF", "NF", "0"));
        // dishQuan is read in pairs of dish id and quantity, so "3", "2" gives one row for dish 3
        // with quantity 2; an odd count makes the last read go past the array.
        for (int i = 0; i < dishQuan.length; i += 2) db.insertOrderDetails(orId, dishQuan[i], dishQuan[i + 1], "50", created, "2");
        // Only paid orders ("4") get a paid-orders row, with all 19 amount fields set to "0".
        if (status.equals("4")) {
            String[] a = new String[19];
            Arrays.fill(a, "0");
            db.insertPaidOrders(orId, "NF", "NF", "2", created, "NF", "NF", a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7],
                    a[8], a[9], a[10], a[11], a[12], a[13], a[14], a[15], a[16], a[17], a[18], "NF");
        }
        db.close();
    }

    /** The day-closure push uploads the local orders; returns when the stand-in holds total orders and the device is reset. */
    public static void dayClosure(final BackOffice bo, final int total) throws Exception {
        // Robolectric creates the messaging service, and a data map with event day_closure runs
        // the same path an incoming push would.
        Robolectric.setupService(FirebaseMessaging.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("event", "day_closure")));
        final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        // total is cumulative across calls (1, then 3, then 4). The wait ends only once the
        // BackOffice holds that many orders and the device has no placed, cancelled or pending
        // orders left.
        TestSupport.waitFor(() -> bo.orders().size() == total && db.fetchAllCancelledAndPlacedOrders().getCount() == 0
                && db.fetchAllCountPendingOrders() == 0);
        db.close();
    }

    private static Fragment fragment(ActivityController<DistributorHome> home, Class<?> type) {
        // Returns the first added fragment of the given type; a missing one fails the test at
        // once.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type);
    }

    /** The rows a list shows, laid out, by the order number they show. */
    private static Map<String, View> rows(ActivityController<DistributorHome> home, Class<?> type) {
        RecyclerView rv = fragment(home, type).getView().findViewById(R.id.rvOrders);
        // A fixed 1200 by 6000 px measure and layout makes the RecyclerView create child views for
        // its current data; rows past that height would be missing from the map.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1200, 6000);
        Map<String, View> m = new LinkedHashMap<>();
        // The key is the order number text without "Order No : "; serve-now rows also carry their
        // table, as in "S1\n\n TABLE NO : T2". The LinkedHashMap keeps screen order, and a
        // repeated text keeps the later row.
        for (int i = 0; i < rv.getChildCount(); i++)
            m.put(((TextView) rv.getChildAt(i).findViewById(R.id.tvOrderId)).getText().toString().replace("Order No : ", ""),
                    rv.getChildAt(i));
        return m;
    }

    private static int colour(View row) {
        // The row's rl background is expected to be a ColorDrawable; any other drawable fails the
        // cast.
        return ((ColorDrawable) row.findViewById(R.id.rl).getBackground()).getColor();
    }

    private static void nextPoll() {
        // Nine seconds of main-looper time is enough to fire each list's next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    }

    /** Prepared, then YES in dialog_dist_yes_no. */
    private static void confirmPrepared(View row) {
        row.findViewById(R.id.btn_prep).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
    }

    private static BackOffice.Order order(BackOffice bo, String cashierCode) {
        // Matches on the uploaded order's or_code, the cashier-side code, and returns the first
        // match.
        for (BackOffice.Order o : bo.orders()) if (o.data.get("or_code").getAsString().equals(cashierCode)) return o;
        throw new AssertionError("no order " + cashierCode);
    }

    /** The first poll fills the list; later new orders go out once, in one Epson job without "Duplicate". */
    @Test
    public void pendingOrdersColourPrepareReprintAndAutoPrintOnce() throws Exception {
        Intent start = loginDist();
        // K1 arrives while no printer is chosen, so it must not show up in any later print job.
        localOrder("K1", "1", "Take Away / Delivery", "-2", ago(0), "1", "2");
        dayClosure(bo, 1);
        final ActivityController<DistributorHome> home = Robolectric.buildActivity(DistributorHome.class, start).setup();
        TestSupport.waitFor(() -> rows(home, DistributorOrdersFragment.class).containsKey("K1"));
        // Dish 1 with quantity 2 is shown as quantity, " X ", then the dish name, one line per
        // dish.
        assertEquals("2 X Paneer Tikka\n", ((TextView) rows(home, DistributorOrdersFragment.class).get("K1")
                .findViewById(R.id.tv_dishes)).getText().toString());

        PreferenceUtils.setConnected_Printer("epson");
        // K2 is seven minutes old and K3 is new; the colours checked below differ only by that
        // age.
        localOrder("K2", "1", "Take Away / Delivery", "-2", ago(7), "3", "2");
        localOrder("K3", "1", "Quick Order", "-1", ago(0), "6", "1");
        dayClosure(bo, 3);
        nextPoll();
        // Both new orders must go out together, so the wait asks for exactly one job.
        TestSupport.waitFor(() -> rows(home, DistributorOrdersFragment.class).keySet().containsAll(Arrays.asList("K1", "K2", "K3"))
                && Printer.sentText.size() == 1);
        String job = Printer.sentText.get(0);
        // Dish lines in a job read name, three tabs, then quantity, as K2's dish 3 with quantity 2
        // shows.
        assertTrue(job, job.contains("Order No:  K2") && job.contains("Order No:  K3") && job.contains("Butter Naan\t\t\t2"));
        assertFalse(job, job.contains("K1") || job.contains("Duplicate"));
        Map<String, View> rows = rows(home, DistributorOrdersFragment.class);
        assertEquals(ContextCompat.getColor(home.get(), R.color.dish_pla), colour(rows.get("K2")));
        assertEquals(ContextCompat.getColor(home.get(), R.color.dish_pre), colour(rows.get("K3")));

        confirmPrepared(rows.get("K2"));
        TestSupport.waitFor(() -> !rows(home, DistributorOrdersFragment.class).containsKey("K2"));
        // Confirming Prepared removes K2 from the list, and the BackOffice records "3" as who
        // prepared it.
        assertEquals(Collections.singletonList("3"), order(bo, "K2").preparedBy);

        rows(home, DistributorOrdersFragment.class).get("K3").findViewById(R.id.btn_re_print).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> Printer.sentText.size() == 2);
        assertTrue(Printer.sentText.get(1), Printer.sentText.get(1).startsWith("\n\nDuplicate\n\nOrder No:  K3\n"));

        // The next poll brings K4 alone: K3 is not printed again and the prepared K2 is no longer pending.
        localOrder("K4", "1", "Quick Order", "-1", ago(0), "7", "3");
        // The running total grows to 4 with K4.
        dayClosure(bo, 4);
        nextPoll();
        TestSupport.waitFor(() -> rows(home, DistributorOrdersFragment.class).containsKey("K4") && Printer.sentText.size() == 3);
        assertTrue(Printer.sentText.get(2).contains("Order No:  K4"));
        // Only K4 is in the third job, so the earlier reprint did not mark K3 as new again.
        assertFalse(Printer.sentText.get(2).contains("K3"));
        assertFalse(rows(home, DistributorOrdersFragment.class).containsKey("K2"));
    }

    /** Two Epson reprints sent before either job's reply each disconnect their own printer. */
    @Test
    public void overlappingEpsonReprintsDisconnectBothPrinters() throws Exception {
        Intent start = loginDist();
        localOrder("K5", "1", "Quick Order", "-1", ago(0), "2", "1");
        dayClosure(bo, 1);
        final ActivityController<DistributorHome> home = Robolectric.buildActivity(DistributorHome.class, start).setup();
        TestSupport.waitFor(() -> rows(home, DistributorOrdersFragment.class).containsKey("K5"));
        PreferenceUtils.setConnected_Printer("epson");
        // Both reprints are confirmed back to back, so the second job starts before the first
        // job's reply is handled.
        for (int i = 0; i < 2; i++) {
            rows(home, DistributorOrdersFragment.class).get("K5").findViewById(R.id.btn_re_print).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
        // Both jobs are sent while their replies still wait on the main thread.
        for (int i = 0; i < 500 && Printer.sentText.size() < 2; i++) Thread.sleep(20);
        // Two printers open at the same time means each reprint opened its own; the count then
        // falls to zero once both replies run.
        assertEquals(2, Printer.connected.get());
        TestSupport.waitFor(() -> Printer.connected.get() == 0);
    }

    /** Serve-now orders show their table; Prepared removes the order here and at the stand-in. */
    @Test
    public void serveNowOrderWithTableMarkedPrepared() throws Exception {
        Intent start = loginDist();
        // Table "2" is shown as T2 in the serve-now row key.
        localOrder("S1", "1", "Serve Now", "2", ago(0), "4", "1");
        dayClosure(bo, 1);
        final ActivityController<DistributorHome> home = Robolectric.buildActivity(DistributorHome.class, start).setup();
        // btnServeNow switches the home screen to the serve-now fragment, whose visibility is
        // checked below.
        home.get().findViewById(R.id.btnServeNow).performClick();
        final String shown = "S1\n\n TABLE NO : T2";
        TestSupport.waitFor(() -> rows(home, DistributorOrderFragmentServenow.class).containsKey(shown));
        assertTrue(fragment(home, DistributorOrderFragmentServenow.class).isVisible());

        confirmPrepared(rows(home, DistributorOrderFragmentServenow.class).get(shown));
        TestSupport.waitFor(() -> rows(home, DistributorOrderFragmentServenow.class).isEmpty());
        assertEquals("Order S1 prepared", ShadowToast.getTextOfLatestToast());
        // The BackOffice records "*" in preparedCats for S1.
        assertTrue(order(bo, "S1").preparedCats.contains("*"));
    }

    /** A serve-now order prints when it first appears, not again on every poll. */
    @Test
    public void serveNowOrderPrintsOnlyWhenItFirstAppears() throws Exception {
        Intent start = loginDist();
        localOrder("S1", "1", "Serve Now", "2", ago(0), "4", "1");
        dayClosure(bo, 1);
        final ActivityController<DistributorHome> home = Robolectric.buildActivity(DistributorHome.class, start).setup();
        TestSupport.waitFor(() -> rows(home, DistributorOrderFragmentServenow.class).containsKey("S1\n\n TABLE NO : T2"));
        // Epson is chosen only after S1 is already listed, so any S1 job could only come from a
        // later poll.
        PreferenceUtils.setConnected_Printer("epson");
        localOrder("S2", "1", "Serve Now", "1", ago(0), "1", "1");
        dayClosure(bo, 2);
        nextPoll();
        TestSupport.waitFor(() -> String.join("", Printer.sentText).contains("Order No:  S2\n\n TABLE NO : T1"));
        // No job holds S1's table heading, so S1 was not printed on the later poll.
        assertFalse(String.join("", Printer.sentText).contains("Order No:  S1\n\n TABLE NO"));
    }

    /**
     * A scanned KOT code of a listed order marks it prepared; any other code is refused. A reply that comes after
     * the scan tab is left starts no camera.
     */
    @Test
    public void scannedKotCodeMarksPreparedUnknownRefused() throws Exception {
        Intent start = loginDist();
        localOrder("K7", "1", "Quick Order", "-1", ago(0), "2", "1");
        localOrder("K8", "1", "Quick Order", "-1", ago(0), "2", "1");
        dayClosure(bo, 2);
        // The camera permission is granted before the scan tab opens, so the scanner fragment can
        // start its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final ActivityController<DistributorHome> home = Robolectric.buildActivity(DistributorHome.class, start).setup();
        TestSupport.waitFor(() -> rows(home, DistributorOrdersFragment.class).containsKey("K7"));
        home.get().findViewById(R.id.btnScan).performClick();
        // Idling commits the fragment change, so the Scanner can be found.
        shadowOf(Looper.getMainLooper()).idle();
        Scanner scanner = (Scanner) fragment(home, Scanner.class);

        scanner.handleResult(new Result("K7", null, null, BarcodeFormat.QR_CODE));
        TestSupport.waitFor(() -> "Order K7 prepared".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("3"), order(bo, "K7").preparedBy);

        scanner.handleResult(new Result("K99", null, null, BarcodeFormat.QR_CODE));
        // An unknown code gets a dialog with this text instead of a toast.
        assertEquals("Not a valid Order Number",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // The camera view is kept here because the scanner's view is left behind when the tab
        // changes.
        View camera = scanner.getView().findViewById(R.id.scanner);
        // While the lock on bo is held, the K8 reply cannot arrive, so the switch to the pending
        // tab happens first.
        synchronized (bo) {
            scanner.handleResult(new Result("K8", null, null, BarcodeFormat.QR_CODE));
            home.get().findViewById(R.id.btnPending).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        TestSupport.waitFor(() -> "Order K8 prepared".equals(ShadowToast.getTextOfLatestToast()));
        // A null camera handler thread means the late reply did not restart the camera.
        assertNull(ReflectionHelpers.getField(camera, "mCameraHandlerThread"));
    }

    /**
     * Both lists' 9-second polls end with their host: a reply held by the stand-in while it is destroyed is dropped
     * without a crash, and after it the stand-in gets no list request.
     */
    @Test
    public void destroyedHostLeavesNoPoll() throws Exception {
        Intent start = loginDist();
        localOrder("S2", "1", "Serve Now", "1", ago(0), "1", "1");
        dayClosure(bo, 1);
        final ActivityController<DistributorHome> home = Robolectric.buildActivity(DistributorHome.class, start).setup();
        TestSupport.waitFor(() -> rows(home, DistributorOrdersFragment.class).containsKey("S2")
                && rows(home, DistributorOrderFragmentServenow.class).containsKey("S2\n\n TABLE NO : T1"));
        // One more request is expected from each of the two lists.
        final int polls = polls(bo) + 2;
        synchronized (bo) {
            // The next poll of each list is sent now, and its reply waits until the host is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            // The host is destroyed while both replies are still held.
            home.pause().stop().destroy();
        }
        // The two requests already sent are still counted; the wait makes sure both reached the
        // BackOffice.
        TestSupport.waitFor(() -> polls(bo) == polls);
        // Ten more seconds of looper time would fire another poll if any timer survived the host.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 1.5 s of real time gives any late background request a chance to arrive before the count
        // is checked.
        final long until = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(polls, polls(bo));
    }

    private static int polls(BackOffice bo) {
        // Pending and serve-now polls use different requests, so the two counts are added.
        return bo.requests("kdsListCategoryWise") + bo.requests("kdsListCategoryWiseServeNow");
    }

    /** A recycled KDS row shows the reprint button and the instruction again, and a late order's flashing stops. */
    @Test
    public void recycledKdsRowShowsReprintAndInstructionAgain() {
        KDSAdapter adapter = new KDSAdapter(RuntimeEnvironment.getApplication(), "dist", null);
        // Row 0 has an unreadable served time and no instruction ("NF"), row 1 is a minute old
        // with an instruction, and row 2 is twenty minutes old.
        adapter.setData(Arrays.asList(kot("1", "not a time", "NF"), kot("2", ago(1), "No onion"), kot("3", ago(20), "NF")));
        RecyclerView.Adapter raw = adapter;
        // One holder is created and bound to different positions in turn, which is how recycling
        // reuses a row.
        RecyclerView.ViewHolder holder = raw.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        raw.bindViewHolder(holder, 2);
        // Binding row 0 after the late row 2 hides both views, so this holder now has them gone.
        raw.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_re_print).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tvIns).getVisibility());
        // Binding row 1 shows both views again, so each binding sets their visibility rather than
        // keeping an earlier one.
        raw.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.btn_re_print).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvIns).getVisibility());
        // After 700 ms the background is still dish_pre, so the flashing started for row 2 stopped
        // when the holder was rebound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.dish_pre),
                ((ColorDrawable) holder.itemView.findViewById(R.id.rl).getBackground()).getColor());
    }

    private static KDSOrdersModel kot(String id, String servedAt, String instruction) {
        KDSOrdersModel m = new KDSOrdersModel();
        m.setOr_id(id);
        // The local code is "K" plus the id, so kot("2", ...) gives K2.
        m.setOr_loc_code("K" + id);
        m.setServed_at(servedAt);
        m.setCreated("moments ago");
        m.setInstruction(instruction);
        m.setDishDetails(Collections.singletonList(new KDSDishesModel("1", "Paneer Tikka", "1")));
        return m;
    }
}
