/*
 * Holds the cashier's in-progress order lines for a RecyclerView, lets the cashier change
 * quantities on screen, and turns a finished list into stored order rows and printed kitchen
 * tickets. Each entry point copies its arguments into fields and calls insertOrder or
 * insertUpdateOrder. Those write the order, its lines, sub-selections and combos through
 * DbAdapter, look up the table name, then call resizeDishForPrinter before any ticket writer. The
 * writers take no order arguments and read those shared fields, so that order of steps is
 * required. Both Epson sequences share the mPrinter field, and onPtrReceive closes whichever
 * printer reports a finished job.
 */
package com.daldedor.foodiisoft.adapters;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.activities.BillScreen;
import com.daldedor.foodiisoft.activities.CashierHome;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.models.CashierOrdersModel;
import com.daldedor.foodiisoft.models.ChildDetailsModel;
import com.daldedor.foodiisoft.models.DishCategoryModel;
import com.daldedor.foodiisoft.models.IngredientsModel;
import com.daldedor.foodiisoft.models.KDSDishesModel;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.models.MIYWSubDishModel;
import com.daldedor.foodiisoft.models.ParentDetailsModel;
import com.daldedor.foodiisoft.printer.mini_printer.BluetoothService;
import com.daldedor.foodiisoft.printer.mini_printer.Command;
import com.daldedor.foodiisoft.printer.mini_printer.PrinterCommand;
import com.daldedor.foodiisoft.utils.Current;
import com.daldedor.foodiisoft.utils.PRINTPOSESSAE;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.daldedor.foodiisoft.utils.ShowMsg;
import com.daldedor.foodiisoft.utils.StringUtils;
import com.zenrato.printer.ZenratoBarcode;
import com.zenrato.printer.ZenratoCmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterPos80;

/**
 * Implements ReceiveListener so the same object can be registered on every Epson Printer it
 * creates. onPtrReceive is therefore the single place where finished Bluetooth and Wi-Fi jobs end.
 */
public class CashierOrdersAdapter extends RecyclerView.Adapter<CashierOrdersAdapter.MyViewHolder> implements ReceiveListener {

    /**
     * Set by insertOrder to the id that insertOrderMaster returns, as a string. Because it is
     * static, every instance and any class reading CashierOrdersAdapter.orId sees the id of the
     * last order placed through any adapter.
     */
    public static String orId = "NF";
    /**
     * Reassigned on every onBindViewHolder call to the row being bound. It only describes that row
     * while the bind runs; the click listeners read the holder's tags instead.
     */
    CashierOrdersModel current;
    Context context;

    /**
     * Filled from fetchTableName just before printing. If the lookup returns no row, the value
     * from an earlier order, or "NF", stays and is printed.
     */
    private String tableName = "NF";
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private DbAdapter mDbHelper;
    /**
     * "NF" stands for no instruction. Every ticket writer compares it with equalsIgnoreCase("NF")
     * and leaves out the Instruction line on a match.
     */
    private String instruction = "NF";
    /**
     * Customer and order values copied in by the placeOrder, placeOrderTakeAway, placeOrderQuick
     * and updateOrder entry points. or_Id is only set by updateOrder and names the existing order
     * that insertUpdateOrder extends.
     */
    private String name = "NF", add = "NF", land = "NF", mobNo = "NF", selectedTableID = "NF", or_Id = "NF";
    /**
     * Read once in the constructor with "nf" as the default. They are then stamped on the order
     * master and detail rows, so a change in preferences is not seen until a new adapter is built.
     */
    private String project_id, branch_id, user_id;
    /**
     * The order lines shown in the list. getOrders hands out this same list, and add, removeItem,
     * updateItem and the click handlers change it in place before notifying.
     */
    List<CashierOrdersModel> data;
    /**
     * sub_Total is later parsed with Float.parseFloat when BillScreen is opened, so it must hold a
     * plain number. applied_combos is parsed as "{id=qty, ...}" text, and the exact string "{}"
     * means no combos.
     */
    private String sub_Total = "NF", applied_combos = "NF";
    private String pax = "NF";
    /**
     * The one Epson Printer in use. printBillEpson and runWifiPrintReceiptSequence each replace it
     * with a new object. Both are synchronized on this adapter, so they do not build into the same
     * buffer at the same time.
     */
    private Printer mPrinter = null;
    String fssaiNo = "";
    /**
     * Order code that is stored with the order, printed on every ticket and encoded in the
     * optional QR symbol. insertOrder builds it and insertUpdateOrder reloads it from the stored
     * order.
     */
    private String kotOrCode = "NF";
    /**
     * Category id to ticket lines, rebuilt by resizeDishForPrinter. The built-in and USB paths
     * print one ticket per entry, so each kitchen category gets its own slip.
     */
    HashMap<String, List<DishCategoryModel>> printHashMap;
    private BluetoothService mService = null;
    /**
     * Only consulted in insertUpdateOrder, to refuse Bluetooth ticket printing with a toast when
     * Bluetooth is switched off.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Together they pick the order type label passed to insertOrderMaster. here gives "Serve Now",
     * else quick gives "Quick Order", else "Take Away / Delivery". here also decides whether
     * insertOrder resets CashierHome or opens BillScreen.
     */
    private boolean here = false, quick = false;

    /**
     * Parallel lists filled by resizeDishForPrinter. Index i of each describes the same line, and
     * the Bluetooth, Wi-Fi and offline writers walk them together, so they must always have equal
     * length.
     */
    private ArrayList<String> dishNameArr, quanArr;

    /**
     * Opens the DbAdapter here and keeps it open for the adapter's whole life; every later
     * database call assumes it is open. The shop ids, user id and fssai value are captured once
     * from default shared preferences.
     */
    public CashierOrdersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        mDbHelper = new DbAdapter(this.context);
        mDbHelper.open();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        project_id = prefs.getString("Project_Id", "nf");
        branch_id = prefs.getString("Branch_Id", "nf");
        user_id = prefs.getString("User_Id", "nf");
        fssaiNo = prefs.getString("fssai","");
        data = new ArrayList<>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.order_detail_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The row is taken straight from data by position, so data must already reflect every
        // change that was notified.
        current = data.get(position);
        holder.tvDish.setText(current.getDish());
        holder.tvCount.setText(current.getQuan());
        // The row's status is stored as the dish label's tag. The click handlers read the status
        // of whatever row the holder shows now, not a value captured when the listener was made.
        holder.tvDish.setTag(current.getStatus());
        // Each of the four status codes "0" to "3" gets its own background colour. Any other
        // status, as combo rows carry, falls to the combo colour.
        switch (current.getStatus()) {
            case "0":
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.dish_pen));
                break;
            case "1":
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.dish_pla));
                break;
            case "2":
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.dish_pre));
                break;
            case "3":
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.dish_can));
                break;
            default:
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.combo));
                break;
        }
        // Plus and minus buttons appear only on MIYW rows whose status is "0". Every other row
        // hides them, so only those rows can be raised with the plus button.
        if (current.getMiyw() != null && current.getMiyw().equals("1")) {

            if (holder.tvDish.getTag().toString().equals("0")){
                holder.cbAdd.setVisibility(View.VISIBLE);
                holder.cbSub.setVisibility(View.VISIBLE);
            }else {
                holder.cbAdd.setVisibility(View.GONE);
                holder.cbSub.setVisibility(View.GONE);
            }
            holder.tvSubDish.setVisibility(View.VISIBLE);
        } else {
            holder.cbAdd.setVisibility(View.GONE);
            holder.cbSub.setVisibility(View.GONE);
            holder.tvSubDish.setVisibility(View.GONE);
        }

        // Builds the sub-selection text. Each selection name starts a new line, and its details
        // follow on the next line after one space, joined by ", ". For example, a selection "Base"
        // with details "Rice" and "Beans" yields "Base\n Rice, Beans".
        if (current.getMiyw() != null && current.getMiyw().equals("1")) {
            List<MIYWSubDishModel> modelList = current.getSelectionModel();
            for (int i = 0; i < modelList.size(); i++) {
                MIYWSubDishModel subDishModel = modelList.get(i);
                // A selection is either a parent, a child, or otherwise a sub-dish with
                // ingredients. All three branches use the same layout and differ only in which
                // name and detail list they read.
                if (subDishModel.isParent()) {
                    // The first selection uses setText, which replaces text left in a recycled
                    // holder by an earlier row; later selections append.
                    if (i == 0) {
                        holder.tvSubDish.setText(subDishModel.getParent_name());
                    } else {
                        holder.tvSubDish.append("\n" + subDishModel.getParent_name());
                    }
                    List<ParentDetailsModel> parentDetailsModelList = subDishModel.getParentDetailsModelList();
                    for (int j = 0; j < parentDetailsModelList.size(); j++) {
                        if (j == 0) {
                            holder.tvSubDish.append("\n " + parentDetailsModelList.get(j).getParent_d_name());
                        } else {
                            holder.tvSubDish.append(", " + parentDetailsModelList.get(j).getParent_d_name());
                        }
                    }
                } else if (subDishModel.isChild()) {
                    if (i == 0) {
                        holder.tvSubDish.setText(subDishModel.getChild_name());
                    } else {
                        holder.tvSubDish.append("\n" + subDishModel.getChild_name());
                    }
                    List<ChildDetailsModel> childDetailsModelList = subDishModel.getChildDetailsModelList();
                    for (int j = 0; j < childDetailsModelList.size(); j++) {
                        if (j == 0) {
                            holder.tvSubDish.append("\n " + childDetailsModelList.get(j).getChild_d_name());
                        } else {
                            holder.tvSubDish.append(", " + childDetailsModelList.get(j).getChild_d_name());
                        }
                    }
                } else {
                    if (i == 0) {
                        holder.tvSubDish.setText(subDishModel.getSub_dish_name());
                    } else {
                        holder.tvSubDish.append("\n" + subDishModel.getSub_dish_name());
                    }
                    List<IngredientsModel> ingredientsModelList = subDishModel.getIngredientsModelList();
                    for (int j = 0; j < ingredientsModelList.size(); j++) {
                        if (j == 0) {
                            holder.tvSubDish.append("\n " + ingredientsModelList.get(j).getIn_name());
                        } else {
                            holder.tvSubDish.append(", " + ingredientsModelList.get(j).getIn_name());
                        }
                    }
                }
            }
        }
        // The bind-time position is saved as a tag, so each listener acts on the index the holder
        // was last bound to.
        holder.rlBack.setTag(position);
        holder.rlBack.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 int clicked_pos = Integer.parseInt(holder.rlBack.getTag().toString());
                                                 Log.d("clicked_pos", "" + clicked_pos);
                                                 Log.d("clicked_item", "" + holder.tvDish.getText().toString());

                                                 // Tapping a row only changes quantity when its
                                                 // status is "0"; rows with any other status ignore
                                                 // taps.
                                                 if(holder.tvDish.getTag().toString().equals("0")) {
                                                     // The count is read back from the shown text, which
                                                     // onBindViewHolder set from getQuan, so it must be
                                                     // an integer string.
                                                     int quan = Integer.parseInt(holder.tvCount.getText().toString());

                                                     Log.d("quan", "" + quan);
                                                     // A quantity above one drops by one, for example "3"
                                                     // becomes "2". Exactly one removes the line from
                                                     // data. The full notifyDataSetChanged rebinds every
                                                     // row, which refreshes the position tags that
                                                     // removal shifted.
                                                     if (quan > 1) {
                                                         quan = quan - 1;
                                                         Log.d("quan after dec", "" + quan);
                                                         data.get(clicked_pos).setQuan(String.valueOf(quan));
                                                         CashierOrdersAdapter.this.notifyDataSetChanged();
                                                     } else if (quan == 1) {
                                                         data.remove(clicked_pos);
                                                         CashierOrdersAdapter.this.notifyDataSetChanged();
                                                     }
                                                     // CashierHome.updatePrice is called statically after
                                                     // any change so the shown totals follow the list.
                                                     CashierHome.updatePrice();
                                                 }
                                             }
                                         });


        // Raises the line by one with no upper bound, for example "2" becomes "3", then refreshes
        // the list and the totals.
        holder.cbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked_pos = Integer.parseInt(holder.rlBack.getTag().toString());
                int count = Integer.parseInt(holder.tvCount.getText().toString());
                count++;
                data.get(clicked_pos).setQuan(String.valueOf(count));
                CashierOrdersAdapter.this.notifyDataSetChanged();
                CashierHome.updatePrice();
            }
        });

        // Same decrement and remove rule as a row tap, but with no status check here. The button
        // is only visible on status "0" MIYW rows.
        holder.cbSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked_pos = Integer.parseInt(holder.rlBack.getTag().toString());
                Log.d("clicked_pos", "" + clicked_pos);
                Log.d("clicked_item", "" + holder.tvDish.getText().toString());

                int quan = Integer.parseInt(holder.tvCount.getText().toString());

                Log.d("quan", "" + quan);
                if (quan > 1) {
                    quan = quan - 1;
                    Log.d("quan after dec", "" + quan);
                    data.get(clicked_pos).setQuan(String.valueOf(quan));
                    CashierOrdersAdapter.this.notifyDataSetChanged();
                } else if (quan == 1) {
                    data.remove(clicked_pos);
                    CashierOrdersAdapter.this.notifyDataSetChanged();
                }
                CashierHome.updatePrice();
            }

        });
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change what the adapter shows without
     * a notify call.
     */
    public List<CashierOrdersModel> getOrders() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Merges by dish id and status. Every existing row with both equal gets its quantity raised by
     * one, whatever quantity newModel carries. Only when nothing matches is newModel inserted at
     * position, which must lie between 0 and the list size or List.add throws.
     */
    public void add(int position, CashierOrdersModel newModel) {
        boolean found = false;
        for (int i = data.size() - 1; i >= 0; i--) {

            CashierOrdersModel model = data.get(i);

            if (newModel.getDishId().equals(model.getDishId()) && newModel.getStatus().equals(model.getStatus())) {
                found = true;
                data.get(i).setQuan(String.valueOf(Integer.parseInt(data.get(i).getQuan()) + 1));
                notifyDataSetChanged();
            }
        }

        if (!found) {
            data.add(position, newModel);
            CashierOrdersAdapter.this.notifyDataSetChanged();
        }

    }

    /**
     * Inserts without the merge check done in add, and notifies only the one inserted position.
     */
    public void addItem(int position, CashierOrdersModel model) {
        data.add(position, model);
        this.notifyItemInserted(position);

    }


    /**
     * Removes every row whose dish id and status both match, not just the first. The walk runs
     * from the end, so a removal does not shift rows that have not been checked yet.
     */
    public void removeItem(CashierOrdersModel newModel) {

        for (int i = data.size() - 1; i >= 0; i--) {

            CashierOrdersModel model = data.get(i);

            if (newModel.getDishId().equals(model.getDishId()) && newModel.getStatus().equals(model.getStatus())) {
                data.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces every matching row with the same newModel object, so after the call several
     * positions may share one instance.
     */
    public void updateItem(CashierOrdersModel newModel) {

        for (int i = data.size() - 1; i >= 0; i--) {

            CashierOrdersModel model = data.get(i);

            if (newModel.getDishId().equals(model.getDishId()) && newModel.getStatus().equals(model.getStatus())) {

                data.set(i, newModel);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Dine-in entry point. here is true, so insertOrder labels the order "Serve Now" and resets
     * CashierHome afterwards instead of opening BillScreen. Customer details are not written to
     * the user table on this path.
     */
    public void placeOrder(String smobNo, String sland, String sname, String sadd, String Ins, String tableId, String subTotal, String appliedCombos, String spax) {
        instruction = Ins;
        selectedTableID = tableId;
        sub_Total = subTotal;
        applied_combos = appliedCombos;
        mobNo = smobNo;
        land = sland;
        name = sname;
        add = sadd;
        pax = spax;
        here = true;
        quick = false;
        insertOrder();
    }

    /**
     * Take-away entry point. The table id comes from a string resource that insertOrder also
     * compares against to choose the code counter. Instruction is reset to "NF" and pax is not
     * set, so pax keeps its previous value.
     */
    public void placeOrderTakeAway(String smobNo, String sland, String sname, String sadd, String subTotal, String appliedCombos) {
        instruction = "NF";
        selectedTableID = context.getResources().getString(R.string.take_away_table_id);
        mobNo = smobNo;
        land = sland;
        name = sname;
        sub_Total = subTotal;
        applied_combos = appliedCombos;
        add = sadd;
        here = false;
        quick = false;

        // Customer details are saved before the order, because insertOrder ends by leaving the
        // screen or opening BillScreen.
        insertOrUpdateUserDetails();
        insertOrder();
    }


    /**
     * Quick-order entry point. The customer name is also used as the instruction, so it prints on
     * the ticket's Instruction line unless the name is "NF".
     */
    public void placeOrderQuick(String smobNo, String sland, String sname, String sadd, String subTotal, String appliedCombos) {
        instruction = sname;
        selectedTableID = context.getResources().getString(R.string.quick_table_id);
        mobNo = smobNo;
        land = sland;
        name = sname;
        add = sadd;
        sub_Total = subTotal;
        applied_combos = appliedCombos;
        quick = true;
        here = false;

        insertOrUpdateUserDetails();
        insertOrder();
    }

    /**
     * Adds new lines to an already stored order orId instead of creating one. It does not touch
     * the here or quick flags beyond setting here, and goes through insertUpdateOrder.
     */
    public void updateOrder(String smobNo, String sland, String sname, String sadd, String Ins, String tableId, String orId, String subTotal, String appliedCombos, String spax) {
        instruction = Ins;
        selectedTableID = tableId;
        sub_Total = subTotal;
        applied_combos = appliedCombos;
        or_Id = orId;
        mobNo = smobNo;
        land = sland;
        name = sname;
        add = sadd;
        here = true;
        pax = spax;
        insertUpdateOrder();

    }


    /**
     * Stores a new order, then prints and moves on. The code counter is read first, the master row
     * gives orId, and the detail, sub-selection and combo rows hang off it. The counter is then
     * advanced and the table name fetched. resizeDishForPrinter must run before any printer is
     * used.
     */
    private void insertOrder() {

        String orCode;
        // Quick and take-away orders share the counter kept by FoodiisoftApplication, with the
        // user prefix in front when set. Dine-in orders use their own counter with "S" in front.
        // For example, counter "41" with prefix "A" gives "A41", and on dine-in gives "S41".
        if (selectedTableID.equals(context.getResources().getString(R.string.quick_table_id)) || selectedTableID.equals(context.getResources().getString(R.string.take_away_table_id))) {
            orCode = FoodiisoftApplication.getOc_code();
            if (PreferenceUtils.getUser_prefix() != null) {
                kotOrCode = PreferenceUtils.getUser_prefix() + orCode;
            } else {
                kotOrCode = orCode;
            }

        } else {
            orCode = PreferenceUtils.getOc_code_serve_now();
            kotOrCode = "S" + orCode;
        }

        // The three branches differ only in the order type label; the other arguments are the
        // same, with "NF" for the four unset fields.
        if (here) {
            orId = String.valueOf(mDbHelper.insertOrderMaster(selectedTableID, "Serve Now", sub_Total, instruction, mobNo, name, add, land, kotOrCode, "NF", Current.getCurrentDate(), user_id, Current.getTimeStamp(), project_id,
                    branch_id, "NF", "NF", "NF", "NF", Current.getTimeStamp(), prefs.getString("menu_id", "NF"), pax));
        } else if (quick) {
            orId = String.valueOf(mDbHelper.insertOrderMaster(selectedTableID, "Quick Order", sub_Total, instruction, mobNo, name, add, land, kotOrCode, "NF", Current.getCurrentDate(), user_id, Current.getTimeStamp(), project_id,
                    branch_id, "NF", "NF", "NF", "NF", Current.getTimeStamp(), prefs.getString("menu_id", "NF"), pax));
        } else {
            orId = String.valueOf(mDbHelper.insertOrderMaster(selectedTableID, "Take Away / Delivery", sub_Total, instruction, mobNo, name, add, land, kotOrCode, "NF", Current.getCurrentDate(), user_id, Current.getTimeStamp(), project_id,
                    branch_id, "NF", "NF", "NF", "NF", Current.getTimeStamp(), prefs.getString("menu_id", "NF"), pax));
        }

        // Kitchen display record built alongside the database rows. It is only kept, in
        // preferences, when offline mode is on.
        KDSOrdersModel kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code(kotOrCode);
        kdsOrdersModel.setCreated(Current.getTimeStamp());
        kdsOrdersModel.setServed_at(Current.getTimeStamp());
        kdsOrdersModel.setInstruction(instruction);
        kdsOrdersModel.setOr_id(orId);
        List<KDSDishesModel> models = new ArrayList<>();

        // One detail row per line, stamped with the price after every character other than a digit
        // or a dot is removed; for example "Rs 120.50" is stored as "120.50". The returned od_id
        // ties that line's sub-selection rows to it.
        for (int i = 0; i < data.size(); i++) {
            String od_id;
            od_id = String.valueOf(mDbHelper.insertOrderDetails(orId, data.get(i).getDishId(), data.get(i).getQuan(), data.get(i).getPrice().replaceAll("[^\\d.]", ""), Current.getTimeStamp(), user_id));
            KDSDishesModel kdsDishesModel = new KDSDishesModel(data.get(i).getDishId(), data.get(i).getDish(), data.get(i).getQuan());
            models.add(kdsDishesModel);


            // For MIYW lines each chosen detail or ingredient gets its own row, carrying the order
            // id, dish id, selection id, item id and the line's od_id.
            if (data.get(i).getMiyw().equals("1")) {
                List<MIYWSubDishModel> selectionModelList = data.get(i).getSelectionModel();
                for (int selectionIndex = 0; selectionIndex < selectionModelList.size(); selectionIndex++) {
                    MIYWSubDishModel subDishModel = selectionModelList.get(selectionIndex);

                    if (subDishModel.isParent()) {
                        String parent_id = subDishModel.getParent_id();
                        List<ParentDetailsModel> parentDetailsModelList = subDishModel.getParentDetailsModelList();
                        for (int j = 0; j < parentDetailsModelList.size(); j++) {
                            String parent_d_id = parentDetailsModelList.get(j).getParent_d_id();
                            mDbHelper.insertOrderDetailsParent(orId, data.get(i).getDishId(), parent_id, parent_d_id, od_id);
                        }
                    } else if (subDishModel.isChild()) {
                        String child_id = subDishModel.getChild_id();
                        List<ChildDetailsModel> childDetailsModelList = subDishModel.getChildDetailsModelList();
                        for (int j = 0; j < childDetailsModelList.size(); j++) {
                            String child_d_id = childDetailsModelList.get(j).getChild_d_id();
                            mDbHelper.insertOrderDetailsChild(orId, data.get(i).getDishId(), child_id, child_d_id, od_id);
                        }
                    } else {
                        String sub_dish_id = subDishModel.getSub_dish_id();

                        List<IngredientsModel> ingredientsModelList = subDishModel.getIngredientsModelList();
                        for (int j = 0; j < ingredientsModelList.size(); j++) {
                            String in_id = ingredientsModelList.get(j).getIn_id();

                            mDbHelper.insertOrderDetailsSubDish(orId, data.get(i).getDishId(), sub_dish_id, in_id, od_id);
                        }

                    }
                }


            }
        }
        kdsOrdersModel.setDishDetails(models);
        // Offline, the kitchen display record is queued in preferences for later instead of being
        // sent.
        if (PreferenceUtils.isOffline_flag()) {
            PreferenceUtils.addKdsOrderModelNotReady(kdsOrdersModel);
        }

        // Parses combo text such as "{12=2, 15=1}". Splitting on "," gives "{12=2" and " 15=1}".
        // Each piece is split on "=", and non-digits are stripped from both halves, giving combo
        // 12 quantity 2 and combo 15 quantity 1. Every piece must contain "=" or singleCombo[1]
        // throws.
        String[] combos = applied_combos.split(",");
        if (!applied_combos.equals("{}")) {
            for (String combo : combos) {
                String[] singleCombo = combo.split("=");
                String coId, coPrice = "NF", coQuantity;
                coId = singleCombo[0].replaceAll("[^\\d]", "");
                coQuantity = singleCombo[1].replaceAll("[^\\d]", "");

                // The combo price is looked up by id; if several rows come back the last one wins,
                // and with none the stored price stays "NF".
                Cursor coPriceCursor = mDbHelper.fetchComboPriceByCoId(coId);
                while (coPriceCursor.moveToNext()) {
                    coPrice = coPriceCursor.getString(coPriceCursor.getColumnIndex("co_price"));
                }
                coPriceCursor.close();
                mDbHelper.insertOrderComboDetails(orId, coId, coQuantity, coPrice);

            }
        }
        // The success toast is shown before printing starts, so it appears even if a printer later
        // fails.
        Toast.makeText(context, "Order placed successfully. Thank you.", Toast.LENGTH_LONG).show();

        // Advances the counter that was read at the top by one, for example "41" becomes "42".
        // orCode must be a plain integer string or Integer.parseInt throws.
        if (selectedTableID.equals(context.getResources().getString(R.string.quick_table_id)) || selectedTableID.equals(context.getResources().getString(R.string.take_away_table_id))) {
            FoodiisoftApplication.setOc_code(String.valueOf(Integer.parseInt(orCode) + 1));
        } else {
            PreferenceUtils.setOc_code_serve_now(String.valueOf(Integer.parseInt(orCode) + 1));
        }
        // Looks up the table's name for the ticket header; when several rows come back, the last
        // one is used.
        Cursor cursorTableName = mDbHelper.fetchTableName(selectedTableID);
        while (cursorTableName.moveToNext()) {
            int index0 = cursorTableName.getColumnIndex("tb_name");
            tableName = cursorTableName.getString(index0);
        }
        cursorTableName.close();

        // Builds dishNameArr, quanArr and printHashMap for this order; each writer below reads
        // them.
        resizeDishForPrinter();

        // Offline, the KOT text is also kept in preferences, after resizeDishForPrinter has filled
        // dishNameArr.
        if (PreferenceUtils.isOffline_flag()){
            savePrintDataInSharedNew();
        }

        // The built-in printer is only used when the reported device name matches this exact
        // string. It prints one ticket per category entry in printHashMap.
        if (PRINTPOSESSAE.getDeviceName().equals("Intel Corporation BayTrail Platform")) {

            for (Map.Entry<String, List<DishCategoryModel>> entry : printHashMap.entrySet()) {
                List<DishCategoryModel> value = entry.getValue();
                printInBuiltEpson(value);
            }

        }


        // USB tickets need both a bound printer service and the USB-connected preference, and
        // print one ticket per category.
        if (FoodiisoftApplication.binder != null) {
            if (PreferenceUtils.getUsbConnected()){
                for (Map.Entry<String, List<DishCategoryModel>> entry : printHashMap.entrySet()) {
                    List<DishCategoryModel> value = entry.getValue();
                    printKotEssaeUSB(value);
                }
            }

        }

        // printerTypeKOT picks the Bluetooth writer: 1 uses printBillEpson, 3 printBillZenrato, 4
        // printKOTMiniPrinter. Any other value prints nothing.
        if (prefs.getBoolean("printKOT", false)) {

            switch (prefs.getInt("printerTypeKOT", 0)) {
                case 1:
                    printBillEpson();
                    break;
                case 3:
                    try {
                        printBillZenrato();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    printKOTMiniPrinter();
                    break;
            }

        }


        /*WiFi Printer Code*/
        if (prefs.getBoolean(context.getString(R.string.printWifiKOT), false)) {
            resizeDishForPrinter();
            switch (prefs.getInt(context.getString(R.string.printerTypeWifiKOT), 0)) {
                case 0:
                    runWifiPrintReceiptSequence();
                    break;
            }
        }

        // Dine-in resets the cashier screen. The other types open BillScreen for the new order
        // unless the user preference keeps quick orders on the same page.
        if (here) {
            CashierHome.resetActivity();

        } else {
            if (!PreferenceUtils.getUserForQuickSamePage()) {
                Intent i = new Intent(context, BillScreen.class);
                i.putExtra("or_id", orId);
                // sub_Total is sent as a float, so a non-numeric value makes Float.parseFloat
                // throw here, after the order is already stored and printed.
                i.putExtra("SubTotal", Float.parseFloat(sub_Total));
                i.putExtra("Reprint", false);
                context.startActivity(i);
            }
        }

    }

    /**
     * Prints one category's ticket on the built-in printer. The order number goes in a separate
     * heading string, and body, footer and an empty fourth argument are handed to
     * PRINTPOSESSAE.print.
     */
    private void printInBuiltEpson(List<DishCategoryModel> dishCategoryModel) {
        StringBuilder textData = new StringBuilder();

        String heading = "Order No:  " + kotOrCode + "\n\n";
        textData.append("Table:  " + tableName + "\n");
        textData.append("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() + "\n");
        textData.append("Crew:  " + prefs.getString("User_Name", "NF") + "\n");

        textData.append("----------------------------------------\n");

        textData.append("      Dish Name               Quantity   \n");

        // Each line is the padded name from resizeDishForPrinter, four spaces, then the
        // right-aligned quantity.
        for (int i = 0; i < dishCategoryModel.size(); i++) {
            textData.append(dishCategoryModel.get(i).getDishName() + "    " + dishCategoryModel.get(i).getDishQuantity() + "\n");
        }

        textData.append("----------------------------------------\n");

        if (!instruction.equalsIgnoreCase("NF"))
            textData.append("Ins : " + instruction + "\n\n");

        // The licence line is added only when the stored fssai preference is not the empty string.
        if (!fssaiNo.equals("")) {
            textData.append("Fssai Licese no :  " + fssaiNo + "\n");
        }

        String footer = "\n-via FooDiiSoFT \n";

        PRINTPOSESSAE.print(heading, textData.toString(), footer, "");

    }

    /**
     * Builds the full ticket text, all categories together, with "\n" line breaks and stores it
     * through PreferenceUtils.setPrintData, replacing any earlier stored text.
     */
    private void savePrintDataInShared() {
        StringBuilder textData = new StringBuilder();
        textData.append("Table:  " + tableName + "\n");
        textData.append("Order No:  " + kotOrCode + "\n");
        textData.append("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() + "\n");
        textData.append("Crew:  " + prefs.getString("User_Name", "NF") + " Order No:  " + kotOrCode + "\n");
        if (!instruction.equalsIgnoreCase("NF"))
            textData.append("Instruction:  " + instruction + "\n");
        textData.append("----------------------------------------\n");

        textData.append("      Dish Name               Quantity   \n\n");

        for (int i = 0; i < dishNameArr.size(); i++) {
            textData.append(dishNameArr.get(i) + "    " + quanArr.get(i) + "\n");
        }
        textData.append("----------------------------------------\n");

        if (!fssaiNo.equals("")) {
            textData.append("Fssai Licese no :  " + fssaiNo + "\n");
        }
        textData.append("\n-via FooDiiSoFT\n");
        PreferenceUtils.setPrintData(textData.toString());
    }

    // Same receipt as savePrintDataInShared, with "zxcv" as the line separator
    private void savePrintDataInSharedNew() {
        // Because the licence line has no separator of its own, the footer text starts with "zxcv"
        // so the licence and footer still fall on separate lines.
        StringBuilder textData = new StringBuilder();
        textData.append("Table:  " + tableName +"zxcv");
        textData.append("Order No:  " + kotOrCode +"zxcv");
        textData.append("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() +"zxcv");
        textData.append("Crew:  " + prefs.getString("User_Name", "NF") + " Order No:  " + kotOrCode +"zxcv");
        if (!instruction.equalsIgnoreCase("NF"))
            textData.append("Instruction:  " + instruction +"zxcv");
        textData.append("----------------------------------------"+"zxcv");

        textData.append("      Dish Name               Quantity   "+"zxcv");

        for (int i = 0; i < dishNameArr.size(); i++) {
            textData.append(dishNameArr.get(i) + "    " + quanArr.get(i) + "zxcv");
        }
        textData.append("----------------------------------------"+"zxcv");

        if (!fssaiNo.equals("")) {
            textData.append("Fssai Licese no :  " + fssaiNo);
        }
        textData.append("zxcv-via FooDiiSoFTzxcv");
        PreferenceUtils.setPrintData(textData.toString());
    }

    class PrintEpson extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }
    }

    /**
     * Runs the Bluetooth Epson steps in order: create the printer, queue the ticket, then connect
     * and send. A failure while queueing or sending clears the buffer and drops mPrinter. On
     * success mPrinter is kept, and onPtrReceive later ends the transaction and disconnects.
     */
    private synchronized boolean printBillEpson() {
        mPrinter = null;

        // A failure to create the printer returns false with no message and leaves mPrinter null.
        if (!initializeObject()) {
            return false;
        }

        if (!createReceiptData()) {
            finalizeObject();
            return false;
        }

        if (!printData()) {
            finalizeObject();
            return false;
        }

        return true;
    }

    private boolean initializeObject() {

        try {
            mPrinter = new Printer(2, 0, context);
        } catch (Exception e) {
            return false;
        }


        // Registering this adapter is what makes onPtrReceive run when the job finishes.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Only queues commands in the printer's buffer; nothing reaches the printer until printData
     * calls sendData. The method string names the step in progress so an exception message can say
     * where it failed.
     */
    private boolean createReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addSound(9, 1, Printer.PARAM_DEFAULT);
            method = "addFeedLine";
            mPrinter.addFeedLine(1);

            textData.append("Table:  " + tableName + "\n");
            textData.append("Order No:  " + kotOrCode + "\n");
            textData.append("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() + "\n");
            textData.append("Crew:  " + prefs.getString("User_Name", "NF") + " Order No:  " + kotOrCode + "\n");
            if (!instruction.equalsIgnoreCase("NF"))
                textData.append("Instruction:  " + instruction + "\n");
            textData.append("----------------------------------------\n");
            mPrinter.addText(textData.toString());
            // The builder is emptied after each addText, so the next block is not queued twice.
            textData.delete(0, textData.length());

            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            textData.append("      Dish Name               Quantity   \n\n");

            // Reads dishNameArr and quanArr, so resizeDishForPrinter must have run for this order.
            for (int i = 0; i < dishNameArr.size(); i++) {
                textData.append(dishNameArr.get(i) + "    " + quanArr.get(i) + "\n");
            }
            textData.append("----------------------------------------\n");

            mPrinter.addText(textData.toString());
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // The QR symbol, encoding the order code, is only added when the Bluetooth ticket QR
            // preference is on.
            if (PreferenceUtils.getisQrEnabledBlueKot()) {
                method = "addBarcode";
                mPrinter.addSymbol(kotOrCode, 3, 12, 7, 7, 0);
            }

            if (!fssaiNo.equals("")) {
                mPrinter.addText("Fssai Licese no :  " + fssaiNo + "\n");
            }
            mPrinter.addText("\n-via FooDiiSoFT\n");

            method = "addFeedLine";
            mPrinter.addFeedLine(1);

            method = "addCut";
            mPrinter.addCut(Printer.CUT_FEED);

        } catch (Exception e) {
            ShowMsg.showException(e, method, context);
            return false;
        }

        return true;
    }

    /**
     * Connects, checks that the printer is reachable and online, then sends the queued buffer.
     * Every failure after a successful connect disconnects first, so the caller's finalizeObject
     * only has to clear the buffer.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();
        String TAG = "Prionter";
        Log.d(TAG, "printData: status" + status);

        // When the status is not printable the user sees "Not printable" and the connection is
        // dropped; errors during that disconnect are ignored.
        if (!isPrintable(status)) {
            ShowMsg.showMsg("Not printable", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
            }
            return false;
        }

        return true;
    }

    /**
     * Connects to the target built as "BT:" plus the saved printerNameKOT preference, then begins
     * a transaction. If beginTransaction fails the printer is disconnected and false is returned;
     * a connect failure is shown to the user and returns false.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            String printer_name = "BT:" + prefs.getString("printerNameKOT", "NF");
            mPrinter.connect(printer_name, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect " + e.getMessage(), context);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }

        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
        }

        return isBeginTransaction;
    }


    /**
     * Adds this round of lines to the stored order or_Id. It reloads the order code, updates the
     * master row, inserts only the new lines and rewrites the combos. It then prints the new lines
     * and resets the cashier screen.
     */
    private void insertUpdateOrder() {

        // The stored code is reused, so reprinted tickets carry the same order number as the first
        // ticket and no counter is advanced.
        Cursor orCodeCursor = mDbHelper.fetchOrCodeByOrID(or_Id);
        while (orCodeCursor.moveToNext()) {
            kotOrCode = orCodeCursor.getString(orCodeCursor.getColumnIndex("or_code"));
        }
        orCodeCursor.close();

        mDbHelper.updateOrderMaster(or_Id, "1", sub_Total, instruction, Current.getTimeStamp(), mobNo, name, add, land, pax);
        String od_id;
        for (int i = 0; i < data.size(); i++) {
            // Lines with status "1", "2" or "3" are taken to be already stored and are skipped;
            // only the rest get detail rows and sub-selection rows.
            if (!(data.get(i).getStatus().equals("1") || data.get(i).getStatus().equals("2") || data.get(i).getStatus().equals("3"))) {
                od_id = String.valueOf(mDbHelper.insertOrderDetails(or_Id, data.get(i).getDishId(), data.get(i).getQuan(), data.get(i).getPrice().replaceAll("[^\\d.]", ""), Current.getTimeStamp(), user_id));


                if (data.get(i).getMiyw().equals("1")) {
                    Log.d("miyw", data.get(i).getMiyw());
                    List<MIYWSubDishModel> selectionModelList = data.get(i).getSelectionModel();
                    for (int selectionIndex = 0; selectionIndex < selectionModelList.size(); selectionIndex++) {
                        MIYWSubDishModel subDishModel = selectionModelList.get(selectionIndex);
                        if (subDishModel.isParent()) {
                            String parent_id = subDishModel.getParent_id();
                            List<ParentDetailsModel> parentDetailsModelList = subDishModel.getParentDetailsModelList();
                            for (int j = 0; j < parentDetailsModelList.size(); j++) {
                                String parent_d_id = parentDetailsModelList.get(j).getParent_d_id();
                                mDbHelper.insertOrderDetailsParent(or_Id, data.get(i).getDishId(), parent_id, parent_d_id, od_id);
                            }
                        } else if (subDishModel.isChild()) {
                            String child_id = subDishModel.getChild_id();
                            List<ChildDetailsModel> childDetailsModelList = subDishModel.getChildDetailsModelList();
                            for (int j = 0; j < childDetailsModelList.size(); j++) {
                                String child_d_id = childDetailsModelList.get(j).getChild_d_id();
                                mDbHelper.insertOrderDetailsChild(or_Id, data.get(i).getDishId(), child_id, child_d_id, od_id);
                            }
                        } else {
                            String sub_dish_id = subDishModel.getSub_dish_id();

                            List<IngredientsModel> ingredientsModelList = subDishModel.getIngredientsModelList();
                            for (int j = 0; j < ingredientsModelList.size(); j++) {
                                String in_id = ingredientsModelList.get(j).getIn_id();

                                mDbHelper.insertOrderDetailsSubDish(or_Id, data.get(i).getDishId(), sub_dish_id, in_id, od_id);
                            }

                        }
                    }
                }
            }
        }
        // This order's combo rows are written afresh from applied_combos after this call.
        mDbHelper.deleteOldOrderComboDetails(or_Id);
        // Same combo text parsing as insertOrder. For example "{12=2}" becomes combo 12 with
        // quantity 2, and "{}" writes nothing.
        String[] combos = applied_combos.split(",");
        if (!applied_combos.equals("{}")) {
            for (String combo : combos) {
                String[] singleCombo = combo.split("=");
                String coId, coPrice = "NF", coQuantity;
                coId = singleCombo[0].replaceAll("[^\\d]", "");
                coQuantity = singleCombo[1].replaceAll("[^\\d]", "");

                Cursor coPriceCursor = mDbHelper.fetchComboPriceByCoId(coId);
                while (coPriceCursor.moveToNext()) {
                    coPrice = coPriceCursor.getString(coPriceCursor.getColumnIndex("co_price"));
                }
                coPriceCursor.close();
                mDbHelper.insertOrderComboDetails(or_Id, coId, coQuantity, coPrice);
            }
        }

        // Fetched with selectedTableID from updateOrder; when several rows come back the last one
        // wins.
        Cursor cursorTableName = mDbHelper.fetchTableName(selectedTableID);
        while (cursorTableName.moveToNext()) {
            int index0 = cursorTableName.getColumnIndex("tb_name");
            tableName = cursorTableName.getString(index0);
        }
        cursorTableName.close();

        // Built once here so the USB, Bluetooth and Wi-Fi writers below all see this round's new
        // lines only.
        resizeDishForPrinter();

        if (FoodiisoftApplication.binder != null) {

            if (PreferenceUtils.getUsbConnected()){

                resizeDishForPrinter();
                for (Map.Entry<String, List<DishCategoryModel>> entry : printHashMap.entrySet()) {
                    List<DishCategoryModel> value = entry.getValue();

                    printKotEssaeUSB(value);
                }
            }
        }

        // On this path Bluetooth printing is refused with a toast when Bluetooth is off. Otherwise
        // printerTypeKOT picks the writer: 1 Epson, 3 Zenrato, 4 mini printer.
        if (prefs.getBoolean("printKOT", false)) {
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(context, "BlueTooth is not enabled", Toast.LENGTH_LONG).show();
            } else {
                switch (prefs.getInt("printerTypeKOT", 0)) {
                    case 1:
                        printBillEpson();
                        break;
                    case 3:
                        try {
                            printBillZenrato();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        printKOTMiniPrinter();
                        break;
                }
            }
        }

         /*WiFi Printer*/
        if (prefs.getBoolean(context.getString(R.string.printWifiKOT), false)) {
            resizeDishForPrinter();
            switch (prefs.getInt(context.getString(R.string.printerTypeWifiKOT), 0)) {
                case 0:
                    runWifiPrintReceiptSequence();
                    break;
            }
        }

        // The cashier screen is always reset after an update, whatever the order type.
        CashierHome.resetActivity();
    }


    /**
     * Only runs when a name was given, meaning not "NF" in any case. For each stored row with this
     * mobile number, the details are rewritten when the name, address or landline differ. A number
     * with no stored row writes nothing.
     */
    private void insertOrUpdateUserDetails() {
        if (!name.equalsIgnoreCase("NF")) {
            Cursor cursor = mDbHelper.fetchUserDetailsByNumber(mobNo);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String lastName = cursor.getString(cursor.getColumnIndex("u_name"));
                        String lastAdd = cursor.getString(cursor.getColumnIndex("u_add"));
                        String lastLand = cursor.getString(cursor.getColumnIndex("u_land"));
                        if (!(lastName.equals(name) && lastAdd.equals(add) && lastLand.equals(land))) {
                            mDbHelper.updateUserDetails(mobNo, name, add, land);
                        }
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds the whole ticket in memory, then sends an init command and the ticket as two writes.
     * Text is encoded as US-ASCII, so by Java's rules any character outside ASCII is sent as '?'.
     */
    private void printBillZenrato() throws IOException {
        int centerAlign = 1;
        String code = "US-ASCII";
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        byteStream.write(ZenratoCmd.setTextStyle(false, false, false, 1, 1));
        byteStream.write(ZenratoCmd.setTextAlign(centerAlign));
        byteStream.write(("Table:  " + tableName + "\n").getBytes(code));
        byteStream.write(("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() + "\n").getBytes(code));
        byteStream.write(("Crew:  " + prefs.getString("User_Name", "NF") + "  Order No:  " + kotOrCode + "\n").getBytes(code));
        if (!instruction.equalsIgnoreCase("NF"))
            byteStream.write(("Instruction:  " + instruction + "\n").getBytes(code));
        byteStream.write("-------------------------------\n".getBytes(code));
        byteStream.write("   Dish            Quantity\r\n".getBytes(code));

        // The text style is switched for the dish lines and switched back before the closing rule,
        // so only the dish block differs.
        byteStream.write(ZenratoCmd.setTextStyle(true, false, false, 1, 1));
        for (int i = 0; i < dishNameArr.size(); i++) {
            byteStream.write(dishNameArr.get(i).getBytes(code));
            byteStream.write((quanArr.get(i) + "\r\n").getBytes(code));
        }
        byteStream.write(ZenratoCmd.setTextStyle(false, false, false, 1, 1));
        byteStream.write("-------------------------------\n".getBytes(code));
        // When the Bluetooth ticket QR preference is on, a QR code of the order code's bytes is
        // written, followed by two blank lines.
        if (PreferenceUtils.getisQrEnabledBlueKot()) {
            byte[] QRCode = ZenratoBarcode.create2DBarcodeQRCode(0, (byte) 77, 7, kotOrCode.getBytes());
            byteStream.write(QRCode);

            byteStream.write("\r\n".getBytes(code));
            byteStream.write("\r\n".getBytes(code));
        }

        if (!fssaiNo.equals("")) {
            byteStream.write(("Fssai Licese no : " + fssaiNo + "\r\n \n").getBytes(code));
        }

        byteStream.write((context.getString(R.string.via_foodiisoft)+" \n").getBytes(code));
        byteStream.write("\r\n".getBytes(code));
        byteStream.write("\r\n".getBytes(code));
        byteStream.write(ZenratoCmd.printData());
        // The init command is sent ahead of the ticket bytes, as a separate call.
        FoodiisoftApplication.sendData(ZenratoCmd.initPrinter());
        FoodiisoftApplication.sendData(byteStream.toByteArray());

    }

    /**
     * Writes the ticket straight to the mini printer, one piece per SendDataByte call, encoding
     * text as GBK. An encoding error stops the ticket part way, leaving what was already sent.
     */
    private void printKOTMiniPrinter() {
        try {

            // Command.ESC_Align is a shared array and this sets its third byte in place, so the
            // change stays for any later user of that array.
            Command.ESC_Align[2] = 0x01;
            FoodiisoftApplication.SendDataByte(Command.ESC_Align);

            FoodiisoftApplication.SendDataByte(("Table:  " + tableName + "\n").getBytes("GBK"));
            FoodiisoftApplication.SendDataByte(("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() + "\n").getBytes("GBK"));
            FoodiisoftApplication.SendDataByte(("Crew:  " + prefs.getString("User_Name", "NF") + "  Order No:  " + kotOrCode + "\n").getBytes("GBK"));

            if (!instruction.equalsIgnoreCase("NF"))
                FoodiisoftApplication.SendDataByte(("Instruction:  " + instruction + "\n").getBytes("GBK"));

            FoodiisoftApplication.SendDataByte("-------------------------------\n".getBytes("GBK"));

            FoodiisoftApplication.SendDataByte("   Dish            Quantity\n".getBytes("GBK"));

            for (int i = 0; i < dishNameArr.size(); i++) {
                FoodiisoftApplication.SendDataByte(dishNameArr.get(i).getBytes("GBK"));
                FoodiisoftApplication.SendDataByte((quanArr.get(i) + "\n").getBytes("GBK"));
            }

            Command.ESC_Align[2] = 0x01;
            FoodiisoftApplication.SendDataByte(Command.ESC_Align);

            FoodiisoftApplication.SendDataByte("-------------------------------\n".getBytes("GBK"));

            if (!fssaiNo.equals("")) {
                FoodiisoftApplication.SendDataByte(("Fssai Licese no : " + fssaiNo + "\r\n").getBytes("GBK"));
            }

            FoodiisoftApplication.SendDataByte((context.getString(R.string.via_foodiisoft)+"\n").getBytes("GBK"));

            FoodiisoftApplication.SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));    // feed 48 dots before cutting
            FoodiisoftApplication.SendDataByte(Command.GS_V_m_n);   // cut paper
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null status, a printer reported as not connected, or one reported offline all count as not
     * printable; anything else is printable.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }
        return true;
    }

    /**
     * Clears the queued commands, drops the listener and forgets mPrinter. It does not disconnect,
     * so it is only called where no connection is left open.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Rebuilds dishNameArr, quanArr and printHashMap from scratch on every call, so a repeat call
     * yields the same content. Only rows whose status is not "1", "2" or "3" are included, so
     * items already stored for an order are not printed again. Every receipt writer reads these
     * fields, so this must run before any printing.
     */
    private void resizeDishForPrinter() {

        dishNameArr = new ArrayList<>();
        quanArr = new ArrayList<>();

        printHashMap = new HashMap<>();

        for (int i = 0; i < data.size(); i++) {
            if (!(data.get(i).getStatus().equals("1") || data.get(i).getStatus().equals("2") || data.get(i).getStatus().equals("3"))) {
                String dishName = data.get(i).getDish();
                String dishId = data.get(i).getDishId();
                String quan = data.get(i).getQuan();


                // Dish names are padded to 22 characters or broken once at 22. For example
                // "Paneer" (6 characters) gets 16 trailing spaces, and a 30-character name becomes
                // its first 22, a line break, then the last 8.
                if (dishName.length() < 22) {
                    char[] charArray = new char[22 - dishName.length()];
                    Arrays.fill(charArray, ' ');
                    String padding = new String(charArray);
                    dishName = dishName + padding;
                } else {
                    dishName = dishName.substring(0, 22) + "\n" + dishName.substring(22, dishName.length());
                }

                // Quantities shorter than 4 are right-aligned in 4 characters, so "2" becomes "
                // 2"; longer ones are left unchanged.
                if (quan.length() < 4) {
                    char[] charArray = new char[4 - quan.length()];
                    Arrays.fill(charArray, ' ');
                    String padding = new String(charArray);
                    quan = padding + quan;
                }

                // Sub-selections are added whenever a selection list exists, whatever the MIYW
                // flag says. Selection names are indented two spaces and fitted to 20 characters;
                // their details are indented four and fitted to 18, using the same pad-or-break
                // rule as dish names.
                if (data.get(i).getSelectionModel() != null) {
                    List<MIYWSubDishModel> subDishModelList = data.get(i).getSelectionModel();
                    for (int subDishIndex = 0; subDishIndex < subDishModelList.size(); subDishIndex++) {
                        MIYWSubDishModel subDishModel = subDishModelList.get(subDishIndex);
                        if (subDishModel.isParent()) {

                            String parentName = subDishModel.getParent_name();
                            if (parentName.length() < 20) {
                                char[] charArray = new char[20 - parentName.length()];
                                Arrays.fill(charArray, ' ');
                                String padding = new String(charArray);
                                parentName = parentName + padding;
                            } else {
                                parentName = parentName.substring(0, 20) + "\n" + parentName.substring(20, parentName.length());
                            }
                            dishName = dishName + "\n  " + parentName;


                            List<ParentDetailsModel> parentDetailsModelList = subDishModel.getParentDetailsModelList();
                            for (int j = 0; j < parentDetailsModelList.size(); j++) {

                                String parent_d_name = parentDetailsModelList.get(j).getParent_d_name();
                                if (parent_d_name.length() < 18) {
                                    char[] charArray = new char[18 - parent_d_name.length()];
                                    Arrays.fill(charArray, ' ');
                                    String padding = new String(charArray);
                                    parent_d_name = parent_d_name + padding;
                                } else {
                                    parent_d_name = parent_d_name.substring(0, 18) + "\n" + parent_d_name.substring(18, parent_d_name.length());
                                }

                                dishName = dishName + "\n    " + parent_d_name;

                            }
                        } else if (subDishModel.isChild()) {
                            String childName = subDishModel.getChild_name();
                            if (childName.length() < 20) {
                                char[] charArray = new char[20 - childName.length()];
                                Arrays.fill(charArray, ' ');
                                String padding = new String(charArray);
                                childName = childName + padding;
                            } else {
                                childName = childName.substring(0, 20) + "\n" + childName.substring(20, childName.length());
                            }
                            dishName = dishName + "\n  " + childName;

                            List<ChildDetailsModel> childDetailsModelList = subDishModel.getChildDetailsModelList();
                            for (int j = 0; j < childDetailsModelList.size(); j++) {

                                String child_d_name = childDetailsModelList.get(j).getChild_d_name();
                                if (child_d_name.length() < 18) {
                                    char[] charArray = new char[18 - child_d_name.length()];
                                    Arrays.fill(charArray, ' ');
                                    String padding = new String(charArray);
                                    child_d_name = child_d_name + padding;
                                } else {
                                    child_d_name = child_d_name.substring(0, 18) + "\n" + child_d_name.substring(18, child_d_name.length());
                                }

                                dishName = dishName + "\n    " + child_d_name;

                            }
                        } else {

                            String subDishName = subDishModel.getSub_dish_name();
                            if (subDishName.length() < 20) {
                                char[] charArray = new char[20 - subDishName.length()];
                                Arrays.fill(charArray, ' ');
                                String padding = new String(charArray);
                                subDishName = subDishName + padding;
                            } else {
                                subDishName = subDishName.substring(0, 20) + "\n" + subDishName.substring(20, subDishName.length());
                            }
                            dishName = dishName + "\n  " + subDishName;

                            List<IngredientsModel> ingredientsModelList = subDishModel.getIngredientsModelList();
                            for (int j = 0; j < ingredientsModelList.size(); j++) {


                                String in_name = ingredientsModelList.get(j).getIn_name();
                                if (in_name.length() < 18) {
                                    char[] charArray = new char[18 - in_name.length()];
                                    Arrays.fill(charArray, ' ');
                                    String padding = new String(charArray);
                                    in_name = in_name + padding;
                                } else {
                                    in_name = in_name.substring(0, 18) + "\n" + in_name.substring(18, in_name.length());
                                }

                                dishName = dishName + "\n    " + in_name;

                            }
                        }
                    }
                }

                // The finished multi-line name and its quantity go into the parallel lists at the
                // same index.
                dishNameArr.add(dishName);
                quanArr.add(quan);

                DishCategoryModel dishCategoryModel = new DishCategoryModel();
                dishCategoryModel.setDishName(dishName);
                dishCategoryModel.setDishQuantity(quan);


                // Lines are grouped by the dish's category id. Within a category they keep list
                // order, but HashMap gives no fixed order between categories, so the per-category
                // tickets may print in any order.
                String categoryId = mDbHelper.getDishCategoryFromDishId(dishId);
                List<DishCategoryModel> dishCategoryModels = new ArrayList<>();
                dishCategoryModels.add(dishCategoryModel);
                // The list fetched from the map is the stored one, so adding to it already updates
                // the map; the put stores the same list again.
                if (printHashMap.containsKey(categoryId)) {
                    List<DishCategoryModel> dishCategoryModels1 = printHashMap.get(categoryId);
                    dishCategoryModels1.add(dishCategoryModel);
                    printHashMap.put(categoryId, dishCategoryModels1);
                } else {
                    printHashMap.put(categoryId, dishCategoryModels);
                }

            }
        }
    }

    /**
     * Fires when the printer reports a finished job. Both the Bluetooth and the Wi-Fi paths
     * register this adapter, so it closes the printer that reported. The disconnect runs on its
     * own thread.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // Passes printerObj, not mPrinter, so a printer created since this job started is left
        // alone; mPrinter itself is not cleared here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnectPrinter(printerObj);
            }
        }).start();
    }

    /*Wifi Printer Section*/
    private synchronized boolean runWifiPrintReceiptSequence() {
        if (!initializeWifiObject()) {
            return false;
        }

        if (!createWifiReceiptData()) {
            finalizeWifiObject();
            return false;
        }

        if (!printWifiData()) {
            finalizeWifiObject();
            return false;
        }

        return true;
    }

    /**
     * Unlike the Bluetooth path, a failure to create the printer is shown to the user before false
     * is returned.
     */
    private boolean initializeWifiObject() {
        try {
            mPrinter = new Printer(15, 0, context);
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", context);
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Queues the Wi-Fi ticket. It has the same header and lines as the Bluetooth ticket but no
     * sound, no opening feed line, no QR symbol, and no line break after the footer text.
     */
    private boolean createWifiReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            method = "addFeedLine";

            textData.append("Table:  " + tableName + "\n");
            textData.append("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() + "\n");
            textData.append("Crew:  " + prefs.getString("User_Name", "NF") + " Order No:  " + kotOrCode + "\n");
            if (!instruction.equalsIgnoreCase("NF"))
                textData.append("Instruction:  " + instruction + "\n");
            textData.append("----------------------------------------\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            textData.append("      Dish Name               Quantity   \n");

            // Reads dishNameArr and quanArr, which the caller rebuilt just before this sequence.
            for (int i = 0; i < dishNameArr.size(); i++) {
                textData.append(dishNameArr.get(i) + "    " + quanArr.get(i) + "\n");
            }
            textData.append("----------------------------------------\n");

            mPrinter.addText(textData.toString());
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            if (!fssaiNo.equals("")) {
                mPrinter.addText("Fssai Licese no : " + fssaiNo + "\r\n");
            }
            mPrinter.addText(context.getString(R.string.via_foodiisoft));


            method = "addFeedLine";
            mPrinter.addFeedLine(1);

            method = "addCut";
            mPrinter.addCut(Printer.CUT_FEED);

        } catch (Exception e) {
            ShowMsg.showException(e, method, context);
            return false;
        }

        return true;
    }

    /**
     * Same release steps as finalizeObject: buffer cleared, listener dropped and mPrinter
     * forgotten, with no disconnect.
     */
    private void finalizeWifiObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Same connect, status check and send order as printData, with every failure after connecting
     * disconnecting before returning false.
     */
    private boolean printWifiData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectWifiPrinter()) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        if (!isPrintable(status)) {
            ShowMsg.showMsg("Not printable", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Connects using the saved Wi-Fi target string exactly as stored, with no prefix added; a
     * missing preference gives "NF" as the target. A failed beginTransaction disconnects and
     * returns false.
     */
    private boolean connectWifiPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {

            String printer_name = prefs.getString(context.getString(R.string.printerNameWifiKOT), "NF");
            Log.d("printer_name", printer_name);
            mPrinter.connect(printer_name, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            Log.d("connection error", "" + e);
            e.printStackTrace();
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        try {
            Log.d("beginTransaction", "called");
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }

        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
        }

        return isBeginTransaction;
    }

    /**
     * Ends the transaction on the given printer, then disconnects and releases it. An error in
     * either step is shown, and the next step still runs.
     */
    private void disconnectPrinter(Printer printer) {
        if (printer == null) {
            return;
        }

        // endTransaction is tried first, so the job is closed before the link drops.
        try {
            printer.endTransaction();
        } catch (Exception e) {
            ShowMsg.showException(e, "endTransaction", context);
        }

        try {
            printer.disconnect();
        } catch (Exception e) {
            ShowMsg.showException(e, "disconnect", context);
        }

        // The buffer and listener are cleared even when both earlier steps failed, so no later
        // callback reaches this adapter from this printer.
        printer.clearCommandBuffer();

        printer.setReceiveEventListener(null);
    }


    /**
     * Sends one category's ticket through the USB printer service, reporting the outcome with a
     * "Success" or "Failed" toast. The command list is built inside processDataBeforeSend, so
     * tableName, instruction and kotOrCode are read when the service calls it, not when this
     * method runs.
     */
    private void printKotEssaeUSB(final List<DishCategoryModel> dishCategoryModels) {

        try {
            FoodiisoftApplication.binder.writeDataByYouself(
                    new UiExecute() {
                        @Override
                        public void onsucess() {
                            Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onfailed() {
                            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            List<byte[]> list = new ArrayList<byte[]>();
                            list.add(DataForSendToPrinterPos80.initializePrinter());
                            list.add(DataForSendToPrinterPos80.selectAlignment(1));

                            list.add(StringUtils.strTobytes("Table:  " + tableName + "\n"));
                            list.add(StringUtils.strTobytes("Date: " + Current.getCurrentDate() + " Time: " + Current.getTime() + "\n"));
                            list.add(StringUtils.strTobytes("Crew:  " + prefs.getString("User_Name", "NF") + "  Order No:  " + kotOrCode + "\n"));
                            if (!instruction.equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes("Instruction:  " + instruction + "\n"));

                            list.add(StringUtils.strTobytes("-------------------------------\n"));

                            list.add(StringUtils.strTobytes("   Dish            Quantity\r\n"));

                            // Each line is a name and quantity from this category's list only, so
                            // a ticket shows just its category's dishes.
                            for (int i = 0; i < dishCategoryModels.size(); i++) {
                                list.add(StringUtils.strTobytes(dishCategoryModels.get(i).getDishName() + "    " + dishCategoryModels.get(i).getDishQuantity() + "\n"));

                            }

                            list.add(StringUtils.strTobytes("-------------------------------\n"));

                            // When the USB ticket QR preference is on, a QR symbol of the order
                            // code is set up, stored and printed, followed by two blank lines.
                            if (PreferenceUtils.getisQrEnabledUsbKot()) {
                                list.add(DataForSendToPrinterPos80.SetsTheSizeOfTheQRCodeSymbolModule(7));
                                list.add(DataForSendToPrinterPos80.SetsTheErrorCorrectionLevelForQRCodeSymbol(10));
                                list.add(DataForSendToPrinterPos80.StoresSymbolDataInTheQRCodeSymbolStorageArea(kotOrCode));
                                list.add(DataForSendToPrinterPos80.PrintsTheQRCodeSymbolDataInTheSymbolStorageArea());
                                list.add(StringUtils.strTobytes("\n\n"));
                            }

                            if (!fssaiNo.equals("")) {
                                list.add(StringUtils.strTobytes("Fssai Licese no : " + fssaiNo +"\r\n"));
                            }

                            list.add(StringUtils.strTobytes(context.getString(R.string.via_foodiisoft)+"\n\n"));
                            // The cut command comes before the final print-and-feed command in the
                            // list.
                            list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 1));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            return list;
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(context, "Cant Print", Toast.LENGTH_SHORT).show();
        }
    }

    /*End wifi printer*/


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvDish, tvCount, tvSubDish;
        LinearLayout rlBack;
        CircleButton cbAdd, cbSub;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvDish = (TextView) itemView.findViewById(R.id.tvDishName);
            tvCount = (TextView) itemView.findViewById(R.id.tvQuan);
            rlBack = (LinearLayout) itemView.findViewById(R.id.rlBack);
            cbAdd = (CircleButton) itemView.findViewById(R.id.cbAdd);
            cbSub = (CircleButton) itemView.findViewById(R.id.cbSub);
            tvSubDish = (TextView) itemView.findViewById(R.id.tvSubDish);

        }
    }
}
