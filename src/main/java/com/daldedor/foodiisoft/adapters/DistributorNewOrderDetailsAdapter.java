/*
 * Lists the dishes of one order, each row showing a dish name and its quantity from a
 * DistOrderDetailsModel. The list is passed to the constructor and kept by reference, so the row
 * count follows that list.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.models.DistOrderDetailsModel;

import java.util.List;

public class DistributorNewOrderDetailsAdapter extends RecyclerView.Adapter<DistributorNewOrderDetailsAdapter.MyViewHolder> {

    Context mCon;

    private LayoutInflater inflater;
    List<DistOrderDetailsModel> data;
    DistOrderDetailsModel current;

    public DistributorNewOrderDetailsAdapter(Context context, List<DistOrderDetailsModel> contents){
        inflater = LayoutInflater.from(context);
        // Kept by reference, so changes to the caller's list show only after the adapter is
        // notified.
        data = contents;
        mCon = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dis_order_details_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // current is overwritten on each bind and read only within it.
        current = data.get(position);

        holder.tvDishName.setText(current.getDish());
        // The quantity is shown as the model returns it, with no prefix or unit.
        holder.tvQuantity.setText(current.getQuan());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up two text views, two layouts and three circle buttons from dis_order_details_row,
     * but bind fills only the dish name and the quantity.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDishName, tvQuantity;
        RelativeLayout rlBack, rlMain;
        CircleButton cbPrepare, cbCancel, cbDeliver;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvDishName = (TextView) itemView.findViewById(R.id.tvDishName);
            tvQuantity = (TextView) itemView.findViewById(R.id.tvQuantity);
            rlBack = (RelativeLayout) itemView.findViewById(R.id.rlBack);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rlMain);

            cbPrepare = (CircleButton) itemView.findViewById(R.id.cbPrepare);
            cbCancel = (CircleButton) itemView.findViewById(R.id.cbCancel);
            cbDeliver = (CircleButton) itemView.findViewById(R.id.cbDeliver);

        }

    }
}
