/*
 * Robolectric tests that log in through the Login screen, drive CashierHome by tapping table rows,
 * menu dishes and dialogs, and then check the rows written to order_master, order_details and the
 * combo, parent and move tables. They also check the counter codes kept in PreferenceUtils and
 * FoodiisoftApplication, and what the static recorders on Printer and PosprinterService received.
 * Placing or moving an order starts a new CashierHome, so the place and move helpers build that
 * next activity from the started intent and hand it back, and later steps must use the returned
 * instance.
 */
package com.daldedor.foodiisoft.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.epson.epos2.printer.Printer;

import net.posprinter.service.PosprinterService;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.daldedor.foodiisoft.TestSupport.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cashier places, extends and moves orders on CashierHome, from the Login screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CashierOrderJobsTest {

    @Before
    public void setUp() throws Exception {
        // Reloads the back-office data before each test, so every test starts from the same
        // tables, users and menu.
        TestSupport.backOffice();
        // The Printer and PosprinterService fields are static and outlive a test, so clearing them
        // here keeps one test from seeing tickets, QR symbols, open connections or USB bytes left
        // by another; online and usbPath go back to the state that later tests change.
        Printer.sentText.clear();
        Printer.sentSymbols.clear();
        Printer.connected.set(0);
        Printer.online = true;
        PosprinterService.sent.reset();
        PosprinterService.usbPath = null;
    }

    /**
     * The KOT settings dialog selects the Epson type with a Bluetooth address, a QR code on the
     * Bluetooth KOT and a second Wi-Fi target, so a single order should reach two printers.
     */
    @Test
    public void dineInOrderIsSavedWithOptionsAndComboAndKotPrintedOnBothPrinters() throws Exception {
        CashierHome home = login("cashier", "cash123");
        shadowOf(home).clickMenuItem(R.id.kot_printer_settings);
        MaterialDialog kot = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) kot.findViewById(R.id.cbPrintKot)).setChecked(true);
        ((RadioGroup) kot.findViewById(R.id.rgKotType)).check(R.id.rbKotEpson);
        ((EditText) kot.findViewById(R.id.edtKotName)).setText("00:11:22:aa:bb:cc");
        ((CheckBox) kot.findViewById(R.id.cbQrBlueKot)).setChecked(true);
        ((CheckBox) kot.findViewById(R.id.cbWifiKot)).setChecked(true);
        ((EditText) kot.findViewById(R.id.edtWifiTarget)).setText("TCP:localhost");
        // The settings are only stored when the positive button is pressed.
        kot.getActionButton(DialogAction.POSITIVE).performClick();

        // Row 0 of the table grid is T1; picking it makes the order a dine-in order for that
        // table.
        row(home, R.id.rvTables, 0).findViewById(R.id.rlBack).performClick();
        dish(home, "Butter Naan");
        dish(home, "Dal Makhani");
        // Pizza has sub-dishes, so tapping it opens a further dialog instead of adding the dish
        // directly.
        dish(home, "Pizza");
        MaterialDialog miyw = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the sub-dish list opens the chooser for the size option.
        row(miyw.getCustomView(), R.id.rvSubDish, 0).findViewById(R.id.cvChoose).performClick(); // Size
        MaterialDialog size = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) row(size.getCustomView(), R.id.rvIngredient, 1).findViewById(R.id.cbIngredientName)).setChecked(true); // Large
        // Confirm closes the size chooser and Done closes the pizza dialog; the pizza line is only
        // added with its options after both.
        size.findViewById(R.id.tvConfirm).performClick();
        miyw.findViewById(R.id.tvDone).performClick();
        home.findViewById(R.id.btnPlaceOrder).performClick();

        // Naan + Dal make combo 101 (180), the pizza costs 200 + 100 for Large.
        assertEquals(asList("1|Serve Now|S1|480"), rows("select tb_id, or_served_at, or_code, or_total_price from order_master"));
        // The single lines keep their menu prices (40 and 160), while the combo row below charges
        // 180 for the pair; the pizza's 300.0 is its base price plus the Large option.
        assertEquals(asList("3|1|40", "4|1|160", "5|1|300.0"), rows("select dish_id, od_quan, dish_price from order_details order by dish_id"));
        // The pizza's chosen option is stored against the dish as a parent link, not as a separate
        // line.
        assertEquals(asList("5|1|2"), rows("select dish_id, parent_id, parent_d_id from order_details_parent"));
        assertEquals(asList("101|1|180"), rows("select co_id, oc_quan, oc_price from order_combo_details"));
        // S1 used up serve-now number 1, so the counter now holds the next one, 2.
        assertEquals("2", PreferenceUtils.getOc_code_serve_now());
        assertEquals(2, Printer.sentText.size()); // Bluetooth Epson, then the Wi-Fi Epson
        for (String ticket : Printer.sentText)
            assertTrue(ticket, ticket.contains("Table:  T1") && ticket.contains("Order No:  S1") && ticket.contains("Butter Naan"));
        assertEquals(asList("S1"), Printer.sentSymbols); // the QR only on the Bluetooth KOT
        // The wait passes once the connection count drops back to zero, which shows that each
        // printer connection was closed after its job.
        TestSupport.waitFor(() -> Printer.connected.get() == 0); // each printer is let go once it reports
    }

    @Test
    public void takeAwayAndQuickOrdersTakeThePrefixedCounterCode() throws Exception {
        // This user's orders use the prefixed counter, and CashierHome restarts itself after a
        // take-away order instead of moving to billing.
        CashierHome home = login("cashier", "cash123"); // prefix "C", stays on the page after quick orders
        ((RadioGroup) home.findViewById(R.id.rgOrderType)).check(R.id.rbTakeAway);
        ((EditText) home.findViewById(R.id.edtInstruction)).setText("Ravi");
        dish(home, "Paneer Tikka");
        // For a take-away order the instruction text is stored as the customer name, and "NF" is
        // stored as the instruction, as the first expected row shows.
        home.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals(CashierHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The second order is placed on a fresh CashierHome built without the restart intent.
        home = Robolectric.buildActivity(CashierHome.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.rgOrderType)).check(R.id.rbQuick);
        ((EditText) home.findViewById(R.id.edtInstruction)).setText("Meena");
        dish(home, "Lime Soda");
        home.findViewById(R.id.btnPlaceOrder).performClick();

        // C1 and C2 come from the same counter, so the take-away and quick orders share one
        // sequence, with -2 and -1 as their table ids; a quick order stores the text as both name
        // and instruction.
        assertEquals(asList("-2|Take Away / Delivery|C1|180|Ravi|NF", "-1|Quick Order|C2|60|Meena|Meena"),
                rows("select tb_id, or_served_at, or_code, or_total_price, or_name, or_instruction from order_master"));
        assertEquals(asList("1|1|180", "2|6|60"), rows("select or_id, dish_id, dish_price from order_details"));
        // After C1 and C2 the prefixed counter stands at 3, and the serve-now counter stays at 1
        // because no dine-in order was placed.
        assertEquals("3", FoodiisoftApplication.getOc_code());
        assertEquals("1", PreferenceUtils.getOc_code_serve_now());
    }

    /** A dish that the master data left without a category row is ordered all the same. */
    @Test
    public void dishWithoutCategoryRowIsOrdered() throws Exception {
        CashierHome home = login("cashier", "cash123");
        // Removes the category link of dish 6 (Lime Soda) straight from the app's database,
        // keeping the table name exactly as the schema spells it.
        home.openOrCreateDatabase("foodiisoft", 0, null).execSQL("DELETE FROM categoy_details WHERE dish_id='6'");
        ((RadioGroup) home.findViewById(R.id.rgOrderType)).check(R.id.rbQuick);
        dish(home, "Lime Soda");
        home.findViewById(R.id.btnPlaceOrder).performClick();
        // The join shows that the order master and its dish line were both written, the category
        // row missing.
        assertEquals(asList("-1|6"), rows("select tb_id, dish_id from order_master om, order_details od where od.or_id = om.or_id"));
    }

    /** A same-page user's take-away orders wait on the grid's Take Away row, the oldest first, for BILL. */
    @Test
    public void takeAwayOrdersOfASamePageUserAreBilledFromTheirRowOldestFirst() throws Exception {
        CashierHome home = login("cashier", "cash123");
        // Each take-away order restarts CashierHome, so the loop rebuilds the activity from the
        // started intent before the next order.
        for (String d : new String[]{"Paneer Tikka", "Lime Soda"}) {
            ((RadioGroup) home.findViewById(R.id.rgOrderType)).check(R.id.rbTakeAway);
            dish(home, d);
            home.findViewById(R.id.btnPlaceOrder).performClick();
            home = Robolectric.buildActivity(CashierHome.class, shadowOf(home).getNextStartedActivity()).setup().get();
        }
        // Position 5 of the table grid is the Take Away row, which counts that user's open
        // take-away orders.
        View takeAway = row(home, R.id.rvTables, 5);
        assertEquals("Take Away", ((TextView) takeAway.findViewById(R.id.tvTableName)).getText().toString());
        assertEquals("Total:- 2 Orders", ((TextView) takeAway.findViewById(R.id.tvCountOfOrders)).getText().toString());
        takeAway.findViewById(R.id.rlBack).performClick();
        assertTrue(((TextView) home.findViewById(R.id.tvOrStatus)).getText().toString().startsWith("Order C1 · Take Away"));
        // BILL starts BillScreen for the order shown, here the oldest, or_id 1.
        home.findViewById(R.id.btnBill).performClick();
        Intent bill = shadowOf(home).getNextStartedActivity();
        assertEquals(BillScreen.class.getName(), bill.getComponent().getClassName());
        assertEquals("1", bill.getStringExtra("or_id"));

        // Status 4 takes order 1 out of the waiting list, so on a fresh screen the same row shows
        // the next order, C2.
        rows("update order_master set or_status = '4' where or_id = 1"); // paid
        home = Robolectric.buildActivity(CashierHome.class).setup().get();
        row(home, R.id.rvTables, 5).findViewById(R.id.rlBack).performClick();
        assertTrue(((TextView) home.findViewById(R.id.tvOrStatus)).getText().toString().startsWith("Order C2 · Take Away"));
    }

    /**
     * An order placed on the picked Take Away row is a take-away order, not dine-in at table -2; dishes placed later
     * on that row go into it, and it keeps its customer.
     */
    @Test
    public void orderPlacedOnTheTakeAwayRowIsTakeAwayAndTakesLaterDishes() throws Exception {
        CashierHome home = login("cashier", "cash123");
        ((EditText) home.findViewById(R.id.edtInstruction)).setText("Anil");
        // Picking the Take Away row before placing gives table id -2 and the take-away label
        // rather than a dine-in order on a table.
        home = place(home, 5, "Paneer Tikka");
        assertEquals(asList("-2|Take Away / Delivery"), rows("select tb_id, or_served_at from order_master"));

        // The second order on the same row goes into the open order 1: its total becomes 180 + 40
        // = 220 and the name Anil, taken from the first instruction, stays.
        home = place(home, 5, "Butter Naan");
        assertEquals(asList("1|C1|220|Anil"), rows("select or_id, or_code, or_total_price, or_name from order_master"));
        assertEquals(asList("1|1", "1|3"), rows("select or_id, dish_id from order_details"));
    }

    @Test
    public void offlineTakeAwayIsQueuedForTheKitchenScreenPrintedOnUsbAndBilled() throws Exception {
        // The owner account works offline, so codes get no prefix and, as asserted at the end, the
        // screen moves straight to billing.
        CashierHome home = login("owner", "owner123"); // offline mode, no prefix, no quick same-page
        assertTrue(PreferenceUtils.isOffline_flag());
        // Marks a USB printer as connected and gives PosprinterService a device path, so the KOT
        // goes to USB.
        PreferenceUtils.setIsUsbConnected(true); // a USB printer connected as the bill printer settings leave it
        PosprinterService.usbPath = "/dev/bus/usb/001/002";
        shadowOf(home).clickMenuItem(R.id.kot_printer_settings);
        MaterialDialog kot = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) kot.findViewById(R.id.cbQrUsbKot)).setChecked(true);
        kot.getActionButton(DialogAction.POSITIVE).performClick();
        ((RadioGroup) home.findViewById(R.id.rgOrderType)).check(R.id.rbTakeAway);
        dish(home, "Chicken Soup");
        // Tapping the same dish twice gives one line with quantity 2, as the queue check below
        // shows; the total is 2 × 120 = 240.
        dish(home, "Chicken Soup");
        home.findViewById(R.id.btnPlaceOrder).performClick();

        assertEquals(asList("1|1|240"), rows("select or_id, or_code, or_total_price from order_master"));
        // The kitchen-screen queue is a JSON text in preferences; the check looks for quoted
        // key-value pairs rather than parsing it.
        String queue = PreferenceUtils.getKdsNotReadyModel();
        assertTrue(queue, queue.contains("\"or_id\":\"1\"") && queue.contains("\"or_loc_code\":\"1\"")
                && queue.contains("\"dish_name\":\"Chicken Soup\"") && queue.contains("\"dish_quan\":\"2\""));
        assertTrue(PreferenceUtils.getPrintData(), PreferenceUtils.getPrintData().contains("Order No:  1zxcv"));
        // ISO-8859-1 maps each byte to one character, so raw ESC/POS bytes, including the QR
        // command built by the library, can be found with contains.
        String usb = new String(PosprinterService.sent.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(usb, usb.contains("Order No:  1") && usb.contains("Chicken Soup")
                && usb.contains(new String(DataForSendToPrinterPos80.StoresSymbolDataInTheQRCodeSymbolStorageArea("1"), StandardCharsets.ISO_8859_1)));
        Intent bill = shadowOf(home).getNextStartedActivity();
        assertEquals(BillScreen.class.getName(), bill.getComponent().getClassName());
        assertEquals("1", bill.getStringExtra("or_id"));
    }

    /** The built-in USB printer of that device gets the KOT off the cashier's thread. */
    @Test
    public void builtInUsbPrinterPrintsTheKotOffTheMainThread() throws Exception {
        // This manufacturer and model make CashierHome treat the device as one with a built-in USB
        // printer.
        ShadowBuild.setManufacturer("Intel Corporation");
        ShadowBuild.setModel("BayTrail Platform");
        CashierHome home = login("cashier", "cash123");
        // The transfers arrive on another thread, so the text goes into a StringBuffer and the
        // threads into a CopyOnWriteArrayList, both of which can be written there and read here.
        final StringBuffer kot = new StringBuffer();
        final List<Thread> by = new CopyOnWriteArrayList<>();
        // The static connection is replaced by one whose bulkTransfer records the calling thread
        // and the bytes; returning length reports that every byte was written.
        CashierHome.mConnection = new UsbDeviceConnection(null) {
            @Override
            public boolean claimInterface(UsbInterface intf, boolean force) {
                return true;
            }

            @Override
            public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
                by.add(Thread.currentThread());
                kot.append(new String(buffer, 0, length));
                return length;
            }
        };
        // A USB interface with one endpoint; setting forceCLaim makes CashierHome claim it through
        // the overridden claimInterface.
        CashierHome.mInterface = new UsbInterface(0, 0, null, 7, 1, 2);
        CashierHome.forceCLaim = true;
        row(home, R.id.rvTables, 0).findViewById(R.id.rlBack).performClick();
        dish(home, "Butter Naan");
        home.findViewById(R.id.btnPlaceOrder).performClick();
        // The ticket ends with the "-via FooDiiSoFT" footer, so waiting for it means the whole KOT
        // has been sent before the checks run.
        TestSupport.waitFor(() -> kot.indexOf("-via FooDiiSoFT") > 0);
        assertTrue(kot.toString(), kot.indexOf("Order No:  S1") >= 0 && kot.indexOf("Butter Naan") > 0);
        // None of the transfers may have run on the main looper's thread.
        assertFalse(by.contains(Looper.getMainLooper().getThread()));
        // The connection is static, and clearing it keeps it from reaching later tests.
        CashierHome.mConnection = null;
    }

    @Test
    public void orderWithoutTableOrNewDishPlacesNothing() throws Exception {
        CashierHome home = login("cashier", "cash123");
        // With dine-in checked and no table picked, tapping a dish is refused with a toast and the
        // ordered list stays empty.
        dish(home, "Paneer Tikka"); // dine-in is checked, no table chosen
        assertEquals(home.getString(R.string.please_select_table), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvOrdered)).getAdapter().getItemCount());
        home.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals(home.getString(R.string.please_select_table), ShadowToast.getTextOfLatestToast());

        row(home, R.id.rvTables, 0).findViewById(R.id.rlBack).performClick();
        // With a table but no new dish, placing the order is refused; nothing is saved and no
        // activity starts.
        home.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Add a dish to the order first", ShadowToast.getTextOfLatestToast());
        assertEquals(asList(), rows("select or_id from order_master"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void dishesAddedToOpenTableOrderUpdateOnlyThatOrder() throws Exception {
        CashierHome home = login("cashier", "cash123");
        // Naan and Dal on T2 (position 1) form combo 101 in order 1.
        home = place(home, 1, "Butter Naan", "Dal Makhani"); // order 1 on T2, with combo 101
        home = place(home, 0, "Paneer Tikka");                // order 2 on T1
        // The KOT settings are written straight into the default preferences instead of going
        // through the dialog, and Bluetooth is enabled so the KOT can be sent.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("printKOT", true)
                .putInt("printerTypeKOT", 1).putString("printerNameKOT", "00:11:22:AA:BB:CC").apply();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Picking T1 loads its open order S2 into the status bar, so the next dish goes into that
        // order.
        row(home, R.id.rvTables, 0).findViewById(R.id.rlBack).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlStatus).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.tvOrStatus)).getText().toString().startsWith("Order S2 · Serve Now"));
        dish(home, "Chicken Soup");
        home.findViewById(R.id.btnPlaceOrder).performClick();

        // Order 2 grows from 180 to 180 + 120 = 300, while order 1 and its combo stay as they
        // were.
        assertEquals(asList("1|2|S1|180", "2|1|S2|300"), rows("select or_id, tb_id, or_code, or_total_price from order_master"));
        assertEquals(asList("2|1|1", "2|2|1"), rows("select or_id, dish_id, od_quan from order_details where or_id = 2"));
        assertEquals(asList("1|101|1"), rows("select or_id, co_id, oc_quan from order_combo_details"));
        // The KOT holds only the newly added dish, not Paneer Tikka, which was printed earlier.
        String ticket = Printer.sentText.get(0);
        assertTrue(ticket, ticket.contains("Order No:  S2") && ticket.contains("Chicken Soup") && !ticket.contains("Paneer"));
    }

    @Test
    public void movingDishesUpdatesBothOrdersOrOpensAServeNowOrder() throws Exception {
        CashierHome home = login("cashier", "cash123");
        // Order 1 is two Paneer Tikka (2 × 180) plus Chicken Soup (120), so 480 in all.
        home = place(home, 0, "Paneer Tikka", "Paneer Tikka", "Chicken Soup"); // order 1 on T1
        home = place(home, 1, "Butter Naan");                                   // order 2 on T2

        // Moving one of the two Paneer Tikka: order 1 falls to 180 + 120 = 300 and order 2 rises
        // to 40 + 180 = 220, and table_move logs dish 1, quantity 1, from table 1 to table 2.
        home = move(home, "Paneer Tikka", 2, 1); // one of two to T2
        assertEquals(asList("1|1|S1|300", "2|2|S2|220"), rows("select or_id, tb_id, or_code, or_total_price from order_master"));
        assertEquals(asList("1|1|1", "1|2|1", "2|1|1", "2|3|1"), rows("select or_id, dish_id, od_quan from order_details order by or_id, dish_id"));
        assertEquals(asList("1|1|1|2"), rows("select t_m_dish_id, t_m_dish_quan, t_m_from_table_id, t_m_to_table_id from table_move"));

        // T3 has no open order, so moving the Chicken Soup there opens S3 with total 120 and
        // leaves order 1 at 180; the returned screen is not needed afterwards.
        move(home, "Chicken Soup", 3, 1); // all of it to the empty T3
        assertEquals(asList("1|1|S1|180", "3|3|S3|120"), rows("select or_id, tb_id, or_code, or_total_price from order_master where or_id <> 2"));
        assertEquals(asList("3|2|1"), rows("select or_id, dish_id, od_quan from order_details where dish_id = 2"));
        // S1 to S3 used serve-now numbers 1 to 3, while the prefixed counter stays at 1.
        assertEquals("4", PreferenceUtils.getOc_code_serve_now());
        assertEquals("1", FoodiisoftApplication.getOc_code());
    }

    @Test
    public void cancelledLineCountsInNoTotalAndNoCombo() throws Exception {
        CashierHome home = login("cashier", "cash123");
        // Naan and Dal count as combo 101 at 180, plus Paneer Tikka at 180.
        home = place(home, 0, "Butter Naan", "Dal Makhani", "Paneer Tikka");
        // Status values are set straight in the database as the kitchen would set them; per the
        // comments, 3 marks the naan cancelled and 2 marks the dal prepared.
        rows("update order_details set od_status = '3' where dish_id = '3'"); // the kitchen cancelled the naan
        rows("update order_details set od_status = '2' where dish_id = '4'"); // and prepared the dal

        row(home, R.id.rvTables, 0).findViewById(R.id.rlBack).performClick();
        // The sub-total is 160 for the dal plus 180 for the paneer = 340; the cancelled naan is
        // left out, so the combo no longer applies.
        assertEquals("Sub-total: Rs 340", ((TextView) home.findViewById(R.id.tvSubTotal)).getText().toString());
        move(home, "Paneer Tikka", 2, 1);
        // Once the paneer has moved, order 1 holds only the dal at 160, order 2 the paneer at 180,
        // and no combo row is left.
        assertEquals(asList("1|160", "2|180"), rows("select or_id, or_total_price from order_master"));
        assertEquals(asList(), rows("select co_id from order_combo_details"));
    }

    /**
     * A dish with a decimal price moved to a table with a closed order and two open ones goes
     * into the first open one only.
     */
    @Test
    public void dishMovedToATableWithTwoOpenOrdersGoesIntoOne() throws Exception {
        CashierHome home = login("cashier", "cash123");
        home = place(home, 0, "Paneer Tikka", "Paneer Tikka"); // order 1 on T1
        home = place(home, 1, "Chicken Soup");                 // order 2 on T2, paid and served
        // Status 5 closes order 2, so it can no longer take moved dishes.
        rows("update order_master set or_status = '5' where or_id = 2");
        home = place(home, 1, "Lime Soda");                    // order 3 on T2
        home = place(home, 2, "Butter Naan");                  // order 4, then also on T2
        // Order 4 was placed on T3 and is put on T2 in the database, which leaves T2 with one
        // closed and two open orders.
        rows("update order_master set tb_id = '2' where or_id = 4");
        // The new price only affects lines written after this point.
        rows("update dish set dish_price = '180.5' where dish_id = '1'");
        move(home, "Paneer Tikka", 2, 1);
        // The moved unit goes into order 3, the lower open id, at the current 180.5, while the
        // unit left in order 1 keeps 180.
        assertEquals(asList("1|1|1|180", "3|1|1|180.5"), rows("select or_id, dish_id, od_quan, dish_price from order_details where dish_id = '1' order by or_id"));
        // Order 3 becomes 60 + 180.5 = 240.5; orders 2 and 4 are untouched.
        assertEquals(asList("1|180", "2|120", "3|240.5", "4|40"), rows("select or_id, or_total_price from order_master"));
    }

    /** Places a dine-in order of the dishes on the table at tablePos; returns the fresh CashierHome that follows. */
    private static CashierHome place(CashierHome home, int tablePos, String... dishes) {
        row(home, R.id.rvTables, tablePos).findViewById(R.id.rlBack).performClick();
        for (String d : dishes) dish(home, d);
        home.findViewById(R.id.btnPlaceOrder).performClick();
        // Placing the order starts a new CashierHome; building it from that intent carries over
        // whatever the intent holds.
        return Robolectric.buildActivity(CashierHome.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** On T1's open order, moves count of the dish to the table at spinner position tablePos (1 = T1). */
    private static CashierHome move(CashierHome home, String dish, int tablePos, int count) {
        // tableIdSelected is static on CashierHome, so T1 is only tapped when another table is
        // selected.
        if (!CashierHome.tableIdSelected.equals("1")) row(home, R.id.rvTables, 0).findViewById(R.id.rlBack).performClick();
        RecyclerView lines = home.findViewById(R.id.rvOrderDetails);
        // Every order line whose dish name matches is clicked, which opens the move dialog.
        for (int i = 0; i < lines.getAdapter().getItemCount(); i++) {
            View v = row(home, R.id.rvOrderDetails, i);
            if (((TextView) v.findViewById(R.id.tvDishName)).getText().toString().equals(dish)) v.performClick();
        }
        // Table and count are chosen as spinner positions, so count 1 selects the spinner's
        // position 1.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spiTableNo)).setSelection(tablePos);
        ((Spinner) d.findViewById(R.id.spiDishCount)).setSelection(count);
        // Running the main looper delivers the spinner selection callbacks before Move reads the
        // choices.
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.btnMove).performClick();
        // The move starts a new CashierHome, and the caller gets that instance.
        return Robolectric.buildActivity(CashierHome.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Logs in through the Login screen and opens the CashierHome it starts, with the master data loaded. */
    private static CashierHome login(String user, String pass) throws Exception {
        Intent next = TestSupport.login(user, pass);
        // A failed login would start some other activity, and this check stops the test there.
        assertEquals(CashierHome.class.getName(), next.getComponent().getClassName());
        final CashierHome home = Robolectric.buildActivity(CashierHome.class, next).setup().get();
        // The menu loads in the background, and the wait ends when all 7 dishes of the test data
        // are listed.
        TestSupport.waitFor(() -> ((RecyclerView) home.findViewById(R.id.rvMenu)).getAdapter().getItemCount() == 7);
        return home;
    }

    /** Taps the dish of that name in the menu. */
    private static void dish(Activity home, String name) {
        // Rows are matched by the text of tvDish, but the tap goes to rlClick, the part that adds
        // the dish.
        RecyclerView rv = home.findViewById(R.id.rvMenu);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(home, R.id.rvMenu, i);
            if (((TextView) v.findViewById(R.id.tvDish)).getText().toString().equals(name)) {
                v.findViewById(R.id.rlClick).performClick();
                return;
            }
        }
        // A name not on the menu fails the test here, so no tap is ever skipped without notice.
        throw new AssertionError("no dish " + name);
    }

    private static View row(Activity a, int listId, int position) {
        // Searching from the decor view finds lists anywhere in the activity's window.
        return row(a.getWindow().getDecorView(), listId, position);
    }

    /** The laid-out row at position of the list listId inside root. */
    private static View row(View root, int listId, int position) {
        // Takes a root view so the same lookup works inside dialog custom views as well as
        // activities.
        return TestSupport.row((RecyclerView) root.findViewById(listId), position);
    }
}
