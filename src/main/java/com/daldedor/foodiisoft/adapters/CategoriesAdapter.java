/*
 * Lists food categories and marks the one whose id equals CashierHome.catIdSelected. Tapping the
 * marked row clears the choice to "All Categories" and calls CashierHome.setOnlyMenuAdap. Tapping
 * any other row stores its id and name and calls CashierHome.setMenuAdapterFromCatSelection. Each
 * tap ends by rebinding all rows so that only the new selection keeps its marker.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.activities.CashierHome;
import com.daldedor.foodiisoft.models.CategoryModel;

import java.util.Collections;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {

    Context mCon;
    List<CategoryModel> data = Collections.emptyList();
    private LayoutInflater inflater;
    CategoryModel current;

    // Constructor
    public CategoriesAdapter(Context context, List<CategoryModel> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        mCon = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout, initialize the View Holder
        mCon = parent.getContext();
        View view = inflater.inflate(R.layout.categories_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Get current position of item in recyclerview to bind data and assign values from list
        current = data.get(position);
        holder.tvCatName.setSelected(true);

        // The marker is set both ways on every bind because holders are reused; catIdSelected is
        // compared to this row's id.
        if (CashierHome.catIdSelected.equals(current.getCat_id())) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }
        // Name and id are kept in tags because the click listener reads them from the holder, not
        // from current, which changes with each bind.
        holder.rlBack.setTag(current.getCat_name());
        holder.tvCatName.setText(current.getCat_name());
        holder.tvCatName.setTag(current.getCat_id());

        holder.rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedCatID = CashierHome.catIdSelected;
                String currentSelectedCatID = holder.tvCatName.getTag().toString();
                String currentSelectedCatName = holder.rlBack.getTag().toString();

                // A second tap on the selected category clears the selection instead of choosing
                // it again.
                if (selectedCatID.equals(currentSelectedCatID)) {
                    // The marker changes here at once, then the rebind below sets every row from
                    // catIdSelected.
                    holder.ivSelect.setVisibility(View.GONE);
                    CashierHome.catIdSelected = "All Categories";
                    CashierHome.selectedCatName = "All Categories";
                    CashierHome.setOnlyMenuAdap();
                } else {
                    holder.ivSelect.setVisibility(View.VISIBLE);
                    CashierHome.catIdSelected = currentSelectedCatID;
                    CashierHome.selectedCatName = currentSelectedCatName;
                    CashierHome.setMenuAdapterFromCatSelection();

                }
                // Rebinds every row so the previously selected row, wherever it is, hides its
                // marker.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /*****************************
     * class ViewHolder
     ******************************/
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvCatName;
        RelativeLayout rlBack;
        ImageView ivSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvCatName = (TextView) itemView.findViewById(R.id.tvCatName);
            rlBack = (RelativeLayout) itemView.findViewById(R.id.rlBack);
            ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
        }

    }
}
