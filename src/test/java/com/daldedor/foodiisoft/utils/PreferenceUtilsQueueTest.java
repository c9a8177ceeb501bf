/*
 * Exercises PreferenceUtils' not-ready and ready kitchen queues through getDisplayData, which
 * gives the not-ready codes as a JSON array, the word Ready, then the ready codes. The lists live
 * in default shared preferences and loadPreferences reads them back, so a reload must reproduce
 * what was shown before.
 */
package com.daldedor.foodiisoft.utils;

import android.preference.PreferenceManager;

import com.daldedor.foodiisoft.models.KDSOrdersModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The offline kitchen queue that CashierOrdersAdapter fills and OfflineScreenActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsQueueTest {
    private static KDSOrdersModel order(String id, String code) {
        KDSOrdersModel m = new KDSOrdersModel();
        m.setOr_id(id);
        m.setOr_loc_code(code);
        return m;
    }

    /** Marking ready drops ready orders served over 10 minutes ago; both lists outlive a restart; cancel empties both. */
    @Test
    public void markReadyPrunesOldReadyKeepsListsAndCancelRemoves() {
        // Eleven minutes back, past the 10-minute limit, in the served_at pattern the queue
        // stores.
        String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 11 * 60000L));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("kds_Orders_Model_ready", "[{\"or_id\":\"9\",\"or_loc_code\":\"S9\",\"served_at\":\"" + old + "\"}]").commit();
        PreferenceUtils.loadPreferences();
        // Loading alone keeps the old ready order; it is pruned only when an order is marked
        // ready.
        assertEquals("[]Ready[\"S9\"]", PreferenceUtils.getDisplayData());

        PreferenceUtils.addKdsOrderModelNotReady(order("1", "A1"));
        PreferenceUtils.addKdsOrderModelNotReady(order("2", "A2"));
        // Moves order 1 to ready, and S9 is dropped because it is over 10 minutes old.
        PreferenceUtils.removeKdsOrderModelAndAddReady("1");
        assertEquals("[\"A2\"]Ready[\"A1\"]", PreferenceUtils.getDisplayData());

        // Reloads from preferences to show both lists were saved.
        PreferenceUtils.loadPreferences();
        assertEquals("[\"A2\"]Ready[\"A1\"]", PreferenceUtils.getDisplayData());

        // Cancel finds each order by id, whichever list it is in.
        PreferenceUtils.cancelOrder("1");
        PreferenceUtils.cancelOrder("2");
        assertEquals("[]Ready[]", PreferenceUtils.getDisplayData());
    }
}
