/*
 * Tests logout from the home screens' menus against the back office. A cashier's confirmed logout
 * uploads the day's orders, employee discount, new customers and table moves, then clears the
 * local database and session and opens Login in a cleared task. The fixtures pendingDay and
 * customerAndMove write that data straight into the app's SQLite database, and PushJobsTest reuses
 * them together with count and moveRefusingServer. The logout helper clicks the menu item,
 * confirms the MaterialDialog and waits for the next started activity. The failure cases stop the
 * back office or answer on its port with a server that refuses moves, and expect the user to stay
 * logged in with the data kept.
 */
package com.daldedor.foodiisoft.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.activities.CashierHome;
import com.daldedor.foodiisoft.activities.Login;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backoffice.BackOffice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from each home screen's menu (utils.Logout.logout_popup). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class LogoutJobsTest {
    /**
     * Back office whose recorded orders, customers, moves and sessions are checked after logout.
     */
    private BackOffice bo;

    @Before
    public void setUp() throws Exception {
        bo = TestSupport.backOffice();
    }

    @Test
    public void cashierLogoutUploadsTheDayWipesTheDeviceAndReturnsToLogin() throws Exception {
        CashierHome home = Robolectric.buildActivity(CashierHome.class, TestSupport.login("cashier", "cash123")).setup().get();
        // Waits until the seven dishes are stored locally, so the screen's initial load has
        // finished before the day's data is written.
        TestSupport.waitFor(() -> count("select count(*) from dish") == 7);
        pendingDay();
        Intent next = logout(home);

        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Both flags must be set and no others, so Login starts in a new task and the home screen
        // is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        List<String> statuses = new ArrayList<>();
        for (BackOffice.Order o : bo.orders()) statuses.add(o.status());
        // Statuses follow the fixture's upload order: paid 4, cancelled 3, then the two placed
        // orders at 1.
        assertEquals(asList("4", "3", "1", "1"), statuses);
        // The paid order carries the employee id used for its discount.
        assertEquals("E100", bo.orders().get(0).data.get("dis_emp_id").getAsString());
        // Employee E100 is left with 60, from the discount row that the fixture updated or
        // inserted.
        assertEquals("60", bo.table("emp_discount").get(0).getAsJsonObject().get("emp_rem_amt").getAsString());
        assertEquals("Asha", bo.customers().get("9876543210").get("u_name").getAsString());
        // The move was sent after the orders, under the server code written back to its order.
        JsonObject move = bo.tableMoves().get(0);
        // orders().get(2) is the S3 order, the order the move was made from.
        assertEquals(bo.orders().get(2).code, move.get("or_server_code").getAsString());
        assertEquals("Logout", move.get("cameFrom").getAsString());
        // The cashier's session entry "2" is removed at the back office.
        assertFalse(bo.sessions().contains("2"));
        // One query adds the three table counts, so 0 means orders, moves and dishes were all
        // wiped.
        assertEquals(0, count("select (select count(*) from order_master) + (select count(*) from table_move) + (select count(*) from dish)"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(home);
        // The defaults of true and null make these checks fail unless loggedIn was written as
        // false and User_Id was removed.
        assertFalse(p.getBoolean("loggedIn", true));
        assertNull(p.getString("User_Id", null));
    }

    @Test
    public void everyOtherHomeScreenLogsOutFromItsMenu() throws Exception {
        // Each row holds a username, a password and the session entry the back office holds while
        // that user is logged in.
        String[][] users = {{"dist", "dist123", "3"}, {"kitchen", "kit123", "4"}, {"store", "store123", "5"}, {"display", "disp123", "6"}};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // else DistributorHome asks for it first
        for (String[] u : users) {
            Intent screen = TestSupport.login(u[0], u[1]);
            // The home class comes from the login intent, so each user opens the screen Login
            // would start.
            Activity home = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
                    .setup().get();
            assertTrue(bo.sessions().contains(u[2]));
            assertEquals(Login.class.getName(), logout(home).getComponent().getClassName());
            // The username as the message names the user whose logout left the session open.
            assertFalse(u[0], bo.sessions().contains(u[2]));
        }
    }

    @Test
    public void withoutTheServerTheUserStaysLoggedInWithTheOrders() throws Exception {
        CashierHome home = Robolectric.buildActivity(CashierHome.class, TestSupport.login("cashier", "cash123")).setup().get();
        TestSupport.waitFor(() -> count("select count(*) from dish") == 7);
        pendingDay();
        // With the back office stopped, the upload cannot connect.
        bo.stop();
        shadowOf(home).clickMenuItem(R.id.logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout stops after the no-connection toast, so no screen starts, all four orders stay
        // and the user stays logged in.
        TestSupport.waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(4, count("select count(*) from order_master"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("loggedIn", false));
    }

    /** With no orders pending, the new customer and the table move still reach the server. */
    @Test
    public void withNoPendingOrdersCustomersAndMovesAreStillUploaded() throws Exception {
        CashierHome home = Robolectric.buildActivity(CashierHome.class, TestSupport.login("cashier", "cash123")).setup().get();
        TestSupport.waitFor(() -> count("select count(*) from dish") == 7);
        customerAndMove();
        assertEquals(Login.class.getName(), logout(home).getComponent().getClassName());
        assertEquals("Asha", bo.customers().get("9876543210").get("u_name").getAsString());
        // The move keeps the server code B1-1 given by the fixture.
        assertEquals("B1-1", bo.tableMoves().get(0).get("or_server_code").getAsString());
    }

    /** An orders reply without codes, then a move reply other than success: still logged in, move kept. */
    @Test
    public void aReplyWithoutCodesThenAMoveNotAcceptedKeepTheUserLoggedInWithTheMove() throws Exception {
        CashierHome home = Robolectric.buildActivity(CashierHome.class, TestSupport.login("cashier", "cash123")).setup().get();
        TestSupport.waitFor(() -> count("select count(*) from dish") == 7);
        customerAndMove();
        bo.stop();
        // A one-element array lets the server's handler thread count the move uploads that the
        // wait below reads.
        final int[] moves = {0};
        HttpServer server = moveRefusingServer(moves);
        try {
            shadowOf(home).clickMenuItem(R.id.logout);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // Waits until the single move upload has been answered and the dialog has closed, so
            // the checks below see the finished attempt.
            TestSupport.waitFor(() -> moves[0] == 1 && !ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(home).getNextStartedActivity());
            // A move reply other than success leaves the table_move row in place.
            assertEquals(1, count("select count(*) from table_move"));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("loggedIn", false));
        } finally {
            // Frees the port for later tests.
            server.stop(0);
        }
    }

    /** Logout from the screen's menu, confirmed; returns the intent it ends with. */
    private static Intent logout(final Activity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // peek leaves the intent in place so that getNextStartedActivity can still return it.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * A day's data as the cashier's screens leave it for upload: a paid order (S1) with an employee discount, a
     * cancelled one (S2), a placed serve-now order (S3) of which one Naan moved to table 4, and a take-away (2) for a
     * new customer.
     */
    static void pendingDay() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        String ts = Current.getTimeStamp();
        // Each order call inserts two Naans at a total of 80 and returns the local id; this one
        // has status 4 at table 1.
        String paid = order(db, "4", "1", "Serve Now", "S1", "NF");
        // The paid row for that order, with the employee id E100 and the amounts passed as
        // strings.
        db.insertPaidOrders(paid, "NF", "E100", "2", ts, "NF", "NF", "NF", "360", "360", "0", "0", "360", "360", "360",
                "360", "0", "0", "40", "360", "320", "320", "320", "0", "0", "0", "NF");
        // Updates E100's discount row if one exists and inserts it otherwise, so a remaining
        // amount of 60 is present either way.
        if (!db.updateEmpDiscountPaid("E100", "60", ts)) db.insertEmpDisc("1", "E100", "100", "60", "0", ts);
        order(db, "3", "2", "Serve Now", "S2", "NF");
        String placed = order(db, "1", "3", "Serve Now", "S3", "NF");
        // The move points at the placed order's local id with server code NF, so the logout checks
        // expect it to be sent under the code the order gets on upload.
        move(placed, "NF");
        // A take-away at table -2 carrying the new customer's mobile number, which the customer
        // row below uses too.
        order(db, "1", "-2", "Take Away / Delivery", "2", "9876543210");
        db.insertUserDetailsNew("9876543210", "Asha", "1 Lake Road", "NF");
        db.close();
    }

    /** A back office on the stand-in's port: "moved" to the table move upload (counted in moves[0]), "success" to all else. */
    static HttpServer moveRefusingServer(final int[] moves) throws IOException {
        // Binds to the port of the app's login URL, so the back office on that port must be
        // stopped first.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.login)).getPort()), 0);
        server.createContext("/", ex -> {
            // Only paths ending in uploadTableMove get "moved"; every other call, the orders
            // upload included, gets a bare "success" with no codes.
            boolean move = ex.getRequestURI().getPath().endsWith("uploadTableMove");
            byte[] b = (move ? "moved" : "success").getBytes(StandardCharsets.UTF_8);
            // The length is sent before the body so the client reads the whole reply.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
            // Counted after the reply is written, so a waiter that sees 1 knows the response has
            // gone out.
            if (move) moves[0]++;
        });
        server.start();
        return server;
    }

    /** No order left to upload: only a new customer and a Naan moved from an order already sent (B1-1). */
    static void customerAndMove() {
        // The customer goes in through DbAdapter, and the move goes directly into table_move.
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertUserDetailsNew("9876543210", "Asha", "1 Lake Road", "NF");
        db.close();
        // Local order id 9 with server code B1-1.
        move("9", "B1-1");
    }

    /** One Naan of that order moved from table 3 to table 4. */
    private static void move(String orId, String serverCode) {
        String ts = Current.getTimeStamp();
        ContentValues move = new ContentValues();
        // Column names and values in alternating pairs: dish 3, quantity 1, from table 3 to table
        // 4, by user 2.
        String[] kv = {"t_m_dish_id", "3", "t_m_dish_quan", "1", "t_m_from_table_id", "3", "t_m_to_table_id", "4",
                "t_m_time", ts, "t_m_by", "2", "or_id", orId, "or_server_order_code", serverCode, "od_timestamp", ts, "od_by", "2"};
        // Steps by two so each name is put with the value after it; an odd-length array would
        // throw.
        for (int i = 0; i < kv.length; i += 2) move.put(kv[i], kv[i + 1]);
        database().insert("table_move", null, move);
    }

    /** An order of two Naans (dish 3) not yet uploaded; returns its local id. */
    private static String order(DbAdapter db, String status, String table, String servedAt, String code, String mobile) {
        String ts = Current.getTimeStamp();
        // The order total of 80 matches the two Naans at 40 inserted below.
        String id = String.valueOf(db.insertOrderMasterOnline(status, table, servedAt, "80", "NF", mobile, "NF", "NF", "NF",
                code, "NF", Current.getCurrentDate(), "2", ts, "1", "1", "NF", "NF", "NF", "NF", ts, "0"));
        // Dish 3, quantity 2, price 40, by user 2.
        db.insertOrderDetails(id, "3", "2", "40", ts, "2");
        return id;
    }

    static SQLiteDatabase database() {
        // Opens the app's foodiisoft database by name on every call, for count and for move.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("foodiisoft", 0, null);
    }

    static long count(String sql) {
        return DatabaseUtils.longForQuery(database(), sql, null);
    }
}
