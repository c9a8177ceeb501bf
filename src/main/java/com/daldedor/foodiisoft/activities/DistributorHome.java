package com.daldedor.foodiisoft.activities;

import android.Manifest;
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
    Fragment ordersFragment, serveNowFragment, scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_home);
        mCon = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        DistributorOrdersFragment.ordersList = new ArrayList<>();
        flContainer = findViewById(R.id.flContainer);
        rvCloseOrders = (RecyclerView) findViewById(R.id.rvCloseOrders);
        rvCloseOrders.setLayoutManager(new LinearLayoutManager(mCon));
        closeAdapter = new DistOrdersAdapterNew(mCon);
        rvCloseOrders.setAdapter(closeAdapter);
        for (int id : new int[]{R.id.btnPending, R.id.btnServeNow, R.id.btnScan, R.id.btnCloseOrders}) {
            findViewById(id).setOnClickListener(this);
        }
        // The pending list comes first: Scanner looks scanned codes up in its adapter.
        ordersFragment = new DistributorOrdersFragment();
        serveNowFragment = new DistributorOrderFragmentServenow();
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, ordersFragment)
                .add(R.id.flContainer, serveNowFragment).hide(serveNowFragment).commit();
        new GetCloseOrders().execute();
    }

    /**
     * Tabs: the two lists are kept alive (they poll) and only shown or hidden; the scanner is
     * added only while its tab is open so the camera runs only then.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (scanner != null) ft.remove(scanner);
        scanner = null;
        ft.hide(ordersFragment).hide(serveNowFragment);
        if (id == R.id.btnPending) ft.show(ordersFragment);
        if (id == R.id.btnServeNow) ft.show(serveNowFragment);
        if (id == R.id.btnScan) {
            if (ContextCompat.checkSelfPermission(mCon, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            scanner = new Scanner();
            ft.add(R.id.flContainer, scanner);
        }
        ft.commit();
        flContainer.setVisibility(id == R.id.btnCloseOrders ? View.GONE : View.VISIBLE);
        rvCloseOrders.setVisibility(id == R.id.btnCloseOrders ? View.VISIBLE : View.GONE);
        if (id == R.id.btnCloseOrders) new GetCloseOrders().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_distributor_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.printer_settings) printerSettings();
        if (item.getItemId() == R.id.logout) new Logout(mCon).logout_popup();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Epson prints to the address as its target; Zenrato connects over Bluetooth to it, now and at
     * each app start (FoodiisoftApplication reads the connect address). USB connects at once
     * through the posprinter binder, which saves the path on success.
     */
    private void printerSettings() {
        MaterialDialog dialog = new MaterialDialog.Builder(mCon).title(R.string.scr_printer_settings)
                .customView(R.layout.dialog_dist_printer, true).positiveText("Save").negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                        boolean zenrato = ((RadioButton) d.findViewById(R.id.rbZenrato)).isChecked();
                        String printer = getString(zenrato ? R.string.zenrato : R.string.epson);
                        PreferenceUtils.setConnected_Printer(printer);
                        PreferenceUtils.setConnectIpAddress(printer);
                        PreferenceUtils.setBluetoothIpAddress(((EditText) d.findViewById(R.id.edtAddress)).getText().toString().trim());
                        if (zenrato) FoodiisoftApplication.connectZenratoDistributor();
                    }
                }).build();
        ((RadioButton) dialog.findViewById(PreferenceUtils.getConnected_Printer().equals(getString(R.string.zenrato))
                ? R.id.rbZenrato : R.id.rbEpson)).setChecked(true);
        if (!PreferenceUtils.getBluetoothIpAddress().equals("nf"))
            ((EditText) dialog.findViewById(R.id.edtAddress)).setText(PreferenceUtils.getBluetoothIpAddress());
        final EditText edtUsbPath = (EditText) dialog.findViewById(R.id.edtUsbPath);
        HashMap<String, UsbDevice> devices = ((UsbManager) getSystemService(USB_SERVICE)).getDeviceList();
        edtUsbPath.setText(!PreferenceUtils.getUsbPrinterPath().equals("nf") ? PreferenceUtils.getUsbPrinterPath()
                : devices.isEmpty() ? "" : devices.keySet().iterator().next());
        dialog.findViewById(R.id.btnUsbConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodiisoftApplication.ConnectBinderService((Button) v, edtUsbPath.getText().toString().trim());
            }
        });
        dialog.show();
    }

    /**
     * Loads the paid orders not yet closed: a JSON array of DistOrdersModel objects ("NF" or empty
     * when none). The list is shared with DistributorOrdersFragment.ordersList, where the row tap
     * and the details screen look orders up.
     */
    private class GetCloseOrders extends AsyncTask<Void, Void, String> {
        boolean internet = false;

        @Override
        protected String doInBackground(Void... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", prefs.getString("Project_Id", "nf"))
                    .add("branch_id", prefs.getString("Branch_Id", "nf"))
                    .add("user_id", prefs.getString("User_Id", "nf"))
                    .build();
            Request request = new Request.Builder().url(getString(R.string.distributorOrderDetails)).post(formBody).build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                internet = response.isSuccessful();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (!internet) {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
                return;
            }
            List<DistOrdersModel> orders = null;
            if (!result.trim().equals("NF") && !result.trim().equals("")) {
                try {
                    orders = new Gson().fromJson(result, new TypeToken<List<DistOrdersModel>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (orders == null) orders = new ArrayList<>();
            DistributorOrdersFragment.ordersList = orders;
            closeAdapter.setData(orders);
        }
    }
}
