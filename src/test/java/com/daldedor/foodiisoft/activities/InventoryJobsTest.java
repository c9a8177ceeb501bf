package com.daldedor.foodiisoft.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backoffice.BackOffice;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inventory list and sync, inventory edits (InventoryAdapter), for the store user (type 5), on a comma-decimal device. */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobsTest {
    private BackOffice bo;
    private InventoryHome home;
    private RecyclerView rv;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        bo = TestSupport.backOffice();
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Logs the store user in through Login, opens the screen it routes to and waits for the first download. */
    private void openInventory() throws Exception {
        Intent next = TestSupport.login("store", "store123");
        assertEquals(InventoryHome.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(InventoryHome.class, next).setup().get();
        rv = home.findViewById(R.id.rvInvent);
        TestSupport.waitFor(() -> rv.getAdapter() != null);
    }

    /** The row at pos after a layout pass. */
    private View row(int pos) {
        return TestSupport.row(rv, pos);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.rlRow).getBackground()).getColor();
    }

    private int res(int colour) {
        return home.getResources().getColor(colour);
    }

    /** Types value into the dialog the row's field opens and confirms it. */
    private void edit(View row, int field, String value) {
        row.findViewById(field).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(value);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A field of the stand-in's stock of that ingredient ("" when unset). */
    private String stock(String name, String key) {
        for (JsonObject o : bo.inventory())
            if (o.get("in_name").getAsString().equals(name)) return o.has(key) ? o.get(key).getAsString() : "";
        throw new AssertionError(name);
    }

    /** A column of the local inventory row of that ingredient. */
    private String local(String name, String column) {
        Cursor c = new DbAdapter(home).open().fetchIngredients();
        String v = null;
        while (c.moveToNext()) if (c.getString(c.getColumnIndex("inv_ing_name")).equals(name)) v = c.getString(c.getColumnIndex(column));
        c.close();
        return v;
    }

    /** The first open downloads the stand-in's stock into the local table and lists it, red below minimum. */
    @Test
    public void syncShowsStockColouredByMinimum() throws Exception {
        openInventory();
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(4), new DbAdapter(home).open().getInventoryCount());
        View paneer = row(0), lentils = row(2);
        assertEquals("Paneer", text(paneer, R.id.tvName));
        assertEquals("10", text(paneer, R.id.tvCurrent));
        assertEquals(res(R.color.dish_pre), colour(paneer));
        assertEquals("Lentils", text(lentils, R.id.tvName));
        assertEquals("1.5", text(lentils, R.id.tvCurrent));
        assertEquals("2", text(lentils, R.id.tvMin));
        assertEquals(res(R.color.dish_pen), colour(lentils));

        // Sync after the stand-in booked 2 Paneer Tikka (0.2 kg each): the device's out figure plus the usage since.
        String list = "[{\"or_id\":\"1\",\"or_status\":\"1\",\"or_served_at\":\"Quick Order\",\"or_code\":\"C1\",\"tb_id\":\"-1\","
                + "\"orderDetails\":[{\"od_id\":\"1\",\"dish_id\":\"1\",\"od_quan\":\"2\",\"od_status\":\"1\",\"dish_price\":\"180\"}]}]";
        new OkHttpClient().newCall(new Request.Builder().url(home.getString(R.string.uploadPendingOrders2)).post(new FormBody.Builder()
                .add("proj_id", "1").add("branch_id", "1").add("ordersList", list).build()).build()).execute().close();
        final List<Cursor> looked = new ArrayList<>();
        home.mDbHelper = new DbAdapter(home) {
            @Override
            public Cursor fetchInvOut(String invName) {
                Cursor c = super.fetchInvOut(invName);
                looked.add(c);
                return c;
            }
        }.open();
        shadowOf(home).clickMenuItem(R.id.sync);
        TestSupport.waitFor(() -> "0.4".equals(text(row(0), R.id.tvOut)));
        assertEquals("9.6", text(row(0), R.id.tvCurrent));
        assertEquals("0.4", local("Paneer", "inv_out"));
        assertEquals("9.6", local("Paneer", "inv_cur"));
        // Each lookup of the insert and the usage-update pass is closed.
        assertEquals(4 + 4, looked.size());
        for (Cursor c : looked) assertTrue(c.isClosed());
    }

    /** A branch whose stock list is empty ("NF") shows the no-ingredients text instead of the list. */
    @Test
    public void emptyStockShowsNoIngredients() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("loggedIn", true)
                .putString("User_Id", "5").putString("Project_Id", "1").putString("Branch_Id", "2").putString("User_Type", "5").commit();
        home = Robolectric.buildActivity(InventoryHome.class).setup().get();
        TestSupport.waitFor(() -> home.findViewById(R.id.tvNoIng).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rvInvent).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llHeader).getVisibility());
    }

    /** In and Min edits are shown, stored locally and uploaded; the row turns red when the minimum passes the stock. */
    @Test
    public void inAndMinEditsUploadedAndShown() throws Exception {
        openInventory();
        edit(row(0), R.id.tvIn, "5");
        TestSupport.waitFor(() -> "Successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("15", stock("Paneer", "inv_current"));
        assertEquals("5", stock("Paneer", "inv_in"));
        assertEquals("15", stock("Paneer", "inv_in_total"));
        assertEquals("5.00", text(row(0), R.id.tvIn));
        assertEquals("15", text(row(0), R.id.tvInTotal));
        assertEquals("15.0", text(row(0), R.id.tvCurrent));
        assertEquals("5.00", local("Paneer", "inv_in"));
        assertEquals("15", local("Paneer", "inv_in_total"));
        assertEquals("15.0", local("Paneer", "inv_cur"));

        edit(row(0), R.id.tvMin, "20");
        TestSupport.waitFor(() -> "20".equals(stock("Paneer", "inv_min")));
        assertEquals("20.00", text(row(0), R.id.tvMin));
        assertEquals("20.00", local("Paneer", "inv_min"));
        assertEquals(res(R.color.dish_pen), colour(row(0)));
    }

    /** Waste up to the stock is taken off, shown and kept in the row; more than the stock is refused. */
    @Test
    public void wasteUpToStockTakenMoreRefused() throws Exception {
        openInventory();
        edit(row(2), R.id.tvWaste, "1.5");
        TestSupport.waitFor(() -> "1.5".equals(stock("Lentils", "inv_waste")));
        assertEquals("0", stock("Lentils", "inv_current"));
        assertEquals("0.0", text(row(2), R.id.tvCurrent));
        assertEquals("0.0", local("Lentils", "inv_cur"));
        rv.getAdapter().notifyDataSetChanged();
        assertEquals("0.0", text(row(2), R.id.tvCurrent));

        edit(row(2), R.id.tvWaste, "1");
        assertEquals("Waste cannot be more than the current left", ShadowToast.getTextOfLatestToast());
        assertEquals("1.5", stock("Lentils", "inv_waste"));
        assertEquals("0.0", text(row(2), R.id.tvCurrent));
    }
}
