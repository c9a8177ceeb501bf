/*
 * Keeps the kitchen grid of offline orders in step with the lists PreferenceUtils stores on this
 * device. While the activity is in the foreground, the self-posting runnable polls those lists.
 * onResume starts the poll and onPause cancels it. A row tap and a reprint both go through the
 * KDSAdapter.ClickLister callbacks: a tap changes the stored lists and redraws at once, and a
 * reprint builds ESC/POS bytes for the shared USB printer binder held by FoodiisoftApplication.
 */
package com.daldedor.foodiisoft.offlinework;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.KDSAdapter;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.utils.Logout;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.daldedor.foodiisoft.utils.StringUtils;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterPos80;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Kitchen display of user type 12: the orders an offline cashier queued on this device
 * (PreferenceUtils). Marking a row prepared moves it to the ready list. While the screen is
 * resumed, it is redrawn every 9 seconds, so each row's time goes on.
 */
public class OfflineScreenActivity extends AppCompatActivity implements KDSAdapter.ClickLister {
    /**
     * Created once in onCreate in "offline" mode; each refresh hands it a newly parsed list
     * instead of changing rows in place.
     */
    KDSAdapter adapter;
    TextView tvDisplay;
    /**
     * Built while the activity is constructed on the main thread, so the runnable it posts runs
     * there too and may touch the views.
     */
    final Handler handler = new Handler();
    /**
     * Each run refreshes and then schedules itself again, so a single call starts a chain that
     * lasts until handler.removeCallbacks drops the pending run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Posted after refresh, so the next redraw comes 9 s after this one ends, not 9 s
            // after it began.
            handler.postDelayed(this, 9000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_screen);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        RecyclerView rvOrders = (RecyclerView) findViewById(R.id.rvOrders);
        // Three vertical columns whose cards can differ in height, since orders differ in their
        // number of dishes.
        rvOrders.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // This activity is the click listener, so row taps arrive in onRowClick and reprint taps
        // in onReprintClick.
        adapter = new KDSAdapter(this, "offline", this);
        rvOrders.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called directly rather than posted, so the grid is up to date as soon as the screen
        // resumes; this call also schedules the next one.
        runnable.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, every pause and resume would start another chain, and the redraws would
        // come more and more often.
        handler.removeCallbacks(runnable);
    }

    private void refresh() {
        // The not-ready list is kept as Gson JSON; the TypeToken carries the element type, so Gson
        // builds KDSOrdersModel objects.
        List<KDSOrdersModel> notReady = new Gson().fromJson(PreferenceUtils.getKdsNotReadyModel(),
                new TypeToken<List<KDSOrdersModel>>() {
                }.getType());
        adapter.setDataForOffline(notReady);
        // The header text comes from the same preferences on every tick, so a change made
        // elsewhere shows within 9 s.
        tvDisplay.setText(PreferenceUtils.getDisplayData());
    }

    @Override
    public void onRowClick(KDSOrdersModel selected_model) {
        // Moves the order by its id from the not-ready list to the ready list; the refresh right
        // after removes the card at once instead of at the next tick.
        PreferenceUtils.removeKdsOrderModelAndAddReady(selected_model.getOr_id());
        refresh();
    }

    @Override
    public void onReprintClick(KDSOrdersModel selected_model) {
        // The offline cashier's KOTs go to this device's USB printer, when bound and connected.
        if (FoodiisoftApplication.binder != null && PreferenceUtils.getUsbConnected()) {
            printKotEssaeUSB(selected_model);
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" stamp into the ticket's day/month/year form with a 12-hour
     * clock; a time of 14:05:00, for example, prints as 2:05 PM.
     */
    private String convertToFormat(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date testDate = null;
        try {
            testDate = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy h:mm a");
        return formatter.format(testDate);
    }

    /** The KOT again, with the "Duplicate" header, as the distributor's list reprints it on USB. */
    private void printKotEssaeUSB(final KDSOrdersModel kdsOrdersModel) {
        // An empty string when no FSSAI number is stored, and in that case the licence line is
        // left off the ticket.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String fssaiNo = prefs.getString("fssai", "");
        try {
            // The binder calls processDataBeforeSend to get the bytes, and it reports the send
            // through the UiExecute callbacks.
            FoodiisoftApplication.binder.writeDataByYouself(new UiExecute() {
                        @Override
                        public void onsucess() {
                            Toast.makeText(OfflineScreenActivity.this, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onfailed() {
                            Toast.makeText(OfflineScreenActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            List<byte[]> list = new ArrayList<byte[]>();
                            // The printer is reset first and then set to alignment 1, centred,
                            // which holds for every line that follows.
                            list.add(DataForSendToPrinterPos80.initializePrinter());
                            list.add(DataForSendToPrinterPos80.selectAlignment(1));
                            list.add(StringUtils.strTobytes("Duplicate\n\n"));
                            list.add(StringUtils.strTobytes("Order No:  " + kdsOrdersModel.getOr_loc_code() + "\n"));
                            list.add(StringUtils.strTobytes("Date: " + convertToFormat(kdsOrdersModel.getServed_at()) + "\n"));
                            // An instruction equal to "NF", in any letter case, prints no
                            // instruction line.
                            if (!kdsOrdersModel.getInstruction().equalsIgnoreCase("NF")) {
                                list.add(StringUtils.strTobytes("Instruction:  " + kdsOrdersModel.getInstruction() + "\n"));
                            }
                            list.add(StringUtils.strTobytes("-------------------------------\n"));
                            list.add(StringUtils.strTobytes("   Dish            Quantity\r\n"));
                            // Each dish is sent as two chunks, its name and then seven spaces with
                            // the quantity, so both end up on the same printed line.
                            for (int i = 0; i < kdsOrdersModel.getDishDetails().size(); i++) {
                                list.add(StringUtils.strTobytes(kdsOrdersModel.getDishDetails().get(i).getDish_name()));
                                list.add(StringUtils.strTobytes("       " + kdsOrdersModel.getDishDetails().get(i).getDish_quan() + "\r\n"));
                            }
                            list.add(StringUtils.strTobytes("-------------------------------\n"));
                            if (!fssaiNo.equals("")) {
                                list.add(StringUtils.strTobytes("Fssai Licese no : " + fssaiNo + "\n"));
                            }
                            list.add(StringUtils.strTobytes(getString(R.string.via_foodiisoft) + "\n\n"));
                            // GS V mode 66, as in Command.GS_V_m_n, feeds the paper to the cutter
                            // and cuts; the final line feed then prints anything left in the
                            // buffer.
                            list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 1));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            return list;
                        }
                    });
        } catch (Exception e1) {
            // Only an exception thrown while handing the job to the binder ends here; a failed
            // send is reported through onfailed instead.
            Toast.makeText(this, "Cant Print", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu entry is logout, and it is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout shows its own confirmation popup; super's result is returned whether or not this
        // item was tapped.
        if (id == R.id.logout) {
            Logout logout = new Logout(this);
            logout.logout_popup();
        }
        return super.onOptionsItemSelected(item);
    }
}
