/*
 * Lists tables as tappable tiles colored by how many orders each has, and keeps at most one table
 * selected. The selection lives in static fields of CashierHome: tableIdSelected decides which
 * tile shows the tick icon. A tap either clears the selection to "NF" or sets it to the tapped
 * table, then asks CashierHome to reload its order details and adapters. orderedTableModelList
 * supplies the order count for each table, and data can be replaced through filterList or extended
 * through addData.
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
import com.daldedor.foodiisoft.models.OrderedTableModel;
import com.daldedor.foodiisoft.models.TableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.MyViewHolder> {

    private Context context;
    private List<TableModel> data = Collections.emptyList();
    private List<OrderedTableModel> orderedTableModelList = new ArrayList<>();
    private LayoutInflater inflater;

    // create constructor to initialize context and data
    public TableAdapter(Context context, List<TableModel> data, List<OrderedTableModel> tableIdOrdered) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.orderedTableModelList = tableIdOrdered;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws every row; later addData calls append to this new
     * list.
     */
    public void filterList(List<TableModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends in place and notifies only the new range: with 10 rows held and 5 added, positions
     * 10 to 14 are inserted. The list held must accept addAll.
     */
    public void addData(List<TableModel> data) {
        int count = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(count, data.size());
    }

    /**
     * Id of the last row, or an empty string when the list is empty.
     */
    public String getLastId() {
        return (this.data.size() > 0) ? this.data.get(this.data.size() - 1).getTableId() : "";
    }

    // Inflate the layout when viewholder created
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = inflater.inflate(R.layout.table_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Get current position of item in recyclerview to bind data and assign values from list
        final TableModel current = data.get(position);
        holder.tvTableName.setSelected(true);
        boolean containsCurrentTable = false;
        int numberOfOrders = 0;
        // The last entry with a matching tb_id supplies the count; a table with no entry is shown
        // as free.
        for (int i = 0; i < orderedTableModelList.size(); i++) {
            if (orderedTableModelList.get(i).getTb_id().equals(current.getTableId())) {
                containsCurrentTable = true;
                numberOfOrders = orderedTableModelList.get(i).getOr_count();
            }
        }
        // Cleared first because holders are recycled and only the multi-order case sets this text.
        holder.tvCountOfOrders.setText("");
        // A listed table with exactly one order is amber. A listed table with any other count is
        // red and shows its total. A table that is not listed is green.
        if (containsCurrentTable) {
            if (numberOfOrders == 1) {
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.apple_amber));
            } else {
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.apple_red));
                holder.tvCountOfOrders.setText("Total:- " + numberOfOrders + " Orders");
            }
        } else {
            holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.apple_green));
        }
        if (CashierHome.tableIdSelected.equals(current.getTableId())) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }
        // Name and id are stored as tags, so the click handler reads the row bound now rather than
        // a captured position.
        holder.rlBack.setTag(current.getTableName());
        holder.tvTableName.setText(current.getTableName());
        holder.tvTableName.setTag(current.getTableId());
        holder.rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedTableId = CashierHome.tableIdSelected;
                String currentSelectedTableID = holder.tvTableName.getTag().toString();
                String currentSelectedTableName = holder.rlBack.getTag().toString();
                // Tapping the selected table deselects it: the selection resets to "NF", the
                // placeholder texts return, and the ordered adapter is also refreshed. Tapping any
                // other table selects that table.
                if (selectedTableId.equals(currentSelectedTableID)) {
                    holder.ivSelect.setVisibility(View.GONE);
                    CashierHome.tableSelected = context.getResources().getString(R.string.select_table_number);
                    CashierHome.tableIdSelected = "NF";
                    CashierHome.tvSelectedTable.setText(context.getString(R.string.please_select_table));
                    CashierHome.GetOrderDetailsTableIdOffline();
                    CashierHome.setOnlyMenuAdap();
                    CashierHome.setOrderedAdap();
                } else {
                    holder.ivSelect.setVisibility(View.VISIBLE);
                    CashierHome.tableSelected = currentSelectedTableName;
                    CashierHome.tableIdSelected = currentSelectedTableID;
                    CashierHome.tvSelectedTable.setText(currentSelectedTableName);
                    CashierHome.GetOrderDetailsTableIdOffline();
                    CashierHome.setOnlyMenuAdap();
                }
                // Redraws every tile so the tick disappears from the tile selected before, which
                // this holder has no access to.
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    // create a ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTableName, tvCountOfOrders;
        RelativeLayout rlBack;
        ImageView ivSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTableName = (TextView) itemView.findViewById(R.id.tvTableName);
            tvCountOfOrders = (TextView) itemView.findViewById(R.id.tvCountOfOrders);
            rlBack = (RelativeLayout) itemView.findViewById(R.id.rlBack);
            ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
        }
    }
}
