/*
 * Drives the kitchen screens end to end under Robolectric, with a fresh back office from
 * TestSupport.backOffice() before each test. One test posts pending orders over HTTP, logs in as
 * the kitchen user, checks the KDS lists and then checks the prepared mark the back office
 * records. The other places an order from an offline cashier and follows it through the
 * PreferenceUtils queue into OfflineScreenActivity. Lists fill asynchronously, so checks wait
 * through TestSupport.waitFor.
 */
package com.daldedor.foodiisoft.offlinework;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.activities.BillScreen;
import com.daldedor.foodiisoft.activities.CashierHome;
import com.daldedor.foodiisoft.activities.KDS;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.models.KDSDishesModel;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.utils.Current;
import com.daldedor.foodiisoft.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import backoffice.BackOffice;
import net.posprinter.service.PosprinterService;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.daldedor.foodiisoft.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kitchen display (KDS, user type 4) and offline kitchen display (OfflineScreenActivity, user type 12). */
@RunWith(RobolectricTestRunner.class)
public class KitchenJobsTest {
    /**
     * Back office read after the prepared click to see which categories and which user marked the
     * order done.
     */
    private BackOffice bo;

    @Before
    public void setUp() throws Exception {
        bo = TestSupport.backOffice();
    }

    /** The row at pos after a layout pass. */
    private static View row(RecyclerView rv, int pos) {
        return TestSupport.row(rv, pos);
    }

    private static String text(View v, int id) {
        // Casts the view found by id to TextView, so a missing id or a non-text view fails the
        // test with an exception rather than an assertion.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int count(RecyclerView rv) {
        // Returns -1 while no adapter is attached, so a waitFor condition such as count(pending)
        // == 2 stays false until the adapter arrives instead of throwing.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * With a quick order (Paneer Tikka for the kitchen, Lime Soda for the bar) and a serve-now order at T2 at the
     * stand-in, the kitchen user's KDS lists its categories' dishes, each list across the whole screen; "Prepared" marks
     * them done at the stand-in.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void kdsListsKitchenOrdersAndMarksPrepared() throws Exception {
        String ts = Current.getTimeStamp();
        // Order 1 is a quick order (tb_id -1) with dishes 1 and 6, and order 2 is a serve-now
        // order at table id 2 with dish 4; the assertions below expect dish 1 to show as Paneer
        // Tikka and dish 4 as Dal Makhani.
        String list = "[{\"or_id\":\"1\",\"or_status\":\"1\",\"or_served_at\":\"Quick Order\",\"or_code\":\"C7\",\"or_instruction\":\"Less spicy\","
                + "\"tb_id\":\"-1\",\"or_created\":\"" + ts + "\",\"orderDetails\":["
                + "{\"od_id\":\"1\",\"dish_id\":\"1\",\"od_quan\":\"2\",\"od_status\":\"1\",\"dish_price\":\"180\"},"
                + "{\"od_id\":\"2\",\"dish_id\":\"6\",\"od_quan\":\"1\",\"od_status\":\"1\",\"dish_price\":\"60\"}]},"
                + "{\"or_id\":\"2\",\"or_status\":\"1\",\"or_served_at\":\"Serve Now\",\"or_code\":\"S3\",\"or_instruction\":\"\",\"tb_id\":\"2\","
                + "\"or_created\":\"" + ts + "\",\"orderDetails\":[{\"od_id\":\"3\",\"dish_id\":\"4\",\"od_quan\":\"1\",\"od_status\":\"1\",\"dish_price\":\"160\"}]}]";
        // Sends the list as form fields to the uploadPendingOrders2 endpoint; the response is only
        // closed, so a failed upload shows up later as missing rows.
        new OkHttpClient().newCall(new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.uploadPendingOrders2))
                .post(new FormBody.Builder().add("proj_id", "1").add("branch_id", "1").add("ordersList", list).build()).build()).execute().close();

        // The intent login returns names the home screen that the kitchen user is routed to.
        Intent next = login("kitchen", "kit123");
        assertEquals(KDS.class.getName(), next.getComponent().getClassName());
        KDS kds = Robolectric.buildActivity(KDS.class, next).setup().get();
        // Both frames hold an rvOrders, so each list is looked up inside its own frame rather than
        // from the activity.
        final RecyclerView pending = kds.findViewById(R.id.flOrders).findViewById(R.id.rvOrders);
        final RecyclerView serveNow = kds.findViewById(R.id.flServeNow).findViewById(R.id.rvOrders);
        // Pending holds both orders, the serve-now one included, while serveNow holds only that
        // order.
        TestSupport.waitFor(() -> count(pending) == 2 && count(serveNow) == 1);
        // The 1024dp-wide qualifier fixes the content width that both frames must match.
        int width = kds.findViewById(android.R.id.content).getWidth();
        assertEquals(width, kds.findViewById(R.id.flOrders).getWidth());
        assertEquals(width, kds.findViewById(R.id.flServeNow).getWidth());

        View quick = row(pending, 0);
        assertEquals("Order No : C7", text(quick, R.id.tvOrderId));
        assertEquals("Ins : Less spicy", text(quick, R.id.tvIns));
        // Only the kitchen dish is listed and dish 6 is left out; each dish line ends with a
        // newline.
        assertEquals("2 X Paneer Tikka\n", text(quick, R.id.tv_dishes));
        assertEquals("1 X Dal Makhani\n", text(row(pending, 1), R.id.tv_dishes));
        // The serve-now row ends with the table name for tb_id 2.
        assertTrue(text(row(serveNow, 0), R.id.tvOrderId).endsWith("TABLE NO : T2"));
        // An empty instruction hides the instruction line.
        assertEquals(View.GONE, row(serveNow, 0).findViewById(R.id.tvIns).getVisibility());

        // Prepared opens a confirmation dialog, and only its yes button sends the change.
        quick.findViewById(R.id.btn_prep).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // Once the quick order is done it leaves the pending list, so the serve-now order S3 moves
        // to the first row.
        TestSupport.waitFor(() -> count(pending) == 1);
        assertEquals("Order No : S3", text(row(pending, 0), R.id.tvOrderId));
        BackOffice.Order done = bo.orders().get(0);
        // Prepared categories are compared as a set, so their order does not matter, while
        // preparedBy is a list with one entry.
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), done.preparedCats);
        assertEquals(Arrays.asList("4"), done.preparedBy);
    }

    /**
     * An offline cashier (owner, offline flag on) places a quick order; the display user's offline screen on the
     * same device lists it from the queue, REPRINT prints it again on the USB printer, and "Prepared" moves it to the
     * ready part of the display line. The open screen redraws every 9 s, so a late order shows its time.
     */
    @Test
    public void offlineScreenShowsQueuedOrderAndMarksReady() throws Exception {
        // This login's cashier screen runs with the offline flag set, so the placed order goes
        // into the PreferenceUtils kitchen queue.
        CashierHome cashier = Robolectric.buildActivity(CashierHome.class, login("owner", "owner123")).setup().get();
        assertTrue(PreferenceUtils.isOffline_flag());
        final RecyclerView menu = cashier.findViewById(R.id.rvMenu);
        // The menu fills asynchronously.
        TestSupport.waitFor(() -> count(menu) > 0);
        ((RadioGroup) cashier.findViewById(R.id.rgOrderType)).check(R.id.rbQuick);
        for (int i = 0; i < count(menu); i++) {
            // Clicks each row named Paneer Tikka; if the menu lacks it, nothing is ordered and the
            // later assertions fail.
            if (text(row(menu, i), R.id.tvDish).equals("Paneer Tikka")) row(menu, i).findViewById(R.id.rlClick).performClick();
        }
        // Read before placing, because the placed order must show this code on the display screen.
        String code = FoodiisoftApplication.getOc_code();
        cashier.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals(BillScreen.class.getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceUtils.getKdsNotReadyModel().contains("Paneer Tikka"));

        Intent next = login("display", "disp123");
        assertEquals(OfflineScreenActivity.class.getName(), next.getComponent().getClassName());
        // The screen reads the queue at setup, so the order is listed without waiting.
        OfflineScreenActivity screen = Robolectric.buildActivity(OfflineScreenActivity.class, next).setup().get();
        RecyclerView orders = screen.findViewById(R.id.rvOrders);
        TextView display = screen.findViewById(R.id.tvDisplay);
        assertEquals(1, count(orders));
        assertEquals("Order No : " + code, text(row(orders, 0), R.id.tvOrderId));
        assertEquals("1 X Paneer Tikka\n", text(row(orders, 0), R.id.tv_dishes));
        // A row that is not ready yet uses the dish_pre colour as its background.
        assertEquals(screen.getColor(R.color.dish_pre), ((ColorDrawable) row(orders, 0).findViewById(R.id.rl).getBackground()).getColor());
        // Time counts whole minutes since the order was served, so a fresh order shows 0.
        assertEquals("Time: 0 min", text(row(orders, 0), R.id.tvTime));
        // The display line is the JSON array of not-ready codes, the word Ready, then the JSON
        // array of ready codes.
        assertEquals("[\"" + code + "\"]Ready[]", display.getText().toString());

        PreferenceUtils.setIsUsbConnected(true); // the USB printer the offline cashier's KOTs go to
        PosprinterService.usbPath = "/dev/bus/usb/001/002";
        // USB output is captured in PosprinterService.sent and cleared here, so only the reprint's
        // bytes are checked.
        PosprinterService.sent.reset();
        row(orders, 0).findViewById(R.id.btn_re_print).performClick();
        // ISO-8859-1 maps each byte to one char, so plain text inside the print stream can be
        // searched.
        String usb = new String(PosprinterService.sent.toByteArray(), StandardCharsets.ISO_8859_1);
        // Two spaces after the colon are expected in the printed order number.
        assertTrue(usb, usb.contains("Duplicate") && usb.contains("Order No:  " + code) && usb.contains("Paneer Tikka"));

        // Here Prepared acts at once, with no dialog, and moves the code from the not-ready array
        // to the ready array.
        row(orders, 0).findViewById(R.id.btn_prep).performClick();
        assertEquals(0, count(orders));
        assertEquals("[]Ready[\"" + code + "\"]", display.getText().toString());

        KDSOrdersModel late = new KDSOrdersModel();
        late.setOr_id("99");
        late.setOr_loc_code("99");
        late.setInstruction("NF");
        // Served six minutes ago in the queue's yyyy-MM-dd HH:mm:ss form; the empty dish list
        // avoids any dish lookup.
        late.setServed_at(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 6 * 60000)));
        late.setDishDetails(new ArrayList<KDSDishesModel>());
        // Added straight to the queue while the screen is open, so only a redraw can show it.
        PreferenceUtils.addKdsOrderModelNotReady(late);
        // Advancing the main looper 9 seconds runs the screen's periodic redraw, which lists the
        // new order and works out 6 min from served_at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, count(orders));
        assertEquals("Time: 6 min", text(row(orders, 0), R.id.tvTime));
    }
}
