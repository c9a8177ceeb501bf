/*
 * Drives the Login activity against the BackOffice from TestSupport, with one test per user type.
 * Each of these tests checks which activity the returned Intent targets, then builds that activity
 * and waits until its lists hold the BackOffice data. TestSupport.login performs a sign-in and
 * returns the next Intent, while other tests fill the fields and press the button through enter()
 * to check field errors, refusal dialogs and toasts. One test stops the BackOffice and answers on
 * the login URL's port with crafted replies from a JDK HttpServer. upload() posts one order so the
 * distributor and kitchen screens have something to list.
 */
package com.daldedor.foodiisoft.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.offlinework.OfflineScreenActivity;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import backoffice.BackOffice;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.daldedor.foodiisoft.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (one test per user type: Login -> that user's screen with the stand-in's data) and the links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class LoginJobsTest {
    /**
     * Set before every test; tests read tokens, sessions and inventory from it to compare with
     * what the app shows or stored.
     */
    private BackOffice bo;

    @Before
    public void setUp() throws Exception {
        bo = TestSupport.backOffice();
    }

    @Test
    public void ownerIsSavedWithTokenAndOpensCashierHomeWithTheMenu() throws Exception {
        Intent next = login("owner", "owner123");
        assertEquals(CashierHome.class.getName(), next.getComponent().getClassName());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(p.getBoolean("loggedIn", false) && p.getBoolean("newLogin", false));
        // Joins the six saved preferences with "|" so one assertion compares them all; a missing
        // key would show as an empty field.
        assertEquals("1|1|1|1|Owner|11223344556677", p.getString("User_Id", "") + "|" + p.getString("Project_Id", "") + "|"
                + p.getString("Branch_Id", "") + "|" + p.getString("User_Type", "") + "|" + p.getString("User_Name", "")
                + "|" + p.getString("fssai", ""));
        assertTrue(PreferenceUtils.isOffline_flag() && PreferenceUtils.getShiftCollectionFlag());
        assertFalse(PreferenceUtils.getUserForQuickSamePage());
        final String[] token = new String[1];
        // Reads the device token from FirebaseInstanceId and compares it with the token the
        // BackOffice stored for user 1, so the login must have sent it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> token[0] = r.getToken());
        assertEquals(token[0], bo.token("1"));
        // The BackOffice recorded a session for user 1; a second login while a session exists is
        // the case refused in emptyFieldsWrongPasswordAndASecondSessionAreRefused.
        assertTrue(bo.sessions().contains("1"));

        final CashierHome home = Robolectric.buildActivity(CashierHome.class, next).setup().get();
        // Polls until the menu list holds 7 dishes, then checks the first table row.
        TestSupport.waitFor(() -> count(home, R.id.rvMenu) == 7);
        assertEquals("T1", text(row(home, R.id.rvTables, 0), R.id.tvTableName));
    }

    @Test
    public void cashierOpensCashierHomeAndKeepsItsPrefix() throws Exception {
        Intent next = login("cashier", "cash123");
        assertEquals(CashierHome.class.getName(), next.getComponent().getClassName());
        // The cashier keeps prefix "C", and unlike the owner its quick-same-page flag is true.
        assertEquals("C", PreferenceUtils.getUser_prefix());
        assertTrue(PreferenceUtils.getUserForQuickSamePage());
        final CashierHome home = Robolectric.buildActivity(CashierHome.class, next).setup().get();
        TestSupport.waitFor(() -> count(home, R.id.rvTables) == 6);
    }

    @Test
    public void distributorOpensDistributorHomeWithPendingAndToCloseOrders() throws Exception {
        // Status "4" puts the uploaded order where the distributor lists it; the kitchen test uses
        // "1".
        upload("4");
        Intent next = login("dist", "dist123");
        assertEquals(DistributorHome.class.getName(), next.getComponent().getClassName());
        final DistributorHome home = Robolectric.buildActivity(DistributorHome.class, next).setup().get();
        // The one order must appear in both the pending list and the to-close list before rows are
        // read.
        TestSupport.waitFor(() -> count(home, R.id.rvOrders) == 1 && count(home, R.id.rvCloseOrders) == 1);
        assertEquals("Order No : 7", text(row(home, R.id.rvOrders, 0), R.id.tvOrderId));
        // The same order is labelled by its code 7 in the pending list and as B1-1 in the to-close
        // list.
        assertEquals("Order No. B1-1", text(row(home, R.id.rvCloseOrders, 0), R.id.tvOrderId));
    }

    @Test
    public void kitchenOpensKdsWithPendingAndServeNowOrders() throws Exception {
        // Status "1" with "Serve Now" makes the order show both in the kitchen's pending list and
        // in its serve-now panel.
        upload("1");
        Intent next = login("kitchen", "kit123");
        assertEquals(KDS.class.getName(), next.getComponent().getClassName());
        final KDS kds = Robolectric.buildActivity(KDS.class, next).setup().get();
        // The serve-now panel holds its own rvOrders, so that list is looked up inside the panel
        // rather than on the activity.
        final View serveNow = kds.findViewById(R.id.flServeNow);
        TestSupport.waitFor(() -> count(kds, R.id.rvOrders) == 1
                && ((RecyclerView) serveNow.findViewById(R.id.rvOrders)).getAdapter().getItemCount() == 1);
        assertEquals("Order No : 7", text(row(kds, R.id.rvOrders, 0), R.id.tvOrderId));
    }

    @Test
    public void storeOpensInventoryHomeWithTheStock() throws Exception {
        Intent next = login("store", "store123");
        assertEquals(InventoryHome.class.getName(), next.getComponent().getClassName());
        final InventoryHome home = Robolectric.buildActivity(InventoryHome.class, next).setup().get();
        // Compares with bo.inventory().size(), so the expected row count follows whatever stock
        // the BackOffice holds.
        TestSupport.waitFor(() -> count(home, R.id.rvInvent) == bo.inventory().size());
    }

    @Test
    public void displayOpensTheOfflineKitchenScreen() throws Exception {
        // The order is queued in PreferenceUtils before login, so the offline screen has a row to
        // show without any server data.
        KDSOrdersModel queued = new KDSOrdersModel();
        queued.setOr_id("1");
        queued.setOr_loc_code("Q3");
        queued.setInstruction("NF");
        queued.setCreated("moments ago");
        PreferenceUtils.addKdsOrderModelNotReady(queued);
        Intent next = login("display", "disp123");
        assertEquals(OfflineScreenActivity.class.getName(), next.getComponent().getClassName());
        OfflineScreenActivity screen = Robolectric.buildActivity(OfflineScreenActivity.class, next).setup().get();
        // The row is read right after setup, with no waiting.
        assertEquals("Order No : Q3", text(row(screen, R.id.rvOrders, 0), R.id.tvOrderId));
    }

    @Test
    public void emptyFieldsWrongPasswordAndASecondSessionAreRefused() throws Exception {
        // The checks run in order: an empty username, then an empty password, then a wrong
        // password. Each press is stopped at the first failing check.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText user = login.findViewById(R.id.edtUsername), pass = login.findViewById(R.id.edtPassword);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("No Username mentioned!", String.valueOf(user.getError()));
        user.setText("dist");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("No password mentioned!", String.valueOf(pass.getError()));
        pass.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(dialogText().contains("did not match"));

        // This login opens a session for dist, so the fresh Login screen that follows gets the
        // Already LoggedIn reply and starts no activity.
        login("dist", "dist123");
        login = Robolectric.buildActivity(Login.class).setup().get();
        enter(login, "dist", "dist123");
        assertTrue(dialogText().contains("Already LoggedIn"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Only a whole "nf" body is wrong credentials, not a user name like Sanford; an unknown type stays.
     * A reply whose trailing fields (prefix, shift flag, fssai) are empty logs in too.
     */
    @Test
    public void aGoodReplyContainingNfOrEndingInEmptyFieldsLogsInAndAnUnknownTypeIsRefused() throws Exception {
        // One-element-style arrays let the handler lambda see values the test changes between
        // logins; type[0] is spliced in where the reply's user type sits and type[1] is the
        // reply's tail.
        final String[] type = {"2", "CXX0XX-XX"};
        // The BackOffice is stopped to free the port of the app's login URL, which the HttpServer
        // then binds.
        bo.stop();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.login)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            // A path ending in "gcm" gets "success"; every other path gets the login reply built
            // from the current type values.
            byte[] b = (ex.getRequestURI().getPath().endsWith("gcm") ? "success"
                    : "9XX1XX1XX" + type[0] + "XXSanfordXX0XX0XX" + type[1]).getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, and the stream is closed after writing so the reply
            // completes.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
        try {
            assertEquals(CashierHome.class.getName(), login("sanford", "pw").getComponent().getClassName());
            // The saved name comes back as Sanford, so the name field was taken from the reply
            // even though it contains "nf".
            assertEquals("Sanford", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getString("User_Name", ""));
            type[1] = "XXXX";
            // The second login, with the shortened tail, must also route to CashierHome.
            assertEquals(CashierHome.class.getName(), login("sanford", "pw").getComponent().getClassName());
            // Type 7 is refused. A fresh Login activity is built so no Intent recorded by the
            // earlier logins can be read by the null check.
            type[0] = "7";
            final Login login = Robolectric.buildActivity(Login.class).setup().get();
            enter(login, "sanford", "pw");
            TestSupport.waitFor(() -> "You cannot access the Android Module".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void forgotPasswordJoinAndAboutOpenTheirPages() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Each pair holds a clickable view id and the string resource holding the URL it must
        // open.
        int[][] links = {{R.id.tvForget, R.string.forgotPassword}, {R.id.btnJoin, R.string.joinUs}, {R.id.btnAbout, R.string.aboutUs}};
        for (int[] link : links) {
            login.findViewById(link[0]).performClick();
            Intent i = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            // Each click must start an ACTION_VIEW Intent whose data is exactly that string.
            assertEquals(login.getString(link[1]), i.getDataString());
        }
    }

    /**
     * Fills both fields and presses Login without waiting; callers wait for the dialog, toast or
     * Intent that follows.
     */
    private static void enter(Login login, String user, String pass) {
        ((EditText) login.findViewById(R.id.edtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** The text of the MaterialDialog the last reply opened. */
    private static String dialogText() throws Exception {
        // The reply arrives asynchronously, so this polls until the latest dialog is a
        // MaterialDialog before reading its content.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Puts one serve-now order (dish 1 x2 at T1, code 7) into the stand-in as the cashier's upload does. */
    private static void upload(String status) throws Exception {
        // The order JSON is built inline with only or_status varying, which decides which user's
        // screen lists the order.
        String order = "[{\"or_id\":\"1\",\"or_status\":\"" + status + "\",\"tb_id\":\"1\",\"or_served_at\":\"Serve Now\","
                + "\"or_code\":\"7\",\"or_server_code\":\"NF\",\"or_instruction\":\"NF\",\"or_total_price\":\"360\","
                + "\"orderDetails\":[{\"od_id\":\"1\",\"dish_id\":\"1\",\"od_quan\":\"2\",\"od_status\":\"1\",\"od_dish_price\":\"180\"}]}]";
        // The call runs synchronously, and the response is closed straight away since only the
        // BackOffice's side effect matters.
        new OkHttpClient().newCall(new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.uploadPendingOrders2))
                .post(new FormBody.Builder().add("proj_id", "1").add("branch_id", "1").add("ordersList", order).build())
                .build()).execute().close();
    }

    private static int count(Activity a, int listId) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(listId)).getAdapter();
        // Returns -1 while no adapter is set, so waitFor conditions stay false until the list
        // exists, kept apart from an empty list's 0.
        return ad == null ? -1 : ad.getItemCount();
    }

    /** The laid-out row at position of the list listId. */
    private static View row(Activity a, int listId, int position) {
        // Goes through TestSupport.row so the list is laid out before the row is fetched.
        return TestSupport.row((RecyclerView) a.findViewById(listId), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
