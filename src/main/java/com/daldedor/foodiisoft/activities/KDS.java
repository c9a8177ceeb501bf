/*
 * Shows the pending and serve-now kitchen fragments together, each in its own container, with
 * logout as the only menu action.
 */
package com.daldedor.foodiisoft.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.fragments.DistributorOrderFragmentServenow;
import com.daldedor.foodiisoft.fragments.DistributorOrdersFragment;
import com.daldedor.foodiisoft.utils.Logout;

/**
 * Kitchen display of user type 4: the pending list above the serve-now list, each across the screen.
 */
public class KDS extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kds);
        // Unlike DistributorHome, which hides one list while showing the other, both fragments are
        // added in one transaction and stay visible together.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flOrders, new DistributorOrdersFragment())
                .add(R.id.flServeNow, new DistributorOrderFragmentServenow())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This screen inflates menu_logout rather than the distributor menu, so it has no printer
        // settings.
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Other items go straight to super.
        if (id == R.id.logout) {
            Logout logout = new Logout(this);
            logout.logout_popup();
        }
        return super.onOptionsItemSelected(item);
    }
}
