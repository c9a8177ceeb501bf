/*
 * Shows the dish lines of one order in a RecyclerView and lets a cashier move some or all of a
 * line's quantity to another table. Binding a row fills in its name, count and sub-dish text. For
 * users whose type is not "1", it also attaches a click that opens a dialog with a table spinner
 * and a quantity spinner. Confirming the move writes the dish into the target table's first open
 * order or into a new serve-now order, records the move, and then shrinks or deletes the source
 * line. Each order that is re-totalled goes through fillItemList, then updatePrice, then
 * applyCombo. These pass their results through static fields (getOrders, the dish lists,
 * appliedCombos, price, mainPriceToBeUpdated), so the three calls must run in that order before
 * the order total and combo rows are written.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.activities.CashierHome;
import com.daldedor.foodiisoft.models.CashierOrdersModel;
import com.daldedor.foodiisoft.models.ChildDetailsModel;
import com.daldedor.foodiisoft.models.DistOrderDetailsModel;
import com.daldedor.foodiisoft.models.IngredientsModel;
import com.daldedor.foodiisoft.models.MIYWSubDishModel;
import com.daldedor.foodiisoft.models.ParentDetailsModel;
import com.daldedor.foodiisoft.utils.Current;
import com.daldedor.foodiisoft.utils.PreferenceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashierOrderDetailsAdap extends RecyclerView.Adapter<CashierOrderDetailsAdap.MyViewHolder> {

    /**
     * Maps each combo id to the number of times it was applied. updatePrice clears it and
     * applyCombo fills it. Its toString form, such as "{}" or "{5=2, 7=1}", is parsed when an
     * order's combo rows are rewritten.
     */
    private static Map<String, Integer> appliedCombos = new HashMap<>();
    /**
     * Running order total that applyCombo builds. It is reset to 0 only when the current menu has
     * combo rows.
     */
    private static float price;
    /**
     * Order total as text, set by updatePrice or applyCombo. It is read straight away by
     * updateOrderMasterPrice, so it holds the total of whichever order was priced last.
     */
    private static String mainPriceToBeUpdated;
    /**
     * temp_dish_counts, temp_dish_ids and temp_dish_price are copies of the grouped dish lists,
     * renewed for each combo row in applyCombo. After the combo loop they hold the counts left
     * outside any combo.
     */
    private static ArrayList<String> temp_dish_counts;
    private static ArrayList<String> temp_dish_ids;
    /**
     * new_dish_ids, new_dishCount, new_dish_names, new_dish_price and dish_status are parallel
     * lists with one entry per distinct dish id among pending, placed or prepared lines. The same
     * index refers to the same dish in every list.
     */
    private static ArrayList<String> new_dish_ids;
    private static ArrayList<String> new_dishCount;
    /**
     * For the combo being tested, these hold the order's dishes that belong to it and how many of
     * each the order has.
     */
    private static ArrayList<String> combo_dish_ids;
    private static ArrayList<String> combo_dish_counts;
    private static ArrayList<String> new_dish_names;
    private static ArrayList<String> new_dish_price;
    private static ArrayList<String> dish_status;
    private static ArrayList<String> temp_dish_price;
    /**
     * These parallel lists hold lines whose status is none of cancelled, pending, placed or
     * prepared. They are grouped by dish id and status.
     */
    private static ArrayList<String> selectedCombo_dish_ids;
    private static ArrayList<String> selectedCombo_dish_names;
    private static ArrayList<String> selectedCombo_dishCount;
    private static ArrayList<String> selectedCombo_dish_status;
    /**
     * The lines of the order most recently loaded by fillItemList, which updatePrice reads.
     */
    private static List<CashierOrdersModel> getOrders;
    /**
     * Static, so each new adapter replaces it. The static pricing methods use whichever helper was
     * opened last.
     */
    private static DbAdapter mDbHelper;
    static Context mCon;
    /**
     * Static row list, shared by every instance and replaced by each constructor.
     */
    static List<DistOrderDetailsModel> data;
    /**
     * The row being bound. Each bind overwrites it, so click handlers read row values from view
     * tags instead.
     */
    DistOrderDetailsModel current;
    /**
     * tableID and tableNames are parallel lists. Index 0 holds a placeholder, so a spinner
     * position is also an index into tableID.
     */
    private ArrayList<String> tableID;
    private ArrayList<String> tableNames;
    /**
     * Quantities offered in the move dialog, rebuilt by getTotalDish on each row click.
     */
    private ArrayList<String> dishCount;
    /**
     * Stays "NF" until a real table is picked. It is an adapter field, so it keeps the last pick
     * across dialogs and rows.
     */
    private String tableIdSelected = "NF";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String currTimeStamp, currDate;
    private LayoutInflater inflater;
    private String project_id;
    private String branch_id;
    private String user_id;
    /**
     * Id of the table this order sits on. It is recorded as the origin of every move.
     */
    private String from_table_id;
    private String user_type;
    /**
     * Copied from CashierHome when the adapter is built. They decide whether the move dialog
     * opens.
     */
    private String or_status, or_served_at;
    private String applied_combos = "NF";
    private final String tb_name;
    /**
     * The order whose lines this adapter shows, which is the source of every move.
     */
    private String currentOrderId;

    // create constructor to initialize context and data
    public CashierOrderDetailsAdap(Context context, List<DistOrderDetailsModel> contents, String tbName, String orId) {
        // Opens a new DbAdapter and stores it in the static mDbHelper, so later static pricing
        // calls use this adapter's helper.
        inflater = LayoutInflater.from(context);
        data = contents;
        mCon = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        editor = prefs.edit();
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();

        // Read only once here, so a change to CashierHome's status fields after construction does
        // not reach this adapter.
        or_status = CashierHome.rl_status_or_status;
        or_served_at = CashierHome.rl_status_or_served_at;
        tb_name = tbName;
        currentOrderId = orId;

        // A missing key gives "nf". A user_type of "nf" is not "1", so rows stay clickable.
        project_id = prefs.getString("Project_Id", "nf");
        branch_id = prefs.getString("Branch_Id", "nf");
        user_id = prefs.getString("User_Id", "nf");
        user_type = prefs.getString("User_Type", "nf");

        // If several rows match, the last one wins. If none match, from_table_id stays null.
        Cursor cursorTableId = mDbHelper.fetchTableId(tb_name);
        while (cursorTableId.moveToNext()) {
            from_table_id = cursorTableId.getString(cursorTableId.getColumnIndex("tb_id"));
        }
        cursorTableId.close();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dist_or_detail_row, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * Binds one order line. The tags set here carry the line's name, quantity, dish id and
     * order-detail id into the click handlers, because a holder may be rebound to another row
     * before it is clicked.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // get the current list position
        current = data.get(position);
        // set values of row views and add action listener
        holder.tvDish.setText(current.dish);
        holder.tvDish.setTag(current.dish);
        holder.tvCount.setText("x" + current.quan);
        holder.tvCount.setTag(current.quan);
        holder.rlBack.setTag(current.dishId);
        // rdPrepare is hidden by the holder, but its tag carries the order-detail id used by the
        // move.
        holder.rdPrepare.setTag(current.odId);

        if (current.getMiyw() != null && current.getMiyw().equals("1")) {
            holder.tvSubDish.setVisibility(View.VISIBLE);
        } else {
            holder.tvSubDish.setVisibility(View.GONE);
        }

        // Extract MultiSelection models here
        if (current.getMiyw() != null && current.getMiyw().equals("1")) {
            List<MIYWSubDishModel> modelList = current.getSelectionModel();

            for (int i = 0; i < modelList.size(); i++) {
                MIYWSubDishModel subDishModel = modelList.get(i);

                if (subDishModel.isParent()) {

                    if (i == 0) {
                        holder.tvSubDish.setText(subDishModel.getParent_name());
                    } else {
                        holder.tvSubDish.append("\n" + subDishModel.getParent_name());
                    }

                    List<ParentDetailsModel> parentDetailsModelList = subDishModel.getParentDetailsModelList();

                    for (int i1 = 0; i1 < parentDetailsModelList.size(); i1++) {
                        if (i1 == 0) {
                            holder.tvSubDish.append("\n " + parentDetailsModelList.get(i1).getParent_d_name());
                        } else {
                            holder.tvSubDish.append(", " + parentDetailsModelList.get(i1).getParent_d_name());
                        }
                    }
                } else if (subDishModel.isChild()) {

                    if (i == 0) {
                        holder.tvSubDish.setText(subDishModel.getChild_name());
                    } else {
                        holder.tvSubDish.append("\n" + subDishModel.getChild_name());
                    }

                    List<ChildDetailsModel> childDetailsModelList = subDishModel.getChildDetailsModelList();

                    for (int i1 = 0; i1 < childDetailsModelList.size(); i1++) {
                        if (i1 == 0) {
                            holder.tvSubDish.append("\n " + childDetailsModelList.get(i1).getChild_d_name());
                        } else {
                            holder.tvSubDish.append(", " + childDetailsModelList.get(i1).getChild_d_name());
                        }
                    }

                } else {

                    if (i == 0) {
                        holder.tvSubDish.setText(subDishModel.getSub_dish_name());
                    } else {
                        holder.tvSubDish.append("\n" + subDishModel.getSub_dish_name());
                    }

                    List<IngredientsModel> ingredientsModelList = subDishModel.getIngredientsModelList();

                    for (int i1 = 0; i1 < ingredientsModelList.size(); i1++) {
                        if (i1 == 0) {
                            holder.tvSubDish.append("\n " + ingredientsModelList.get(i1).getIn_name());
                        } else {
                            holder.tvSubDish.append(", " + ingredientsModelList.get(i1).getIn_name());
                        }
                    }
                }
            }
        }

        // The table lists are rebuilt and the tables re-queried on every bind, not once per
        // adapter.
        tableID = new ArrayList<>();
        tableNames = new ArrayList<>();
        tableID.add(0, "Select");
        tableNames.add(0, "Please select");

        Cursor tablesCursor = mDbHelper.fetchBrTables();

        // extract the table records
        while (tablesCursor.moveToNext()) {
            // required table columns
            int index0 = tablesCursor.getColumnIndex("tb_id");
            int index1 = tablesCursor.getColumnIndex("tb_name");

            //extract the table record
            String tbID = tablesCursor.getString(index0);
            String name = tablesCursor.getString(index1);

            // Quick and take-away tables are never offered as move targets.
            if (!tbID.equals(mCon.getString(R.string.quick_table_id)) && !tbID.equals(mCon.getString(R.string.take_away_table_id))) {
                tableNames.add(name);
                tableID.add(tbID);
            }

        }
        tablesCursor.close();

        // Users of type "1" get no click handler, so they cannot move dishes.
        if (!user_type.equals("1")) {
            holder.rlBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A move is offered only for "Serve Now" orders whose status is not "4". The
                    // served-at check ignores case.
                    if (or_served_at.equalsIgnoreCase("Serve Now") && !or_status.equals("4")) {


                        // Create Move Layout here
                        getTotalDish(Integer.parseInt(holder.tvCount.getTag().toString()));

                        MaterialDialog dialog = new MaterialDialog.Builder(mCon)
                                .title("")
                                .customView(R.layout.move_to_table_layout, true)
                                .show();

                        TextView tvDishName = (TextView) dialog.findViewById(R.id.tvDishName);
                        Spinner spiTableNo = (Spinner) dialog.findViewById(R.id.spiTableNo);
                        Spinner spiDishCount = (Spinner) dialog.findViewById(R.id.spiDishCount);
                        Button btnMove = (Button) dialog.findViewById(R.id.btnMove);

                        tvDishName.setText("Move " + holder.tvDish.getTag().toString() + " to");

                        // Add table id filling stuff here
                        ArrayAdapter<String> tableNamesAdapter = new ArrayAdapter<>(mCon, android.R.layout.simple_spinner_item, tableNames);
                        tableNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spiTableNo.setAdapter(tableNamesAdapter);

                        // Add dish count filling stuff here
                        ArrayAdapter<String> dishCountAdapter = new ArrayAdapter<>(mCon, android.R.layout.simple_spinner_item, dishCount);
                        dishCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spiDishCount.setAdapter(dishCountAdapter);

                        spiTableNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Position 0 is the placeholder and is ignored, so tableIdSelected
                                // keeps its earlier value when the placeholder is chosen.
                                if (position != 0) {
                                    tableIdSelected = tableID.get(position);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        btnMove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Row values come from the holder's tags, not from the field
                                // current, which may point to another row by now.
                                String sel = spiTableNo.getSelectedItem().toString();
                                String quan = spiDishCount.getSelectedItem().toString();
                                String maxQuan = holder.tvCount.getTag().toString();
                                String dishId = holder.rlBack.getTag().toString();
                                String odId = holder.rdPrepare.getTag().toString();

                                String odTimeStamp = "NF";
                                String odBy = "NF";
                                String odPrice = "NF";

                                // If the detail row is missing, all three values stay "NF". If
                                // several rows match, the last one wins.
                                Cursor orderDetailsCursor = mDbHelper.fetchOrderDetailsByOdId(odId);

                                while (orderDetailsCursor.moveToNext()) {
                                    odTimeStamp = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("od_timestamp"));
                                    odBy = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("od_by"));
                                    odPrice = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("dish_price"));
                                }

                                // The placeholder "Please select" contains "select", so leaving
                                // the spinner unset is rejected. Picking the table the order
                                // already sits on is rejected too.
                                if (sel.contains("select") || sel.equals(tb_name)) {
                                    Toast.makeText(mCon, "Please select a valid table to continue", Toast.LENGTH_LONG).show();
                                } else if (quan.equals("0")) {
                                    Toast.makeText(mCon, "Enter a quantity greater than 0", Toast.LENGTH_LONG).show();
                                } else {
                                    // Get current timestamp
                                    currTimeStamp = Current.getTimeStamp();

                                    // Get current date
                                    currDate = Current.getCurrentDate();

                                    // Calculate by multiply quantity with price
                                    String dish_price = odPrice;

                                    // Get dish price
                                    Cursor c = mDbHelper.fetchDishPrice(dishId);

                                    // A price row for the dish replaces the line's stored price.
                                    // With several rows, the last one wins.
                                    while (c.moveToNext()) {

                                        dish_price = c.getString(c.getColumnIndex("dish_price"));

                                    }
                                    c.close();

                                    // sub_Total is used only when a new order is created. A dish
                                    // with no price row keeps the moved line's own price. For
                                    // example, 120 * 2 gives "240" and 120.5 * 2 gives "241.0".
                                    String sub_Total = new BigDecimal(dish_price).multiply(new BigDecimal(quan)).toPlainString();

                                    // Open orders as CashierHome finds them: not cancelled, paid or
                                    // closed.
                                    Cursor ordersCursor = mDbHelper.fetchOrderMasterByTableId(tableIdSelected);

                                    // check if open orders are already present with the selected table id. If present, add the dish to their order details
                                    if (ordersCursor != null && ordersCursor.getCount() > 0) {

                                        // The dish goes into the first open order found on the
                                        // target table, the one CashierHome shows for it.
                                        if (ordersCursor.moveToNext()) {
                                            // Only the first open order on the target table
                                            // receives the dish.
                                            String orId = ordersCursor.getString(ordersCursor.getColumnIndex("or_id"));

                                            // Insert into Order Details
                                            mDbHelper.insertOrderDetails(orId, dishId, quan, dish_price, Current.getTimeStamp(), user_id);

                                            // Records the move from this table and order to the
                                            // target, keeping the original line's timestamp and
                                            // author.
                                            mDbHelper.insertTableMove(dishId, quan, from_table_id, tableIdSelected, currTimeStamp, user_id, currentOrderId, "NF", odTimeStamp, odBy);

                                            // The strings are compared as text. When the whole
                                            // quantity moves, the source line is deleted instead
                                            // of being set to 0.
                                            if (quan.equals(maxQuan)) {
                                                mDbHelper.deleteOrderDetail(odId);
                                            } else {

                                                String new_od_quan = "NF";
                                                // Lowers the source quantity by the moved amount.
                                                // For example, 5 with 2 moved becomes "3". If no row
                                                // is found, "NF" is written.
                                                Cursor detailsCursor = mDbHelper.fetchOldOrderDetailsQuan(odId);

                                                while (detailsCursor.moveToNext()) {
                                                    String old_od_quan = detailsCursor.getString(detailsCursor.getColumnIndex("od_quan"));
                                                    new_od_quan = String.valueOf(Integer.parseInt(old_od_quan) - Integer.parseInt(quan));
                                                }
                                                detailsCursor.close();

                                                mDbHelper.updateOrderDetailsQuan(odId, new_od_quan);

                                            }

                                            // Get order details
                                            // update order master with total price
                                            fillItemList(orId);

                                            updatePrice();

                                            mDbHelper.updateOrderMasterPrice(orId, mainPriceToBeUpdated);


                                            // Delete old combo before inserting new entries
                                            mDbHelper.deleteOldOrderComboDetails(orId);

                                            // new combo insert
                                            applied_combos = appliedCombos.toString();

                                            String coId;
                                            String coQuantity;
                                            String coPrice;

                                            // Turns the map text into pairs. For example, "{5=2,
                                            // 7=1}" splits into "{5=2" and " 7=1}", and stripping
                                            // everything but digits and dots gives co_id "5" with
                                            // count "2" and co_id "7" with count "1".
                                            String[] combos = applied_combos.split(",");
                                            String[] singleCombo;

                                            // "{}" means no combo applied, so no combo rows are
                                            // written.
                                            if (!applied_combos.equals("{}")) {
                                                for (String combo : combos) {
                                                    singleCombo = combo.split("=");
                                                    coPrice = "NF";
                                                    coId = singleCombo[0].replaceAll("[^\\d.]", "");
                                                    coQuantity = singleCombo[1].replaceAll("[^\\d.]", "");

                                                    //extract combo price
                                                    Cursor coPriceCursor = mDbHelper.fetchComboPriceByCoId(coId);
                                                    // The combo price stays "NF" when the combo has no
                                                    // price row.
                                                    while (coPriceCursor.moveToNext()) {
                                                        coPrice = coPriceCursor.getString(coPriceCursor.getColumnIndex("co_price"));
                                                    }
                                                    coPriceCursor.close();

                                                    // insert into order combo details
                                                    mDbHelper.insertOrderComboDetails(orId, coId, coQuantity, coPrice);
                                                }
                                            }


                                            // Recalculate the order the dish was moved from.

                                            fillItemList(currentOrderId);

                                            updatePrice();

                                            mDbHelper.updateOrderMasterPrice(currentOrderId, mainPriceToBeUpdated);


                                            // Delete old combo before inserting new entries
                                            mDbHelper.deleteOldOrderComboDetails(currentOrderId);

                                            // new combo insert
                                            applied_combos = appliedCombos.toString();

                                            String[] combos2 = applied_combos.split(",");
                                            String[] singleCombo2;

                                            if (!applied_combos.equals("{}")) {
                                                for (String combo : combos2) {
                                                    singleCombo2 = combo.split("=");
                                                    coPrice = "NF";
                                                    coId = singleCombo2[0].replaceAll("[^\\d.]", "");
                                                    coQuantity = singleCombo2[1].replaceAll("[^\\d.]", "");

                                                    //extract combo price
                                                    Cursor coPriceCursor = mDbHelper.fetchComboPriceByCoId(coId);
                                                    while (coPriceCursor.moveToNext()) {
                                                        coPrice = coPriceCursor.getString(coPriceCursor.getColumnIndex("co_price"));
                                                    }
                                                    coPriceCursor.close();

                                                    // insert into order combo details
                                                    mDbHelper.insertOrderComboDetails(currentOrderId, coId, coQuantity, coPrice);
                                                }
                                            }

                                            Toast.makeText(mCon, "Order Updated Successfully", Toast.LENGTH_LONG).show();
                                        }
                                        ordersCursor.close();

                                    } else // if no open order is associated with table Id exists, then place a
                                    // new order and add details to both order_master and order_details.
                                    {
                                        // A serve-now order: its code is "S" + the serve-now
                                        // counter, which is increased only after the new order has
                                        // been inserted; for example, "7" becomes "8".
                                        String orCode = PreferenceUtils.getOc_code_serve_now();

                                        // The new order lands on the chosen table with sub_Total
                                        // as its price and order code "S" plus the counter.
                                        mDbHelper.insertOrderMaster(tableIdSelected, "Serve Now", sub_Total, "NF", "NF", "NF", "NF", "NF", "S" + orCode, "NF", currDate, user_id,
                                                currTimeStamp, project_id, branch_id, "NF", "NF", "NF", "NF", currTimeStamp, prefs.getString("menu_id", "NF"), "NF");


                                        // Insert into Order Details
                                        String orId = "NF";
                                        // The newest or_id is taken as the id of the order just
                                        // inserted.
                                        Cursor cursor = mDbHelper.fetchLastOrId();
                                        while (cursor.moveToNext()) {
                                            orId = cursor.getString(cursor.getColumnIndex("or_id"));
                                        }
                                        cursor.close();

                                        mDbHelper.insertOrderDetails(orId, dishId, quan, dish_price, Current.getTimeStamp(), user_id);

                                        mDbHelper.insertTableMove(dishId, quan, from_table_id, tableIdSelected, currTimeStamp, user_id, currentOrderId, "NF", odTimeStamp, odBy);


                                        // The counter is raised only after the insert.
                                        // Integer.parseInt throws if the stored counter is not
                                        // numeric.
                                        PreferenceUtils.setOc_code_serve_now(String.valueOf(Integer.parseInt(orCode) + 1));
                                        editor.apply();

                                        if (quan.equals(maxQuan)) {
                                            mDbHelper.deleteOrderDetail(odId);
                                        } else {

                                            String new_od_quan = "NF";
                                            Cursor detailsCursor = mDbHelper.fetchOldOrderDetailsQuan(odId);

                                            while (detailsCursor.moveToNext()) {
                                                String old_od_quan = detailsCursor.getString(detailsCursor.getColumnIndex("od_quan"));
                                                new_od_quan = String.valueOf(Integer.parseInt(old_od_quan) - Integer.parseInt(quan));
                                            }
                                            detailsCursor.close();

                                            mDbHelper.updateOrderDetailsQuan(odId, new_od_quan);

                                        }

                                        // Get order details
                                        // update order master with total price
                                        fillItemList(currentOrderId);

                                        updatePrice();

                                        mDbHelper.updateOrderMasterPrice(currentOrderId, mainPriceToBeUpdated);


                                        // Delete old combo before inserting new entries
                                        mDbHelper.deleteOldOrderComboDetails(currentOrderId);

                                        // new combo insert
                                        applied_combos = appliedCombos.toString();

                                        String coId;
                                        String coQuantity;
                                        String coPrice;

                                        String[] combos = applied_combos.split(",");
                                        String[] singleCombo;

                                        if (!applied_combos.equals("{}")) {
                                            for (String combo : combos) {
                                                singleCombo = combo.split("=");
                                                coPrice = "NF";
                                                coId = singleCombo[0].replaceAll("[^\\d.]", "");
                                                coQuantity = singleCombo[1].replaceAll("[^\\d.]", "");

                                                //extract combo price
                                                Cursor coPriceCursor = mDbHelper.fetchComboPriceByCoId(coId);
                                                while (coPriceCursor.moveToNext()) {
                                                    coPrice = coPriceCursor.getString(coPriceCursor.getColumnIndex("co_price"));
                                                }
                                                coPriceCursor.close();

                                                // insert into order combo details
                                                mDbHelper.insertOrderComboDetails(currentOrderId, coId, coQuantity, coPrice);
                                            }
                                        }


                                        Toast.makeText(mCon, "Order Updated Successfully", Toast.LENGTH_LONG).show();
                                    }

                                    // Reset the cashier screen
                                    CashierHome.resetActivity();
                                }
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Loads every detail line of order orId into the static getOrders list, which replaces the
     * previous contents. Each model carries the dish id, quantity, price and status read from the
     * row.
     */
    private void fillItemList(String orId) {

        getOrders = new ArrayList<>();

        String dishName = "NF";
        String dishCode = "NF";

        String dishId, dishPrice, status, quantity;

        // Fetch Order Details records based on parameters
        Cursor detailsCursor = mDbHelper.fetchOrderDetails(orId);

        while (detailsCursor.moveToNext()) {

            dishId = detailsCursor.getString(detailsCursor.getColumnIndex("dish_id"));

            quantity = detailsCursor.getString(detailsCursor.getColumnIndex("od_quan"));

            status = detailsCursor.getString(detailsCursor.getColumnIndex("od_status"));

            dishPrice = detailsCursor.getString(detailsCursor.getColumnIndex("dish_price"));

            // For each order details found, fetch the corresponding dish name

            Cursor curDishName = mDbHelper.fetchDishName(dishId);
            // dishName is declared outside the loop, so it keeps its last value: "NF" until a name
            // row is found, then the most recently found name.
            if (curDishName != null && curDishName.getCount() > 0) {
                while (curDishName.moveToNext()) {
                    dishName = curDishName.getString(curDishName.getColumnIndex("dish_name"));
                }
                curDishName.close();
            }

            // Store all the details in the CashierOrdersModel object
            CashierOrdersModel cu = new CashierOrdersModel();
            cu.setDish(dishName);
            cu.setQuan(quantity);
            cu.setDishId(dishId);
            // The code is always "NF" because nothing in this method assigns dishCode.
            cu.setCode(dishCode);
            cu.setPrice(dishPrice);
            cu.setStatus(status);

            getOrders.add(cu);
        }

        detailsCursor.close();
    }

    /**
     * Fills dishCount with the strings 0 through count inclusive. For example, count 3 gives "0",
     * "1", "2", "3", so the spinner has count + 1 entries.
     */
    private void getTotalDish(int count) {

        dishCount = new ArrayList<>();

        for (int i = 0; i <= count; i++) {
            Log.d("Value of i", String.valueOf(i));
            dishCount.add(String.valueOf(i));
        }
    }

    /**
     * Counts the rows in the static data list, so it follows the adapter built last.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Totals the lines in getOrders into mainPriceToBeUpdated, so fillItemList must run first.
     * With no combos for the current menu, it sums price × quantity over lines that are not
     * cancelled. Otherwise it groups the lines into the static dish lists and leaves the total to
     * applyCombo.
     */
    private static void updatePrice() {

        // Cleared on every call, so appliedCombos only ever reflects the order priced last.
        appliedCombos.clear();
        float subTotal = 0;

        new_dish_ids = new ArrayList<>();
        new_dish_names = new ArrayList<>();
        new_dishCount = new ArrayList<>();
        new_dish_price = new ArrayList<>();
        dish_status = new ArrayList<>();

        selectedCombo_dish_ids = new ArrayList<>();
        selectedCombo_dish_names = new ArrayList<>();
        selectedCombo_dishCount = new ArrayList<>();
        selectedCombo_dish_status = new ArrayList<>();

        String m_id = "NF";
        // Picks the menu for the current 24-hour time. If several rows match, the last one wins;
        // if none match, the id stays "NF".
        Cursor menuIdCursor = mDbHelper.fetchCurrentApplicableMenuId(Current.getTimeHourAndMinIn24());
        while (menuIdCursor.moveToNext()) {
            m_id = menuIdCursor.getString(menuIdCursor.getColumnIndex("menu_id"));
        }
        menuIdCursor.close();

        // The plain path writes the total with String.valueOf(float). For example, lines at 120 ×
        // 2 and 30 × 1, with the second one cancelled, give "240.0".
        if (mDbHelper.getLengthCombo(m_id) == 0) {

            for (int i = 0; i < getOrders.size(); i++) {
                CashierOrdersModel current = getOrders.get(i);
                String status = current.getStatus();
                String price = current.getPrice().replaceAll("[^\\d.]", "");
                String quan = current.getQuan().replaceAll("[^\\d]", "");

                if (!status.equals(mCon.getResources().getString(R.string.od_cancelled))) {

                    float amount = Float.parseFloat(price) * Integer.parseInt(quan);
                    subTotal += amount;
                }
            }

            mainPriceToBeUpdated = String.valueOf(subTotal);

        } else {

            for (int i = 0; i < getOrders.size(); i++) {
                CashierOrdersModel current = getOrders.get(i);

                // Lines that are pending, placed or prepared are merged by dish id. For example,
                // placed lines of one dish with quantities 1 and 2 become one entry with count
                // "3", which keeps the first line's name, price and status.
                if (!current.getStatus().equals(mCon.getResources().getString(R.string.od_cancelled))
                        && (current.getStatus().equals(mCon.getResources().getString(R.string.od_pending))
                        || current.getStatus().equals(mCon.getResources().getString(R.string.od_placed))
                        || current.getStatus().equals(mCon.getResources().getString(R.string.od_prepared)))) {


                    if (new_dish_ids.contains(current.getDishId())) { // appears again
                        int index = new_dish_ids.indexOf(current.getDishId());
                        int tempDishCount = Integer.parseInt(new_dishCount.get(index).replaceAll("[^\\d]", ""));
                        tempDishCount += Integer.parseInt(current.getQuan());

                        new_dishCount.set(index, String.valueOf(tempDishCount));

                    } else { // doesn't appear again
                        new_dish_ids.add(current.getDishId());
                        new_dish_names.add(current.getDish());
                        new_dishCount.add(current.getQuan().replaceAll("[^n\\d]", ""));
                        new_dish_price.add(current.getPrice().replaceAll("[^\\d.]", ""));
                        dish_status.add(current.getStatus());

                    }

                } else if ((!current.getStatus().equals(mCon.getResources().getString(R.string.od_cancelled))
                        && !current.getStatus().equals(mCon.getResources().getString(R.string.od_pending)))
                        && (!current.getStatus().equals(mCon.getResources().getString(R.string.od_placed)))
                        && !current.getStatus().equals(mCon.getResources().getString(R.string.od_prepared))) {
                    // for all the order list with place order, who is allowed for combo

                    if (selectedCombo_dish_ids.contains(current.getDishId())) {
                        int index = selectedCombo_dish_ids.indexOf(current.getDishId());

                        // indexOf finds the first entry for the dish, so counts are merged only
                        // when the current status matches that first entry's status. Otherwise
                        // another entry is added for the same dish.
                        if (selectedCombo_dish_status.get(index).equals(current.getStatus())) {
                            int tempDishCount = Integer.parseInt(selectedCombo_dishCount.get(index).replaceAll("[^\\d]", ""));
                            tempDishCount += Integer.parseInt(current.getQuan());

                            selectedCombo_dishCount.set(index, String.valueOf(tempDishCount));

                        } else {
                            selectedCombo_dish_ids.add(current.getDishId());
                            selectedCombo_dish_names.add(current.getDish());
                            selectedCombo_dishCount.add(current.getQuan().replaceAll("[^n\\d]", ""));
                            selectedCombo_dish_status.add(current.getStatus());
                        }

                        // this will prevent same item with diff status to be a part of same combo
                    } else {
                        selectedCombo_dish_ids.add(current.getDishId());
                        selectedCombo_dish_names.add(current.getDish());
                        selectedCombo_dishCount.add(current.getQuan().replaceAll("[^n\\d]", ""));
                        selectedCombo_dish_status.add(current.getStatus());
                    }
                }
            }
            applyCombo();
        }
    }

    /**
     * Prices the order using the static lists from updatePrice. For each combo on the current menu
     * that all its dishes can fill, it charges the combo price once per full set and removes those
     * dishes from the counts. It then adds the leftover dishes at their own prices, adds the
     * selectedCombo entries at combo prices, and writes mainPriceToBeUpdated.
     */
    private static void applyCombo() {

        String m_id = "NF";

        Cursor menuIdCursor = mDbHelper.fetchCurrentApplicableMenuId(Current.getTimeHourAndMinIn24());
        while (menuIdCursor.moveToNext()) {
            m_id = menuIdCursor.getString(menuIdCursor.getColumnIndex("menu_id"));
        }
        menuIdCursor.close();

        // When this cursor has no rows, nothing below runs and mainPriceToBeUpdated is not set
        // here.
        Cursor cursor = mDbHelper.fetchCombo(m_id);

        if (cursor != null && cursor.getCount() > 0) {

            price = 0;

            while (cursor.moveToNext()) {

                // The lists are copied fresh for each combo, but from new_dishCount, which earlier
                // combos have already lowered, so each dish is counted toward at most the combos
                // it can still fill.
                temp_dish_ids = new ArrayList<>();
                temp_dish_counts = new ArrayList<>();
                temp_dish_price = new ArrayList<>();

                combo_dish_counts = new ArrayList<>();
                combo_dish_ids = new ArrayList<>();

                int combo_count = 0;

                for (int i = 0; i < new_dish_ids.size(); i++) {
                    temp_dish_ids.add(new_dish_ids.get(i));
                    temp_dish_counts.add(new_dishCount.get(i));
                    temp_dish_price.add(new_dish_price.get(i));
                }

                int index0 = cursor.getColumnIndex("co_id");
                int index1 = cursor.getColumnIndex("co_price");

                String co_id = cursor.getString(index0);
                String co_price = cursor.getString(index1);

                Cursor c = mDbHelper.fetchComboDetails(co_id);
                if (c != null && c.getCount() > 0) {

                    while (c.moveToNext()) {

                        String dish_id = c.getString(c.getColumnIndex("dish_id"));

                        // combo_count counts the combo's dishes that the order contains. Each
                        // one's current count is kept in combo_dish_counts.
                        if (temp_dish_ids.contains(dish_id)) {
                            combo_count++;
                            int index = temp_dish_ids.indexOf(dish_id);
                            combo_dish_ids.add(dish_id);
                            combo_dish_counts.add(temp_dish_counts.get(index));
                        }
                    }
                    c.close();
                }

                // The combo applies only if every one of its dishes is present with a count of at
                // least 1. For example, a 150 combo of a burger and fries, on an order with 3
                // burgers and 2 fries, applies twice: it adds 300 and leaves 1 burger and 0 fries.
                if (combo_count == mDbHelper.getComboCount(co_id) && smallestNumber(combo_dish_counts) > 0) {

                    float combo_price_actual = Float.parseFloat(co_price.replaceAll("[^\\d.]", ""));

                    int smallest = 0;

                    for (int i = 0; i < combo_dish_counts.size(); i++) {

                        int index = temp_dish_ids.indexOf(combo_dish_ids.get(i));

                        // The smallest count is the number of complete sets. It is subtracted from
                        // every dish in the combo, in both the copy and new_dishCount.
                        smallest = smallestNumber(combo_dish_counts);

                        String newValue = String.valueOf(Integer.parseInt(temp_dish_counts.get(index)) - smallest);
                        temp_dish_counts.set(index, newValue);

                        new_dishCount.set(index, newValue);

                    }

                    // price keeps fractions; for example, 0 + 1 * 149.5 gives 149.5.
                    price = price + (smallest * combo_price_actual);
                    appliedCombos.put(co_id, smallest);

                }
            }
            cursor.close();


            // After the loop, the temp counts equal new_dishCount, so this charges each dish left
            // outside combos at its grouped price.
            for (int i = 0; i < temp_dish_counts.size(); i++) {

                int count = Integer.parseInt(temp_dish_counts.get(i));

                if (count > 0) {
                    String p = temp_dish_price.get(i);
                    float quan_price = Float.parseFloat(p) * count;

                    price = price + quan_price;
                }
            }

            // For each entry in the selectedCombo lists, the status value is used as the combo id,
            // both as the appliedCombos key and as the argument to fetchComboPriceByCoId.
            if (selectedCombo_dish_ids.size() > 0) {
                ArrayList<String> temp_combo_ids = new ArrayList<>();
                ArrayList<String> temp_combo_counts = new ArrayList<>();

                for (int i = 0; i < selectedCombo_dish_ids.size(); i++) {

                    String count = selectedCombo_dishCount.get(i);
                    String status = selectedCombo_dish_status.get(i);

                    // Only the first count seen for each distinct status is kept. Later entries
                    // with the same status add nothing.
                    if (!temp_combo_ids.contains(status)) {
                        temp_combo_ids.add(status);
                        temp_combo_counts.add(count);
                    }
                }


                for (int i = 0; i < temp_combo_ids.size(); i++) {
                    String combo_id = temp_combo_ids.get(i);
                    String combo_count = temp_combo_counts.get(i);

                    // Adds to any count that the matching step above already set for that combo
                    // id.
                    if (appliedCombos.containsKey(combo_id)) {
                        int original_count = appliedCombos.get(combo_id);
                        int to_update_count = original_count + Integer.parseInt(combo_count);

                        appliedCombos.put(combo_id, to_update_count);

                    } else {
                        appliedCombos.put(combo_id, Integer.parseInt(combo_count));
                    }


                    //extract combo price
                    String coPrice = "NF";
                    Cursor coPriceCursor = mDbHelper.fetchComboPriceByCoId(combo_id);
                    while (coPriceCursor.moveToNext()) {
                        coPrice = coPriceCursor.getString(coPriceCursor.getColumnIndex("co_price"));
                    }
                    coPriceCursor.close();

                    // Float.parseFloat throws if the combo has no price row and coPrice stays
                    // "NF".
                    float price_to_be_updated = Float.parseFloat(coPrice) * Integer.parseInt(combo_count);

                    price = price + price_to_be_updated;
                }
            }

            // A whole total is written without a fraction, e.g. "180"; 180.5 stays "180.5".
            mainPriceToBeUpdated = price % 1 == 0 ? String.valueOf((int) price) : String.valueOf(price);
        }

    }

    /**
     * Returns the smallest value in a list of integer strings. An empty list gives
     * Integer.MAX_VALUE, and any entry that is not an integer makes parseInt throw.
     */
    private static int smallestNumber(ArrayList<String> numbers) {
        int smallest = Integer.MAX_VALUE;
        int[] nums = new int[numbers.size()];
        for (int i = 0; i < numbers.size(); i++) {
            nums[i] = Integer.parseInt(numbers.get(i));
        }
        for (int num : nums) if (smallest > num) smallest = num;
        return smallest;
    }

    /**
     * Holds one row's views. tvDish, tvCount, rlBack and rdPrepare also carry the row values in
     * their tags, which the bind step sets.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDish, tvCount;
        TextView tvSubDish;
        Button rdPrepare, rdCancel;
        RelativeLayout rlBack;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvDish = itemView.findViewById(R.id.tvDishName);
            tvCount = itemView.findViewById(R.id.tvQuan);

            tvSubDish = itemView.findViewById(R.id.tvSubDish);

            rdPrepare = itemView.findViewById(R.id.rdPrepare);
            rdCancel = itemView.findViewById(R.id.rdCancel);
            rlBack = itemView.findViewById(R.id.rlBack);

            // Both buttons stay hidden in this adapter. rdPrepare is used only for its tag.
            rdCancel.setVisibility(View.GONE);
            rdPrepare.setVisibility(View.GONE);


        }

    }
}
