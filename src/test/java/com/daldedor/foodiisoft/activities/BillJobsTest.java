/*
 * Drives the bill flow end to end under Robolectric. Each test logs in through TestSupport, places
 * an order on CashierHome and follows the started-activity intent into BillScreen. It works the
 * screen's dialogs by pressing the latest MaterialDialog's buttons and then idling the main
 * looper. Results are read back from the app's SQLite database, from toasts and view texts, from
 * the back office's SMS messages and order status, and from printer output held in static fields
 * or a Bluetooth socket's sink. bluetoothPrinter, wifiPrinter and reprint return the BillScreen
 * that their action restarts, so later steps must work on the returned screen.
 */
package com.daldedor.foodiisoft.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.fragments.DistributorJobsTest;
import com.daldedor.foodiisoft.printer.mini_printer.BluetoothService;
import com.daldedor.foodiisoft.utils.Current;
import com.daldedor.foodiisoft.utils.DiscoveryActivity;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.printer.Printer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import backoffice.BackOffice;
import net.posprinter.service.PosprinterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bill of an order placed on CashierHome, its payment, printing, reprint and cancellation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class BillJobsTest {
    /**
     * Bluetooth address typed into the printer settings; the saved printerName preference reads
     * back as 00:11:22:AA:BB:CC, so the settings store it colon-separated and upper-case.
     */
    private static final String BT = "001122aabbcc";
    /**
     * Back office handle from TestSupport, used to read back the SMS messages it received and the
     * orders and statuses it holds.
     */
    private BackOffice bo;

    /**
     * The printer, discovery and USB state sits in static fields that outlive a single test, so
     * each one is reset here. Without the reset, text counts and the connection counter would
     * include output from an earlier test. The default Bluetooth adapter is enabled so that the
     * Bluetooth printer paths can connect.
     */
    @Before
    public void setUp() throws Exception {
        bo = TestSupport.backOffice();
        Printer.sentText.clear();
        Printer.sentSymbols.clear();
        Printer.online = true;
        // Connection counter; bluetoothAndWifiEpsonEachPrintAndDisconnect waits for it to fall
        // back to 0 after both printers have printed.
        Printer.connected.set(0);
        Discovery.printers.clear();
        PosprinterService.sent.reset();
        PosprinterService.usbPath = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Worked example: the sub-total 380 is the combo (180) plus Paneer Tikka (180) plus the
     * untaxed Water Bottle (20). The 5% discount brings it to 361. Tax of 5% falls on 342 (360
     * less 5%), which is 17.1, for a total of 378.1. Loyalty E100 takes 100, so 278.1 is shown and
     * stored as 278.0. With 100 paid by card, the cash part is 178.
     */
    @Test
    public void j15PaysBillWithDiscountLoyaltyTakeAwayCustomerCardAndSms() throws Exception {
        BillScreen bill = order(home(), "Butter Naan", "Dal Makhani", "Water Bottle", "Paneer Tikka");
        // Naan + Dal fill combo 101 (180); Paneer Tikka 180 and the MRP Water Bottle 20 (untaxed); 2.5% + 2.5% tax on 360.
        assertEquals("Sub-total: Rs380.0", text(bill, R.id.tvOrSubT));
        assertEquals("Total: Rs398.00", text(bill, R.id.tvOrTotal));
        has(text(bill, R.id.tvOrDishName), "Paneer Tikka", "Water Bottle", "Naan Dal Combo");
        click(bill, R.id.btnDiscount);
        // Position 1 in the discount list is saved as disc_id=2, as the paid_orders check below
        // shows.
        dialog().setSelectedIndex(1); // Regular 5%
        press(DialogAction.POSITIVE);
        loyalty(bill, "E100"); // allowance 100
        assertEquals("Total: Rs378.10", text(bill, R.id.tvOrTotal));
        assertEquals("Payable: Rs278.0", text(bill, R.id.tvOrPayable));
        ((Switch) bill.findViewById(R.id.mySwitch)).setChecked(true);
        // Turning take-away on opened the customer dialog; its mobile, name and address end up in
        // order_master and user_details once the dialog is confirmed.
        fill(R.id.edtMobile, "9876543210", R.id.edtName, "Asha", R.id.edtAdd, "4 Hill St");
        press(DialogAction.POSITIVE);
        // Paperless payment: 100 by card with a transaction id, and the rest left as cash.
        click(bill, R.id.btnPaperLessPrint);
        ((CompoundButton) dialog().findViewById(R.id.cbCredit)).setChecked(true);
        fill(R.id.edtCredit, "100", R.id.edtReceipt, "TX1");
        press(DialogAction.POSITIVE);

        // The order id travels in BillScreen's starting intent, so the database checks can select
        // by it.
        String orId = bill.getIntent().getStringExtra("or_id");
        has(row("SELECT * FROM paid_orders WHERE or_id=?", orId), "disc_id=2 dis_emp_id=E100", "rec_id=TX1",
                "actual_price=380.0 actual_after_disc=361.0 mrp_price=20.0", "tax_amount=17.1 loyalty_amount=100.0 grand_total=378.1",
                "rounded_amount=278.0 cash_amount=178.0 credit_card_amount=100.0 coupon_amount=0.0");
        // The subquery joins the status of every line of the order into one comma list, so
        // od=2,2,2,2 checks all four lines at once.
        has(row("SELECT or_status, tb_id, or_mob_no, or_name, (SELECT group_concat(od_status) FROM order_details WHERE or_id=?) od"
                + " FROM order_master WHERE or_id=?", orId, orId), "or_status=4 tb_id=-2 or_mob_no=9876543210 or_name=Asha od=2,2,2,2");
        // The whole 100 allowance was spent on this bill, so nothing remains for E100.
        has(row("SELECT emp_rem_amt FROM emp_discount WHERE emp_id='E100'"), "emp_rem_amt=0.0");
        has(row("SELECT * FROM user_details"), "u_mob_no=9876543210 u_name=Asha u_add=4 Hill St");
        // The SMS reaches the back office asynchronously, so the test polls until exactly one
        // message is recorded.
        TestSupport.waitFor(() -> bo.smsMessages().size() == 1);
        assertEquals("9876543210", bo.smsMessages().get(0).get("mobiles"));
        has(bo.smsMessages().get(0).get("message"), "Your total amount = 278.0");
        // After payment, the bill screen's next started activity is CashierHome.
        assertEquals(CashierHome.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Water Bottle alone costs 20, below the Festive discount's 500 minimum, so choosing that
     * discount only raises a toast. The unknown id E999 changes nothing. E100's 100 is capped at
     * 20, and the 80 left is stored with today's date. A second bill on the same day (180 + 9 tax
     * = 189) can draw only that 80, so 109 is payable.
     */
    @Test
    public void discountNeedsItsMinimumAndLoyaltyIsCappedThenDrawsTheDaysRemainder() throws Exception {
        BillScreen bill = order(home(), "Water Bottle"); // MRP only: 20, untaxed
        click(bill, R.id.btnDiscount);
        dialog().setSelectedIndex(0); // Festive 10% above 500
        press(DialogAction.POSITIVE);
        assertEquals("Order price should be more than :500", ShadowToast.getTextOfLatestToast());
        loyalty(bill, "E999");
        assertEquals("Payable: Rs20.0", text(bill, R.id.tvOrPayable));
        loyalty(bill, "E100");
        assertEquals("Payable: Rs0.0", text(bill, R.id.tvOrPayable)); // 100 capped at the total
        pay(bill, R.id.btnPaperLessPrint);
        has(row("SELECT emp_rem_amt, emp_android_edit FROM emp_discount"), "emp_rem_amt=80.0 emp_android_edit=" + Current.getCurrentDate());

        BillScreen second = order(open(bill, CashierHome.class), "Paneer Tikka"); // 180 + 9 tax
        loyalty(second, "E100");
        assertEquals("Payable: Rs109.0", text(second, R.id.tvOrPayable)); // the 80 left today
    }

    /**
     * Customer checks come one at a time, mobile first and then address, and cancelling the dialog
     * turns the take-away switch off again. The payment dialog allows at most two modes and wants
     * a transaction id once card is used. It rejects a split that leaves cash negative (189 - 200
     * = -11) and refuses to leave every mode unticked.
     */
    @Test
    public void takeAwayCustomerAndPaymentModesAreChecked() throws Exception {
        BillScreen bill = order(home(), "Paneer Tikka"); // payable 189
        Switch take = bill.findViewById(R.id.mySwitch);
        take.setChecked(true);
        press(DialogAction.POSITIVE);
        assertEquals("Enter a Mobile Number to continue.", ShadowToast.getTextOfLatestToast());
        fill(R.id.edtMobile, "9000000001");
        press(DialogAction.POSITIVE);
        assertEquals("Enter the Address to continue.", ShadowToast.getTextOfLatestToast());
        press(DialogAction.NEGATIVE);
        assertFalse(take.isChecked());

        click(bill, R.id.btnPaperLessPrint);
        MaterialDialog pay = dialog();
        CompoundButton cash = (CompoundButton) pay.findViewById(R.id.cbCash), card = (CompoundButton) pay.findViewById(R.id.cbCredit),
                coupon = (CompoundButton) pay.findViewById(R.id.cbCoupon);
        card.setChecked(true);
        coupon.setChecked(true);
        assertFalse(coupon.isChecked());
        assertEquals("Only two payment modes can be selected at a time", ShadowToast.getTextOfLatestToast());
        fill(R.id.edtCredit, "200"); // leaves cash at -11
        press(DialogAction.POSITIVE);
        assertEquals("Transaction ID cannot be empty", ShadowToast.getTextOfLatestToast());
        fill(R.id.edtReceipt, "TX2");
        press(DialogAction.POSITIVE);
        assertEquals("ENTER VALID AMOUNTS", ShadowToast.getTextOfLatestToast());
        card.setChecked(false);
        // Cash is the only mode still ticked, so unticking it is refused: the box is set back on
        // and a toast is shown.
        cash.setChecked(false);
        assertTrue(cash.isChecked());
        assertEquals("You must Select at least one Payment mode", ShadowToast.getTextOfLatestToast());
        // Coupon plus cash makes two modes; unticking cash then leaves the coupon alone to cover
        // all 189.
        coupon.setChecked(true);
        cash.setChecked(false); // the coupon takes the whole bill
        ((Spinner) pay.findViewById(R.id.spCoupons)).setSelection(2); // "Other" needs a typed name
        press(DialogAction.POSITIVE);
        assertEquals("Enter a valid coupon name", ((EditText) pay.findViewById(R.id.edtOtherCoupon)).getError().toString());
        // An empty result from row means no paid_orders row exists, so the rejected attempt stored
        // nothing.
        assertEquals("", row("SELECT * FROM paid_orders"));
        fill(R.id.edtOtherCoupon, "Staff lunch");
        press(DialogAction.POSITIVE);
        // With no card used, rec_id is stored as 0 and the coupon carries the whole payable under
        // its typed name.
        has(row("SELECT * FROM paid_orders"), "rec_id=0", "cash_amount=0.0 credit_card_amount=0.0 coupon_amount=189.0 tip_amount=0.0 coupon_name=Staff lunch");
    }

    /** The units of an MRP dish left outside a combo count whole in the MRP part. */
    @Test
    public void mrpDishLeftOverFromComboIsUntaxed() throws Exception {
        // Sets Butter Naan's dish_mrp to '1' in the local dish table before the order is built, so
        // the leftover naans fall into the MRP part.
        CashierHome home = home();
        db().execSQL("UPDATE dish SET dish_mrp='1' WHERE dish_id='3'"); // Butter Naan sold at MRP
        BillScreen bill = order(home, "Butter Naan", "Butter Naan", "Butter Naan", "Dal Makhani");
        // Combo 101 (180) takes one Naan and the Dal; the two Naans left (80) are MRP, so 5% tax on 180 only.
        assertEquals("Sub-total: Rs260.0", text(bill, R.id.tvOrSubT));
        assertEquals("Total: Rs269.00", text(bill, R.id.tvOrTotal));
    }

    /**
     * The Epson text for both copies arrives as a single string, and two QR symbols show one per
     * copy. A reprint from CashierHome then sends a second text marked "Duplicate" with the same
     * payable amount.
     */
    @Test
    public void j16PrintsBillOnBluetoothEpsonThenReprintsDuplicate() throws Exception {
        BillScreen bill = order(home(), "Paneer Tikka");
        bill = bluetoothPrinter(bill, 1); // Epson, 2 copies with QR code
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(bill);
        assertEquals("00:11:22:AA:BB:CC 1 2 true", p.getString("printerName", "") + " " + p.getInt("printerType", 0) + " "
                + p.getInt("noOfBill", 0) + " " + p.getBoolean("printORCode", false));
        pay(bill, R.id.btnPrint);
        TestSupport.waitFor(() -> Printer.sentText.size() == 1);
        String receipt = Printer.sentText.get(0);
        has(receipt, "Demo Bistro", "Order No: 1", "Paneer Tikka", "PAYABLE   Rs.189.0");
        // Splitting into 3 pieces means "Demo Bistro" appears twice, once for each configured
        // copy.
        assertEquals(3, receipt.split("Demo Bistro").length);
        assertEquals(2, Printer.sentSymbols.size());
        assertFalse(receipt.contains("Duplicate"));

        BillScreen dup = reprint(open(bill, CashierHome.class));
        assertEquals("Payable: Rs189.0", text(dup, R.id.tvOrPayable));
        click(dup, R.id.btnPrint);
        TestSupport.waitFor(() -> Printer.sentText.size() == 2);
        has(Printer.sentText.get(1), "Duplicate", "Order No: 1", "PAYABLE   Rs.189.0");
        // Waits a fixed 1.5 seconds so that any SMS sent asynchronously would have arrived before
        // the test asserts that none did.
        final long until = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("no SMS for an order without a mobile number", 0, bo.smsMessages().size());
    }

    /**
     * The same paid order is reprinted through each printer path in turn. Bluetooth types 3 and 4
     * are read from the socket of the matching application service field. The Wi-Fi Epson is read
     * from Printer.sentText, and USB from PosprinterService.sent.
     */
    @Test
    public void j16ReprintsOnZenratoMiniPrinterWifiEpsonAndUsb() throws Exception {
        BillScreen bill = order(home(), "Paneer Tikka");
        pay(bill, R.id.btnPaperLessPrint);
        CashierHome home = open(bill, CashierHome.class);

        bill = bluetoothPrinter(reprint(home), 3); // Zenrato, 2 copies
        ByteArrayOutputStream zenrato = socket("mPrintService");
        click(bill, R.id.btnPrint);
        // A length of 3 means "Duplicate" appeared twice, once per copy; the bytes arrive on the
        // copying thread, so the test polls.
        TestSupport.waitFor(() -> zenrato.toString().split("Duplicate").length == 3);
        has(zenrato.toString(), "Demo Bistro", "Crew: Owner Order: 1", "Paneer Tikka", "Payable Amount         Rs.189.0");

        bill = bluetoothPrinter(bill, 4); // mini printer
        ByteArrayOutputStream mini = socket("mService");
        click(bill, R.id.btnPrint);
        TestSupport.waitFor(() -> mini.toString().split("Duplicate").length == 3);
        has(mini.toString(), "Crew: Owner Order: 1", "Paneer Tikka", "Payable Amount         Rs.189.0");

        BillScreen wifi = wifiPrinter(bill);
        assertEquals("TCP:127.0.0.1", PreferenceManager.getDefaultSharedPreferences(bill).getString("printerNameWifi", ""));
        click(wifi, R.id.btnPrint);
        // A single entry: the reprints on types 3 and 4 added nothing to Printer.sentText.
        assertEquals(1, Printer.sentText.size());
        has(Printer.sentText.get(0), "Duplicate", "Order No: 1", "PAYABLE                    Rs.189.0");

        // Idling the main looper after the call runs the work it posts, so the USB printer is in
        // place before the reprint is clicked.
        FoodiisoftApplication.ConnectBinderService(null, "/dev/bus/usb/001/002"); // as DistributorHome's USB button does
        shadowOf(Looper.getMainLooper()).idle();
        click(reprint(home), R.id.btnPrint);
        has(PosprinterService.sent.toString(), "Duplicate", "Order: 1", "Paneer Tikka", "Rs.189.0");
    }

    /** The printed bill's QR carries the paid time stored with the order, so QRScanner accepts it. */
    @Test
    public void printedBillQrCarriesStoredPaidTime() throws Exception {
        // The QR must match the paid time the order stored, not a time read later while printing.
        // The detach listener holds up the step after the payment dialog closes until
        // Current.getTimeStamp changes. A QR built from a fresh time would therefore not match the
        // stored paid_at that QRScanner is given.
        BillScreen bill = bluetoothPrinter(order(home(), "Paneer Tikka"), 1);
        click(bill, R.id.btnPrint);
        dialog().getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) { // payment stored, QR not yet made: let the second turn
                for (String t = Current.getTimeStamp(); t.equals(Current.getTimeStamp()); ) Thread.yield();
            }
        });
        press(DialogAction.POSITIVE);
        TestSupport.waitFor(() -> Printer.sentSymbols.size() == 2);
        // After dayClosure, bo.orders() holds this order; its or_code, biller_id and paid_at fill
        // QRScanner's extras below.
        DistributorJobsTest.dayClosure(bo, 1); // the distributor's scanner checks against the stand-in's copy
        BackOffice.Order o = bo.orders().get(0);
        Intent scan = new Intent(bill, QRScanner.class).putExtra("or_id", "" + o.id).putExtra("user_id", "3").putExtra("po_branch_id", o.branch)
                .putExtra("internal_or_code", o.data.get("or_code").getAsString()).putExtra("biller_id", o.data.get("biller_id").getAsString())
                .putExtra("paid_timeStamp", o.data.get("paid_at").getAsString());
        // The first printed QR symbol is handed to QRScanner as a decoded result, and the test
        // then polls until the back office reports status "5" for the order.
        Robolectric.buildActivity(QRScanner.class, scan).setup().get()
                .handleResult(new Result(Printer.sentSymbols.get(0), null, null, BarcodeFormat.QR_CODE));
        TestSupport.waitFor(() -> "5".equals(bo.status("" + o.id)));
    }

    /** With its QR setting on, the Wi-Fi bill carries the bill's QR as the Bluetooth one does. */
    @Test
    public void wifiBillCarriesQrCode() throws Exception {
        // Wi-Fi only: one text and one QR symbol, so the single copy carries its QR.
        pay(wifiPrinter(order(home(), "Paneer Tikka")), R.id.btnPrint);
        assertEquals(1, Printer.sentText.size());
        assertEquals(1, Printer.sentSymbols.size());
    }

    /** With a Bluetooth and a Wi-Fi Epson set up, each prints the bill and is disconnected after it. */
    @Test
    public void bluetoothAndWifiEpsonEachPrintAndDisconnect() throws Exception {
        // With both printers set up, each adds its own text to Printer.sentText. The wait also
        // requires the connection counter to return to 0, so every connect was matched by a
        // disconnect.
        pay(wifiPrinter(bluetoothPrinter(order(home(), "Paneer Tikka"), 1)), R.id.btnPrint);
        TestSupport.waitFor(() -> Printer.sentText.size() == 2 && Printer.connected.get() == 0);
        // Concatenating the two texts lets one check find both layouts, whichever printer finished
        // first.
        has(Printer.sentText.get(0) + Printer.sentText.get(1), "PAYABLE   Rs.189.0", "PAYABLE                    Rs.189.0");
    }

    /**
     * A dine-in order on T1 is reopened through btnBill and cancelled from the back-press dialog,
     * and the order and both of its lines take status 3. CashierHome restarts with NEW_TASK and
     * CLEAR_TOP, and T1 then shows no open order.
     */
    @Test
    public void j17CancelsOrderWithReason() throws Exception {
        CashierHome home = home();
        tap(home, R.id.rvTables, "T1");
        tap(home, R.id.rvMenu, "Paneer Tikka");
        tap(home, R.id.rvMenu, "Lime Soda");
        click(home, R.id.btnPlaceOrder);
        home = open(home, CashierHome.class); // a dine-in order goes back to CashierHome
        tap(home, R.id.rvTables, "T1");
        click(home, R.id.btnBill);
        BillScreen bill = open(home, BillScreen.class);
        bill.onBackPressed();
        press(DialogAction.NEGATIVE); // CANCEL ORDER
        press(DialogAction.NEGATIVE); // Yes
        reason(2, null); // "Wrong order"
        has(row("SELECT or_status, or_cancel_reason, or_cancelled_by, (SELECT group_concat(od_status) FROM order_details d"
                + " WHERE d.or_id=m.or_id) od FROM order_master m"), "or_status=3 or_cancel_reason=Wrong order or_cancelled_by=1 od=3,3");
        Intent fresh = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, fresh.getFlags());
        home = Robolectric.buildActivity(CashierHome.class, fresh).setup().get();
        tap(home, R.id.rvTables, "T1");
        assertEquals(View.GONE, home.findViewById(R.id.rlStatus).getVisibility());
    }

    /**
     * Back press offers several ways out. NEUTRAL continues, and cancel followed by "No" keeps the
     * order. Cancel with "Other" needs typed text: an empty reason only toasts, leaving the status
     * and the screen as they were. With the order already cancelled, POSITIVE (skip) finishes
     * BillScreen and re-enables CashierHome's static place-order button.
     */
    @Test
    public void leavingBillContinuesKeepsCancelsWithTypedReasonOrSkips() throws Exception {
        BillScreen bill = order(home(), "Paneer Tikka");
        // Snapshot of the placed status, so the refused cancel can be shown to have changed
        // nothing.
        String placed = row("SELECT or_status FROM order_master");
        bill.onBackPressed();
        press(DialogAction.NEUTRAL); // CONTINUE
        bill.onBackPressed();
        press(DialogAction.NEGATIVE);
        press(DialogAction.POSITIVE); // No
        bill.onBackPressed();
        press(DialogAction.NEGATIVE);
        press(DialogAction.NEGATIVE);
        reason(3, ""); // "Other" with nothing typed
        assertEquals("You must Specify a reason to cancel this order", ShadowToast.getTextOfLatestToast());
        assertEquals(placed, row("SELECT or_status FROM order_master"));
        assertFalse(bill.isFinishing());
        reason(3, "Spilled");
        has(row("SELECT or_status, or_cancel_reason FROM order_master"), "or_status=3 or_cancel_reason=Spilled");

        bill.onBackPressed();
        press(DialogAction.POSITIVE); // SKIP
        assertTrue(bill.isFinishing());
        assertTrue(CashierHome.btnPlaceOrder.isEnabled());
    }

    /** Offline, an order cancelled with a typed reason leaves the kitchen display queue too. */
    @Test
    public void offlineCancelWithTypedReasonLeavesKitchenQueue() throws Exception {
        // The offline flag is on and the dish sits in the kitchen-not-ready model kept in
        // preferences; cancelling with a typed reason leaves that model as "[]".
        BillScreen bill = order(home(), "Paneer Tikka");
        assertTrue(PreferenceUtils.isOffline_flag() && PreferenceUtils.getKdsNotReadyModel().contains("Paneer Tikka"));
        bill.onBackPressed();
        press(DialogAction.NEGATIVE); // CANCEL ORDER
        press(DialogAction.NEGATIVE); // Yes
        reason(3, "Spilled");
        assertEquals("[]", PreferenceUtils.getKdsNotReadyModel());
    }

    // ---- helpers ----

    /** Logs in as the owner through Login and returns CashierHome once fetch_dish's menu shows. */
    private static CashierHome home() throws Exception {
        Intent next = TestSupport.login("owner", "owner123");
        assertEquals(CashierHome.class.getName(), next.getComponent().getClassName());
        CashierHome home = Robolectric.buildActivity(CashierHome.class, next).setup().get();
        // The menu fills only after fetch_dish answers, so the test polls until the adapter has at
        // least one row.
        TestSupport.waitFor(() -> ((RecyclerView) home.findViewById(R.id.rvMenu)).getAdapter().getItemCount() > 0);
        return home;
    }

    /** Places a take-away order of the dishes on a fresh CashierHome and returns the BillScreen it opens. */
    private static BillScreen order(CashierHome home, String... dishes) {
        // Take-away needs no table. Each tap adds one unit, so a repeated name raises that dish's
        // quantity, as the three naans in mrpDishLeftOverFromComboIsUntaxed do.
        click(home, R.id.rbTakeAway);
        for (String d : dishes) tap(home, R.id.rvMenu, d);
        click(home, R.id.btnPlaceOrder);
        return open(home, BillScreen.class);
    }

    /**
     * getNextStartedActivity takes the next pending start off Robolectric's queue, so each call
     * moves on to a new one. The class check fails early if something else was opened, and setup()
     * creates, starts and resumes the activity with that intent.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so dialogs and toasts exist
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the row of list listId that shows text. */
    private static void tap(Activity a, int listId, String text) {
        RecyclerView rv = a.findViewById(listId);
        // Measuring at 1280x4000 and laying out makes the list create child views for its rows;
        // without the layout, getChildCount would be 0 and no row would be found. Only rows that
        // fit in that height are searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1280, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            for (int id : new int[]{R.id.tvDish, R.id.tvTableName}) {
                TextView t = row.findViewById(id);
                if (t != null && t.getText().toString().equals(text)) {
                    // Dish rows respond on rlClick and table rows on rlBack.
                    row.findViewById(id == R.id.tvDish ? R.id.rlClick : R.id.rlBack).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Opens the loyalty dialog, types the employee id into its input and confirms; an id with no
     * allowance leaves the payable unchanged.
     */
    private static void loyalty(BillScreen bill, String empId) {
        click(bill, R.id.btnLoyalty);
        dialog().getInputEditText().setText(empId);
        press(DialogAction.POSITIVE);
    }

    /** Pays the whole bill in cash through the payment dialog that the button opens. */
    private static void pay(BillScreen bill, int button) {
        click(bill, button);
        press(DialogAction.POSITIVE);
    }

    /** Saves a Bluetooth bill printer of the type in BillScreen's settings; returns the screen it restarts. */
    private static BillScreen bluetoothPrinter(BillScreen bill, int type) {
        // clickMenuItem delivers the options item to the activity as if it had been chosen from
        // its menu.
        shadowOf(bill).clickMenuItem(R.id.printer_settings);
        fill(R.id.edtBTName, BT);
        ((Spinner) dialog().findViewById(R.id.spType)).setSelection(type);
        ((RadioGroup) dialog().findViewById(R.id.rgBillCopies)).check(R.id.rb2);
        ((Switch) dialog().findViewById(R.id.swQRCode)).setChecked(true);
        // Saving restarts BillScreen, so the caller must carry on with the returned instance.
        press(DialogAction.POSITIVE);
        return open(bill, BillScreen.class);
    }

    /** Picks the discovered Wi-Fi Epson, QR code on, in BillScreen's settings; returns the screen it restarts. */
    private static BillScreen wifiPrinter(BillScreen bill) {
        shadowOf(bill).clickMenuItem(R.id.printer_settings);
        ((Switch) dialog().findViewById(R.id.swPrinterType)).setChecked(true);
        ((Switch) dialog().findViewById(R.id.swWifiQRCode)).setChecked(true);
        // The discovery button starts DiscoveryActivity, which the test then builds itself from
        // that started intent.
        dialog().findViewById(R.id.btnDiscovery).performClick();
        Intent find = shadowOf(bill).getNextStartedActivity();
        // The printer is registered before DiscoveryActivity is built, so its list shows it at
        // position 0.
        Discovery.addPrinter("TM-m30", "127.0.0.1");
        Activity discovery = Robolectric.buildActivity(DiscoveryActivity.class, find).setup().get();
        ((ListView) discovery.findViewById(R.id.lstPrinters)).performItemClick(null, 0, 0);
        // receiveResult hands the discovery screen's result code and intent back to BillScreen, as
        // if the user had just picked the printer.
        shadowOf(bill).receiveResult(find, shadowOf(discovery).getResultCode(), shadowOf(discovery).getResultIntent());
        press(DialogAction.POSITIVE);
        return open(bill, BillScreen.class);
    }

    /** CashierHome's reprint item for order code 1. */
    private static BillScreen reprint(CashierHome home) {
        shadowOf(home).clickMenuItem(R.id.reprint_bill);
        // Code 1 matches the "Order No: 1" printed on the first bill of each test.
        dialog().getInputEditText().setText("1");
        press(DialogAction.POSITIVE);
        return open(home, BillScreen.class);
    }

    /** Picks a cancel reason in the reason dialog (typing text when given) and presses Done. */
    private static void reason(int position, String typed) {
        // The spinner position is set first. Measuring and laying out the dialog's window within
        // 800x800, then idling the looper, lets the spinner deliver that selection before any text
        // is typed and Done is pressed.
        MaterialDialog d = dialog();
        ((Spinner) d.findViewById(R.id.spiReason)).setSelection(position);
        View root = d.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
        // null skips typing, while an empty string still sets the reason field to nothing.
        if (typed != null) ((EditText) d.findViewById(R.id.etReason)).setText(typed);
        d.findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Once the application's Bluetooth service in field connects, what its socket sends, as it arrives. */
    private static ByteArrayOutputStream socket(String field) throws Exception {
        // The service is read from a static field of FoodiisoftApplication by reflection, after
        // the test waits for it to connect. Its private mSocket is read next, and the shadow
        // socket's output stream sink is an InputStream of whatever the app writes.
        Field f = FoodiisoftApplication.class.getDeclaredField(field);
        f.setAccessible(true);
        BluetoothService service = (BluetoothService) f.get(null);
        TestSupport.waitFor(() -> service.getState() == BluetoothService.STATE_CONNECTED);
        Field s = BluetoothService.class.getDeclaredField("mSocket");
        s.setAccessible(true);
        InputStream in = shadowOf((BluetoothSocket) s.get(service)).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A daemon thread copies those bytes into out until the stream ends or throws, so callers
        // poll out.toString(). Being a daemon, a read still blocked at the end does not keep the
        // JVM running.
        Thread t = new Thread(() -> {
            byte[] b = new byte[1024];
            try {
                for (int n; (n = in.read(b)) >= 0; ) out.write(b, 0, n);
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return out;
    }

    private static void has(String actual, String... parts) {
        // Each missing part fails with the whole actual text in the message, so the failure shows
        // what was there instead.
        for (String part : parts) assertTrue(actual + " lacks " + part, actual.contains(part));
    }

    private static SQLiteDatabase db() {
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE; each call opens a new handle on the app's
        // foodiisoft file.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("foodiisoft").getPath(), null, 0);
    }

    /** The first row of a query on the app's database as "column=value" pairs. */
    private static String row(String sql, String... args) {
        SQLiteDatabase db = db();
        StringBuilder b = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, args)) {
            // Only the first row is read, and with no rows the result is the empty string. Pairs
            // are joined with single spaces, so a value that contains spaces, such as an address,
            // appears as it is.
            if (c.moveToFirst()) for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? " " : "").append(c.getColumnName(i)).append('=').append(c.getString(i));
        }
        // Closed after every query so the handle db() opened is not left behind.
        db.close();
        return b.toString();
    }

    /** Types id/value pairs into the latest dialog. */
    private static void fill(Object... idValue) {
        // The arguments alternate an Integer view id and a String value. Each pair looks up the
        // latest dialog again, so every field must belong to the dialog currently on top.
        for (int i = 0; i < idValue.length; i += 2) ((EditText) dialog().findViewById((Integer) idValue[i])).setText((String) idValue[i + 1]);
    }

    private static void press(DialogAction which) {
        dialog().getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every helper acts on the most recently shown dialog, so a step that opens a new dialog
     * redirects all later presses and fills to it.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
