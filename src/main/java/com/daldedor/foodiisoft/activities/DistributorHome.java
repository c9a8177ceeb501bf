/*
 * Runs the distributor screen: one container holds the pending and serve-now fragments plus a
 * scanner added on demand, and beside it sits a RecyclerView of orders waiting to be closed.
 * onClick switches between these by hiding and showing fragments and toggling the container
 * against the list. The options menu opens a printer dialog that writes PreferenceUtils, or starts
 * logout. GetCloseOrders posts the ids stored in the default SharedPreferences and puts the parsed
 * orders into both the adapter and the static DistributorOrdersFragment.ordersList, which onCreate
 * empties first.
 */
package com.daldedor.foodiisoft.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.DistOrdersAdapterNew;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.fragments.DistributorOrderFragmentServenow;
import com.daldedor.foodiisoft.fragments.DistributorOrdersFragment;
import com.daldedor.foodiisoft.fragments.Scanner;
import com.daldedor.foodiisoft.models.DistOrdersModel;
import com.daldedor.foodiisoft.utils.Logout;
import com.daldedor.foodiisoft.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Home of user type 3: the pending and serve-now kitchen lists, the KOT scanner and the paid orders
 * still to be closed. Its menu holds the printer settings the kitchen fragments print with.
 */
public class DistributorHome extends AppCompatActivity implements View.OnClickListener {

    Context mCon;
    SharedPreferences prefs;
    View flContainer;
    RecyclerView rvCloseOrders;
    DistOrdersAdapterNew closeAdapter;
    /**
     * scanner is null whenever the Scan tab is closed, because onClick drops it on every tap and
     * creates a new one only for btnScan.
     */
    Fragment ordersFragment, serveNowFragment, scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_home);

        mCon = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        // Emptying the static list before the fragments are added means nothing from an earlier
        // session is looked up before GetCloseOrders replaces it.
        DistributorOrdersFragment.ordersList = new ArrayList<>();

        flContainer = findViewById(R.id.flContainer);
        rvCloseOrders = (RecyclerView) findViewById(R.id.rvCloseOrders);
        rvCloseOrders.setLayoutManager(new LinearLayoutManager(mCon));
        closeAdapter = new DistOrdersAdapterNew(mCon);
        rvCloseOrders.setAdapter(closeAdapter);

        findViewById(R.id.btnPending).setOnClickListener(this);
        findViewById(R.id.btnServeNow).setOnClickListener(this);
        findViewById(R.id.btnScan).setOnClickListener(this);
        findViewById(R.id.btnCloseOrders).setOnClickListener(this);

        // The pending list comes first: Scanner looks scanned codes up in its adapter.
        ordersFragment = new DistributorOrdersFragment();
        serveNowFragment = new DistributorOrderFragmentServenow();
        // Both fragments go into the same container in one transaction, and serve-now is hidden so
        // the pending list is what shows at start.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, ordersFragment)
                .add(R.id.flContainer, serveNowFragment).hide(serveNowFragment).commit();
        // Fetching here fills ordersList at start, before the close-orders tab has ever been
        // opened.
        new GetCloseOrders().execute();
        // Both scanners, the Scan tab's and the close-order one, are reached from here.
        if (ContextCompat.checkSelfPermission(mCon, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested only when it is not already granted, with request code
            // 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * Tabs: the two lists are kept alive (they poll) and only shown or hidden; the scanner is
     * added only while its tab is open so the camera runs only then.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old scanner is removed first, so tapping Scan again replaces it with a new instance
        // instead of stacking a second one in the container.
        if (scanner != null) {
            transaction.remove(scanner);
        }
        scanner = null;
        // Both lists are hidden and at most one is shown again, so on Scan and Close Orders
        // neither list is visible.
        transaction.hide(ordersFragment);
        transaction.hide(serveNowFragment);
        if (id == R.id.btnPending) {
            transaction.show(ordersFragment);
        }
        if (id == R.id.btnServeNow) {
            transaction.show(serveNowFragment);
        }
        if (id == R.id.btnScan) {
            scanner = new Scanner();
            transaction.add(R.id.flContainer, scanner);
        }
        transaction.commit();
        // Close Orders hides the whole fragment container and refetches each time it is opened;
        // for example, tapping Pending afterwards shows ordersFragment, sets the container visible
        // and hides rvCloseOrders.
        if (id == R.id.btnCloseOrders) {
            flContainer.setVisibility(View.GONE);
            rvCloseOrders.setVisibility(View.VISIBLE);
            new GetCloseOrders().execute();
        } else {
            flContainer.setVisibility(View.VISIBLE);
            rvCloseOrders.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_distributor_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Items are checked one by one, and every item, handled or not, is still passed to super.
        if (id == R.id.printer_settings) {
            printerSettings();
        }
        if (id == R.id.logout) {
            Logout logout = new Logout(mCon);
            logout.logout_popup();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Epson prints to the address as its target; Zenrato connects over Bluetooth to it, now and at
     * each app start (FoodiisoftApplication reads the connect address). USB connects at once
     * through the posprinter binder, which saves the path on success. The USB path shown is the
     * saved one, else the first attached device's, else empty.
     */
    private void printerSettings() {
        // The dialog is built before the fields are filled because its custom view exists only
        // after build(); the Save callback then reads the radio button and address as they are at
        // that moment.
        MaterialDialog dialog = new MaterialDialog.Builder(mCon)
                .title("Printer settings")
                .customView(R.layout.dialog_dist_printer, true)
                .positiveText("Save")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        RadioButton rbZenrato = (RadioButton) dialog.findViewById(R.id.rbZenrato);
                        EditText edtAddress = (EditText) dialog.findViewById(R.id.edtAddress);
                        boolean zenrato = rbZenrato.isChecked();
                        String printer;
                        if (zenrato) {
                            printer = getString(R.string.zenrato);
                        } else {
                            printer = getString(R.string.epson);
                        }
                        // The chosen printer name is written to both the connected-printer and the
                        // connect-address preferences, and the trimmed address is saved for either
                        // printer type.
                        PreferenceUtils.setConnected_Printer(printer);
                        PreferenceUtils.setConnectIpAddress(printer);
                        PreferenceUtils.setBluetoothIpAddress(edtAddress.getText().toString().trim());
                        // Only Zenrato connects at once; choosing Epson just saves the settings.
                        if (zenrato) {
                            FoodiisoftApplication.connectZenratoDistributor();
                        }
                    }
                })
                .build();

        RadioButton rbEpson = (RadioButton) dialog.findViewById(R.id.rbEpson);
        RadioButton rbZenrato = (RadioButton) dialog.findViewById(R.id.rbZenrato);
        EditText edtAddress = (EditText) dialog.findViewById(R.id.edtAddress);
        final EditText edtUsbPath = (EditText) dialog.findViewById(R.id.edtUsbPath);
        Button btnUsbConnect = (Button) dialog.findViewById(R.id.btnUsbConnect);

        // Any saved value other than the Zenrato string, including one never set, preselects
        // Epson.
        if (PreferenceUtils.getConnected_Printer().equals(getString(R.string.zenrato))) {
            rbZenrato.setChecked(true);
        } else {
            rbEpson.setChecked(true);
        }
        // "nf" is the not-set value these preferences are compared against, so the field stays
        // empty until an address has been saved.
        if (!PreferenceUtils.getBluetoothIpAddress().equals("nf")) {
            edtAddress.setText(PreferenceUtils.getBluetoothIpAddress());
        }
        // UsbManager.getDeviceList is keyed by device name, and those keys are what the USB path
        // field shows.
        HashMap<String, UsbDevice> devices = ((UsbManager) getSystemService(USB_SERVICE)).getDeviceList();
        if (!PreferenceUtils.getUsbPrinterPath().equals("nf")) {
            edtUsbPath.setText(PreferenceUtils.getUsbPrinterPath());
        } else if (devices.isEmpty()) {
            edtUsbPath.setText("");
        } else {
            // HashMap iteration order is unspecified, so with several devices attached, which one
            // is offered first is not fixed.
            edtUsbPath.setText(devices.keySet().iterator().next());
        }
        btnUsbConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read when the button is tapped, so edits made in the field are used;
                // the tapped button is passed along with it.
                FoodiisoftApplication.ConnectBinderService((Button) v, edtUsbPath.getText().toString().trim());
            }
        });
        dialog.show();
    }

    /**
     * Loads the paid orders not yet closed: a JSON array of DistOrdersModel objects ("NF" or empty
     * when none). The list is shared with DistributorOrdersFragment.ordersList, where the row tap
     * and the details screen look orders up. A non-2xx reply or a failed call shows the
     * no-internet toast and leaves the list as it was.
     */
    private class GetCloseOrders extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        /**
         * Each task builds its own OkHttpClient, and a new task is started at launch and on every
         * Close Orders tap.
         */
        private final OkHttpClient client = new OkHttpClient();
        /**
         * serResponse stays empty and internet stays false unless a 2xx reply arrives.
         */
        String serResponse = "";
        boolean internet = false;

        @Override
        protected void onPreExecute() {
            // The dialog is created and shown on the UI thread before the request starts, and
            // touching outside it does not dismiss it.
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Fetching Orders</b><br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Missing ids fall back to "nf" and are posted anyway, so the server receives that
            // value rather than an empty field.
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", prefs.getString("Project_Id", "nf"))
                    .add("branch_id", prefs.getString("Branch_Id", "nf"))
                    .add("user_id", prefs.getString("User_Id", "nf"))
                    .build();
            Request request = new Request.Builder()
                    .url(getString(R.string.distributorOrderDetails))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx reply leaves internet false, so onPostExecute shows the no-internet
                // toast even when the network is up.
                if (response.isSuccessful()) {
                    internet = true;
                    serResponse = response.body().string();
                }
            } catch (IOException e) {
                internet = false;
                e.printStackTrace();
            }
            // onPostExecute reads the serResponse field rather than this return value, but both
            // hold the same string.
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before either branch runs, so it closes on failure
            // too.
            progress.dismiss();
            if (internet) {
                String response = serResponse;
                List<DistOrdersModel> orders = new ArrayList<>();
                // An "NF" or empty body leaves orders as the new empty list, so the adapter and
                // ordersList are cleared instead of keeping earlier orders.
                if (!response.equals("NF") && !response.equals("")) {
                    Gson gson = new Gson();
                    orders = gson.fromJson(response, new TypeToken<List<DistOrdersModel>>(){}.getType());
                }
                // The same list instance is handed to the shared static field and to the adapter.
                DistributorOrdersFragment.ordersList = orders;
                closeAdapter.setData(orders);
            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
