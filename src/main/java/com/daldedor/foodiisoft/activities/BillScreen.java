/*
 * Runs the billing screen for one order. It loads the ordered dishes and combos from the local
 * database, works out sub-total, discount, tax, loyalty deduction and the rounded payable amount,
 * shows them, then records the payment and prints the receipt when asked. A first bill computes
 * totals in onCreate and recomputes them through setTextView whenever a discount or employee id
 * changes; a reprint instead reloads the stored totals with fetchPaidOrders. The payment dialog
 * splits the payable amount across at most two of cash, card and coupon; then insertPaidOrders
 * writes the paid row, sendSms sends the bill link and printAll picks a printer path. The float
 * fields are shared state passed between these steps, so the order setTextView, insertPaidOrders,
 * then printing must hold for the stored payment time and QR data to match.
 */
package com.daldedor.foodiisoft.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.models.BillComboModel;
import com.daldedor.foodiisoft.models.BillDiscountModel;
import com.daldedor.foodiisoft.models.BillDishesModel;
import com.daldedor.foodiisoft.models.TaxDetailsModel;
import com.daldedor.foodiisoft.printer.mini_printer.Command;
import com.daldedor.foodiisoft.printer.mini_printer.PrinterCommand;
import com.daldedor.foodiisoft.utils.Current;
import com.daldedor.foodiisoft.utils.DiscoveryActivity;
import com.daldedor.foodiisoft.utils.Encryption;
import com.daldedor.foodiisoft.utils.PRINTPOSESSAE;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.daldedor.foodiisoft.utils.ShowMsg;
import com.daldedor.foodiisoft.utils.StringUtils;
import com.daldedor.foodiisoft.utils.TwoDigitPrinterFormat;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;
import com.zenrato.printer.ZenratoBarcode;
import com.zenrato.printer.ZenratoCmd;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterPos80;

/**
 * Implements ReceiveListener so the Epson printer objects created here report back to
 * onPtrReceive, which then disconnects whichever printer finished.
 */
public class BillScreen extends AppCompatActivity implements ReceiveListener {
    Context context;
    /**
     * Opened in onCreate and used by every database read and write on this screen, from loading
     * dishes to storing the payment and cancelling the order.
     */
    DbAdapter mDbHelper;
    /**
     * Shared by the Bluetooth and Wi-Fi Epson sequences. Each sequence creates a new object here,
     * and finalizeObject or finalizeWifiObject sets it back to null when a step fails.
     */
    private Printer mPrinter;
    /**
     * The default preferences hold the logged-in user, the branch, the printer settings and the
     * copies count; editor writes the printer settings chosen in the menu dialog.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    Toolbar toolbar;
    ImageView btnDiscount, btnLoyalty, btnPrint, btnPaperLessPrint, imOrderType;
    Switch mySwitch;
    /**
     * Made visible by getOrderDetails for every order that is not dine-in, and hidden for dine-in
     * orders.
     */
    LinearLayout llTake;
    /**
     * Bill views: order number and type, three parallel columns for dish name, quantity and price,
     * three for tax name, rate and amount, plus sub-total, discount, total and payable lines.
     */
    TextView tvOrNo, tvOrType, tvOrDishName, tvOrDishQuantity, tvOrDishPrice, tvOrSubT, tvOrDisc, tvOrTaxName, tvOrTaxPercent, tvOrTaxPrice, tvOrTotal, tvOrPayable;

    /**
     * Views of the payment dialog, looked up each time showPaymentType opens it and read later by
     * its DONE handler.
     */
    EditText edtReceipt, edtReceiptPaytm, edtTip, edtOtherCoupon;
    Spinner spCoupons;

    /**
     * String state filled from preferences, resources, the order row and the project row. The or_*
     * fields are the customer details printed on the receipt, and or_mob_no is also the SMS
     * recipient.
     */
    String user_id, user_name, branch_id, order_id, paid_timeStamp, paid_by, mainUrl, senderId, foodiisoftUrl, rupee, p_name, p_add, p_phone_number, ser_no, vat_no, cst_no, cin_no, served_at, or_mob_no, or_name, or_add, or_land;

    /**
     * Resource strings that sendSms appends to the gateway request.
     */
    String authKey;
    /**
     * QR payload made by createQrAES at the start of printAll, before any printer method that
     * encodes it runs.
     */
    byte[] barcodeData;

    /**
     * Rows built by getOrderedDishes: names padded or cut to 20 characters, quantities padded to 6
     * and line totals as float strings, so printers can write them side by side under the column
     * header.
     */
    List<BillDishesModel> dishesList = new ArrayList<>();

    String TAG = "BillScreen";

    /**
     * Bill amounts in the order they are derived: actualPrice sums the line totals,
     * afterComboPrice comes from the caller, the non-MRP share is taxed, and grandTotal minus
     * loyaltyAmount, rounded, is the payable roundedAmount that cashAmount, creditCardAmount and
     * couponAmount split.
     */
    float actualPrice = 0, mrpPrice = 0, nonMRPPrice = 0, comboAmount = 0, afterComboPrice = 0, actualAfterDisc = 0, mrpAfterDisc = 0, nonMRPAfterDisc = 0, nonMRPAfterTax = 0, taxAmount = 0, grandTotal = 0, loyaltyAmount = 0, afterLoyaltyTotal = 0, roundedAmount = 0, cashAmount = 0, creditCardAmount = 0, couponAmount = 0, tipAmount = 0;
    /**
     * "NF" and "nf" mark unset values. taxJson holds the tax lines as JSON once calculateTaxAmount
     * finds taxes, and empId is the employee id used for the loyalty deduction.
     */
    String couponName = "NF", taxJson = "NF", empId = "nf";
    boolean takeAway = false;

    /**
     * Order code from the order row; it is displayed, printed and carried in both the SMS link and
     * the QR payload.
     */
    String or_code = "NF";
    /**
     * discountTotalAmount stays "NF" when no discount applies, and every display and print path
     * checks for that marker. disc_id and the two receipt ids are stored with the paid order, "0"
     * when unused.
     */
    String discountTotalAmount = "NF", disc_id = "0", rec_id = "0", rec_id_paytm = "0";
    String discountName = "nf";

    /**
     * reprint comes from the intent: when true, the stored payment is loaded and a duplicate is
     * printed instead of taking a new payment.
     */
    boolean reprint = false;
    int orderstatusflag = 0;
    /**
     * insertPaidDirectly is set by both bill buttons before the payment dialog opens and makes
     * insertPaidOrders stamp the payment time and biller; sendSms becomes true after the first
     * button press.
     */
    boolean insertPaidDirectly = false, sendSms = false;

    /**
     * Connection state used by the SendSms task on its background thread.
     */
    URLConnection myURLConnection = null;
    URL myURL = null;
    BufferedReader reader = null;
    BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Used by createQrAES; if its construction throws in onCreate, enc stays null.
     */
    Encryption enc;

    /**
     * Customer details typed in the take-away dialog; "NF" when a field is left empty or the
     * dialog is never completed.
     */
    String name = "NF", mobileNumber = "NF", address = "NF", land = "NF";

    /**
     * True only after the take-away dialog's Done passes validation; insertPaidOrders and
     * setBluetoothPrinter then use the typed details instead of the order's own.
     */
    Boolean takeSelected = false;
    /**
     * Which panel of the printer settings dialog is active; its DONE saves the Bluetooth settings
     * or the Wi-Fi settings according to this flag.
     */
    boolean wifiPrinter = false;

    /**
     * Assigned when the settings dialog opens so that onActivityResult can show the printer target
     * chosen in the discovery screen.
     */
    TextView tvTarget;

    /**
     * Licence number from preferences; an empty value leaves its line off every receipt layout.
     */
    String fssaiNo = "";

    /**
     * Wires the screen: resets bill state, reads the user and branch from preferences, loads the
     * dishes, then either restores a paid bill or computes a new one, and finally attaches the
     * button and switch handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_screen);
        // Resets every amount and marker before the bill is computed, since all later values build
        // on these starting values.
        tipAmount = couponAmount = creditCardAmount = cashAmount = roundedAmount = afterLoyaltyTotal = loyaltyAmount = grandTotal = taxAmount = nonMRPAfterTax = nonMRPAfterDisc = mrpAfterDisc =
                actualAfterDisc = afterComboPrice = comboAmount = nonMRPPrice = mrpPrice = actualPrice = 0.00f;
        land = address = mobileNumber = name = "NF";
        rec_id_paytm = rec_id = disc_id = "0";
        or_code = discountName = taxJson = couponName = discountTotalAmount = "NF";
        empId = "nf";

        sendSms = reprint = insertPaidDirectly = false;

        context = this;

        // The database helper must be open before getOrderedDishes and the other queries below
        // run.
        mDbHelper = new DbAdapter(context);
        mDbHelper.open();

        // A failing Encryption constructor is only logged, leaving enc null for createQrAES.
        try {
            enc = new Encryption(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();

        // user_id is stored as the biller on payment, user_name is printed on receipts, and
        // branch_id goes on receipts and into the SMS link.
        user_id = prefs.getString("User_Id", "NF");
        user_name = prefs.getString("User_Name", "Member");
        branch_id = prefs.getString("Branch_Id", "No");
        fssaiNo = prefs.getString("fssai", "");

        // The currency sign is used only on screen; the printed receipts write "Rs." or plain
        // numbers.
        rupee = getString(R.string.rs);

        // Null on devices without Bluetooth; setBluetoothPrinter reads it before printing.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        btnDiscount = (ImageView) findViewById(R.id.btnDiscount);
        btnLoyalty = (ImageView) findViewById(R.id.btnLoyalty);

        tvOrNo = (TextView) findViewById(R.id.tvOrNo);
        tvOrType = (TextView) findViewById(R.id.tvOrType);

        tvOrDishName = (TextView) findViewById(R.id.tvOrDishName);
        tvOrDishQuantity = (TextView) findViewById(R.id.tvOrDishQuantity);
        tvOrDishPrice = (TextView) findViewById(R.id.tvOrDishPrice);
        tvOrSubT = (TextView) findViewById(R.id.tvOrSubT);
        tvOrDisc = (TextView) findViewById(R.id.tvOrDisc);
        tvOrTaxName = (TextView) findViewById(R.id.tvOrTaxName);
        tvOrTaxPercent = (TextView) findViewById(R.id.tvOrTaxPercent);
        tvOrTaxPrice = (TextView) findViewById(R.id.tvOrTaxPrice);
        tvOrTotal = (TextView) findViewById(R.id.tvOrTotal);
        tvOrPayable = (TextView) findViewById(R.id.tvOrPayable);

        imOrderType = (ImageView) findViewById(R.id.imOrderType);
        btnPrint = (ImageView) findViewById(R.id.btnPrint);
        btnPrint.setEnabled(true);
        btnPaperLessPrint = (ImageView) findViewById(R.id.btnPaperLessPrint);
        mySwitch = (Switch) findViewById(R.id.mySwitch);
        llTake = (LinearLayout) findViewById(R.id.llTake);

        // The caller passes the order id, the sub-total after combo pricing, whether this is a
        // reprint and an order flag.
        Intent intent = getIntent();
        order_id = intent.getStringExtra("or_id");
        // afterComboPrice defaults to 0 when the extra is missing, which would make comboAmount
        // equal to actualPrice and nonMRPPrice negative.
        afterComboPrice = intent.getFloatExtra("SubTotal", 0);
        reprint = intent.getExtras().getBoolean("Reprint");
        orderstatusflag = intent.getExtras().getInt("OrderFlag");

        Log.d("order_id", "" + order_id);

        // mainUrl starts as the gateway base address; sendSms later replaces it with the full
        // request.
        mainUrl = getString(R.string.mainUrl);

        authKey = getString(R.string.authKey);
        senderId = getString(R.string.senderId);
        foodiisoftUrl = getString(R.string.foodiisoftUrl);

        // dishesList is needed on both paths: for the totals below and for the printed lines
        // later.
        dishesList = getOrderedDishes(order_id);
        // A reprint takes every amount from the stored paid row instead of recalculating, so
        // discount and loyalty cannot change them and their buttons are disabled further down.
        if (reprint) {
            fetchPaidOrders();

            setTextViewReprint();
        } else {
            actualPrice = calculateActualPrice(dishesList);
            comboAmount = (actualPrice - afterComboPrice);

            mrpPrice = calculateMRPPrice(dishesList);
            nonMRPPrice = (afterComboPrice - mrpPrice);

            // Before any discount the after-discount values equal the originals;
            // applyDiscountAmount overwrites them when a discount is chosen.
            actualAfterDisc = actualPrice;
            mrpAfterDisc = mrpPrice;
            nonMRPAfterDisc = nonMRPPrice;

            setTextView();
        }

        // Discount and loyalty both end in setTextView, which recomputes the whole bill from the
        // after-discount values.
        btnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscountDialog();
            }
        });
        btnLoyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoyaltyDialog();
            }
        });

        // Project name, address, phone and registration numbers used by the receipt header and
        // footer.
        getProjectsDataDb();

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first payment opens the payment dialog; a reprint prints the duplicate, resends
                // the SMS when the order has a mobile number, and returns home.
                if (!reprint) {
                    insertPaidDirectly = true;
                    showPaymentType("paper");
                } else {
                    printAll();
                    if (!or_mob_no.equalsIgnoreCase("NF")) {
                        sendSms();
                    }

                    Intent i = new Intent(context, CashierHome.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                // Set after the dialog is shown but before its DONE can run, so the payment
                // handler sends the SMS on a first bill.
                sendSms = true;
            }
        });

        if (reprint) {
            btnDiscount.setEnabled(false);
            btnLoyalty.setEnabled(false);
        }

        // The paperless button follows the print button but never prints; on a reprint it only
        // resends the SMS and returns to the home screen.
        btnPaperLessPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!reprint) {
                    insertPaidDirectly = true;
                    showPaymentType("ppless");
                } else {
                    if (!or_mob_no.equalsIgnoreCase("NF")) {
                        sendSms();
                    }

                    Intent i = new Intent(context, CashierHome.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                sendSms = true;
            }
        });

        // Starts unchecked so takeSelected stays false until the take-away dialog succeeds.
        mySwitch.setChecked(false);

        mySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {

                // Turning the switch on opens a dialog for the delivery customer; autoDismiss is
                // off so invalid input keeps the dialog open for correction.
                if (checked) {

                    MaterialDialog customMaterialDialog = new MaterialDialog.Builder(context).title("")
                            .customView(R.layout.take_away_custom_view, false)
                            .autoDismiss(false)
                            .cancelable(false)
                            .positiveText("Done")
                            .negativeText("Cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Trimming means input made only of spaces counts as empty in
                                    // the checks below.
                                    AutoCompleteTextView edtMobile = (AutoCompleteTextView) dialog.findViewById(R.id.edtMobile);
                                    EditText edtName = (EditText) dialog.findViewById(R.id.edtName);
                                    EditText edtAdd = (EditText) dialog.findViewById(R.id.edtAdd);
                                    EditText edtLand = (EditText) dialog.findViewById(R.id.edtLand);

                                    mobileNumber = edtMobile.getText().toString().trim();
                                    name = edtName.getText().toString().trim();
                                    address = edtAdd.getText().toString().trim();
                                    land = edtLand.getText().toString().trim();

                                    // Mobile number and address are required; name and landmark
                                    // fall back to "NF" so later code treats them as absent.
                                    if (mobileNumber.equals("")) {
                                        Toast.makeText(context, "Enter a Mobile Number to continue.", Toast.LENGTH_LONG).show();
                                    } else if (address.equals("")) {
                                        Toast.makeText(context, "Enter the Address to continue.", Toast.LENGTH_LONG).show();
                                    } else {
                                        if (land.equals("")) {
                                            land = "NF";
                                        }
                                        if (name.equals("")) {
                                            name = "NF";
                                        }
                                        takeSelected = true;
                                        dialog.dismiss();
                                    }

                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Cancel also unchecks the switch, which calls this listener
                                    // again with false and clears takeSelected.
                                    takeSelected = false;
                                    mySwitch.setChecked(false);
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    // The same views are looked up again here, after show, to attach the
                    // phone-number suggestions.
                    AutoCompleteTextView edtMobile = (AutoCompleteTextView) customMaterialDialog.findViewById(R.id.edtMobile);
                    EditText edtName = (EditText) customMaterialDialog.findViewById(R.id.edtName);
                    EditText edtAdd = (EditText) customMaterialDialog.findViewById(R.id.edtAdd);
                    EditText edtLand = (EditText) customMaterialDialog.findViewById(R.id.edtLand);

                    // Suggestions are the stored customer numbers; with threshold 1 they appear
                    // after one typed character.
                    ArrayAdapter userDetailsAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, fetchUserNumber());

                    edtMobile.setAdapter(userDetailsAdapter);
                    edtMobile.setThreshold(1);

                    // Picking a suggested number fills name, address and landmark from the stored
                    // customer, skipping fields stored as "NF"; with several rows, the last row's
                    // values remain.
                    edtMobile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String selected = (String) parent.getItemAtPosition(position);

                            Cursor cursor = mDbHelper.fetchUserDetailsByNumber(selected);

                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    String lastName = cursor.getString(cursor.getColumnIndex("u_name"));
                                    String lastAdd = cursor.getString(cursor.getColumnIndex("u_add"));
                                    String lastLand = cursor.getString(cursor.getColumnIndex("u_land"));

                                    if (!lastName.equalsIgnoreCase("NF"))
                                        edtName.setText(lastName);
                                    if (!lastAdd.equalsIgnoreCase("NF"))
                                        edtAdd.setText(lastAdd);
                                    if (!lastLand.equalsIgnoreCase("NF"))
                                        edtLand.setText(lastLand);
                                }

                                cursor.close();
                            }
                        }
                    });

                } else {
                    takeSelected = false;
                }

            }
        });
    }

    /**
     * Collects every stored customer mobile number for the take-away autocomplete; with no stored
     * customer the list is empty.
     */
    public ArrayList<String> fetchUserNumber() {

        ArrayList<String> list = new ArrayList<>();

        Cursor userNumberCursor = mDbHelper.fetchAllUserNumber();

        while (userNumberCursor.moveToNext()) {
            String number = userNumberCursor.getString(userNumberCursor.getColumnIndex("u_mob_no"));
            list.add(number);
        }

        userNumberCursor.close();

        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_bill, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through confirmBack on a first bill, because leaving an unpaid bill needs a
     * choice; the printer settings item opens one dialog for either the Bluetooth or the Wi-Fi
     * receipt printer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (!reprint)
                confirmBack();
            else
                finish();
        }

        // Both panels live in one custom view; the DONE handler saves only the panel selected by
        // wifiPrinter.
        if (id == R.id.printer_settings) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title("Bill Printer Settings")
                    .autoDismiss(false)
                    .customView(R.layout.print_settings_layout, true)
                    .positiveText("DONE")
                    .negativeText("CANCEL")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            if (!wifiPrinter) {
                                EditText edtBTName = (EditText) dialog.findViewById(R.id.edtBTName);

                                Spinner spType = (Spinner) dialog.findViewById(R.id.spType);

                                RadioGroup rgBillCopies = (RadioGroup) dialog.findViewById(R.id.rgBillCopies);
                                Switch swQRCode = (Switch) dialog.findViewById(R.id.swQRCode);


                                int selectedId = rgBillCopies.getCheckedRadioButtonId();

                                RadioButton rbBillCopies = (RadioButton) dialog.findViewById(selectedId);

                                String btName = edtBTName.getText().toString();

                                // An address shorter than 17 characters, the length of six
                                // two-digit hex groups joined by colons, is rejected with a toast.
                                if (btName.equals("")) {
                                    Toast.makeText(context, "BT Address cannot be empty", Toast.LENGTH_LONG).show();
                                } else if (btName.length()<17){
                                    Toast.makeText(context, "Enter a valid BT Address", Toast.LENGTH_LONG).show();
                                } else {

                                    editor.putString("printerName", btName);
                                    editor.putInt("printerType", spType.getSelectedItemPosition());
                                    // The copies count comes from the checked radio button's label
                                    // with everything but digits and dots removed; a label such as
                                    // "2 Copies" gives 2.
                                    editor.putInt("noOfBill", Integer.parseInt(rbBillCopies.getText().toString().replaceAll("[^\\d.]", "")));
                                    editor.putBoolean("printORCode", swQRCode.isChecked());

                                    editor.apply();

                                    // Connects the application's Bluetooth printer with the newly
                                    // saved settings before this screen is reopened.
                                    FoodiisoftApplication.connectPrinter();

                                    // Reopens this screen for the same order with the order id,
                                    // sub-total and reprint flag, then finishes this instance.
                                    Intent i = new Intent(context, BillScreen.class);
                                    i.putExtra("or_id", order_id);
                                    i.putExtra("SubTotal", afterComboPrice);
                                    i.putExtra("Reprint", reprint);
                                    startActivity(i);

                                    finish();

                                    dialog.dismiss();
                                }
                            } else {
                                Spinner spWifiType = (Spinner) dialog.findViewById(R.id.spWifiType);

                                RadioGroup rgWifiBillCopies = (RadioGroup) dialog.findViewById(R.id.rgWifiBillCopies);
                                Switch swWifiQRCode = (Switch) dialog.findViewById(R.id.swWifiQRCode);

                                int selectedId = rgWifiBillCopies.getCheckedRadioButtonId();

                                RadioButton rbWifiBillCopies = (RadioButton) dialog.findViewById(selectedId);

                                String target = tvTarget.getText().toString();

                                // The target still showing the discovery prompt means no Wi-Fi
                                // printer has been chosen yet.
                                if (target.equals(getString(R.string.click_the_discovery_button))) {
                                    Toast.makeText(context, "Select the wifi printer by clicking the discovery button", Toast.LENGTH_LONG).show();
                                } else {
                                    // Wi-Fi settings use keys from string resources, kept separate
                                    // from the Bluetooth keys so both printers can be configured
                                    // at once.
                                    editor.putString(getString(R.string.printerNameWifi), target);
                                    editor.putInt(getString(R.string.printerTypeWifi), spWifiType.getSelectedItemPosition());
                                    editor.putInt(getString(R.string.noOfBillWifi), Integer.parseInt(rbWifiBillCopies.getText().toString().replaceAll("[^\\d.]", "")));
                                    editor.putBoolean(getString(R.string.printORCodeWifi), swWifiQRCode.isChecked());

                                    editor.apply();

                                    Intent i = new Intent(context, BillScreen.class);
                                    i.putExtra("or_id", order_id);
                                    i.putExtra("SubTotal", afterComboPrice);
                                    i.putExtra("Reprint", reprint);
                                    startActivity(i);

                                    finish();

                                    dialog.dismiss();
                                }

                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            EditText edtBTName = (EditText) dialog.findViewById(R.id.edtBTName);

            Spinner spType = (Spinner) dialog.findViewById(R.id.spType);
            Spinner spWifiType = (Spinner) dialog.findViewById(R.id.spWifiType);

            RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.rb1);
            RadioButton rbWifi1 = (RadioButton) dialog.findViewById(R.id.rbWifi1);
            RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.rb2);
            RadioButton rbWifi2 = (RadioButton) dialog.findViewById(R.id.rbWifi2);

            Switch swQRCode = (Switch) dialog.findViewById(R.id.swQRCode);
            Switch swWifiQRCode = (Switch) dialog.findViewById(R.id.swWifiQRCode);

            LinearLayout llBluetooth = (LinearLayout) dialog.findViewById(R.id.llBluetooth);
            LinearLayout llWifi = (LinearLayout) dialog.findViewById(R.id.llWifi);

            tvTarget = (TextView) dialog.findViewById(R.id.tvTarget);

            Button btnDiscovery = (Button) dialog.findViewById(R.id.btnDiscovery);

            Switch swPrinterType = (Switch) dialog.findViewById(R.id.swPrinterType);

            edtBTName.addTextChangedListener(new TwoDigitPrinterFormat(edtBTName, ":", new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            }, new int[]{2, 4, 6, 8, 10}));

            // The last chosen mode decides which panel opens; the Bluetooth panel is shown by
            // default.
            if (prefs.getString(getString(R.string.last_printer_mode), "NF").equals(getString(R.string.wifi))) {
                llWifi.setVisibility(View.VISIBLE);
                llBluetooth.setVisibility(View.GONE);
                swPrinterType.setChecked(true);
                wifiPrinter = true;
            }

            String printer_name = prefs.getString("printerName", "NF");
            int printer_type = prefs.getInt("printerType", 0);
            int noOfBill = prefs.getInt("noOfBill", 0);
            boolean printORCode = prefs.getBoolean("printORCode", false);

            // Only 1 or 2 copies are preselected; 0, the default when nothing is saved, leaves
            // both buttons unchecked.
            switch (noOfBill) {
                case 1:
                    rb1.setChecked(true);
                    break;
                case 2:
                    rb2.setChecked(true);
                    break;
            }

            if (!printer_name.equalsIgnoreCase("NF"))
                edtBTName.setText(printer_name);
            spType.setSelection(printer_type);
            swQRCode.setChecked(printORCode);

            String printerNameWifi = prefs.getString(getString(R.string.printerNameWifi), "NF");
            int printerTypeWifi = prefs.getInt(getString(R.string.printerTypeWifi), 0);
            int noOfBillWifi = prefs.getInt(getString(R.string.noOfBillWifi), 0);
            boolean printORCodeWifi = prefs.getBoolean(getString(R.string.printORCodeWifi), false);

            switch (noOfBillWifi) {
                case 1:
                    rbWifi1.setChecked(true);
                    break;
                case 2:
                    rbWifi2.setChecked(true);
                    break;
            }

            if (!printerNameWifi.equalsIgnoreCase("NF"))
                tvTarget.setText(printerNameWifi);
            spWifiType.setSelection(printerTypeWifi);
            swWifiQRCode.setChecked(printORCodeWifi);

            // Flipping the printer type is saved at once, before DONE, and also decides which
            // settings DONE will save.
            swPrinterType.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {

                    if (checked) {
                        llWifi.setVisibility(View.VISIBLE);
                        llBluetooth.setVisibility(View.GONE);
                        wifiPrinter = true;

                        editor.putString(getString(R.string.last_printer_mode), getString(R.string.wifi));
                        editor.apply();
                    } else {
                        llWifi.setVisibility(View.GONE);
                        llBluetooth.setVisibility(View.VISIBLE);
                        wifiPrinter = false;

                        editor.putString(getString(R.string.last_printer_mode), getString(R.string.bluetooth));
                        editor.apply();
                    }

                }
            });

            // The chosen target comes back through onActivityResult with request code 0.
            btnDiscovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, DiscoveryActivity.class);
                    startActivityForResult(intent, 0);

                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every request code arrives here, including the Bluetooth enable request from
     * setBluetoothPrinter; only an OK result carrying the target extra changes tvTarget.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data != null && resultCode == RESULT_OK) {
            String target = data.getStringExtra(getString(R.string.target));
            if (target != null) {
                tvTarget.setText(target);
            }
        }
    }

    /**
     * Back behaves like the home button: a first bill asks through confirmBack, while a reprint
     * simply closes.
     */
    @Override
    public void onBackPressed() {
        if (!reprint)
            confirmBack();
        else
            super.onBackPressed();

    }

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offers three ways out of an unpaid bill: SKIP leaves the order open and returns, CANCEL
     * ORDER asks again and then for a reason, CONTINUE stays on the bill.
     */
    private void confirmBack() {

        new MaterialDialog.Builder(context)
                .title("Confirm Action")
                .cancelable(false)
                .autoDismiss(false)
                .content(Html.fromHtml("Do you want to Cancel Or Skip this Order?"))
                .positiveText("SKIP")
                .negativeText("CANCEL ORDER")
                .neutralText("CONTINUE")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Re-enables the order button on the home screen through its static field
                        // before closing this screen.
                        CashierHome.btnPlaceOrder.setEnabled(true);

                        dialog.dismiss();

                        BillScreen.this.finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // In this confirmation the positive button is "No" and only dismisses;
                        // "Yes" is the negative button and leads to the reason dialog.
                        new MaterialDialog.Builder(context)
                                .title("Confirm Change")
                                .content(Html.fromHtml("Are you sure you want to Cancel this Order?"))
                                .positiveText("No")
                                .negativeText("Yes")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        // One-element arrays let the listeners below update these
                                        // values, since locals captured by anonymous classes must
                                        // be effectively final.
                                        final String[] selectedReason = {"NF"};
                                        final Boolean[] other = {false};
                                        final String[] cancel_reason = {"NF"};

                                        MaterialDialog reasonDialog = new MaterialDialog.Builder(context)
                                                .title("Reason For Cancellation?")
                                                .customView(R.layout.cancel_order_reason, false)
                                                .show();

                                        final EditText etReason = (EditText) reasonDialog.findViewById(R.id.etReason);
                                        Button btnDone = (Button) reasonDialog.findViewById(R.id.btnDone);
                                        Spinner spiReason = (Spinner) reasonDialog.findViewById(R.id.spiReason);

                                        String[] cancel_reasons_array = getResources().getStringArray(R.array.cancel_reasons);

                                        ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(
                                                context,
                                                android.R.layout.simple_spinner_item,
                                                cancel_reasons_array
                                        );
                                        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        spiReason.setAdapter(reasonAdapter);

                                        spiReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                selectedReason[0] = spiReason.getSelectedItem().toString();

                                                // Only the "Other" entry needs typed text; any other
                                                // entry is used as the reason directly.
                                                if (selectedReason[0].equals("Other")) {
                                                    etReason.setVisibility(View.VISIBLE);
                                                    other[0] = true;
                                                } else {
                                                    etReason.setVisibility(View.GONE);
                                                    other[0] = false;
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });

                                        btnDone.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Both paths write the same cancellation: the
                                                // reason, the cancelling user and time, order detail
                                                // status "3", and the offline record when the
                                                // offline flag is on.
                                                if (other[0]) {
                                                    cancel_reason[0] = etReason.getText().toString().trim();

                                                    if (cancel_reason[0].equals("")) {
                                                        Toast.makeText(context, "You must Specify a reason to cancel this order", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        mDbHelper.cancelOrder(order_id, cancel_reason[0], user_id, Current.getTimeStamp());
                                                        mDbHelper.updateOrderDetailsStatus(order_id, "3");

                                                        if (PreferenceUtils.isOffline_flag()) {
                                                            PreferenceUtils.cancelOrder(order_id);
                                                        }

                                                        dialog.dismiss();
                                                        reasonDialog.dismiss();

                                                        CashierHome.resetActivity();
                                                    }
                                                } else {
                                                    mDbHelper.cancelOrder(order_id, selectedReason[0], user_id, Current.getTimeStamp());
                                                    mDbHelper.updateOrderDetailsStatus(order_id, "3");

                                                    if (PreferenceUtils.isOffline_flag()) {
                                                        PreferenceUtils.cancelOrder(order_id);
                                                    }

                                                    dialog.dismiss();
                                                    reasonDialog.dismiss();

                                                    CashierHome.resetActivity();
                                                }
                                            }
                                        });
                                    }
                                })
                                .show();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Recomputes the bill from the after-discount values and redraws it; called from onCreate,
     * after a discount change and after an employee id is entered. Order matters: taxes set
     * nonMRPAfterTax, grandTotal needs it, and applyLoyalty caps its result at grandTotal.
     */
    private void setTextView() {

        getOrderDetails();

        tvOrNo.setText(or_code);
        // Example: with nonMRPAfterDisc 135 and one 5% tax, the tax is 6.75 and nonMRPAfterTax
        // 141.75; with mrpAfterDisc 45, grandTotal is 186.75.
        taxAmount = calculateTaxAmount(nonMRPAfterDisc);
        grandTotal = (nonMRPAfterTax + mrpAfterDisc);

        // An employee id with no stored discount row gives 0.
        loyaltyAmount = applyLoyalty(empId);

        if (loyaltyAmount == 0)
            Toast.makeText(this, "No Loyalty applied", Toast.LENGTH_SHORT).show();

        afterLoyaltyTotal = (grandTotal - loyaltyAmount);

        // Math.round rounds half up to a whole amount: 186.75 becomes 187, and 186.5 also becomes
        // 187.
        roundedAmount = Math.round(afterLoyaltyTotal);
        tvOrType.setText(served_at);

        // "Dishes" is a marker: while the view still shows it the next row replaces it, and later
        // rows are appended on new lines; with no rows the marker stays.
        tvOrDishName.setText("Dishes");
        for (int i = 0; i < dishesList.size(); i++) {

            if (tvOrDishName.getText().toString().equals("Dishes")) {
                tvOrDishName.setText(dishesList.get(i).getDish_name());
                tvOrDishQuantity.setText("x" + dishesList.get(i).getDish_quan());
                tvOrDishPrice.setText(rupee + " " + dishesList.get(i).getDish_price());
            } else {
                tvOrDishName.append("\n" + dishesList.get(i).getDish_name());
                tvOrDishQuantity.append("\nx" + dishesList.get(i).getDish_quan());
                tvOrDishPrice.append("\n" + rupee + " " + dishesList.get(i).getDish_price());
            }
        }

        tvOrSubT.setText("Sub-total: " + rupee + actualPrice);

        // Discount and loyalty share one view: the discount line is set first, loyalty is then set
        // or appended, and the view is cleared only when neither applies.
        if (!discountTotalAmount.equalsIgnoreCase("NF"))
            tvOrDisc.setText("\n\n " + discountName + ": " + rupee + String.format("%.2f", Float.parseFloat(discountTotalAmount)));

        if (loyaltyAmount > 0 && discountTotalAmount.equalsIgnoreCase("NF")) {
            tvOrDisc.setText("\n\n Loyalty: " + rupee + String.format("%.2f", loyaltyAmount));
        } else if (loyaltyAmount > 0) {
            tvOrDisc.append("\n\n Loyalty: " + rupee + String.format("%.2f", loyaltyAmount));
        } else if (loyaltyAmount == 0 && discountTotalAmount.equalsIgnoreCase("NF")) {
            tvOrDisc.setText("");
        }

        if (!taxJson.equalsIgnoreCase("NF")) {

            // Stored tax names look like "Tax(5)" followed by padding spaces; splitting at '('
            // gives "Tax" and "5)" plus spaces, and trimming then dropping the last character
            // leaves "5".
            List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
            }.getType());

            tvOrTaxName.setText("Taxes");
            for (int i = 0; i < taxList.size(); i++) {

                String[] taxNameArray = taxList.get(i).getTax_name().split("[(]");
                String taxName = taxNameArray[0];
                String taxPercent = taxNameArray[1].trim();

                taxPercent = taxPercent.substring(0, taxPercent.length() - 1);

                if (i == 0) {
                    tvOrTaxName.setText(taxName);
                    tvOrTaxPercent.setText(taxPercent + "%");
                    tvOrTaxPrice.setText(rupee + " " + taxList.get(i).getTax_amount());
                } else {
                    tvOrTaxName.append("\n" + taxName);
                    tvOrTaxPercent.append("\n" + taxPercent + "%");
                    tvOrTaxPrice.append("\n" + rupee + " " + taxList.get(i).getTax_amount());
                }
            }
        }

        tvOrTotal.setText("Total: " + rupee + String.format("%.2f", grandTotal));
        tvOrPayable.setText("Payable: " + rupee + roundedAmount);
    }

    /**
     * Loads the order row into the customer, code and service fields and sets the order-type icon.
     * The loop reads the current row before its first move, so the first row is read only if the
     * cursor arrives on it; any exception, such as an empty cursor, is printed and leaves earlier
     * values.
     */
    private void getOrderDetails() {
        Cursor orderDetailsCursor = mDbHelper.fetchOrder(order_id);

        try {

            do {
                String ser = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("or_served_at"));
                String tab = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("tb_name"));
                or_code = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("or_code"));
                or_mob_no = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("or_mob_no"));
                or_name = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("or_name"));
                or_add = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("or_add"));
                or_land = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("or_land"));

                // Dine-in shows the table and hides the take-away area; a served-at value
                // containing "Take" marks takeAway; anything else is shown as it stands with the
                // quick-order icon.
                if (ser.contains("Serve")) {
                    served_at = "Dine - In @ tb " + tab;
                    imOrderType.setBackground(ContextCompat.getDrawable(context, R.drawable.server_now));
                    llTake.setVisibility(View.GONE);
                } else if (ser.contains("Take")) {
                    takeAway = true;
                    served_at = ser;
                    imOrderType.setBackground(ContextCompat.getDrawable(context, R.drawable.tack_away));
                    llTake.setVisibility(View.VISIBLE);
                } else {
                    served_at = ser;
                    imOrderType.setBackground(ContextCompat.getDrawable(context, R.drawable.quick_order));
                    llTake.setVisibility(View.VISIBLE);
                }

            } while (orderDetailsCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderDetailsCursor.close();
    }


    /**
     * Reads the project header fields; with several rows the last one wins, and a failure is shown
     * as a toast while the fields stay as they were.
     */
    public void getProjectsDataDb() {

        Cursor cursor = mDbHelper.fetchProjectDetails();

        try {
            while (cursor.moveToNext()) {
                p_name = cursor.getString(cursor.getColumnIndex("p_name"));
                p_add = cursor.getString(cursor.getColumnIndex("p_add"));
                p_phone_number = cursor.getString(cursor.getColumnIndex("p_phone_number"));
                ser_no = cursor.getString(cursor.getColumnIndex("p_ser_no"));
                vat_no = cursor.getString(cursor.getColumnIndex("p_vat_no"));
                cst_no = cursor.getString(cursor.getColumnIndex("p_cst_no"));
                cin_no = cursor.getString(cursor.getColumnIndex("p_cin_no"));
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(context, "" + e, Toast.LENGTH_LONG).show();
            Log.d("Exception", "" + e);
        }
    }

    /**
     * Builds the bill rows in three passes: reads each combo with the dish ids it contains, lists
     * the ordered dishes with units covered by a combo removed, then appends one row per combo.
     * Every row's name is padded or cut to 20 characters, its quantity padded to 6 and its line
     * total left-padded to 4, so printed rows line up under "Dish", "Qty." and "Prc.".
     */
    private List<BillDishesModel> getOrderedDishes(String or_id) {

        List<BillDishesModel> billDishesModels = new ArrayList<>();
        List<BillComboModel> billComboModels = new ArrayList<>();

        Cursor comboCheckCursor = mDbHelper.fetchOrderComboDetails(or_id);

        if (comboCheckCursor != null && comboCheckCursor.getCount() > 0) {

            while (comboCheckCursor.moveToNext()) {

                // Each combo keeps its own dish-id list for the lookups below.
                List<String> dishIDs = new ArrayList<>();

                String coId = comboCheckCursor.getString(comboCheckCursor.getColumnIndex("co_id"));
                String coQuantity = comboCheckCursor.getString(comboCheckCursor.getColumnIndex("oc_quan"));

                String coPrice = comboCheckCursor.getString(comboCheckCursor.getColumnIndex("oc_price"));

                // Stays "NF" when the combo has no name row.
                String coName = "NF";

                Cursor comboDishIdCursor = mDbHelper.fetchComboDetails(coId);

                while (comboDishIdCursor.moveToNext()) {
                    String dishId = comboDishIdCursor.getString(comboDishIdCursor.getColumnIndex("dish_id"));
                    dishIDs.add(dishId);
                }
                comboDishIdCursor.close();

                Cursor coNameCursor = mDbHelper.fetchComboNameByCoID(coId);

                while (coNameCursor.moveToNext()) {
                    coName = coNameCursor.getString(coNameCursor.getColumnIndex("co_name"));
                }
                coNameCursor.close();

                BillComboModel billComboModel = new BillComboModel(coId, coName, coQuantity, coPrice, dishIDs);

                billComboModels.add(billComboModel);
            }

            comboCheckCursor.close();
        }

        Cursor dishesCursor = mDbHelper.fetchOrderDishes(or_id);

        if (dishesCursor != null && dishesCursor.getCount() > 0) {
            while (dishesCursor.moveToNext()) {
                String id = dishesCursor.getString(dishesCursor.getColumnIndex("dish_id"));
                String name = dishesCursor.getString(dishesCursor.getColumnIndex("dish_name"));
                String quan = dishesCursor.getString(dishesCursor.getColumnIndex("od_quan"));

                String code = dishesCursor.getString(dishesCursor.getColumnIndex("dish_code"));

                String price = dishesCursor.getString(dishesCursor.getColumnIndex("dish_price"));
                String isMRP = dishesCursor.getString(dishesCursor.getColumnIndex("dish_mrp"));

                // Without combos every dish row is added as it comes, with no duplicate check.
                if (billComboModels.size() > 0) {
                    boolean currentDishIsInCombo = false;

                    // This first loop only decides whether the dish belongs to any combo.
                    for (int i = 0; i < billComboModels.size(); i++) {
                        BillComboModel billComboModel = billComboModels.get(i);
                        List<String> dishIdsInCombo = billComboModel.getDishIds();

                        if (dishIdsInCombo.contains(id)) {
                            currentDishIsInCombo = true;
                        }
                    }

                    if (currentDishIsInCombo) {
                        // Each combo containing the dish takes its count off the quantity.
                        // Example: 3 ordered with combo count 2 gives 1; 2 ordered with count 2
                        // gives 0; 1 ordered with count 2 stays at 1.
                        for (int i = 0; i < billComboModels.size(); i++) {
                            BillComboModel billComboModel = billComboModels.get(i);

                            String comboCount = billComboModel.getCoCount();

                            List<String> dishIdsInCombo = billComboModel.getDishIds();

                            if (dishIdsInCombo.contains(id)) {
                                if (Integer.parseInt(quan.trim()) > Integer.parseInt(comboCount.trim())) {
                                    quan = String.valueOf((Integer.parseInt(quan.trim()) - Integer.parseInt(comboCount.trim())));
                                } else if (Integer.parseInt(quan.trim()) == Integer.parseInt(comboCount.trim())) {
                                    quan = "0";
                                }
                            }
                        }

                        // Line total from the remaining units: 1 unit at 50 gives 50.0.
                        float quan_price = Integer.parseInt(quan.trim()) * Float.parseFloat(price.trim());

                        // Example: "Tea" gains 17 spaces to reach 20 characters; a 25-character
                        // name is cut to its first 20.
                        if (name.length() < 20) {
                            char[] charArray = new char[20 - name.length()];
                            Arrays.fill(charArray, ' ');
                            String str = new String(charArray);
                            name = name + str;
                        } else {
                            name = name.substring(0, 20);
                        }

                        // "1" becomes "1" plus five spaces, 6 characters in all; longer quantities
                        // are left as they are.
                        if (quan.length() < 6) {
                            char[] charArray = new char[6 - quan.length()];
                            Arrays.fill(charArray, ' ');
                            String str = new String(charArray);
                            quan = quan + str;
                        }

                        // A float's string form has a decimal point, so "50.0" is already 4
                        // characters; smaller totals such as "5.0" get one leading space.
                        String tPrice = String.valueOf(quan_price);

                        if (tPrice.length() < 4) {
                            char[] charArray = new char[4 - tPrice.length()];
                            Arrays.fill(charArray, ' ');
                            String str = new String(charArray);
                            tPrice = str + tPrice;
                        }

                        // A dish whose units all sit inside combos is dropped; its combo row added
                        // later stands for it.
                        if (Integer.parseInt(quan.trim()) > 0)
                            billDishesModels.add(new BillDishesModel(id, name, quan, code, tPrice, isMRP));
                    } else {

                        // A dish outside every combo is added once; a later row with the same dish
                        // id is skipped.
                        boolean containsDishIdInModel = false;

                        for (int i = 0; i < billDishesModels.size(); i++) {
                            String dishIdInModel = billDishesModels.get(i).getDish_id();

                            if (dishIdInModel.equals(id)) {
                                containsDishIdInModel = true;
                            }
                        }

                        if (!containsDishIdInModel) {

                            float quan_price = Integer.parseInt(quan.trim()) * Float.parseFloat(price.trim());

                            if (name.length() < 20) {
                                char[] charArray = new char[20 - name.length()];
                                Arrays.fill(charArray, ' ');
                                String str = new String(charArray);
                                name = name + str;
                            } else {
                                name = name.substring(0, 20);
                            }

                            if (quan.length() < 6) {
                                char[] charArray = new char[6 - quan.length()];
                                Arrays.fill(charArray, ' ');
                                String str = new String(charArray);
                                quan = quan + str;
                            }

                            String tPrice = String.valueOf(quan_price);

                            if (tPrice.length() < 4) {
                                char[] charArray = new char[4 - tPrice.length()];
                                Arrays.fill(charArray, ' ');
                                String str = new String(charArray);
                                tPrice = str + tPrice;
                            }

                            billDishesModels.add(new BillDishesModel(id, name, quan, code, tPrice, isMRP));
                        }
                    }
                } else {

                    float quan_price = Integer.parseInt(quan.trim()) * Float.parseFloat(price.trim());

                    if (name.length() < 20) {
                        char[] charArray = new char[20 - name.length()];
                        Arrays.fill(charArray, ' ');
                        String str = new String(charArray);
                        name = name + str;
                    } else {
                        name = name.substring(0, 20);
                    }

                    if (quan.length() < 6) {
                        char[] charArray = new char[6 - quan.length()];
                        Arrays.fill(charArray, ' ');
                        String str = new String(charArray);
                        quan = quan + str;
                    }

                    String tPrice = String.valueOf(quan_price);

                    if (tPrice.length() < 4) {
                        char[] charArray = new char[4 - tPrice.length()];
                        Arrays.fill(charArray, ' ');
                        String str = new String(charArray);
                        tPrice = str + tPrice;
                    }

                    billDishesModels.add(new BillDishesModel(id, name, quan, code, tPrice, isMRP));
                }
            }

            dishesCursor.close();
        }

        // Combos become rows too, with the combo id, code "NF" and MRP flag "0", so
        // calculateMRPPrice never counts them and their totals stay in the non-MRP share.
        for (int i = 0; i < billComboModels.size(); i++) {
            BillComboModel billComboModel = billComboModels.get(i);

            String comboId = billComboModel.getCoId();
            String comboName = billComboModel.getCoName();
            String comboPrice = billComboModel.getCoPrice();
            String comboCount = billComboModel.getCoCount();

            // A combo row's total is its count times the combo price, e.g. 2 × 120 gives 240.0.
            float quan_price = Integer.parseInt(comboCount.trim()) * Float.parseFloat(comboPrice.trim());

            if (comboName.length() < 20) {
                char[] charArray = new char[20 - comboName.length()];
                Arrays.fill(charArray, ' ');
                String str = new String(charArray);
                comboName = comboName + str;
            } else {
                comboName = comboName.substring(0, 20);
            }

            if (comboCount.length() < 6) {
                char[] charArray = new char[6 - comboCount.length()];
                Arrays.fill(charArray, ' ');
                String str = new String(charArray);
                comboCount = comboCount + str;
            }

            String tPrice = String.valueOf(quan_price);

            if (tPrice.length() < 4) {
                char[] charArray = new char[4 - tPrice.length()];
                Arrays.fill(charArray, ' ');
                String str = new String(charArray);
                tPrice = str + tPrice;
            }

            billDishesModels.add(new BillDishesModel(comboId, comboName, comboCount, "NF", tPrice, "0"));
        }

        return billDishesModels;
    }

    /**
     * Sums every row's line total, combos included; trim removes the left padding added by
     * getOrderedDishes. Example: rows 100.0, 50.0 and a combo 70.0 give 220.
     */
    private float calculateActualPrice(List<BillDishesModel> billDishesModels) {
        float actualPrice = 0;
        for (int i = 0; i < billDishesModels.size(); i++) {
            float dishPrice = Float.parseFloat(billDishesModels.get(i).getDish_price().trim());
            actualPrice += dishPrice;
        }
        return actualPrice;
    }

    /**
     * Adds the line totals of MRP dishes only; an empty list gives 0.
     */
    private float calculateMRPPrice(List<BillDishesModel> billDishesModels) {
        float mrpPrice = 0;
        for (int i = 0; i < billDishesModels.size(); i++) {
            BillDishesModel current = billDishesModels.get(i);

            String quan = current.getDish_quan();
            String price = current.getDish_price();

            // Only rows flagged "1" count; combo rows are built with "0" and so never reach this
            // branch.
            if (current.getDish_isMRP().equalsIgnoreCase("1")) {
                int quanInCombo = mDbHelper.dishQuanInCombo(order_id, current.getDish_id());

                if (quanInCombo > 0) {
                    // A dish that also appears in a combo adds its whole line total too: that
                    // total already holds only the units left outside the combo.
                    float dishPrice = Float.parseFloat(price);
                    mrpPrice += dishPrice;
                } else {
                    float dishPrice = Float.parseFloat(current.getDish_price().trim());
                    mrpPrice += dishPrice;
                }
            }
        }
        return mrpPrice;
    }

    /**
     * Lists each stored discount as "name - percent%" and applies the one picked. Choosing nothing
     * (-1) clears the discount; a discount whose minimum is not strictly below actualPrice only
     * shows a toast, so a minimum of 200 refuses a bill of exactly 200.
     */
    private void showDiscountDialog() {
        List<BillDiscountModel> discountsList = getDiscounts();

        final String[] discountsNames = new String[discountsList.size()];

        for (int i = 0; i < discountsList.size(); i++)
            discountsNames[i] = discountsList.get(i).getDisc_name() + " - " + discountsList.get(i).getDisc_percent() + "%";

        new MaterialDialog.Builder(context)
                .title("Apply Discount")
                .items(discountsNames)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which != -1) {
                            BillDiscountModel selection = discountsList.get(which);

                            if (actualPrice > Float.parseFloat(selection.getDisc_min_am())) {
                                applyDiscountAmount(selection.getDisc_percent(), selection.getDisc_name(), selection.getDisc_id());
                            } else {
                                Toast.makeText(context, "Order price should be more than :" + selection.getDisc_min_am(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            applyDiscountAmount("NA", "NA", "NA");
                        }
                        // Returning true accepts the selection and lets the dialog proceed.
                        return true;
                    }
                })
                .positiveText("Apply")
                .show();
    }

    /**
     * Applies one percentage to the full, MRP and non-MRP parts, or restores them for "NA", then
     * recomputes through setTextView. Example at 10% with actualPrice 220, mrpPrice 50 and
     * nonMRPPrice 150: actualAfterDisc 198, mrpAfterDisc 45, nonMRPAfterDisc 135, and
     * discountTotalAmount "20.0" from 5 + 15.
     */
    private void applyDiscountAmount(String percent, String disc_name, String discId) {
        if (!percent.equals("NA")) {
            float acDis, mrpDis, nmDis;

            acDis = (actualPrice * (Float.valueOf(percent) / 100));
            actualAfterDisc = (actualPrice - acDis);

            mrpDis = (mrpPrice * (Float.valueOf(percent) / 100));
            mrpAfterDisc = (mrpPrice - mrpDis);

            nmDis = (nonMRPPrice * (Float.valueOf(percent) / 100));
            nonMRPAfterDisc = (nonMRPPrice - nmDis);

            discountName = disc_name;

            // The shown and printed discount is the MRP plus non-MRP cut, so it is based on the
            // post-combo sub-total rather than on actualPrice.
            discountTotalAmount = String.valueOf((mrpDis + nmDis));

            disc_id = discId;
        } else {
            // Resets every discount field to its unset marker so display, print and storage all
            // see no discount.
            actualAfterDisc = actualPrice;
            mrpAfterDisc = mrpPrice;
            nonMRPAfterDisc = nonMRPPrice;

            discountName = "nf";
            discountTotalAmount = "NF";
            disc_id = "0";
        }

        setTextView();
    }

    /**
     * Reads every stored discount into models in cursor order, which is the order the dialog lists
     * them; no rows give an empty list.
     */
    private List<BillDiscountModel> getDiscounts() {
        List<BillDiscountModel> billDiscountModels = new ArrayList<>();

        Cursor discCursor = mDbHelper.fetchDiscounts();

        if (discCursor != null && discCursor.getCount() > 0) {

            while (discCursor.moveToNext()) {
                String disc_id = discCursor.getString(discCursor.getColumnIndex("dis_id"));
                String disc_name = discCursor.getString(discCursor.getColumnIndex("dis_name"));
                String disc_percent = discCursor.getString(discCursor.getColumnIndex("dis_per"));
                String disc_min = discCursor.getString(discCursor.getColumnIndex("dis_min_am"));

                billDiscountModels.add(new BillDiscountModel(disc_id, disc_name, disc_percent, disc_min));
            }
        }

        return billDiscountModels;
    }

    /**
     * Applies every stored tax to the given amount, sums the results and rebuilds taxJson for
     * display, print and storage. Each tax is rounded to two places before summing: 5% of 135
     * gives 6.75, and 12% of 10.1 gives 1.212, kept as 1.21. With no tax rows the tax is 0 and
     * taxJson keeps its previous value.
     */
    private float calculateTaxAmount(float amount) {

        float taxAmount = 0;
        List<TaxDetailsModel> taxDetailsModels = new ArrayList<>();

        Cursor cursor = mDbHelper.fetchTaxes();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String t_name = cursor.getString(cursor.getColumnIndex("t_name"));
                String t_percent = cursor.getString(cursor.getColumnIndex("t_percent"));

                float am = Float.parseFloat(String.format("%.2f", (Float.valueOf(t_percent) / 100) * amount));
                taxAmount += am;

                // The stored name keeps the rate in brackets, padded or cut to 23 characters, e.g.
                // "Tax(5)" plus 17 spaces; setTextView later splits it at '(' to show name and
                // rate apart.
                String tax_name = t_name + "(" + t_percent + ")";

                if (tax_name.length() < 23) {
                    char[] charArray = new char[23 - tax_name.length()];
                    Arrays.fill(charArray, ' ');
                    String str = new String(charArray);
                    tax_name = tax_name + str;
                } else {
                    tax_name = tax_name.substring(0, 23);
                }

                taxDetailsModels.add(new TaxDetailsModel(tax_name, String.valueOf(am).trim()));
            }

            // The type token keeps the list's element type so the same JSON can be read back as
            // TaxDetailsModel items.
            taxJson = new Gson().toJson(taxDetailsModels, new TypeToken<List<TaxDetailsModel>>() {
            }.getType());
        }

        // Sets the taxed non-MRP share that setTextView adds to mrpAfterDisc for the grand total.
        nonMRPAfterTax = (nonMRPAfterDisc + taxAmount);

        return taxAmount;
    }

    /**
     * Asks for an employee id and recomputes the bill with it; any text is accepted, and an id
     * without a stored discount gives a loyalty amount of 0.
     */
    private void showLoyaltyDialog() {
        new MaterialDialog.Builder(this)
                .title("Emp Id")
                .content("Enter Emp id to avail discount")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("emp id", null,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                empId = input.toString();
                                setTextView();
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Returns how much of the employee's allowance goes against this bill. When emp_dis_valid is
     * "0" and the row was not last edited on the current date, the full emp_dis_amt is available;
     * otherwise the remaining emp_rem_amt. The result is capped at grandTotal, so it must run
     * after grandTotal is set: an allowance of 300 on a bill of 186.75 gives 186.75.
     */
    private float applyLoyalty(String empId) {

        float deductible = 0;

        Cursor cursor = mDbHelper.fetchEmpDiscount(empId);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            String empDisAmt = cursor.getString(cursor.getColumnIndex("emp_dis_amt"));
            String empRemAmt = cursor.getString(cursor.getColumnIndex("emp_rem_amt"));
            String empDisValid = cursor.getString(cursor.getColumnIndex("emp_dis_valid"));
            String empAndroidEditDate = cursor.getString(cursor.getColumnIndex("emp_android_edit"));

            if (empDisValid.equals("0") && !empAndroidEditDate.equals(Current.getCurrentDate())) {
                deductible = Float.parseFloat(empDisAmt);
            } else {
                deductible = Float.parseFloat(empRemAmt);
            }

            if (deductible > grandTotal) {
                deductible = grandTotal;
            }
        }

        return deductible;
    }

    /**
     * Opens the payment dialog, starting with the whole payable amount in cash. At most two of
     * cash, card and coupon can be checked, and the edit fields keep the two shares summing to
     * roundedAmount. DONE validates the selected modes, then stores the payment, may send the SMS,
     * returns home, and prints when came_from is "paper".
     */
    public void showPaymentType(final String came_from) {
        // One-element holders so the checkbox and text listeners can update the chosen modes.
        final Boolean[] cash = new Boolean[1];
        final Boolean[] credit = new Boolean[1];
        final Boolean[] coupon = new Boolean[1];

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Payment Method")
                .customView(R.layout.payment_method_layout, true)
                .autoDismiss(false)
                .negativeText("CANCEL")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText("DONE")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Card takes priority when checked: the tip is optional, at least one of
                        // the two transaction ids is needed, the card share must be nonzero, and
                        // no share may be negative.
                        if (credit[0]) {
                            String tip_amt = edtTip.getText().toString().trim();

                            if (tip_amt.equals("")) {
                                tipAmount = 0;
                            } else
                                tipAmount = Float.parseFloat(tip_amt);

                            String trans_id = edtReceipt.getText().toString().trim();
                            String trans_id_paytm = edtReceiptPaytm.getText().toString().trim();

                            // Passes when either id field has text; both empty is refused.
                            if (!(trans_id.equals("") && trans_id_paytm.equals(""))) {
                                if (creditCardAmount != 0) {
                                    // Negative shares are detected in their text form: a card
                                    // entry of 200 on a 187 bill leaves cash at -13.0, whose "-"
                                    // fails the check.
                                    if (!String.valueOf(cashAmount).contains("-") && !String.valueOf(creditCardAmount).contains("-")) {
                                        if (!trans_id.equals(""))
                                            rec_id = trans_id;

                                        if (!trans_id_paytm.equals(""))
                                            rec_id_paytm = trans_id_paytm;

                                        // Storing comes first because insertPaidOrders sets the
                                        // biller and payment time that the SMS link and the QR
                                        // data read.
                                        insertPaidOrders();

                                        dialog.dismiss();

                                        if (sendSms && !or_mob_no.equalsIgnoreCase("NF")) {
                                            sendSms();
                                        }

                                        if (insertPaidDirectly) {
                                            Intent i = new Intent(context, CashierHome.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }

                                        // Printing runs last, and only when the dialog was opened
                                        // from the paper button.
                                        if (came_from.equals("paper"))
                                            printAll();
                                    } else {
                                        Toast.makeText(context, "ENTER VALID AMOUNTS", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, "ENTER VALID CREDIT CARD AMOUNT", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "Transaction ID cannot be empty", Toast.LENGTH_SHORT).show();
                            }
                        } else if (coupon[0]) {
                            couponName = spCoupons.getSelectedItem().toString();

                            if (couponName.equals("Other")) {
                                couponName = edtOtherCoupon.getText().toString().trim();

                                if (couponName.equals("")) {
                                    // The error shows on the field and the dialog stays open,
                                    // because autoDismiss is off.
                                    edtOtherCoupon.setError("Enter a valid coupon name");
                                } else {
                                    if (!String.valueOf(cashAmount).contains("-") && !String.valueOf(couponAmount).contains("-")) {
                                        insertPaidOrders();
                                        dialog.dismiss();

                                        if (sendSms && !or_mob_no.equalsIgnoreCase("NF")) {
                                            sendSms();
                                        }

                                        if (insertPaidDirectly) {
                                            Intent i = new Intent(context, CashierHome.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }

                                        if (came_from.equals("paper"))
                                            printAll();
                                    } else {
                                        Toast.makeText(context, "ENTER VALID AMOUNTS", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                if (couponAmount != 0) {
                                    if (!String.valueOf(cashAmount).contains("-") && !String.valueOf(couponAmount).contains("-")) {
                                        insertPaidOrders();
                                        dialog.dismiss();

                                        if (sendSms && !or_mob_no.equalsIgnoreCase("NF")) {
                                            sendSms();
                                        }

                                        if (insertPaidDirectly) {
                                            Intent i = new Intent(context, CashierHome.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }

                                        if (came_from.equals("paper"))
                                            printAll();
                                    } else {
                                        Toast.makeText(context, "ENTER VALID AMOUNTS", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, "ENTER VALID COUPON AMOUNT", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            if (!String.valueOf(cashAmount).contains("-") && !String.valueOf(couponAmount).contains("-") && !String.valueOf(creditCardAmount).contains("-")) {
                                insertPaidOrders();
                                dialog.dismiss();

                                if (sendSms && !or_mob_no.equalsIgnoreCase("NF")) {
                                    sendSms();
                                }

                                if (insertPaidDirectly) {
                                    Intent i = new Intent(context, CashierHome.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }

                                if (came_from.equals("paper"))
                                    printAll();
                            } else {
                                Toast.makeText(context, "ENTER VALID AMOUNTS", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .show();

        edtReceipt = (EditText) dialog.findViewById(R.id.edtReceipt);
        edtReceiptPaytm = (EditText) dialog.findViewById(R.id.edtReceiptPaytm);
        edtTip = (EditText) dialog.findViewById(R.id.edtTip);

        CheckBox cbCash = (CheckBox) dialog.findViewById(R.id.cbCash);
        CheckBox cbCreditCard = (CheckBox) dialog.findViewById(R.id.cbCredit);
        CheckBox cbCoupon = (CheckBox) dialog.findViewById(R.id.cbCoupon);

        final TextView tvCash = (TextView) dialog.findViewById(R.id.tvCash);
        final EditText edtCredit = (EditText) dialog.findViewById(R.id.edtCredit);
        final EditText edtCoupon = (EditText) dialog.findViewById(R.id.edtCoupon);

        spCoupons = (Spinner) dialog.findViewById(R.id.spCoupons);

        edtOtherCoupon = (EditText) dialog.findViewById(R.id.edtOtherCoupon);

        // Each opening starts from cash only, holding the whole rounded amount.
        cash[0] = true;
        credit[0] = false;
        coupon[0] = false;

        cashAmount = roundedAmount;
        tvCash.setText(String.valueOf(Math.round(cashAmount)));

        // Checking cash while card and coupon are both on is undone with a toast; unchecking the
        // last mode re-checks cash; unchecking cash moves the full amount to whichever other mode
        // is on.
        cbCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cash[0] = isChecked;

                if (isChecked) {

                    if (credit[0] && coupon[0]) {
                        cbCash.setChecked(false);
                        Toast.makeText(context, "Only two payment modes can be selected at a time", Toast.LENGTH_LONG).show();
                        cash[0] = false;
                        tvCash.setText("");
                    }

                    tvCash.setText(String.valueOf(Math.round(cashAmount)));
                } else {
                    if (!credit[0] && !coupon[0]) {
                        cbCash.setChecked(true);
                        Toast.makeText(context, "You must Select at least one Payment mode", Toast.LENGTH_LONG).show();
                    } else {
                        cashAmount = 0;
                        tvCash.setText("");

                        if (credit[0]) {
                            creditCardAmount = roundedAmount;
                            edtCredit.setText(String.valueOf(Math.round(creditCardAmount)));
                        } else if (coupon[0]) {
                            couponAmount = roundedAmount;
                            edtCoupon.setText(String.valueOf(Math.round(couponAmount)));
                        }

                    }
                }
            }
        });

        // Checking card shows its amount, transaction and tip fields unless cash and coupon are
        // already on; unchecking hands the whole amount back to coupon if it is on, otherwise to
        // cash, which is re-checked.
        cbCreditCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                credit[0] = isChecked;

                if (isChecked) {

                    edtCredit.setVisibility(View.VISIBLE);

                    edtReceipt.setVisibility(View.VISIBLE);
                    edtReceiptPaytm.setVisibility(View.VISIBLE);
                    edtTip.setVisibility(View.VISIBLE);

                    if (cash[0] && coupon[0]) {
                        cbCreditCard.setChecked(false);
                        Toast.makeText(context, "Only two payment modes can be selected at a time", Toast.LENGTH_LONG).show();
                        edtCredit.setVisibility(View.GONE);
                        credit[0] = false;

                        edtReceipt.setVisibility(View.GONE);
                        edtReceiptPaytm.setVisibility(View.GONE);
                        edtTip.setVisibility(View.GONE);
                    }
                } else {
                    if (coupon[0]) {
                        edtCredit.setVisibility(View.GONE);
                        couponAmount = roundedAmount;
                        edtCoupon.setText(String.valueOf(Math.round(couponAmount)));
                        edtCredit.setText("");

                        edtReceipt.setVisibility(View.GONE);
                        edtReceiptPaytm.setVisibility(View.GONE);
                        edtTip.setVisibility(View.GONE);
                    } else {
                        edtCredit.setVisibility(View.GONE);
                        cashAmount = roundedAmount;
                        tvCash.setText(String.valueOf(Math.round(cashAmount)));
                        edtCredit.setText("");

                        cbCash.setChecked(true);

                        edtReceipt.setVisibility(View.GONE);
                        edtReceiptPaytm.setVisibility(View.GONE);
                        edtTip.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Checking coupon shows its amount and coupon list unless cash and card are already on;
        // unchecking hands the whole amount back to card if it is on, otherwise to cash, which is
        // re-checked.
        cbCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                coupon[0] = isChecked;

                if (isChecked) {
                    edtCoupon.setVisibility(View.VISIBLE);
                    spCoupons.setVisibility(View.VISIBLE);

                    if (cash[0] && credit[0]) {
                        cbCoupon.setChecked(false);
                        Toast.makeText(context, "Only two payment modes can be selected at a time", Toast.LENGTH_LONG).show();
                        edtCoupon.setVisibility(View.GONE);
                        spCoupons.setVisibility(View.GONE);
                        edtOtherCoupon.setVisibility(View.GONE);
                        coupon[0] = false;
                    }

                } else {
                    if (credit[0]) {
                        edtCoupon.setVisibility(View.GONE);
                        spCoupons.setVisibility(View.GONE);
                        edtOtherCoupon.setVisibility(View.GONE);
                        creditCardAmount = roundedAmount;
                        edtCredit.setText(String.valueOf(Math.round(creditCardAmount)));
                        edtCoupon.setText("");
                    } else {
                        edtCoupon.setVisibility(View.GONE);
                        spCoupons.setVisibility(View.GONE);
                        edtOtherCoupon.setVisibility(View.GONE);
                        cashAmount = roundedAmount;
                        tvCash.setText(String.valueOf(Math.round(cashAmount)));
                        edtCoupon.setText("");
                        cbCash.setChecked(true);
                    }
                }
            }
        });

        // Typing a card amount sets the other share to the rest of roundedAmount: with cash on,
        // 100 of 187 leaves cash 87; with coupon on, the coupon field is rewritten to 87. An empty
        // field counts as 0.
        edtCredit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String num = edtCredit.getText().toString();

                if (num.equals(""))
                    num = "0";

                if (cash[0] && !coupon[0]) {
                    couponAmount = 0;
                    cashAmount = (roundedAmount - Float.parseFloat(num));
                    tvCash.setText(String.valueOf(Math.round(cashAmount)));
                    creditCardAmount = Float.parseFloat(num);
                } else if (!cash[0] && coupon[0]) { // coupon is checked
                    cashAmount = 0;
                    couponAmount = (roundedAmount - Float.parseFloat(num));

                    // Rewriting only when the text differs stops the card and coupon watchers from
                    // setting each other back and forth.
                    if (!edtCoupon.getText().toString().equals(String.valueOf(Math.round(couponAmount)))) {
                        edtCoupon.setText(String.valueOf(Math.round(couponAmount)));
                    }
                    creditCardAmount = Float.parseFloat(num);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirror of the card watcher: a coupon amount leaves the rest of roundedAmount to cash or,
        // without cash, to the card field.
        edtCoupon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String num = edtCoupon.getText().toString();

                if (num.equals(""))
                    num = "0";

                if (cash[0] && !credit[0]) {
                    creditCardAmount = 0;
                    cashAmount = (roundedAmount - Float.parseFloat(num));
                    tvCash.setText(String.valueOf(Math.round(cashAmount)));
                    couponAmount = Float.parseFloat(num);
                } else if (!cash[0] && credit[0]) {// credit card is selected
                    cashAmount = 0;
                    creditCardAmount = (roundedAmount - Float.parseFloat(num));

                    if (!edtCredit.getText().toString().equals(String.valueOf(Math.round(creditCardAmount)))) {
                        edtCredit.setText(String.valueOf(Math.round(creditCardAmount)));
                    }

                    couponAmount = Float.parseFloat(num);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows the free-text coupon field only when "Other" is chosen; DONE then reads the coupon
        // name from that field.
        spCoupons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                couponName = spCoupons.getSelectedItem().toString();

                if (couponName.equals("Other")) {
                    edtOtherCoupon.setVisibility(View.VISIBLE);
                } else {
                    edtOtherCoupon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Saves the take-away customer by mobile number: a new number is inserted, and a known one is
     * updated when name, address or landmark differ. Nothing happens when the number is "NF".
     */
    private void insertOrUpdateUserDetails() {
        if (!mobileNumber.equalsIgnoreCase("NF")) {

            Cursor cursor = mDbHelper.fetchUserDetailsByNumber(mobileNumber);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {

                    String lastName = cursor.getString(cursor.getColumnIndex("u_name"));
                    String lastAdd = cursor.getString(cursor.getColumnIndex("u_add"));
                    String lastLand = cursor.getString(cursor.getColumnIndex("u_land"));

                    if (!lastName.equals(name) || !lastAdd.equals(address) || !lastLand.equals(land)) {
                        mDbHelper.updateUserDetails(mobileNumber, name, address, land);
                    }

                }

                cursor.close();
            } else {
                mDbHelper.insertUserDetailsNew(mobileNumber, name, address, land);
            }
        }
    }

    /**
     * Stores the payment with every computed amount as text, marks the order paid (master status
     * "4", details "2"), charges the employee allowance and opens the home screen. The stored
     * values are what fetchPaidOrders later reads for a reprint.
     */
    public void insertPaidOrders() {

        // A take-away entered on this screen moves the order to the take-away table and saves the
        // customer for later lookup; the bill SMS goes to the number entered.
        if (takeSelected) {
            mDbHelper.updateOrderMasterTakeAway(order_id, address, land, mobileNumber, name, getString(R.string.take_away_table_id), "Take Away / Delivery");
            insertOrUpdateUserDetails();
            or_mob_no = mobileNumber;
        }

        // Without insertPaidDirectly the time and biller keep whatever they held before this call.
        if (insertPaidDirectly) {
            paid_timeStamp = Current.getTimeStamp();
            paid_by = user_id;
        }

        // Amounts are stored in their float string form, e.g. a rounded amount of 187 as "187.0".
        mDbHelper.insertPaidOrders(
                order_id,
                disc_id,
                empId,
                paid_by,
                paid_timeStamp,
                rec_id,
                rec_id_paytm,
                taxJson,
                String.valueOf(actualPrice),
                String.valueOf(actualAfterDisc),
                String.valueOf(mrpPrice),
                String.valueOf(mrpAfterDisc),
                String.valueOf(nonMRPPrice),
                String.valueOf(nonMRPAfterDisc),
                String.valueOf(nonMRPAfterTax),
                String.valueOf(afterComboPrice),
                String.valueOf(comboAmount),
                String.valueOf(taxAmount),
                String.valueOf(loyaltyAmount),
                String.valueOf(grandTotal),
                String.valueOf(afterLoyaltyTotal),
                String.valueOf(roundedAmount),
                String.valueOf(cashAmount),
                String.valueOf(creditCardAmount),
                String.valueOf(couponAmount),
                String.valueOf(tipAmount),
                couponName
        );

        mDbHelper.updateOrderMasterStatus(order_id, "4");
        mDbHelper.updateOrderDetailsStatus(order_id, "2");

        // "nf" means no employee id was entered, so no allowance is charged.
        if (!empId.equalsIgnoreCase("nf")) {

            Cursor c = mDbHelper.fetchEmpDiscount(empId);

            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {

                    String empDisId = c.getString(c.getColumnIndex("emp_dis_id"));
                    // This local empId, read from the row, shadows the field for the update below.
                    String empId = c.getString(c.getColumnIndex("emp_id"));
                    String empDisAmt = c.getString(c.getColumnIndex("emp_dis_amt"));
                    String empRemAmt = c.getString(c.getColumnIndex("emp_rem_amt"));
                    String empDisValid = c.getString(c.getColumnIndex("emp_dis_valid"));
                    String empAndroidEditDate = c.getString(c.getColumnIndex("emp_android_edit"));

                    float remAmount;

                    // Mirrors applyLoyalty: on the first use of a date for a valid row, the
                    // allowance is reset to emp_dis_amt before this bill's loyaltyAmount is taken
                    // off. Example: allowance 100, remaining 30 from an earlier date and loyalty
                    // 40 give 60, saved with the current date; a second bill that day starts from
                    // 60.
                    if (empDisValid.equals("0") && !empAndroidEditDate.equals(Current.getCurrentDate())) {
                        remAmount = Float.parseFloat(empDisAmt);
                        mDbHelper.updateEmpDiscount(empDisId, String.valueOf(remAmount));
                    } else {
                        remAmount = Float.parseFloat(empRemAmt);
                    }

                    remAmount = remAmount - loyaltyAmount;

                    mDbHelper.updateEmpDiscountPaid(empId, String.valueOf(remAmount), Current.getCurrentDate());
                }
                c.close();
            }

        }

        // Starts the home screen with the task flags; callers may start it again and then print.
        Intent i = new Intent(context, CashierHome.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Restores a paid bill for reprinting: biller, payment time, tax JSON and every amount from
     * the stored row, with the last row winning if there are several. The discount shown is
     * actualPrice minus actualAfterDisc, e.g. 220 - 198 gives "22.0"; "0.0" becomes "NF" so no
     * discount line appears.
     */
    private void fetchPaidOrders() {
        Cursor paidOrders = mDbHelper.fetchPaidOrdersOrId(order_id);

        while (paidOrders.moveToNext()) {
            // Local disc_id used only to look up the discount name; the disc_id field keeps its
            // "0".
            String disc_id = paidOrders.getString(paidOrders.getColumnIndex("disc_id"));
            paid_by = paidOrders.getString(paidOrders.getColumnIndex("biller_id"));
            paid_timeStamp = paidOrders.getString(paidOrders.getColumnIndex("paid_at"));
            String tax_details = paidOrders.getString(paidOrders.getColumnIndex("tax_details"));

            actualPrice = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("actual_price")));
            actualAfterDisc = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("actual_after_disc")));
            mrpPrice = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("mrp_price")));
            mrpAfterDisc = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("mrp_after_disc")));
            nonMRPPrice = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("non_mrp_price")));
            nonMRPAfterDisc = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("non_mrp_after_disc")));
            nonMRPAfterTax = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("non_mrp_after_tax")));
            afterComboPrice = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("after_combo_price")));
            comboAmount = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("combo_amount")));
            taxAmount = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("tax_amount")));
            loyaltyAmount = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("loyalty_amount")));
            grandTotal = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("grand_total")));
            afterLoyaltyTotal = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("after_loyalty_total")));
            roundedAmount = Float.parseFloat(paidOrders.getString(paidOrders.getColumnIndex("rounded_amount")));

            taxJson = tax_details;
            discountTotalAmount = String.valueOf(actualPrice - actualAfterDisc);

            if (discountTotalAmount.equals("0.0"))
                discountTotalAmount = "NF";

            // With no matching discount row, discountName keeps its unset value.
            Cursor disNameCursor = mDbHelper.fetchDiscName(disc_id);
            if (disNameCursor != null && disNameCursor.getCount() > 0) {
                disNameCursor.moveToFirst();
                discountName = disNameCursor.getString(disNameCursor.getColumnIndex("dis_name"));

                disNameCursor.close();
            }
        }

        paidOrders.close();
    }

    /**
     * Shows the restored bill without recalculating anything; unlike setTextView, dish prices and
     * tax amounts appear without the currency sign and tax rates without "%".
     */
    public void setTextViewReprint() {

        getOrderDetails();

        tvOrNo.setText(or_code);
        tvOrType.setText(served_at);

        tvOrDishName.setText("Dishes");
        for (int i = 0; i < dishesList.size(); i++) {

            if (tvOrDishName.getText().toString().equals("Dishes")) {
                tvOrDishName.setText(dishesList.get(i).getDish_name());
                tvOrDishQuantity.setText(dishesList.get(i).getDish_quan());
                tvOrDishPrice.setText(dishesList.get(i).getDish_price());
            } else {
                tvOrDishName.append("\n" + dishesList.get(i).getDish_name());
                tvOrDishQuantity.append("\n" + dishesList.get(i).getDish_quan());
                tvOrDishPrice.append("\n" + dishesList.get(i).getDish_price());
            }
        }

        tvOrSubT.setText("Sub-total: " + rupee + actualPrice);

        // The loyalty line is appended after any discount line, and the view is cleared only when
        // neither exists.
        if (!discountTotalAmount.equalsIgnoreCase("NF"))
            tvOrDisc.setText("\n " + discountName + ": " + rupee + String.format("%.2f", Float.parseFloat(discountTotalAmount)));

        if (loyaltyAmount > 0) {
            tvOrDisc.append("\n Loyalty: " + rupee + String.format("%.2f", loyaltyAmount));
        } else if (loyaltyAmount == 0 && discountTotalAmount.equalsIgnoreCase("NF")) {
            tvOrDisc.setText("");
        }

        if (!taxJson.equalsIgnoreCase("NF")) {

            List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
            }.getType());

            for (int i = 0; i < taxList.size(); i++) {
                String[] taxNameArray = taxList.get(i).getTax_name().split("[(]");
                String taxName = taxNameArray[0];
                String taxPercent = taxNameArray[1].trim();

                taxPercent = taxPercent.substring(0, taxPercent.length() - 1);

                if (i == 0) {
                    tvOrTaxName.setText(taxName);
                    tvOrTaxPercent.setText(taxPercent);
                    tvOrTaxPrice.setText(taxList.get(i).getTax_amount());
                } else {
                    tvOrTaxName.append("\n" + taxName);
                    tvOrTaxPercent.append("\n" + taxPercent);
                    tvOrTaxPrice.append("\n" + taxList.get(i).getTax_amount());
                }
            }
        }

        tvOrTotal.setText("Total: " + rupee + String.format("%.2f", grandTotal));
        tvOrPayable.setText("Payable: " + rupee + roundedAmount);
    }

    /**
     * Prints one receipt through the application's print service binder. writeDataByYouself takes
     * a result callback and a builder of byte chunks; success opens the home screen and failure
     * shows a toast.
     */
    public void printUsbEssae() {

        try {
            FoodiisoftApplication.binder.writeDataByYouself(
                    new UiExecute() {
                        @Override
                        public void onsucess() {
                            Intent i = new Intent(context, CashierHome.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }

                        @Override
                        public void onfailed() {
                            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            // Each list entry is sent as one chunk: commands from
                            // DataForSendToPrinterPos80 and text converted by
                            // StringUtils.strTobytes.
                            List<byte[]> list = new ArrayList<byte[]>();

                            list.add(DataForSendToPrinterPos80.initializePrinter());

                            list.add(DataForSendToPrinterPos80.selectAlignment(1));
                            list.add(StringUtils.strTobytes(p_name + "\r\n"));
                            list.add(StringUtils.strTobytes(p_add + "\r\n"));
                            list.add(StringUtils.strTobytes(p_phone_number + "\r\n\r\n"));

                            if (reprint)
                                list.add(StringUtils.strTobytes("Duplicate" + "\r\n\r\n"));

                            // Date and time are taken at print time, not from the stored payment,
                            // so a duplicate shows when it was printed.
                            list.add(StringUtils.strTobytes("Date: " + Current.getCurrentDate() + "\r\n"));
                            list.add(StringUtils.strTobytes("  Time: " + Current.getTime() + "\r\n"));

                            // The crew name is cut to 6 characters to keep the line short.
                            String printUserName = user_name;

                            if (printUserName.length() > 6)
                                printUserName = printUserName.substring(0, 6);

                            list.add(StringUtils.strTobytes("Crew: " + printUserName + " Order: " + or_code + " Br: " + branch_id + "\r\n--------------------------------\r\n"));
                            list.add(StringUtils.strTobytes(served_at));
                            list.add(StringUtils.strTobytes("\r\n--------------------------------" + "\r\n"));
                            // The header matches the row padding: 20 columns for the name, 6 for
                            // the quantity, then the price.
                            list.add(StringUtils.strTobytes("Dish                Qty.  Prc." + "\r\n\r\n"));

                            for (int i = 0; i < dishesList.size(); i++) {
                                list.add(StringUtils.strTobytes(dishesList.get(i).getDish_name()));
                                list.add(StringUtils.strTobytes(dishesList.get(i).getDish_quan()));
                                list.add(StringUtils.strTobytes(dishesList.get(i).getDish_price() + "\r\n"));
                            }

                            list.add(StringUtils.strTobytes("--------------------------------" + "\r\n"));

                            if (!discountTotalAmount.equalsIgnoreCase("NF")) {

                                // Pads discountName in place to 18 characters; once padded it is
                                // exactly 18 long, so later copies and other printers leave it
                                // unchanged.
                                if (discountName.length() < 18) {
                                    char[] charArray = new char[18 - discountName.length()];
                                    Arrays.fill(charArray, ' ');
                                    String str = new String(charArray);
                                    discountName = discountName + str;
                                } else {
                                    discountName = discountName.substring(0, 18);
                                }

                                list.add(StringUtils.strTobytes("- " + discountName + "     " + discountTotalAmount + "\r\n"));
                            }

                            if (!taxJson.equalsIgnoreCase("NF")) {

                                List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
                                }.getType());

                                for (int i = 0; i < taxList.size(); i++) {
                                    // The tax name already carries its rate and padding to 23
                                    // characters, so the amount follows with no separator.
                                    list.add(StringUtils.strTobytes("+ " + taxList.get(i).getTax_name() + "" + taxList.get(i).getTax_amount() + "\r\n"));
                                }
                            }

                            // The sub-total prints actualPrice as a raw float string, e.g. 220.0.
                            list.add(StringUtils.strTobytes("Sub-total                " + actualPrice + "\r\n"));

                            if (loyaltyAmount > 0) {
                                list.add(StringUtils.strTobytes("- Your wallet            " + loyaltyAmount + "\r\n"));
                            }

                            list.add(StringUtils.strTobytes("--------------------------------" + "\r\n"));
                            list.add(StringUtils.strTobytes("Total"));
                            // Total is after loyalty, grand total is before it, and the payable
                            // line is the rounded figure.
                            list.add(StringUtils.strTobytes("              Rs." + String.format("%.2f", afterLoyaltyTotal) + "\r\n"));
                            list.add(StringUtils.strTobytes("--------------------------------" + "\r\n"));
                            list.add(StringUtils.strTobytes("Grand total"));
                            list.add(StringUtils.strTobytes("        Rs." + String.format("%.2f", grandTotal) + "\r\n"));
                            list.add(StringUtils.strTobytes("--------------------------------\r\n"));
                            list.add(StringUtils.strTobytes("Payable Amount"));
                            list.add(StringUtils.strTobytes("     Rs." + roundedAmount + "\r\n"));
                            list.add(StringUtils.strTobytes("--------------------------------\r\n\r\n"));
                            list.add(StringUtils.strTobytes("Thank you! \r\n"));
                            list.add(StringUtils.strTobytes("GST No: " + ser_no + " \r\n"));

                            // The CIN line appears only when the number is set, non-empty and not
                            // "NF".
                            if (cin_no != null && !cin_no.equals("") && !cin_no.equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes("CIN No: " + cin_no + " \r\n"));

                            list.add(StringUtils.strTobytes("\r\n"));

                            // The customer block prints only fields that are not "NF", with its
                            // heading when any of them is present.
                            String customerDetails = "Customer Details" + "\r\n";
                            if (!or_name.equalsIgnoreCase("NF") || !or_mob_no.equalsIgnoreCase("NF") || !or_add.equalsIgnoreCase("NF") || !or_land.equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes(customerDetails));

                            if (!or_name.equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes("Name: " + or_name + " " + "\r\n"));

                            if (!or_mob_no.equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes("Mobile no: " + or_mob_no + " " + "\r\n"));

                            if (!or_add.equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes("Address: " + or_add + " " + "\r\n"));

                            if (!or_land.equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes("Landmark: " + or_land + " " + "\r\n"));

                            list.add(StringUtils.strTobytes("\r\n"));

                            if (!fssaiNo.equals(""))
                                list.add(StringUtils.strTobytes("Fssai Licese no : " + fssaiNo + "\r\n"));

                            list.add(StringUtils.strTobytes(getString(R.string.via_foodiisoft) + "\n\n"));

                            // set to cut paper by GS V m or GS V m n
                            list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 1));

                            // print and feed paper
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            return list;
                        }
                    }
            );
        } catch (Exception e1) {
            // Any exception from the binder call ends in this toast and leaves the screen as it
            // is.
            Toast.makeText(context, "Cant Print", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zenrato receipt. Fixed lines are encoded once; each copy gets a fresh buffer that is sent
     * after an init command. US-ASCII replaces characters outside ASCII with "?".
     */
    public void printBillZenrato() throws IOException {

        int leftAlign = 0, centerAlign = 1;
        String code = "US-ASCII";
        // Header and footer lines are encoded once and reused for every copy.
        byte[] projectNameByte = ("\n" + p_name + "\r\n").getBytes(code);
        byte[] projectAddByte = (p_add + "\r\n").getBytes(code);
        byte[] projectPhoneByte = (p_phone_number + "\r\n\r\n").getBytes(code);
        byte[] reprintByte = ("Duplicate" + "\r\n\r\n").getBytes(code);
        // Date and time are taken now, at print time, and shared by all copies.
        byte[] dateByte = ("Date: " + Current.getCurrentDate()).getBytes(code);
        byte[] timeByte = ("  Time: " + Current.getTime() + "\r\n").getBytes(code);

        String printUserName = user_name;

        if (printUserName.length() > 6)
            printUserName = printUserName.substring(0, 6);

        byte[] crewByte = ("Crew: " + printUserName + " Order: " + or_code + " Br: " + branch_id + "\r\n--------------------------------\r\n").getBytes(code);
        byte[] servedAtByte = (served_at).getBytes(code);
        byte[] belowServedAtByte = ("\r\n--------------------------------" + "\r\n").getBytes(code);
        byte[] dishTopByte = ("Dish                Qty.  Prc." + "\r\n\r\n").getBytes(code);
        byte[] dishBelowByte = ("--------------------------------" + "\r\n").getBytes(code);
        byte[] subTotalByte = ("Sub-total                " + actualPrice + "\r\n").getBytes(code);
        byte[] totalAboveByte = ("--------------------------------" + "\r\n").getBytes(code);
        byte[] totalByte = ("Total").getBytes(code);
        byte[] totalBelowByte = ("                  Rs." + String.format("%.2f", afterLoyaltyTotal) + "\r\n").getBytes(code);
        byte[] grandTotalAboveByte = ("--------------------------------" + "\r\n").getBytes(code);
        byte[] grandTotalByte = ("Grand total").getBytes(code);
        byte[] grandTotalBelowByte = ("            Rs." + String.format("%.2f", grandTotal) + "\r\n").getBytes(code);
        byte[] payableAboveByte = ("--------------------------------" + "\r\n").getBytes(code);
        byte[] payableByte = ("Payable Amount").getBytes(code);
        byte[] payableBelowByte = ("         Rs." + roundedAmount + "\r\n").getBytes(code);
        byte[] thankYouAboveByte = ("--------------------------------\r\n\r\n").getBytes(code);
        byte[] thankYouByte = ("Thank you! \r\n").getBytes(code);
        byte[] servTaxByte = ("GST No: " + ser_no + " \r\n").getBytes(code);

        // Empty arrays stand for lines that are left out.
        byte[] cinNoByte = {};
        if (cin_no != null && !cin_no.equals("") && !cin_no.equalsIgnoreCase("NF"))
            cinNoByte = ("CIN No: " + cin_no + " \r\n").getBytes(code);
        byte[] cinNoBelowByte = ("\r\n").getBytes(code);

        byte[] fssai = {};
        if (!fssaiNo.equals(""))
            fssai = ("  Fssai Licese no : " + fssaiNo + "\r\n").getBytes(code);

        byte[] viaFoodiiByte = (getString(R.string.via_foodiisoft) + "\n\n").getBytes(code);
        // Copies default to 1 when no Bluetooth setting is saved.
        int noOfBill = prefs.getInt("noOfBill", 1);

        for (int i = 0; i < noOfBill; i++) {

            Log.d("print", "executed");

            // A fresh stream per copy, starting with a text style reset.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(ZenratoCmd.setTextStyle(false, false, false, 1, 1));

            byteStream.write(ZenratoCmd.setTextAlign(centerAlign));
            byteStream.write(projectNameByte);
            byteStream.write(projectAddByte);
            byteStream.write(projectPhoneByte);

            if (reprint)
                byteStream.write(reprintByte);

            byteStream.write(ZenratoCmd.setTextAlign(leftAlign));
            byteStream.write(dateByte);
            byteStream.write(timeByte);
            byteStream.write(ZenratoCmd.setTextAlign(centerAlign));
            byteStream.write(crewByte);
            byteStream.write(servedAtByte);

            byteStream.write(belowServedAtByte);
            byteStream.write(dishTopByte);

            byteStream.write(ZenratoCmd.setTextAlign(leftAlign));

            for (int j = 0; j < dishesList.size(); j++) {
                byteStream.write(dishesList.get(j).getDish_name().getBytes(code));
                byteStream.write(dishesList.get(j).getDish_quan().getBytes(code));
                byteStream.write((dishesList.get(j).getDish_price() + "\r\n").getBytes(code));
            }

            byteStream.write(dishBelowByte);
            byteStream.write(subTotalByte);

            // Repeating the in-place padding per copy leaves an already 18-character name as it
            // is.
            if (!discountTotalAmount.equalsIgnoreCase("NF")) {

                if (discountName.length() < 18) {
                    char[] charArray = new char[18 - discountName.length()];
                    Arrays.fill(charArray, ' ');
                    String str = new String(charArray);
                    discountName = discountName + str;
                } else {
                    discountName = discountName.substring(0, 18);
                }

                byteStream.write(("- " + discountName + "     " + discountTotalAmount + "\r\n").getBytes(code));
            }

            if (!taxJson.equalsIgnoreCase("NF")) {

                List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
                }.getType());

                for (int j = 0; j < taxList.size(); j++) {
                    byteStream.write(("+ " + taxList.get(j).getTax_name() + "" + taxList.get(j).getTax_amount() + "\r\n").getBytes(code));
                }
            }

            if (loyaltyAmount > 0) {
                byteStream.write(("- Your wallet            " + loyaltyAmount + "\r\n").getBytes(code));
            }

            byteStream.write(totalAboveByte);
            byteStream.write(totalByte);
            byteStream.write(totalBelowByte);
            byteStream.write(grandTotalAboveByte);
            byteStream.write(grandTotalByte);
            byteStream.write(grandTotalBelowByte);
            byteStream.write(payableAboveByte);
            byteStream.write(payableByte);
            byteStream.write(payableBelowByte);
            byteStream.write(ZenratoCmd.setTextAlign(centerAlign));
            byteStream.write(thankYouAboveByte);
            byteStream.write(thankYouByte);
            byteStream.write(servTaxByte);

            if (cin_no != null && !cin_no.equals("") && !cin_no.equalsIgnoreCase("NF"))
                byteStream.write(cinNoByte);
            byteStream.write(cinNoBelowByte);

            if (!or_name.equalsIgnoreCase("NF") || !or_mob_no.equalsIgnoreCase("NF") || !or_add.equalsIgnoreCase("NF") || !or_land.equalsIgnoreCase("NF"))
                byteStream.write("Customer Details\r\n".getBytes(code));

            if (!or_name.equalsIgnoreCase("NF"))
                byteStream.write(("Name: " + or_name + " \r\n").getBytes(code));

            if (!or_mob_no.equalsIgnoreCase("NF"))
                byteStream.write(("Mobile no: " + or_mob_no + " \r\n").getBytes(code));

            if (!or_add.equalsIgnoreCase("NF"))
                byteStream.write(("Address: " + or_add + " \r\n").getBytes(code));

            if (!or_land.equalsIgnoreCase("NF"))
                byteStream.write(("Landmark: " + or_land + " \r\n").getBytes(code));

            byteStream.write("\r\n".getBytes(code));

            if (!fssaiNo.equals(""))
                byteStream.write(fssai);

            byteStream.write(viaFoodiiByte);

            // The QR appears only when the Bluetooth setting asks for it; barcodeData was made by
            // createQrAES before printing began.
            if (prefs.getBoolean("printORCode", false)) {
                byte[] QRCode = ZenratoBarcode.create2DBarcodeQRCode(0, (byte) 77, 7, barcodeData);

                byteStream.write(ZenratoCmd.setTextAlign(centerAlign));
                byteStream.write(QRCode);
                byteStream.write("\r\n".getBytes(code));
                byteStream.write("\r\n".getBytes(code));
            } else
                byteStream.write("\r\n".getBytes(code));

            byteStream.write(ZenratoCmd.printData());

            // Each copy goes out as its own pair of writes: the init command, then the finished
            // buffer.
            FoodiisoftApplication.sendData(ZenratoCmd.initPrinter());
            FoodiisoftApplication.sendData(byteStream.toByteArray());
        }

        // Returns to the home screen once all copies have been handed to sendData.
        Intent i = new Intent(context, CashierHome.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Streams each receipt piece straight to the application's Bluetooth connection, copy by copy,
     * then opens the home screen. Most text is GBK-encoded while some fixed lines use the platform
     * default encoding; an unsupported encoding stops printing and skips the return home.
     */
    public void printBillMiniPrinter() {

        try {
            int noOfBill = prefs.getInt("noOfBill", 1);

            for (int i = 0; i < noOfBill; i++) {
                // Command.ESC_Align is a shared array; its third byte is rewritten before each
                // send, 1 around the header and the served-at line, 0 for the body.
                Command.ESC_Align[2] = 1;
                FoodiisoftApplication.SendDataByte(Command.ESC_Align);
                FoodiisoftApplication.SendDataByte((p_name + "\n").getBytes("GBK"));
                FoodiisoftApplication.SendDataByte((p_add + "\n").getBytes("GBK"));
                FoodiisoftApplication.SendDataByte((p_phone_number + "\n").getBytes("GBK"));

                if (reprint)
                    FoodiisoftApplication.SendDataByte("Duplicate\n\n".getBytes("GBK"));

                Command.ESC_Align[2] = 0;
                FoodiisoftApplication.SendDataByte(Command.ESC_Align);
                FoodiisoftApplication.SendDataByte(("Date: " + Current.getCurrentDate() + "  Time: " + Current.getTime()).getBytes("GBK"));

                String printUserName = user_name;

                if (printUserName.length() > 6)
                    printUserName = printUserName.substring(0, 6);

                FoodiisoftApplication.SendDataByte(("Crew: " + printUserName + " Order: " + or_code + " Br: " + branch_id + "\n--------------------------------\n").getBytes("GBK"));
                Command.ESC_Align[2] = 1;
                FoodiisoftApplication.SendDataByte(Command.ESC_Align);
                FoodiisoftApplication.SendDataByte((served_at).getBytes("GBK"));
                Command.ESC_Align[2] = 0;
                FoodiisoftApplication.SendDataByte(Command.ESC_Align);
                FoodiisoftApplication.SendDataByte(("\n--------------------------------\n").getBytes("GBK"));

                FoodiisoftApplication.SendDataByte(("Dish                Qty.  Prc.\n\n").getBytes("GBK"));

                Command.ESC_Align[2] = 0;
                FoodiisoftApplication.SendDataByte(Command.ESC_Align);

                for (int j = 0; j < dishesList.size(); j++) {
                    FoodiisoftApplication.SendDataByte((dishesList.get(j).getDish_name()).getBytes("GBK"));
                    FoodiisoftApplication.SendDataByte(dishesList.get(j).getDish_quan().getBytes());
                    FoodiisoftApplication.SendDataByte((dishesList.get(j).getDish_price() + "\n").getBytes("GBK"));
                }

                FoodiisoftApplication.SendDataByte(("--------------------------------\n").getBytes("GBK"));
                FoodiisoftApplication.SendDataByte(("Sub-total                 " + actualPrice + "\n").getBytes("GBK"));

                if (!discountTotalAmount.equalsIgnoreCase("NF")) {
                    if (discountName.length() < 18) {
                        char[] charArray = new char[18 - discountName.length()];
                        Arrays.fill(charArray, ' ');
                        String str = new String(charArray);
                        discountName = discountName + str;
                    } else {
                        discountName = discountName.substring(0, 18);
                    }
                    FoodiisoftApplication.SendDataByte(("- " + discountName + "     " + discountTotalAmount + "\n").getBytes("GBK"));
                }

                if (!taxJson.equalsIgnoreCase("NF")) {

                    List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
                    }.getType());

                    for (int j = 0; j < taxList.size(); j++) {
                        FoodiisoftApplication.SendDataByte(("+ " + taxList.get(j).getTax_name() + " " + taxList.get(j).getTax_amount() + "\r\n").getBytes("GBK"));
                    }
                }

                if (loyaltyAmount > 0) {
                    FoodiisoftApplication.SendDataByte(("- Your wallet            " + loyaltyAmount + "\r\n").getBytes());
                }

                FoodiisoftApplication.SendDataByte(("--------------------------------\n").getBytes());
                FoodiisoftApplication.SendDataByte(("Total                  Rs." + String.format("%.2f", afterLoyaltyTotal) + "\n").getBytes("GBK"));
                FoodiisoftApplication.SendDataByte(("--------------------------------\n").getBytes());

                FoodiisoftApplication.SendDataByte(("Grand total            Rs." + String.format("%.2f", grandTotal) + "\n").getBytes("GBK"));
                FoodiisoftApplication.SendDataByte(("--------------------------------\r\n").getBytes());
                FoodiisoftApplication.SendDataByte(("Payable Amount         Rs." + roundedAmount + "\n").getBytes("GBK"));
                FoodiisoftApplication.SendDataByte(("--------------------------------\n").getBytes());

                FoodiisoftApplication.SendDataByte(("Thank you! \n").getBytes());
                FoodiisoftApplication.SendDataByte(("GST No: " + ser_no + " \n").getBytes());

                if (cin_no != null && !cin_no.equalsIgnoreCase("NF"))
                    FoodiisoftApplication.SendDataByte(("CIN No: " + cin_no + " \n").getBytes());

                Command.ESC_Align[2] = 1;
                FoodiisoftApplication.SendDataByte(Command.ESC_Align);

                if (!or_name.equalsIgnoreCase("NF") || !or_mob_no.equalsIgnoreCase("NF") || !or_add.equalsIgnoreCase("NF") || !or_land.equalsIgnoreCase("NF"))
                    FoodiisoftApplication.SendDataByte(("Customer Details\n").getBytes());

                if (!or_name.equalsIgnoreCase("NF"))
                    FoodiisoftApplication.SendDataByte(("Name: " + or_name + " \n").getBytes());

                if (!or_mob_no.equalsIgnoreCase("NF"))
                    FoodiisoftApplication.SendDataByte(("Mobile no: " + or_mob_no + " \n").getBytes());

                if (!or_add.equalsIgnoreCase("NF"))
                    FoodiisoftApplication.SendDataByte(("Address: " + or_add + " \n").getBytes());

                if (!or_land.equalsIgnoreCase("NF"))
                    FoodiisoftApplication.SendDataByte(("Landmark: " + or_land + " \n").getBytes());

                FoodiisoftApplication.SendDataByte(("\n").getBytes());

                if (!fssaiNo.equals(""))
                    FoodiisoftApplication.SendDataByte(("Fssai Licese no : " + fssaiNo + "\n\n").getBytes("GBK"));

                FoodiisoftApplication.SendDataByte((getString(R.string.via_foodiisoft) + "\n\n").getBytes("GBK"));

                if (prefs.getBoolean("printORCode", false)) {
                    // The QR command is built from the encrypted payload read back as text.
                    byte[] qrcode = PrinterCommand.getBarCommand(new String(barcodeData), 0, 3, 6);

                    Command.ESC_Align[2] = 1;
                    FoodiisoftApplication.SendDataByte(Command.ESC_Align);
                    FoodiisoftApplication.SendDataByte(qrcode);
                }
                // Feeds paper, then sends the cut command, once per copy.
                FoodiisoftApplication.SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));

                FoodiisoftApplication.SendDataByte(Command.GS_V_m_n);
            }

            Intent i = new Intent(context, CashierHome.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void createQrAES() {

        // The biller and time are the ones stored with the payment: set by insertPaidOrders, or
        // loaded by fetchPaidOrders for a reprint.
        String encry = "";
        // Reads the branch fresh from preferences, defaulting to "NF", instead of using the field.
        String branch_id = prefs.getString("Branch_Id", "NF");

        try {
            // The payload joins branch, order code, biller and paid time with "##"; if encryption
            // throws, barcodeData ends up as empty bytes.
            encry = enc.encrypt((branch_id + "##" + or_code + "##" + paid_by + "##" + paid_timeStamp));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getBytes uses the platform default charset; the Epson and mini printer paths turn these
        // bytes back into a String.
        barcodeData = encry.getBytes();
    }

    /**
     * Builds the request to the SMS gateway at mainUrl and sends it on a background task. The
     * message gives the rounded amount and a bill link whose values are each wrapped in a random
     * digit from 1 to 9 on both sides, so order code A12 may become 5A127.
     */
    public void sendSms() {
        String route = "4";

        String message = "Your total amount = " + roundedAmount + "\n Check your bill on " + foodiisoftUrl + "aszx=" + getRandomNumberInRange(1, 9) + or_code + getRandomNumberInRange(1, 9) + "&hj=" + getRandomNumberInRange(1, 9) + branch_id + getRandomNumberInRange(1, 9) + "&tghn=" + getRandomNumberInRange(1, 9) + paid_by + getRandomNumberInRange(1, 9) + "&h4df=" + getRandomNumberInRange(1, 9) + getSmsPaidTime() + getRandomNumberInRange(1, 9);

        String encoded_message = URLEncoder.encode(message);

        String sbPostData = mainUrl + "authkey=" + authKey + "&mobiles=" + or_mob_no + "&message=" + encoded_message + "&route=" + route + "&sender=" + senderId;

        // SendSms reads its URL from mainUrl, so the full request replaces it here before the task
        // starts.
        mainUrl = sbPostData;

        final SendSms sms = new SendSms();
        sms.execute();
    }

    /**
     * Joins the first two space-separated parts of the payment time with "/"; a null time gives an
     * empty string, and a non-null time must contain a space.
     */
    private String getSmsPaidTime() {
        String s = "";

        if (paid_timeStamp != null) {
            String[] separated = paid_timeStamp.split(" ");
            s= separated[0]+"/"+separated[1];
        }

        return s;
    }

    /**
     * Runs the GET request off the UI thread; only the last response line is kept, and a toast
     * reports success when any line came back.
     */
    private class SendSms extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;
            try {
                // Opening and connecting the URL performs a plain GET; the reply is then read line
                // by line.
                myURL = new URL(mainUrl);
                myURLConnection = myURL.openConnection();
                myURLConnection.connect();
                reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream()));

                // keep the last line received so a successful send can be reported
                String line;
                while ((line = reader.readLine()) != null) {
                    response = line;
                    Log.d("RESPONSE", "" + line);
                }

                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result, from an IOException or an empty reply, shows nothing.
            if (result != null) {
                Toast.makeText(context, "Message sent successfully to " + or_mob_no, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inclusive range: for 1 and 9, nextInt(9) gives 0 to 8, and adding 1 gives 1 to 9.
     */
    private int getRandomNumberInRange(int min, int max) {

        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Epson sequence: create the printer object, queue the receipt, then connect and send. A
     * failed step releases the object. On success it is released later, in disconnectPrinter,
     * after the printer reports back through onPtrReceive. It runs on a background task while the
     * Wi-Fi sequence runs on the UI thread, so the two are synchronized over mPrinter.
     */
    private synchronized boolean printBillEpson() {
        boolean result = false;

        // Forgets any previous object; a job already sent keeps its own reference and is released
        // in disconnectPrinter when it reports back.
        mPrinter = null;

        if (!initializeObject()) {
            return result;
        }

        if (!createReceiptData()) {
            finalizeObject();
            return result;
        }

        if (!printData()) {
            finalizeObject();
            return result;
        }

        return true;
    }

    /**
     * Creates the Bluetooth printer object and registers this activity for its completion
     * callback; a constructor failure is shown and returns false.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(2, 0, context);
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsg.showException(e, "Printer", context);
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Queues every copy of the receipt into mPrinter's command buffer without sending anything.
     * method names the last printer call so an exception message says which call failed. Text is
     * gathered in textData, handed to addText in blocks, then cleared for the next block.
     */
    private boolean createReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            int noOfBill = prefs.getInt("noOfBill", 1);

            for (int i = 0; i < noOfBill; i++) {
                method = "addTextAlign";
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addSound(8, 1, Printer.PARAM_DEFAULT);
                method = "addFeedLine";
                mPrinter.addFeedLine(1);

                textData.append(p_name + "\n");
                textData.append(p_add + "\n");
                textData.append(p_phone_number + "\n");
                textData.append("\n");
                if (reprint)
                    textData.append("Duplicate" + "\n");

                textData.append("\n");

                textData.append("Date: " + Current.getCurrentDate() + "  Time: " + Current.getTime() + "\n");
                // Unlike the other layouts, the full user name is printed here, without cutting it
                // to 6 characters.
                textData.append("Crew: " + user_name + " Order No: " + or_code + "  Branch: " + branch_id + "\n");
                textData.append("----------------------------------------\n");
                textData.append(served_at + "\n");
                textData.append("----------------------------------------\n");
                method = "addText";
                mPrinter.addText(textData.toString());

                // textData is cleared after every addText so no block is queued twice.
                textData.delete(0, textData.length());
                textData.append("Dish                Qty.       Prc." + "\n");

                for (int j = 0; j < dishesList.size(); j++) {

                    textData.append(dishesList.get(j).getDish_name() + "  " + dishesList.get(j).getDish_quan() + "  " + dishesList.get(j).getDish_price() + "\n");
                }

                textData.append("----------------------------------------" + "\n");

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());


                // Alignment applies to text in the order commands are queued, so a block uses
                // whichever alignment was queued last before its addText, not before its append.
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                textData.append(("  SUBTOTAL                         " + actualPrice + "\n"));

                if (!discountTotalAmount.equalsIgnoreCase("NF")) {
                    if (discountName.length() < 18) {
                        char[] charArray = new char[18 - discountName.length()];
                        Arrays.fill(charArray, ' ');
                        String str = new String(charArray);
                        discountName = discountName + str;
                    } else {
                        discountName = discountName.substring(0, 18);
                    }
                    textData.append(("- " + discountName + "              " + discountTotalAmount + "\n"));
                }

                if (!taxJson.equalsIgnoreCase("NF")) {

                    List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
                    }.getType());

                    for (int j = 0; j < taxList.size(); j++) {
                        textData.append(("+ " + taxList.get(j).getTax_name() + "          " + taxList.get(j).getTax_amount() + "\n"));
                    }
                }

                if (loyaltyAmount > 0) {
                    textData.append(("- Your wallet                      " + loyaltyAmount + "\n"));
                }

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                textData.append("----------------------------------------" + "\n");

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());


                // Text size stays 1 × 1 around the totals, and only the payable line is queued at
                // the larger 2 × 2 size.
                method = "addTextSize";
                mPrinter.addTextSize(1, 1);

                method = "addText";
                mPrinter.addText("TOTAL            Rs." + String.format("%.2f", afterLoyaltyTotal) + "\n");

                method = "addTextSize";
                mPrinter.addTextSize(1, 1);
                textData.append(("----------------------------------------" + "\n"));
                method = "addText";
                mPrinter.addText(textData.toString());

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                method = "addText";
                textData.delete(0, textData.length());

                method = "addTextSize";
                mPrinter.addTextSize(1, 1);

                method = "addText";
                mPrinter.addText("GRAND TOTAL      Rs." + String.format("%.2f", grandTotal) + "\n");

                method = "addTextSize";
                mPrinter.addTextSize(1, 1);
                textData.append("----------------------------------------\n");
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                method = "addTextSize";
                mPrinter.addTextSize(2, 2);

                method = "addText";
                mPrinter.addText("PAYABLE   Rs." + roundedAmount + "\n");

                method = "addTextSize";
                mPrinter.addTextSize(1, 1);
                textData.append(("----------------------------------------" + "\n"));
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());


                mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                textData.append("GST No: " + ser_no + " \n");

                if (cin_no != null && !cin_no.equalsIgnoreCase("NF"))
                    textData.append("CIN No: " + cin_no + "\n");

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                // A cut is queued here, between the GST block and the customer block, and again at
                // the end of each copy.
                mPrinter.addCut(Printer.CUT_FEED);

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                String customerDetails = "Customer Details" + "\n";
                if (!or_name.equalsIgnoreCase("NF") || !or_mob_no.equalsIgnoreCase("NF") || !or_add.equalsIgnoreCase("NF") || !or_land.equalsIgnoreCase("NF"))
                    textData.append(customerDetails);

                if (!or_name.equalsIgnoreCase("NF"))
                    textData.append("Name: " + or_name + " " + "\n");

                if (!or_mob_no.equalsIgnoreCase("NF"))
                    textData.append("Mobile no: " + or_mob_no + " " + "\n");

                if (!or_add.equalsIgnoreCase("NF"))
                    textData.append("Address: " + or_add + " " + "\n");

                if (!or_land.equalsIgnoreCase("NF"))
                    textData.append("Landmark: " + or_land + " " + "\n");

                textData.append("\n");

                // The QR symbol is queued before the customer text, so it prints above the
                // customer details.
                if (prefs.getBoolean("printORCode", false)) {
                    String qrcodedata = new String(barcodeData);
                    method = "addBarcode";
                    mPrinter.addSymbol(qrcodedata, 3, 12, 7, 7, 0);

                    method = "addFeedLine";
                    mPrinter.addFeedLine(1);
                }

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                if (!fssaiNo.equals(""))
                    mPrinter.addText("Fssai Licese no : " + fssaiNo + "\n");
                mPrinter.addText(getString(R.string.via_foodiisoft) + "\n");

                method = "addCut";
                mPrinter.addCut(Printer.CUT_FEED);
            }
        } catch (Exception e) {
            ShowMsg.showException(e, method, context);
            return false;
        }


        return true;
    }

    /**
     * Connects, checks the status, then sends the queued buffer. On a bad status or a send error
     * it disconnects and returns false, and the caller releases the object; on success the
     * printer's callback finishes the job.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // The status is read only after the connection and transaction are in place.
        PrinterStatusInfo status = mPrinter.getStatus();

        if (!isPrintable(status)) {
            ShowMsg.showMsg("Not printable", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // sendData hands the buffer over; completion is reported later through onPtrReceive.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Connects to "BT:" plus the stored address, then begins a transaction; the matching
     * endTransaction is in disconnectPrinter.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            // An unset address gives "BT:NF", which is passed to connect as it stands.
            String printer_name = "BT:" + prefs.getString("printerName", "NF");
            mPrinter.connect(printer_name, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect " + e.getMessage(), context);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }

        // Without a transaction the connection is dropped again; the method returns false either
        // way.
        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
        }

        return isBeginTransaction;
    }

    /**
     * Printable means a status exists and the printer is both connected and online; paper and
     * cover states are not checked here.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Discards queued commands and detaches the callback before dropping the object; a null object
     * is ignored.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Concatenates one resource message per problem found in the status, in a fixed order; a
     * status with no problems gives an empty string. Mechanical and autocutter errors add a
     * recovery hint, and each overheat adds the general overheat text followed by the part.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Same three steps as the Bluetooth sequence, for the Wi-Fi printer, releasing the object when
     * any step fails. Unlike printBillEpson it does not clear mPrinter first; initializeWifiObject
     * replaces it.
     */
    private synchronized boolean runWifiPrintReceiptSequence() {
        if (!initializeWifiObject()) {
            return false;
        }

        if (!createWifiReceiptData()) {
            finalizeWifiObject();
            return false;
        }

        if (!printWifiData()) {
            finalizeWifiObject();
            return false;
        }

        return true;
    }

    /**
     * Creates the Wi-Fi printer object with different constructor arguments than the Bluetooth one
     * and registers this activity for the callback.
     */
    private boolean initializeWifiObject() {
        try {
            mPrinter = new Printer(15, 0, context);
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", context);
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Builds the Wi-Fi receipt like createReceiptData, but with the Wi-Fi copies count and QR
     * setting, no sound, no size changes, no cut after the GST block, and the QR at the end after
     * the footer.
     */
    private boolean createWifiReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {

            // Copies come from the Wi-Fi key, defaulting to 1.
            int noOfBill = prefs.getInt(getString(R.string.noOfBillWifi), 1);

            for (int i = 0; i < noOfBill; i++) {

                method = "addTextAlign";
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                method = "addFeedLine";
                mPrinter.addFeedLine(1);

                textData.append(p_name + "\n");
                textData.append(p_add + "\n");
                textData.append(p_phone_number + "\n");
                textData.append("\n");
                if (reprint)
                    textData.append("Duplicate" + "\n");

                textData.append("Date: " + Current.getCurrentDate() + "  Time: " + Current.getTime() + "\n");

                String printUserName = user_name;

                if (printUserName.length() > 6)
                    printUserName = printUserName.substring(0, 6);

                textData.append("Crew: " + printUserName + " Order No: " + or_code + "  Branch: " + branch_id + "\n");
                textData.append("----------------------------------------\n");
                textData.append(served_at + "\n");
                textData.append("----------------------------------------\n");
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                textData.append("Dish                Qty.       Prc." + "\n");

                for (int j = 0; j < dishesList.size(); j++) {

                    textData.append(dishesList.get(j).getDish_name() + "  " + dishesList.get(j).getDish_quan() + "  " + dishesList.get(j).getDish_price() + "\n");
                }

                textData.append("----------------------------------------" + "\n");

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                textData.append(("  SUBTOTAL                    " + actualPrice + "\n"));

                if (!discountTotalAmount.equalsIgnoreCase("NF")) {

                    if (discountName.length() < 18) {
                        char[] charArray = new char[18 - discountName.length()];
                        Arrays.fill(charArray, ' ');
                        String str = new String(charArray);
                        discountName = discountName + str;
                    } else {
                        discountName = discountName.substring(0, 18);
                    }

                    textData.append(("- " + discountName + "         " + discountTotalAmount + "\n"));
                }

                if (!taxJson.equalsIgnoreCase("NF")) {

                    List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
                    }.getType());

                    for (int j = 0; j < taxList.size(); j++) {
                        textData.append(("+ " + taxList.get(j).getTax_name() + "          " + taxList.get(j).getTax_amount() + "\n"));
                    }
                }

                if (loyaltyAmount > 0) {
                    textData.append(("- Your wallet                      " + loyaltyAmount + "\n"));
                }

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                textData.append("----------------------------------------" + "\n");

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());


                method = "addText";
                mPrinter.addText("TOTAL                     Rs." + String.format("%.2f", afterLoyaltyTotal) + "\n");
                textData.append(("----------------------------------------" + "\n"));
                method = "addText";
                mPrinter.addText(textData.toString());

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                method = "addText";
                textData.delete(0, textData.length());

                method = "addText";
                mPrinter.addText("GRAND TOTAL               Rs." + String.format("%.2f", grandTotal) + "\n");
                textData.append("----------------------------------------\n");
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                method = "addText";
                mPrinter.addText("PAYABLE                    Rs." + roundedAmount + "\n");

                method = "addTextSize";
                textData.append("----------------------------------------\n");
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                textData.append("GST No: " + ser_no + " \n");

                if (cin_no != null && !cin_no.equalsIgnoreCase("NF"))
                    textData.append("CIN No: " + cin_no + "\n");

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                String customerDetails = "Customer Details" + "\n";

                if (!or_name.equalsIgnoreCase("NF") || !or_mob_no.equalsIgnoreCase("NF") || !or_add.equalsIgnoreCase("NF") || !or_land.equalsIgnoreCase("NF"))
                    textData.append(customerDetails);
                if (!or_name.equalsIgnoreCase("NF"))
                    textData.append("Name: " + or_name + " " + "\n");
                if (!or_mob_no.equalsIgnoreCase("NF"))
                    textData.append("Mobile no: " + or_mob_no + " " + "\n");
                if (!or_add.equalsIgnoreCase("NF"))
                    textData.append("Address: " + or_add + " " + "\n");
                if (!or_land.equalsIgnoreCase("NF"))
                    textData.append("Landmark: " + or_land + " " + "\n");

                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                if (!fssaiNo.equals(""))
                    mPrinter.addText("Fssai Licese no : " + fssaiNo + "\n");
                mPrinter.addText(getString(R.string.via_foodiisoft) + "\n");

                if (prefs.getBoolean(getString(R.string.printORCodeWifi), false)) {
                    String qrcodedata = new String(barcodeData);
                    method = "addBarcode";
                    mPrinter.addSymbol(qrcodedata, 3, 12, 7, 7, 0);
                }

                method = "addCut";
                mPrinter.addCut(Printer.CUT_FEED);
            }
        } catch (Exception e) {
            ShowMsg.showException(e, method, context);
            return false;
        }

        return true;
    }

    /**
     * Same release as finalizeObject, used by the Wi-Fi sequence.
     */
    private void finalizeWifiObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Same connect, status check and send as printData, going through connectWifiPrinter.
     */
    private boolean printWifiData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectWifiPrinter()) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        if (!isPrintable(status)) {
            ShowMsg.showMsg("Not printable", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Connects to the target saved from discovery, passed as the full connection string with no
     * prefix, then begins a transaction; a missing target gives "NF".
     */
    private boolean connectWifiPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            String printer_name = prefs.getString(context.getString(R.string.printerNameWifi), "NF");

            Log.d("printer_name", printer_name);

            mPrinter.connect(printer_name, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            Log.d("connection error", "" + e);
            e.printStackTrace();
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        try {
            Log.d("beginTransaction", "called");
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }

        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
        }

        return isBeginTransaction;
    }

    /**
     * Called by the printer library when a sent job finishes. It moves to the UI thread, starts a
     * thread that disconnects the printer that reported, and shows an error for any non-success
     * code.
     */
    @Override
    public void onPtrReceive(final Printer printer, final int code, final PrinterStatusInfo printerStatusInfo, final String status) {

        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter(printer);
                    }
                }).start();

                // 0 is the success callback code
                if (code != 0) {
                    ShowMsg.showResult(code, makeErrorMessage(printerStatusInfo), context);
                }
            }
        });

    }

    /**
     * Ends the transaction, disconnects and releases the printer that reported back, which may no
     * longer be mPrinter once the other printer's job has begun. Each failure is shown, but the next
     * step still runs. Used for both Bluetooth and Wi-Fi printers.
     */
    private void disconnectPrinter(Printer printer) {
        if (printer == null) {
            return;
        }

        try {
            printer.endTransaction();
        } catch (final Exception e) {
            ShowMsg.showException(e, "endTransaction", context);
        }

        try {
            printer.disconnect();
        } catch (final Exception e) {
            ShowMsg.showException(e, "disconnect", context);
        }

        // The buffer and listener are cleared even when the two calls above failed.
        printer.clearCommandBuffer();
        printer.setReceiveEventListener(null);
    }

    /**
     * Chooses the printer path for a receipt after building the QR data the printers may encode.
     * Disabling the print button blocks a second press.
     */
    private void printAll() {

        createQrAES();
        btnPrint.setEnabled(false);

        // On this device model the built-in printer is used and the receipt is printed twice, then
        // the home screen opens.
        if (PRINTPOSESSAE.getDeviceName().equals("Intel Corporation BayTrail Platform")) {
            printInBuiltEpson();
            printInBuiltEpson();
            Intent i = new Intent(context, CashierHome.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            // With the print service bound and a USB printer connected, the USB path is used;
            // otherwise Bluetooth and then Wi-Fi printing.
            if (FoodiisoftApplication.binder != null) {
                if (PreferenceUtils.getUsbConnected()) {
                    printUsbEssae();
                } else {
                    setBluetoothPrinter();
                }
            } else {
                setBluetoothPrinter();
            }
        }

    }

    /**
     * If Bluetooth is off, this asks the user to enable it and prints nothing over Bluetooth this
     * time. Otherwise it prints by the stored printerType: 1 Epson, 3 Zenrato, 4 mini printer;
     * other values print nothing. The Wi-Fi printer is tried afterwards in either case.
     */
    private void setBluetoothPrinter() {
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else {
            // Take-away details typed on this screen replace the order's own customer details on
            // the receipt.
            if (takeSelected) {
                or_name = name;
                or_mob_no = mobileNumber;
                or_add = address;
                or_land = land;
            }

            switch (prefs.getInt("printerType", 0)) {
                case 1:
                    new PrintBillEpson().execute();
                    break;
                case 3:
                    try {
                        printBillZenrato();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    printBillMiniPrinter();
                    break;
            }
        }

        // Only the first Wi-Fi type position prints; the default -1, used when nothing is saved,
        // prints nothing.
        switch (prefs.getInt(context.getString(R.string.printerTypeWifi), -1)) {
            case 0:
                runWifiPrintReceiptSequence();
                break;
        }
    }

    /**
     * Builds the receipt as plain text in two parts, the header with name, address and phone and
     * the body with everything else, and hands them with a footer to PRINTPOSESSAE.print. The
     * "Duplicate" mark goes at the top of the body.
     */
    private void printInBuiltEpson() {

        StringBuilder textData = new StringBuilder();
        StringBuilder headerData = new StringBuilder();

        headerData.append(p_name + "\n");
        headerData.append(p_add + "\n");
        headerData.append(p_phone_number + "\n");
        headerData.append("\n");
        if (reprint)
            textData.append("Duplicate" + "\n");

        textData.append("\n");

        textData.append("Date: " + Current.getCurrentDate() + "  Time: " + Current.getTime() + "\n");
        textData.append("Crew: " + user_name + " Order No: " + or_code + "\n");
        textData.append("----------------------------------------\n");
        textData.append(served_at + "\n");
        textData.append("----------------------------------------\n");

        textData.append("Dish                Qty.       Prc." + "\n");

        for (int j = 0; j < dishesList.size(); j++) {

            textData.append(dishesList.get(j).getDish_name() + "  " + dishesList.get(j).getDish_quan() + "  " + dishesList.get(j).getDish_price() + "\n");
        }

        textData.append("----------------------------------------" + "\n");


        textData.append(("  SUBTOTAL                         " + actualPrice + "\n"));

        if (!discountTotalAmount.equalsIgnoreCase("NF")) {
            if (discountName.length() < 18) {
                char[] charArray = new char[18 - discountName.length()];
                Arrays.fill(charArray, ' ');
                String str = new String(charArray);
                discountName = discountName + str;
            } else {
                discountName = discountName.substring(0, 18);
            }
            textData.append(("- " + discountName + "              " + discountTotalAmount + "\n"));
        }

        if (!taxJson.equalsIgnoreCase("NF")) {

            List<TaxDetailsModel> taxList = new Gson().fromJson(taxJson, new TypeToken<List<TaxDetailsModel>>() {
            }.getType());

            for (int j = 0; j < taxList.size(); j++) {
                textData.append(("+ " + taxList.get(j).getTax_name() + "          " + taxList.get(j).getTax_amount() + "\n"));
            }
        }

        if (loyaltyAmount > 0) {
            textData.append(("- Your wallet                      " + loyaltyAmount + "\n"));
        }

        textData.append("----------------------------------------" + "\n");

        textData.append("TOTAL            Rs." + String.format("%.2f", afterLoyaltyTotal) + "\n");
        textData.append(("----------------------------------------" + "\n"));
        textData.append("GRAND TOTAL      Rs." + String.format("%.2f", grandTotal) + "\n");
        textData.append(("----------------------------------------" + "\n"));
        textData.append("PAYABLE   Rs." + roundedAmount + "\n");
        textData.append(("----------------------------------------" + "\n"));
        textData.append("GST No: " + ser_no + " \n");

        if (cin_no != null && !cin_no.equalsIgnoreCase("NF"))
            textData.append("CIN No: " + cin_no + "\n");

        String customerDetails = "Customer Details" + "\n";
        if (!or_name.equalsIgnoreCase("NF") || !or_mob_no.equalsIgnoreCase("NF") || !or_add.equalsIgnoreCase("NF") || !or_land.equalsIgnoreCase("NF"))
            textData.append(customerDetails);

        if (!or_name.equalsIgnoreCase("NF"))
            textData.append("Name: " + or_name + " \n");

        if (!or_mob_no.equalsIgnoreCase("NF"))
            textData.append("Mobile no: " + or_mob_no + " \n");

        if (!or_add.equalsIgnoreCase("NF"))
            textData.append("Address: " + or_add + " \n");

        if (!or_land.equalsIgnoreCase("NF"))
            textData.append("Landmark: " + or_land + " \n");

        textData.append("\n");

        if (!fssaiNo.equals(""))
            textData.append("Fssai Licese no : " + fssaiNo + "\n");

        String footer = "\n-via FooDiiSoFT \n";

        // PRINTPOSESSAE.print receives an empty first argument, then the body, the footer and the
        // header, in that order.
        PRINTPOSESSAE.print("", textData.toString(), footer, headerData.toString());

    }

    /**
     * Runs printBillEpson off the UI thread; its boolean result is not read.
     */
    class PrintBillEpson extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            printBillEpson();
            return null;
        }
    }
}
