/*
 * Lists inventory rows for ingredients and lets the user edit a row's In amount, minimum or waste
 * through numeric input dialogs. Each accepted edit is written to the local database through
 * DbAdapter, copied into the matching entries of the data list, shown in the row and posted to a
 * server by an UpdateInAmount task. A row is shaded one colour when its minimum is above its
 * current stock and another colour otherwise. The shading is recomputed after every dialog. The
 * project, branch and user ids sent with each post come from default shared preferences, read each
 * time a holder is created.
 */
package com.daldedor.foodiisoft.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.models.InventoryModel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.MyViewHolder> {

    /**
     * Dialog edits are written back into these models, matched by ingredient name, so a row that
     * is bound again shows the edited values.
     */
    List<InventoryModel> data = Collections.emptyList();
    private LayoutInflater inflater;
    /**
     * Set in onCreateViewHolder. The dialogs, the colour lookups and the upload task all use it,
     * so no row can act before a holder has been created.
     */
    Context mCon;
    /**
     * A new helper is opened for each created holder. All dialog callbacks use whichever helper
     * was created last.
     */
    private DbAdapter mDbHelper;
    /**
     * Read from default shared preferences in onCreateViewHolder, falling back to "nf" when a key
     * is missing. All three are posted with every update.
     */
    private String branch_id, user_id, project_id;

    public InventoryAdapter(Context context, List<InventoryModel> inventoryModelList) {
        inflater = LayoutInflater.from(context);
        this.data = inventoryModelList;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so a holder is reused only for the row it was
        // created for. This also means onCreateViewHolder, with its database open and preference
        // reads, runs once per shown position.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mCon = parent.getContext();
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        project_id = prefs.getString("Project_Id", "nf");
        branch_id = prefs.getString("Branch_Id", "nf");
        user_id = prefs.getString("User_Id", "nf");

        View view = inflater.inflate(R.layout.inventory_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Values are shown exactly as stored. They are later parsed back from the TextViews, so
        // the minimum and current stock must be text that Float.parseFloat accepts, or binding
        // throws.
        final InventoryModel current = data.get(position);

        holder.tvName.setText(current.getIn_name());
        holder.tvName.setTag(current.getIn_id());
        holder.tvUnit.setText(current.getIn_unit());
        holder.tvOut.setText(current.getIn_total_used());
        holder.tvIn.setText(current.getInv_in());
        holder.tvMin.setText(current.getInv_min());
        holder.tvCurrent.setText(current.getInv_current());
        holder.tvInTotal.setText(current.getInv_in_total()); //InvIntotal

        // Uses dish_pen when the minimum is above current stock and dish_pre otherwise. For
        // example, min 5 with current 3 gives dish_pen, while min 5 with current 5 gives dish_pre.
        // The same test is repeated after each dialog.
        if (Float.parseFloat(holder.tvMin.getText().toString()) >
                Float.parseFloat(holder.tvCurrent.getText().toString())) {
            holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));
        } else {
            holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
        }

        // The In dialog accepts signed decimals of up to ten characters and is prefilled with the
        // row's current In value. An empty entry changes nothing.
        holder.tvIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(mCon)
                        .title("In Amount")
                        .content("Change In Amount of " + holder.tvName.getText().toString())
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .inputMaxLength(10)
                        .input("", holder.tvIn.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!input.toString().equals("")) {
                                    float old = Float.parseFloat(holder.tvIn.getText().toString());
                                    float new_change = Float.parseFloat(input.toString());

                                    // Stored and shown with two decimals and a dot in any
                                    // locale, e.g. 3.456 becomes "3.46", as it is parsed back.
                                    String in_amount = String.format(Locale.US, "%.2f", new_change);
                                    // The new In amount replaces the stored one rather than adding
                                    // to it. Amounts accumulate only in the running In total
                                    // below.
                                    mDbHelper.updateIngredientIn(holder.tvName.getTag().toString(), in_amount);
                                    holder.tvIn.setText(in_amount);

                                    //Update In total
                                    int intTotal = Integer.parseInt(holder.tvInTotal.getText().toString());
                                    // The total is kept as a whole number: the formatted amount is
                                    // rounded half up and added. For example, a total of 10 with
                                    // input 2.5 gives "2.50", which rounds to 3, making 13; an
                                    // input of 2.4 adds 2. The shown total must already read as an
                                    // integer for Integer.parseInt.
                                    int intTot = intTotal + (Math.round(Float.parseFloat(in_amount)));

                                    holder.tvInTotal.setText(String.valueOf(intTot));
                                    mDbHelper.updateIngredientInTotal(holder.tvName.getTag().toString(), holder.tvInTotal.getText().toString());
                                    //End of update in total

                                    float current = Float.parseFloat(holder.tvCurrent.getText().toString());
                                    // Current stock grows by the unrounded input. For example,
                                    // current 4.0 plus 2.5 becomes 6.5, and String.valueOf gives
                                    // text such as "6.5" rather than two decimals.
                                    current += new_change;
                                    holder.tvCurrent.setText(String.valueOf(current));
                                    // Saves out, In and current together, reading each from the
                                    // row's views, so those views must be updated before this
                                    // call.
                                    mDbHelper.updateInv(holder.tvName.getTag().toString(), holder.tvOut.getText().toString(), holder.tvIn.getText().toString(), holder.tvCurrent.getText().toString());

                                    // Entries are matched by name, not by id, so every entry with
                                    // this name receives the new current, In and total values.
                                    for (int i = 0; i < data.size(); i++) {
                                        if (data.get(i).getIn_name().equals(holder.tvName.getText().toString())) {
                                            data.get(i).setInv_current(holder.tvCurrent.getText().toString());
                                            data.get(i).setInv_in(holder.tvIn.getText().toString());
                                            data.get(i).setInv_in_total(holder.tvInTotal.getText().toString()); //InvIntotal
                                        }
                                    }

                                    // Posts the raw input as the In amount, not the two-decimal
                                    // text, together with the minimum, the new current stock and a
                                    // waste of "0".
                                    new UpdateInAmount(holder.tvName.getText().toString(),
                                            String.valueOf(new_change),
                                            holder.tvMin.getText().toString(),
                                            String.valueOf(current), "0").execute();

                                    if (Float.parseFloat(holder.tvMin.getText().toString()) >
                                            Float.parseFloat(holder.tvCurrent.getText().toString())) {
                                        holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));
                                    } else {
                                        holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
                                    }
                                }
                            }
                        }).show();
            }
        });

        // The minimum dialog stores the value to two decimals, updates the row and the matching
        // data entries, and posts it with an In amount of "0", the current stock unchanged and no
        // waste.
        holder.tvMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(mCon)
                        .title("Min Amount")
                        .content("Change Min Amount of " + holder.tvName.getText().toString())
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .inputMaxLength(10)
                        .input("", holder.tvMin.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!input.toString().equals("")) {
                                    float new_change = Float.parseFloat(input.toString());

                                    String change = String.format(Locale.US, "%.2f", new_change);
                                    mDbHelper.updateIngredientMin(holder.tvName.getTag().toString(), change);
                                    holder.tvMin.setText(change);

                                    new UpdateInAmount(holder.tvName.getText().toString(),
                                            "0",
                                            holder.tvMin.getText().toString(),
                                            holder.tvCurrent.getText().toString(), "0").execute();

                                    for (int i = 0; i < data.size(); i++) {
                                        if (data.get(i).getIn_name().equals(holder.tvName.getText().toString())) {
                                            data.get(i).setInv_min(holder.tvMin.getText().toString());
                                        }
                                    }

                                    if (Float.parseFloat(holder.tvMin.getText().toString()) >
                                            Float.parseFloat(holder.tvCurrent.getText().toString())) {
                                        holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));
                                    } else {
                                        holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
                                    }
                                }
                            }
                        }).show();
            }
        });

        // Waste lowers only the current stock. The waste value itself is posted to the server but
        // is not written to the local database or shown in the row.
        holder.tvWaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(mCon)
                        .title("Waste Amount")
                        .content("Waste Amount of " + holder.tvName.getText().toString())
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED)
                        .inputMaxLength(10)
                        .input("", holder.tvWaste.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!input.toString().equals("")) {
                                    float new_change = Float.parseFloat(input.toString());

                                    String change = String.format(Locale.US, "%.2f", new_change);
                                    float current = Float.parseFloat(holder.tvCurrent.getText().toString());

                                    // Waste may be at most the current stock. For example,
                                    // current 5 with waste 2 leaves a remainder of 3, and waste 5
                                    // leaves 0.
                                    if (current >= Float.parseFloat(change)) {
                                        // Subtracts the two-decimal value rather than the raw
                                        // input. For example, waste 1.234 on current 5 removes
                                        // 1.23 and leaves about 3.77.
                                        current = Float.parseFloat(holder.tvCurrent.getText().toString()) - Float.parseFloat(change);
                                        // The remainder is shown, stored locally, kept in the row's
                                        // data (matched by name, as for In) and sent to the server;
                                        // the shading below is recomputed from it.
                                        holder.tvCurrent.setText(String.valueOf(current));
                                        mDbHelper.updateInv(holder.tvName.getTag().toString(), holder.tvOut.getText().toString(), holder.tvIn.getText().toString(), holder.tvCurrent.getText().toString());
                                        for (int i = 0; i < data.size(); i++) {
                                            if (data.get(i).getIn_name().equals(holder.tvName.getText().toString())) {
                                                data.get(i).setInv_current(holder.tvCurrent.getText().toString());
                                            }
                                        }
                                        new UpdateInAmount(holder.tvName.getText().toString(),
                                                "0",
                                                holder.tvMin.getText().toString(),
                                                String.valueOf(current), change).execute();
                                    } else {
                                        // When waste exceeds current stock, nothing is stored or
                                        // sent, but the shading below is still recomputed.
                                        Toast.makeText(mCon, "Waste cannot be more than the current left", Toast.LENGTH_LONG).show();
                                    }

                                    if (Float.parseFloat(holder.tvMin.getText().toString()) >
                                            Float.parseFloat(holder.tvCurrent.getText().toString())) {
                                        holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));
                                    } else {
                                        holder.rlRow.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
                                    }
                                }
                            }
                        }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvUnit, tvCurrent, tvOut, tvIn, tvMin, tvInTotal, tvWaste;
        RelativeLayout rlRow;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvUnit = (TextView) itemView.findViewById(R.id.tvUnit);
            tvCurrent = (TextView) itemView.findViewById(R.id.tvCurrent);
            tvOut = (TextView) itemView.findViewById(R.id.tvOut);
            tvIn = (TextView) itemView.findViewById(R.id.tvIn);
            tvMin = (TextView) itemView.findViewById(R.id.tvMin);
            tvInTotal = (TextView) itemView.findViewById(R.id.tvInTotal);
            tvWaste = (TextView) itemView.findViewById(R.id.tvWaste);
            rlRow = (RelativeLayout) itemView.findViewById(R.id.rlRow);
        }
    }

    /**
     * Posts one row's inventory values as a form to the URL held in the upload_in_inv string
     * resource, showing a progress dialog while it runs. A new task is created for each edit,
     * because an AsyncTask instance executes only once.
     */
    private class UpdateInAmount extends AsyncTask<Void, Integer, String> {

        private final OkHttpClient client = new OkHttpClient();
        /**
         * serResponse stays empty unless the server answers with a success status.
         */
        String serResponse = "", inv_name, inv_in_amount, inv_min, inv_current, inv_waste;
        /**
         * Set true only when the request returns a success status. A non-success status and an
         * IOException both leave it false, and onPostExecute reports both as no connection.
         */
        boolean internet = false;
        ProgressDialog progress;

        UpdateInAmount(String name, String inAmount, String min, String current, String waste) {
            inv_name = name;
            inv_in_amount = inAmount;
            inv_min = min;
            inv_current = current;
            inv_waste = waste;
        }

        @Override
        protected void onPreExecute() {
            // The same "Updating In Amount" message is shown for In, minimum and waste updates. An
            // outside touch does not close it; onPostExecute dismisses it.
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Updating In Amount</b><br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // user_id, project_id and branch_id are the adapter fields set at the most recent
            // holder creation, not values captured per row.
            RequestBody formBody = new FormBody.Builder()
                    .add("inv_name", inv_name)
                    .add("inv_in", inv_in_amount)
                    .add("inv_by", user_id)
                    .add("inv_min", inv_min)
                    .add("inv_current", inv_current)
                    .add("inv_waste", inv_waste)
                    .add("proj_id", project_id)
                    .add("branch_id", branch_id)
                    .build();

            Request request = new Request.Builder()
                    .url(mCon.getString(R.string.upload_in_inv))
                    .post(formBody)
                    .build();

            try {
                // Runs synchronously on the task's background thread, so the progress dialog stays
                // up until the call returns or fails.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    internet = true;
                    // Reads the whole body as a string, which also releases the response.
                    serResponse = response.body().string();
                } else {
                    // A response without a success status is closed here without its body being
                    // read.
                    response.close();
                }
            } catch (IOException e) {
                internet = false;
                e.printStackTrace();
            }
            return serResponse;
        }

        @Override
        protected void onPostExecute(String res) {
            progress.dismiss();
            if (internet) {
                String resp = serResponse;
                Log.d("response", resp);

                // Only a body reading "success", in any letter case, gives the confirmation toast.
                // Any other body is only logged.
                if (resp.equalsIgnoreCase("success")) {
                    Toast.makeText(mCon, "Successfully updated", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

}
