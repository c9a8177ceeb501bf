/*
 * Shows a distributor's orders and opens the details screen when an order is tapped. Rows are
 * filled from the list given to setData, with the time prefixed and the status mapped to a
 * background colour. The click handler looks the tapped order up by id in
 * DistributorOrdersFragment.ordersList and copies its dish lists into a fresh DistOrdersModel. It
 * sends that model as Gson JSON in an Intent to DistributorNewOrderDetailsActivity.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.activities.DistributorNewOrderDetailsActivity;
import com.daldedor.foodiisoft.fragments.DistributorOrdersFragment;
import com.daldedor.foodiisoft.models.DistOrdersModel;

import java.util.ArrayList;
import java.util.List;

public class DistOrdersAdapterNew extends RecyclerView.Adapter<DistOrdersAdapterNew.MyViewHolder>{

    Context mCon;

    private LayoutInflater inflater;
    /**
     * Empty until setData is called, so no rows show before then.
     */
    List<DistOrdersModel> data = new ArrayList<>();
    DistOrdersModel current;

    public DistOrdersAdapterNew(Context context){
        inflater = LayoutInflater.from(context);
        mCon = context;
    }

    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public void setData(List<DistOrdersModel> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public DistOrdersAdapterNew.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent and used both for resources and to start the
        // activity.
        mCon = parent.getContext();
        View view = inflater.inflate(R.layout.dist_order_row, parent, false);
        DistOrdersAdapterNew.MyViewHolder holder = new DistOrdersAdapterNew.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DistOrdersAdapterNew.MyViewHolder holder, final int position) {

        current = data.get(position);

        String rupee = mCon.getResources().getString(R.string.rs);

        holder.tvOrderId.setText("Order No. " + current.getOr_code());
        holder.tvOrderServed.setText("Time: " + current.getOr_created());
        // The price reads as the rupee string, a dot and a space, then the total.
        holder.tvOrderPrice.setText(rupee + ". " + current.getOr_total_price());
        holder.tvTableNo.setText(current.getTb_name());

        // Status "1" through "4" each pick one colour, and any other value leaves the background
        // unchanged.
        switch (current.getOr_status()) {
            case "1":
                holder.rlBack.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pla));
                break;
            case "2":
                holder.rlBack.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
                break;
            case "3":
                holder.rlBack.setBackgroundColor(mCon.getResources().getColor(R.color.dish_can));
                break;
            case "4":
                holder.rlBack.setBackgroundColor(mCon.getResources().getColor(R.color.combo));
                break;
        }

        // The order id is stored on the row and read back on tap, so the handler uses the bound
        // order rather than the overwritten current field.
        holder.rlBack.setTag(current.getOr_id());
        holder.rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches the fragment's static list, not this adapter's data; each order with a
                // matching id starts an activity, and with no match the tap does nothing.
                for(int i = 0; i < DistributorOrdersFragment.ordersList.size(); i++){
                    DistOrdersModel orders = DistributorOrdersFragment.ordersList.get(i);
                    if(orders.getOr_id().equals(holder.rlBack.getTag().toString())){

                        // Only the five dish-level lists are set on the copy, and the order id
                        // travels separately as the "or_id" extra.
                        DistOrdersModel current = new DistOrdersModel();
                        current.setOd_ids(orders.getOd_ids());
                        current.setDish_ids(orders.getDish_ids());
                        current.setDish_names(orders.getDish_names());
                        current.setDish_quans(orders.getDish_quans());
                        current.setDish_status(orders.getDish_status());

                        Intent intent = new Intent(mCon, DistributorNewOrderDetailsActivity.class);
                        intent.putExtra("or_id", holder.rlBack.getTag().toString());
                        intent.putExtra("order_details", new Gson().toJson(current));
                        // scanned is sent as false for orders opened from this list.
                        intent.putExtra("scanned", false);
                        mCon.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Row views from dist_order_row, found once per holder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvOrderId, tvOrderServed, tvOrderPrice, tvTableNo;
        RelativeLayout rlBack;
        CardView card_view;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvOrderId = (TextView) itemView.findViewById(R.id.tvOrderId);
            tvOrderServed = (TextView) itemView.findViewById(R.id.tvOrderServed);
            tvOrderPrice = (TextView) itemView.findViewById(R.id.tvOrderPrice);
            tvTableNo = (TextView) itemView.findViewById(R.id.tvTableNo);
            rlBack = (RelativeLayout) itemView.findViewById(R.id.rlBack);

            card_view = (CardView) itemView.findViewById(R.id.card_view);
        }

    }
}
