/*
 * Lists combos in a RecyclerView and lets the cashier raise or lower how many of each combo is
 * ordered. Each row shows the combo name, its price after the rupee string, its dish names joined
 * by commas, and a counter kept per adapter position in the count array. Tapping add or remove
 * changes that counter and reads the combo's dishes from the database through DbAdapter. It then
 * builds one CashierOrdersModel per dish and passes each one to CashierHome's static add,
 * updateDish or removeDish. Both taps do nothing unless CashierHome.checkData() returns true.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.activities.CashierHome;
import com.daldedor.foodiisoft.models.CashierOrdersModel;
import com.daldedor.foodiisoft.models.ComboModel;

import java.util.ArrayList;
import java.util.List;

public class ComboAdapter extends RecyclerView.Adapter<ComboAdapter.MyViewHolder> {

    Context mCon;
    /**
     * Opened in the constructor and used by both click handlers for the combo and dish lookups.
     */
    private DbAdapter mDbHelper;
    /**
     * Created only so that its item count can be passed as the insert index to CashierHome.add
     * when a combo's first unit is added.
     */
    private CashierOrdersAdapter adpOrdered;

    /**
     * Quantity chosen for each combo, indexed by adapter position and sized once from the list
     * given to the constructor.
     */
    private int[] count;
    /**
     * Rebuilt on every tap: the name, price and miyw values are appended in the same loop pass as
     * dish id i, and the build loop reads all four lists by that same index.
     */
    private ArrayList<String> dish_ids, dish_names, dish_price, dish_miyw;

    private LayoutInflater inflater;
    List<ComboModel> data;
    ComboModel current;

    public ComboAdapter(Context context, List<ComboModel> iData){
        inflater = LayoutInflater.from(context);
        mCon = context;

        // Db Adapter
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();

        data = new ArrayList<>();
        // The caller's list is kept by reference and replaces the empty list made on the line
        // above.
        data = iData;

        adpOrdered = new CashierOrdersAdapter(context);
        // Every counter starts at zero.
        count = new int[data.size()];
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.combo_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // current is a field overwritten on each bind, so the click listeners below read the row
        // through holder and position instead.
        current = data.get(position);

        String rupee = mCon.getResources().getString(R.string.rs);

        holder.tvComboName.setText(current.getCoName());
        holder.tvCoPrice.setText(rupee + " " + current.getCoPrice());
        holder.tvComboName.setSelected(true);

        // Cleared first because the text is built with append and the holder may be a recycled
        // one.
        holder.tvCoDishName.setText("");
        // Puts a comma and space before every name except the first, so the names Rice, Dal and
        // Salad become "Rice, Dal, Salad".
        for (int i = 0; i < current.getDish_names().size(); i++) {
            if (i >= 1)
                holder.tvCoDishName.append(", " + current.getDish_names().get(i));
            else
                holder.tvCoDishName.append(current.getDish_names().get(i));
        }

        // A recycled holder shows this combo's own count, not the previous combo's.
        holder.tvCount.setText(String.valueOf(count[position]));

        // The combo id is stored on both buttons and read back inside the listeners to query that
        // combo's dishes.
        holder.rlAdd.setTag(current.getCoId());
        holder.rlRemove.setTag(current.getCoId());

        holder.rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every add depends on CashierHome.checkData(); when it returns false the tap
                // changes nothing.
                if(CashierHome.checkData()) {
                    if(count[position] >= 0) {
                        // The counter goes up first and is shown at once, and that new text is
                        // then read back as each dish's quantity.
                        count[position] += 1;

                        holder.tvCount.setText(String.valueOf(count[position]));

                        String co_id = holder.rlAdd.getTag().toString();

                        dish_ids = new ArrayList<>();
                        dish_names = new ArrayList<>();
                        dish_price = new ArrayList<>();
                        dish_miyw = new ArrayList<>();

                        // For each dish row of the combo, three more lookups fetch the dish's
                        // name, price and miyw value by dish id, each through its own cursor that
                        // is closed after reading.
                        Cursor curDetails = mDbHelper.fetchComboDetails(co_id);
                        if (curDetails != null && curDetails.getCount() > 0) {
                            while (curDetails.moveToNext()) {

                                String dishId = curDetails.getString(curDetails.getColumnIndex("dish_id"));
                                dish_ids.add(dishId);

                                Cursor curDishName = mDbHelper.fetchDishName(dishId);
                                if (curDishName != null && curDishName.getCount() > 0) {
                                    while (curDishName.moveToNext()) {
                                        String dishName = curDishName.getString(curDishName.getColumnIndex("dish_name"));
                                        dish_names.add(dishName);
                                    }
                                }
                                curDishName.close();

                                Cursor c = mDbHelper.fetchDishPrice(dishId);
                                while (c.moveToNext()) {
                                    String price = c.getString(c.getColumnIndex("dish_price"));
                                    dish_price.add(price);
                                }
                                c.close();

                                Cursor cursorMiyw = mDbHelper.fetchDishMIYW(dishId);
                                while (cursorMiyw.moveToNext()) {
                                    String miyw = cursorMiyw.getString(cursorMiyw.getColumnIndex("dish_miyw"));
                                    dish_miyw.add(miyw);
                                }
                                cursorMiyw.close();

                            }
                        }
                        curDetails.close();
                        for (int i = 0; i < dish_ids.size(); i++) {

                            CashierOrdersModel orderedDish = new CashierOrdersModel();
                            // The quantity is the counter text set just above, for example "2"
                            // after a second tap.
                            orderedDish.setQuan(holder.tvCount.getText().toString());
                            // The combo id is carried in the status field of each ordered dish.
                            orderedDish.setStatus(co_id);
                            orderedDish.setDishId(dish_ids.get(i));
                            orderedDish.setPrice(dish_price.get(i));
                            orderedDish.setDish(dish_names.get(i));
                            orderedDish.setMiyw(dish_miyw.get(i));

                            // The first unit (quantity 1) adds each dish to the cashier's order,
                            // while later units such as quantity 2 or 3 only update the dishes
                            // already added.
                            if(Integer.parseInt(orderedDish.getQuan()) > 1) {

                                CashierHome.updateDish(orderedDish);

                            } else {
                                CashierHome.add(adpOrdered.getItemCount(), orderedDish);
                            }
                        }
                    }
                }
            }
        });

        holder.rlRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CashierHome.checkData()) {

                    // Remove acts only when the counter is above zero, so the counter never goes
                    // negative.
                    if(count[position] > 0) {
                        count[position] -= 1;

                        holder.tvCount.setText(String.valueOf(count[position]));

                        String co_id = holder.rlRemove.getTag().toString();

                        // Same lookup as in the add handler: the lists are rebuilt from the
                        // combo's dish rows.
                        dish_ids = new ArrayList<>();
                        dish_names = new ArrayList<>();
                        dish_price = new ArrayList<>();
                        dish_miyw = new ArrayList<>();

                        Cursor curDetails = mDbHelper.fetchComboDetails(co_id);
                        if (curDetails != null && curDetails.getCount() > 0) {
                            while (curDetails.moveToNext()) {

                                String dishId = curDetails.getString(curDetails.getColumnIndex("dish_id"));
                                dish_ids.add(dishId);

                                Cursor curDishName = mDbHelper.fetchDishName(dishId);
                                if (curDishName != null && curDishName.getCount() > 0) {
                                    while (curDishName.moveToNext()) {
                                        String dishName = curDishName.getString(curDishName.getColumnIndex("dish_name"));
                                        dish_names.add(dishName);
                                    }
                                }
                                curDishName.close();

                                Cursor c = mDbHelper.fetchDishPrice(dishId);
                                while (c.moveToNext()) {
                                    String price = c.getString(c.getColumnIndex("dish_price"));
                                    dish_price.add(price);
                                }
                                c.close();

                                Cursor cursorMiyw = mDbHelper.fetchDishMIYW(dishId);
                                while (cursorMiyw.moveToNext()) {
                                    String miyw = cursorMiyw.getString(cursorMiyw.getColumnIndex("dish_miyw"));
                                    dish_miyw.add(miyw);
                                }
                                cursorMiyw.close();

                            }
                        }
                        curDetails.close();
                        for (int i = 0; i < dish_ids.size(); i++) {

                            CashierOrdersModel orderedDish = new CashierOrdersModel();
                            // The quantity is the lowered counter, for example "1" after removing
                            // one of two.
                            orderedDish.setQuan(holder.tvCount.getText().toString());
                            orderedDish.setStatus(co_id);
                            orderedDish.setDishId(dish_ids.get(i));
                            orderedDish.setPrice(dish_price.get(i));
                            orderedDish.setDish(dish_names.get(i));
                            orderedDish.setMiyw(dish_miyw.get(i));

                            // Going from 1 to 0 calls removeDish for every dish of the combo,
                            // while going from 2 to 1 calls updateDish with quantity "1".
                            if (count[position] == 0) {
                                CashierHome.removeDish(orderedDish);
                            } else {
                                CashierHome.updateDish(orderedDish);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list, while the count array keeps the size it was given at
        // construction.
        return data.size();
    }


    /**
     * Holds the row's add and remove areas and four text views, looked up once from combo_row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlAdd, rlRemove;
        TextView tvComboName, tvCoDishName, tvCoPrice, tvCount;

        public MyViewHolder(View itemView) {
            super(itemView);

            rlAdd = (RelativeLayout) itemView.findViewById(R.id.rlAdd);
            rlRemove = (RelativeLayout) itemView.findViewById(R.id.rlRemove);

            tvComboName = (TextView) itemView.findViewById(R.id.tvComboName);
            tvCoDishName = (TextView) itemView.findViewById(R.id.tvCoDishName);
            tvCoPrice = (TextView) itemView.findViewById(R.id.tvCoPrice);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
        }

    }
}
