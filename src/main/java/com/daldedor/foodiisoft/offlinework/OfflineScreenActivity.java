package com.daldedor.foodiisoft.offlinework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.KDSAdapter;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.utils.Logout;
import com.daldedor.foodiisoft.utils.PreferenceUtils;

import java.util.List;

/**
 * Kitchen display of user type 12: the orders an offline cashier queued on this device
 * (PreferenceUtils). Marking a row prepared moves it to the ready list.
 */
public class OfflineScreenActivity extends AppCompatActivity implements KDSAdapter.ClickLister {
    KDSAdapter adapter;
    TextView tvDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_screen);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        RecyclerView rvOrders = (RecyclerView) findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter = new KDSAdapter(this, "offline", this);
        rvOrders.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        List<KDSOrdersModel> notReady = new Gson().fromJson(PreferenceUtils.getKdsNotReadyModel(),
                new TypeToken<List<KDSOrdersModel>>() {
                }.getType());
        adapter.setDataForOffline(notReady);
        tvDisplay.setText(PreferenceUtils.getDisplayData());
    }

    @Override
    public void onRowClick(KDSOrdersModel selected_model) {
        PreferenceUtils.removeKdsOrderModelAndAddReady(selected_model.getOr_id());
        refresh();
    }

    @Override
    public void onReprintClick(KDSOrdersModel selected_model) {
        // No printer is set up on this screen.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            Logout logout = new Logout(this);
            logout.logout_popup();
        }
        return super.onOptionsItemSelected(item);
    }
}
