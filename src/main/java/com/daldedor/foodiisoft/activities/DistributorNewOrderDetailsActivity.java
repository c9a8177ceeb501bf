/*
 * Displays the dishes of one distributor order, which the launching intent passes in as JSON, and
 * handles closing that order. onCreate turns the order's parallel per-dish lists into one row
 * model per dish for the RecyclerView adapter. When the close button is pressed, the caller's
 * 'scanned' flag chooses between the ChangeOrderStatus background post and handing the order to
 * QRScanner. For the QRScanner path, the order's billing data is looked up in the shared
 * DistributorOrdersFragment.ordersList. The click handler and the background task share the order
 * id and the stored user id through fields.
 */
package com.daldedor.foodiisoft.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.DistributorNewOrderDetailsAdapter;
import com.daldedor.foodiisoft.fragments.DistributorOrdersFragment;
import com.daldedor.foodiisoft.models.DistOrderDetailsModel;
import com.daldedor.foodiisoft.models.DistOrdersModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shows the dishes of one distributor order. The close button either posts status 5 directly or
 * opens QRScanner, depending on the "scanned" extra.
 */
public class DistributorNewOrderDetailsActivity extends AppCompatActivity
{
    Context mCon;
    RecyclerView rvOrderedDishes;
    DistributorNewOrderDetailsAdapter orderDetailsAdapter;
    RelativeLayout rlClose, rlPrepare, rlCancel;
    /**
     * Order id from the 'or_id' extra; it is matched against the shared orders list and sent as a
     * form field of the status update.
     */
    String or_id;
    /**
     * Set from the 'scanned' extra in onCreate; it is false when the caller leaves the extra out,
     * which sends the close button to QRScanner.
     */
    boolean scanned = false;
    SharedPreferences preferences;
    /**
     * Replaced in onCreate by the stored 'User_Id', so a missing preference yields lowercase 'nf',
     * not this initial 'NF'.
     */
    String user_id = "NF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_new_order_details);

        mCon = this;

        rvOrderedDishes = findViewById(R.id.rvOrderedDishes);
        preferences = PreferenceManager.getDefaultSharedPreferences(mCon);
        user_id = preferences.getString("User_Id", "nf");
        rlPrepare = findViewById(R.id.rlPrepare);
        rlCancel = findViewById(R.id.rlCancel);
        rlClose = findViewById(R.id.rlClose);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCon);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOrderedDishes.setLayoutManager(linearLayoutManager);

        Intent intent = getIntent();
        or_id = intent.getStringExtra("or_id");
        String json_order_details = intent.getStringExtra("order_details");
        scanned = intent.getBooleanExtra("scanned", false);
        Gson gson = new Gson();

        // The 'order_details' extra must hold a JSON DistOrdersModel; Gson returns null for a
        // missing extra, and the loop below would then fail on the null order.
        DistOrdersModel order_details = gson.fromJson(json_order_details,
                new TypeToken<DistOrdersModel>() {
                }.getType());
        List<DistOrderDetailsModel> distOrderDetailsModels = new ArrayList<>();

        // dish_names sets the row count, and the quantity, id, order-detail id and status lists
        // are read at the same index, so each of them needs at least as many entries. For example,
        // three names give three rows, and row 1 takes entry 1 from every list.
        for (int i = 0; i < order_details.getDish_names().size(); i++)
        {
            DistOrderDetailsModel distOrderDetailsModel = new DistOrderDetailsModel();

            distOrderDetailsModel.setDish(order_details.getDish_names().get(i));
            distOrderDetailsModel.setQuan(order_details.getDish_quans().get(i));
            distOrderDetailsModel.setDishId(order_details.getDish_ids().get(i));
            distOrderDetailsModel.setOdId(order_details.getOd_ids().get(i));
            distOrderDetailsModel.setStatus(order_details.getDish_status().get(i));

            distOrderDetailsModels.add(distOrderDetailsModel);
        }

        orderDetailsAdapter = new DistributorNewOrderDetailsAdapter(mCon, distOrderDetailsModels);
        rvOrderedDishes.setAdapter(orderDetailsAdapter);

        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The flag comes from the intent, so the close button keeps the same behaviour for
                // the whole life of this screen.
                if (scanned)
                {
                    new ChangeOrderStatus().execute();
                }
                else
                {
                    // Looks up this order in the list held by DistributorOrdersFragment; if no
                    // order has this id nothing happens, and each matching entry starts its own
                    // QRScanner.
                    for (int i = 0; i < DistributorOrdersFragment.ordersList.size(); i++)
                    {
                        DistOrdersModel order = DistributorOrdersFragment.ordersList.get(i);

                        if (order.getOr_id().equals(or_id))
                        {
                            Intent intent = new Intent(mCon, QRScanner.class);
                            intent.putExtra("or_id", or_id);
                            intent.putExtra("po_branch_id", order.getPo_branch_id());
                            intent.putExtra("user_id", user_id);

                            // A biller id of 'NF' in any letter case marks an order with no
                            // biller: it gets '#PRE' for both biller and paid time and its or_code
                            // as the internal code. A billed order instead passes its own biller,
                            // paid time and internal order code.
                            if (order.getBiller_id().equalsIgnoreCase("NF"))
                            {
                                intent.putExtra("biller_id", "#PRE");
                                intent.putExtra("paid_timeStamp", "#PRE");
                                intent.putExtra("internal_or_code", order.getOr_code());
                            } else
                            {
                                intent.putExtra("biller_id", order.getBiller_id());
                                intent.putExtra("paid_timeStamp", order.getPaid_timeStamp());
                                intent.putExtra("internal_or_code", order.getInternal_or_code());
                            }
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts status '5' for this order, with the current user id, to the distUpdateOrderStatus URL
     * and reacts to the plain-text reply. The progress dialog ignores touches outside it while the
     * call runs.
     */
    private class ChangeOrderStatus extends AsyncTask<Void, Integer, String>
    {
        ProgressDialog progress;
        private final OkHttpClient client = new OkHttpClient();
        String serResponse = "";
        boolean internet = false;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Updating order Status</b><br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            RequestBody formBody = new FormBody.Builder()
                    .add("or_id", or_id)
                    .add("status", "5")
                    .add("user_id", user_id)
                    .build();

            Request request = new Request.Builder()
                    .url(mCon.getString(R.string.distUpdateOrderStatus))
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Only a 2xx reply sets internet and reads the body; any other code leaves
                // internet false, which onPostExecute reports as no connection.
                if (response.isSuccessful()) {
                    internet = true;
                    serResponse = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                internet = false;
                e.printStackTrace();
            }
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if (internet) {
                // The reply must be 'success' in any letter case; any other body, including an
                // empty one, shows an error and closes this screen.
                if (serResponse.equalsIgnoreCase("success")) {
                    Toast.makeText(mCon, "Updated successfully", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(mCon, DistributorHome.class);
                    // CLEAR_TOP with NEW_TASK brings back an existing DistributorHome if one is in
                    // the task and clears the activities above it, this screen included.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(mCon, "Unknown Error", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else
            {
                // On failure this screen stays open, so the user can press close again.
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
