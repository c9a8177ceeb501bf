/*
 * Feeds push events to FirebaseMessaging as a single "event" entry: plain names such as logout and
 * day_closure, or a name, the separator XCX and a JSON body for new_order and table_move. setUp
 * writes a logged-in cashier session into default preferences before each test. Results are read
 * from the database through LogoutJobsTest.count, from the back office and from preferences. The
 * day-closure tests reuse LogoutJobsTest's fixtures and its move-refusing server, and they wait
 * because the uploads run in the background.
 */
package com.daldedor.foodiisoft.utils;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.activities.Login;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backoffice.BackOffice;

import static com.daldedor.foodiisoft.utils.LogoutJobsTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages into utils.FirebaseMessaging.onMessageReceived on a logged-in cashier's device. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Status, total price, po_id (raw JSON, either null or a quoted id) and the detail objects are
     * filled in by String.format; server code B1-9 identifies the order when it is pushed again.
     */
    private static final String ORDER = "{\"or_status\":\"%s\",\"tb_id\":\"2\",\"or_served_at\":\"Serve Now\",\"or_total_price\":\"%s\","
            + "\"or_code\":\"S4\",\"or_server_code\":\"B1-9\",\"po_id\":%s,\"grand_total\":\"240\",\"orderDetails\":[%s],\"orderComboDetails\":[]}";
    /**
     * Three Naans at 40 each.
     */
    private static final String NAAN = "{\"dish_id\":\"3\",\"od_quan\":\"3\",\"od_status\":\"1\",\"od_dish_price\":\"40\",\"od_timestamp\":\"2026-01-01 10:00:00\",\"od_by\":\"2\"}";
    private static final String DAL = "{\"dish_id\":\"4\",\"od_quan\":\"1\",\"od_status\":\"1\",\"od_dish_price\":\"160\",\"od_timestamp\":\"2026-01-01 10:05:00\",\"od_by\":\"2\"}";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The session as Login saves it.
        prefs.edit().putBoolean("loggedIn", true).putString("User_Id", "2").putString("Project_Id", "1")
                .putString("Branch_Id", "1").putString("User_Type", "2").putString("User_Name", "Cashier").commit();
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        // The logout handler starts Login from the application, so the intent is read from the
        // application shadow.
        push("logout");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(prefs.getBoolean("loggedIn", true));
        assertNull(prefs.getString("User_Id", null));
        assertNull(prefs.getString("Branch_Id", null));
    }

    /** After the upload the order numbering restarts at once, in FoodiisoftApplication too. */
    @Test
    public void dayClosureUploadsTheDayAndRestartsNumbering() throws Exception {
        BackOffice bo = TestSupport.backOffice();
        LogoutJobsTest.pendingDay();
        // Counters set above 1 so the reset to 1 can be seen.
        FoodiisoftApplication.setOc_code("7");
        PreferenceUtils.setOc_code_serve_now("5");
        push("day_closure");
        // Orders go first, then the table moves; the reset follows the last upload.
        TestSupport.waitFor(() -> count("select (select count(*) from order_master) + (select count(*) from table_move)") == 0);
        // All four fixture orders reached the back office.
        assertEquals(4, bo.orders().size());
        assertEquals("60", bo.table("emp_discount").get(0).getAsJsonObject().get("emp_rem_amt").getAsString());
        assertEquals("Asha", bo.customers().get("9876543210").get("u_name").getAsString());
        JsonObject move = bo.tableMoves().get(0);
        assertEquals(bo.orders().get(2).code, move.get("or_server_code").getAsString());
        // The move names GCM as its source on this path, where the logout path sends Logout.
        assertEquals("GCM", move.get("cameFrom").getAsString());
        assertEquals("1", FoodiisoftApplication.getOc_code());
        // The reset is also saved under oc_code in preferences.
        assertEquals("1", prefs.getString("oc_code", ""));
        assertEquals("1", PreferenceUtils.getOc_code_serve_now());
    }

    /** At day closure with no orders pending, the new customer and the table move still reach the server. */
    @Test
    public void dayClosureWithNoPendingOrdersStillUploadsCustomersAndMoves() throws Exception {
        BackOffice bo = TestSupport.backOffice();
        LogoutJobsTest.customerAndMove();
        push("day_closure");
        // The move is uploaded last, so waiting for it also covers the customer upload.
        TestSupport.waitFor(() -> bo.tableMoves().size() == 1);
        assertEquals("Asha", bo.customers().get("9876543210").get("u_name").getAsString());
    }

    /** At day closure, a reply without codes, then a move reply other than success: the move is kept. */
    @Test
    public void dayClosureReplyWithoutCodesThenAMoveNotAcceptedKeepsTheMove() throws Exception {
        // Stops the back office so moveRefusingServer can bind its port.
        TestSupport.backOffice().stop();
        LogoutJobsTest.customerAndMove();
        final int[] moves = {0};
        HttpServer server = LogoutJobsTest.moveRefusingServer(moves);
        try {
            push("day_closure");
            TestSupport.waitFor(() -> moves[0] == 1);
            final boolean[] done = {false};
            // SERIAL_EXECUTOR runs queued tasks one at a time in order, so this marker runs only
            // after the move upload's task has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true); // runs once the move upload's result is posted
            TestSupport.waitFor(() -> done[0]);
            // Runs the posted result on the main thread before the table is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, count("select count(*) from table_move"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void newOrderIsAddedThenAKnownOneUpdatedWithoutDoublingLines() {
        // Status 1, total 120, no po_id and Naan only: stored as an order already uploaded, with
        // one detail line.
        push("new_orderXCX" + String.format(ORDER, "1", "120", "null", NAAN));
        assertEquals(1, count("select count(*) from order_master where or_server_order_code = 'B1-9' and or_status = '1' and order_upload_flag = '1'"));
        assertEquals(1, count("select count(*) from order_details where dish_id = '3' and od_quan = '3'"));

        // The same server code again, now with status 4, total 280, po_id 1 and both dishes: the
        // order is updated in place, the Naan line is not doubled, the Dal line is added and a
        // paid_orders row with grand total 240 appears.
        push("new_orderXCX" + String.format(ORDER, "4", "280", "\"1\"", NAAN + "," + DAL));
        assertEquals(1, count("select count(*) from order_master"));
        assertEquals(1, count("select count(*) from order_master where or_status = '4' and or_total_price = '280'"));
        assertEquals(2, count("select count(*) from order_details"));
        assertEquals(1, count("select count(*) from paid_orders where grand_total = '240'"));
    }

    @Test
    public void tableMoveTakesTheMovedQuantityOffTheSourceOrder() {
        push("new_orderXCX" + String.format(ORDER, "1", "120", "null", NAAN));
        String move = "table_moveXCX{\"t_m_dish_id\":\"3\",\"t_m_dish_quan\":\"%s\",\"or_server_code\":\"B1-9\","
                + "\"od_timestamp\":\"2026-01-01 10:00:00\",\"od_by\":\"2\"}";
        // Moving 2 of the 3 Naans leaves 1 on order B1-9, and moving the last one removes the
        // line.
        push(String.format(move, "2"));
        assertEquals(1, count("select count(*) from order_details where dish_id = '3' and od_quan = '1'"));
        push(String.format(move, "1"));
        assertEquals(0, count("select count(*) from order_details"));
    }

    private static void push(String event) {
        // Each push gets a fresh service from setupService, with the event as the message's only
        // data entry.
        Robolectric.setupService(FirebaseMessaging.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("event", event)));
    }
}
