/*
 * Shows a list of orders, each row with its order code, created time, total price after the rupee
 * string, table name, and a background colour chosen by order status. An upload icon is made
 * visible when the order's server code is anything other than "NF", compared without regard to
 * case. Rows are display only, because no click handling is set.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.models.DistOrdersModel;

import java.util.Collections;
import java.util.List;

public class DistOrdersAdapter extends RecyclerView.Adapter<DistOrdersAdapter.MyViewHolder> {

    Context mCon;

    private LayoutInflater inflater;
    /**
     * Starts as an immutable empty list, which the constructor replaces by reference with the
     * caller's list.
     */
    List<DistOrdersModel> data = Collections.emptyList();
    DistOrdersModel current;

    public DistOrdersAdapter(Context context, List<DistOrdersModel> data){
        inflater = LayoutInflater.from(context);
        this.data = data;
        mCon = context;
    }

    @Override
    public DistOrdersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is replaced with the parent's on each holder creation and is then used for
        // resources in bind.
        mCon = parent.getContext();
        View view = inflater.inflate(R.layout.dist_order_row, parent, false);
        DistOrdersAdapter.MyViewHolder holder = new DistOrdersAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DistOrdersAdapter.MyViewHolder holder, int position) {

        current = data.get(position);

        String rupee = mCon.getResources().getString(R.string.rs);

        // Any server code other than NF shows the icon, and for NF bind leaves the icon's
        // visibility as it is.
        if(!current.getOr_server_order_code().equalsIgnoreCase("NF"))
            holder.imUploaded.setVisibility(View.VISIBLE);

        holder.tvOrderId.setText("Order No. " + current.getOr_code());
        holder.tvOrderServed.setText(current.getOr_created());
        holder.tvOrderPrice.setText("Total Price: " + rupee + " " + current.getOr_total_price());
        holder.tvTableNo.setText(current.getTb_name());

        // Status "1" through "4" each map to one colour resource, and any other value leaves the
        // background unchanged.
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
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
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
        ImageView imUploaded;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvOrderId = (TextView) itemView.findViewById(R.id.tvOrderId);
            tvOrderServed = (TextView) itemView.findViewById(R.id.tvOrderServed);
            tvOrderPrice = (TextView) itemView.findViewById(R.id.tvOrderPrice);
            tvTableNo = (TextView) itemView.findViewById(R.id.tvTableNo);
            rlBack = (RelativeLayout) itemView.findViewById(R.id.rlBack);

            card_view = (CardView) itemView.findViewById(R.id.card_view);

            imUploaded = (ImageView) itemView.findViewById(R.id.imUploaded);
        }

    }
}
