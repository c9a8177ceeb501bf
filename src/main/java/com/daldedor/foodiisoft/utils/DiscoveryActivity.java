/*
 * Runs an ePOS2 network discovery for as long as the screen exists and returns the printer the
 * user picks as this activity's result. Discovery starts in onCreate and stops in onDestroy. Each
 * printer found adds one entry to targets and one row to the adapter, so a list position points at
 * the same printer in both.
 */
package com.daldedor.foodiisoft.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.daldedor.foodiisoft.R;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Epson printers found on the network; tapping one returns its target (for example
 * "TCP:192.168.0.10") under the extra named by R.string.target.
 */
public class DiscoveryActivity extends AppCompatActivity {
    /**
     * Runs parallel to the adapter's rows: entry i holds the target of displayed row i, which
     * shows the name and target together.
     */
    final List<String> targets = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        ListView lstPrinters = (ListView) findViewById(R.id.lstPrinters);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lstPrinters.setAdapter(adapter);
        lstPrinters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // targets.get(position) works only because targets and the adapter are always
                // appended together in the same order.
                setResult(RESULT_OK, new Intent().putExtra(getString(R.string.target), targets.get(position)));
                finish();
            }
        });
        try {
            Discovery.start(this, new FilterOption(), new DiscoveryListener() {
                @Override
                public void onDiscovery(final DeviceInfo deviceInfo) {
                    // Both additions are posted to the UI thread, where the adapter and its
                    // ListView have to be changed, and they run together there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            targets.add(deviceInfo.getTarget());
                            // The row shows the device name with its target on a second line.
                            adapter.add(deviceInfo.getDeviceName() + "\n" + deviceInfo.getTarget());
                        }
                    });
                }
            });
        } catch (Epos2Exception e) {
            // When discovery cannot start, the list stays empty; the user sees a toast, and the
            // activity stays open.
            Toast.makeText(this, "Discovery: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failure to stop is only logged, so leaving the screen is never blocked.
            Discovery.stop();
        } catch (Epos2Exception e) {
            e.printStackTrace();
        }
    }
}
