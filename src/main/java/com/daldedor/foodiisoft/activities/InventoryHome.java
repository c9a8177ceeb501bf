/*
 * Shows the branch's ingredient stock from a local database table and refreshes it from the
 * server. On start the table is shown as it is if it has rows. Otherwise, and whenever the sync
 * menu item is chosen, getInvOut first snapshots each ingredient's used amount into lastInvOut,
 * and GetIngredients then posts that snapshot with the project and branch ids. A successful reply
 * empties the table; its first part supplies new rows and its optional second part adds usage to
 * them. setAdapter then rebuilds the list from the table, and all these steps share the DbAdapter
 * opened in onCreate.
 */
package com.daldedor.foodiisoft.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.adapters.InventoryAdapter;
import com.daldedor.foodiisoft.models.InventoryModel;
import com.daldedor.foodiisoft.utils.Logout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InventoryHome extends AppCompatActivity {

    Context mCon;
    DbAdapter mDbHelper;
    SharedPreferences prefs;
    /**
     * Read once in onCreate from preferences, falling back to 'nf', and sent with every download.
     */
    String project_id, branch_id;
    RecyclerView rvInvent;
    InventoryAdapter adapter;
    /**
     * Maps each ingredient name to its stored inv_out value; getInvOut fills it and the download
     * serialises it as JSON into the 'last_out_list' form field. A name repeated in the table
     * keeps only its last value.
     */
    Map<String, String> lastInvOut = new HashMap<>();
    TextView tvNoIng;
    LinearLayout llHeader;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_home);

        mCon = this;
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();

        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        project_id = prefs.getString("Project_Id", "nf");
        branch_id = prefs.getString("Branch_Id", "nf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        llHeader = (LinearLayout) findViewById(R.id.llHeader);
        tvNoIng = (TextView) findViewById(R.id.tvNoIng);
        rvInvent = (RecyclerView) findViewById(R.id.rvInvent);
        rvInvent.setHasFixedSize(true);
        LinearLayoutManager ll = new LinearLayoutManager(mCon);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        rvInvent.setLayoutManager(ll);

        // Only an empty table triggers a download at start; a filled table is shown without
        // contacting the server until sync is chosen.
        if (mDbHelper.getInventoryCount() > 0) {
            setAdapter();
        } else {
            // getInvOut must run before the task starts, because doInBackground serialises
            // lastInvOut as it stands at that moment.
            getInvOut();
            new GetIngredients().execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inventory, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sync) {
            getInvOut();
            new GetIngredients().execute();
        }
        if (id == R.id.logout) {
            Logout logout = new Logout(mCon);
            logout.logout_popup();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds lastInvOut from scratch out of every stored row. With a null or empty cursor the
     * map stays empty, so the server receives '{}'.
     */
    public void getInvOut() {
        lastInvOut.clear();
        Cursor c = mDbHelper.fetchIngredients();
        if (c != null && c.getCount() > 0) {
            while(c.moveToNext()) {
                String inv_name, inv_out;
                inv_name = c.getString(c.getColumnIndex("inv_ing_name"));
                inv_out = c.getString(c.getColumnIndex("inv_out"));
                lastInvOut.put(inv_name, inv_out);
            }
        }
        if (c != null) {
            c.close();
        }
    }

    private void setAdapter() {
        // data preparation
        List<InventoryModel> data = new ArrayList<>();
        // Each stored column maps to one model field, and inv_out becomes the total-used value
        // shown in the row.
        Cursor c = mDbHelper.fetchIngredients();
        // An empty table hides the header and list and shows the no-ingredients text instead.
        if (c.getCount()>0){
            while(c.moveToNext()){
                InventoryModel current = new InventoryModel();
                current.setIn_name(c.getString(c.getColumnIndex("inv_ing_name")));
                current.setIn_unit(c.getString(c.getColumnIndex("inv_ing_unit")));
                current.setInv_current(c.getString(c.getColumnIndex("inv_cur")));
                current.setInv_in(c.getString(c.getColumnIndex("inv_in")));
                current.setIn_total_used(c.getString(c.getColumnIndex("inv_out")));
                current.setInv_min(c.getString(c.getColumnIndex("inv_min")));
                current.setIn_id(c.getString(c.getColumnIndex("inv_ing_id")));
                current.setInv_in_total(c.getString(c.getColumnIndex("inv_in_total")));
                data.add(current);
            }
            llHeader.setVisibility(View.VISIBLE);
            rvInvent.setVisibility(View.VISIBLE);
            tvNoIng.setVisibility(View.GONE);
            adapter = new InventoryAdapter(mCon, data);
            rvInvent.setAdapter(adapter);
        } else {
            llHeader.setVisibility(View.GONE);
            rvInvent.setVisibility(View.GONE);
            tvNoIng.setVisibility(View.VISIBLE);
        }
        c.close();
    }

    private class GetIngredients extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        /**
         * Connect and write are limited to 10 seconds each, while reading the reply may take up to
         * 600 seconds.
         */
        private final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build();
        String serResponse = "";
        boolean internet = false;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Downloading Ingredients</b><br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            Gson gson = new Gson();
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", project_id)
                    .add("branch_id", branch_id)
                    .add("last_out_list", gson.toJson(lastInvOut))
                    .build();
            Request request = new Request.Builder()
                    .url(getString(R.string.fetch_inv))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx reply leaves internet false, and onPostExecute then says there is no
                // internet connection.
                if (response.isSuccessful()){
                    internet = true;
                    serResponse = response.body().string();
                }
            } catch (IOException e) {
                internet = false;
                e.printStackTrace();
            }
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if(internet) {
                String response = serResponse;
                // Any successful reply empties the local inventory table before parsing. When the
                // reply is "NF", the table stays empty and the list shows that no ingredients exist.
                mDbHelper.truncateInv();
                Log.d("response" , response);
                if (!response.equalsIgnoreCase("NF")) {
                    // The reply is split on the marker 'YZY'. Part 0 is a JSON list of ingredients
                    // to insert, and part 1, when present and not 'NF', is a JSON list of usage
                    // updates.
                    String[] main_separated = response.split("YZY");
                    String fullArray = main_separated[0];
                    Gson gson = new Gson();
                    List<InventoryModel> ingredients = gson.fromJson(fullArray, new TypeToken<List<InventoryModel>>(){}.getType());

                    for (int i=0; i<ingredients.size(); i++) {
                        // The table was just emptied, so a row is found here only when an earlier
                        // entry of this same reply had the same name; only the first ingredient of
                        // each name is inserted.
                        Cursor invCursor = mDbHelper.fetchInvOut(ingredients.get(i).getIn_name());
                        if (invCursor == null || invCursor.getCount()<=0) {
                            mDbHelper.insertInv(ingredients.get(i).getIn_id(), ingredients.get(i).getIn_name(), ingredients.get(i).getIn_unit(),
                                    ingredients.get(i).getInv_current(), ingredients.get(i).getIn_total_used(), ingredients.get(i).getInv_in(),
                                    ingredients.get(i).getInv_min(), ingredients.get(i).getInv_in_total());
                        }
                        if (invCursor != null) {
                            invCursor.close();
                        }
                    }

                    // With no 'YZY' in the reply, index 1 does not exist; the exception is caught,
                    // nextArray stays 'NF' and no updates are applied.
                    String nextArray="NF";
                    try {
                        nextArray = main_separated[1];
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(!nextArray.equals("NF"))
                    {
                        List<InventoryModel> usageUpdates = gson.fromJson(nextArray, new TypeToken<List<InventoryModel>>(){}.getType());

                    // Each update adds its total used to the stored inv_out of every row with that
                    // name, and writes the update's inv_in and current values over the stored
                    // ones. For example, a stored '2.5' plus an update of '1.5' is written back as
                    // '4.0'. Both values must parse as floats, or parseFloat throws.
                    for (int i=0; i<usageUpdates.size(); i++) {
                        Cursor invCursor = mDbHelper.fetchInvOut(usageUpdates.get(i).getIn_name());
                        while(invCursor.moveToNext()){
                            String ing_id = invCursor.getString(invCursor.getColumnIndex("inv_ing_id"));
                            String currInvOut = invCursor.getString(invCursor.getColumnIndex("inv_out"));
                            mDbHelper.updateInv(ing_id, String.valueOf(Float.parseFloat(currInvOut)+Float.parseFloat(usageUpdates.get(i).getIn_total_used())), usageUpdates.get(i).getInv_in(), usageUpdates.get(i).getInv_current());
                        }
                        invCursor.close();
                    }

                    }
                }
                // Runs for both a filled reply and an 'NF' reply, so after every successful
                // download the list mirrors the table.
                setAdapter();
            } else {
                // On failure the local table keeps its rows, because truncation only happens after
                // a successful reply.
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
