/*
 * Runs the cashier's order-taking screen from the local database: onCreate binds the views, looks
 * for a USB printer and calls showAll, which fills tables, categories, dishes and combos and then
 * loads the picked row's open order. Adapters call back into the static methods, so the static
 * views, mDbHelper and prefs must be set by onCreate before any of them runs. add, updateDish,
 * removeDish and setOrderedAdap each end in updatePrice, which keeps subTotal and appliedCombos
 * current, and placeOrder hands both to the orders adapter. FetchDish downloads master data when
 * needed, saveMasterData writes it to the local tables, and showAll redraws.
 */
package com.daldedor.foodiisoft.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.CashierMenuAdapter;
import com.daldedor.foodiisoft.adapters.CashierOrderDetailsAdap;
import com.daldedor.foodiisoft.adapters.CashierOrdersAdapter;
import com.daldedor.foodiisoft.adapters.CategoriesAdapter;
import com.daldedor.foodiisoft.adapters.ComboAdapter;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.adapters.TableAdapter;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.models.CashierMenuModel;
import com.daldedor.foodiisoft.models.CashierOrdersModel;
import com.daldedor.foodiisoft.models.CategoryDetailsModel;
import com.daldedor.foodiisoft.models.CategoryModel;
import com.daldedor.foodiisoft.models.ChildDetailsModel;
import com.daldedor.foodiisoft.models.ComboModel;
import com.daldedor.foodiisoft.models.DishDetailsModel;
import com.daldedor.foodiisoft.models.DistOrderDetailsModel;
import com.daldedor.foodiisoft.models.IngredientsModel;
import com.daldedor.foodiisoft.models.MIYWSubDishModel;
import com.daldedor.foodiisoft.models.MenuDetailsModel;
import com.daldedor.foodiisoft.models.OrderedTableModel;
import com.daldedor.foodiisoft.models.ParentDetailsModel;
import com.daldedor.foodiisoft.models.TableModel;
import com.daldedor.foodiisoft.utils.Current;
import com.daldedor.foodiisoft.utils.Logout;
import com.daldedor.foodiisoft.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Home of user types 1 and 2: tables, the current menu's categories, dishes and combos, the order
 * being taken and the selected table's open order. The adapters reach it through its statics.
 */
public class CashierHome extends AppCompatActivity {

    /** "NF" while no table is chosen; both categories fields "All Categories" while none is. */
    public static String tableIdSelected = "NF", tableSelected = "NF", catIdSelected = "All Categories", selectedCatName = "All Categories";
    /** Status and served-at of the selected table's open order, read by CashierOrderDetailsAdap. */
    public static String rl_status_or_status = "NF", rl_status_or_served_at = "NF";
    public static TextView tvSelectedTable;
    public static Button btnPlaceOrder;
    public static boolean dAdded = false;
    /** The built-in USB printer PRINTPOSESSAE prints through; null while none is open. */
    public static UsbDeviceConnection mConnection;
    public static UsbInterface mInterface;
    public static UsbEndpoint mEndPoint;
    /**
     * Set to true only when findUsbPrinter finds a bulk OUT endpoint; as a Boolean object it stays
     * null until then.
     */
    public static Boolean forceCLaim;

    /**
     * The activity itself, set in onCreate; every static method uses it for strings, toasts and
     * new adapters, so none of them may run before onCreate has.
     */
    private static Context mCon;
    private static DbAdapter mDbHelper;
    private static SharedPreferences prefs;
    /**
     * Replaced by setOrderedAdap on each reload of the open order; add, updateDish, removeDish,
     * updatePrice and placeOrder all work on whichever one is current.
     */
    private static CashierOrdersAdapter adpOrdered;
    private static TableAdapter tableAdapter;
    private static CategoriesAdapter catAdapter;
    private static RecyclerView rvTables, rvCategories, rvMenu, rvCombos, rvOrdered, rvOrderDetails;
    private static TextView tvSubTotal, tvCategory, tvOrStatus;
    private static View rlStatus;
    private static RadioGroup rgOrderType;
    private static EditText edtInstruction;
    /** Combo id to sets, as updatePrice found them; its text ("{5=2}") is what the order adapter reads. */
    private static Map<String, Integer> appliedCombos = new HashMap<>();
    /**
     * Kept as text. updatePrice writes subTotal as a float string ("320.0") when the menu has no
     * combos and as an int string ("400") when it has. openOrId "NF" means the picked row has no
     * open order, and openOrTotal is that order's or_total_price, parsed as a float by the bill
     * button.
     */
    private static String subTotal = "0", openOrId = "NF", openOrTotal = "0";
    /** The open order's customer, kept when lines are added to it. */
    private static String openMobNo, openLand, openName, openAdd;
    /**
     * Filled by GetOrderDetailsTableIdOffline; setOrderedAdap copies these lines into each new
     * ordered list.
     */
    private static List<DistOrderDetailsModel> openLines = new ArrayList<>();
    /**
     * The current menu's combos with their dish ids and names, rebuilt by showAll and handed to
     * each new ComboAdapter.
     */
    private static List<ComboModel> combos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_home);
        // mCon and mDbHelper come first because the listeners and static helpers set up below read
        // them.
        mCon = this;
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        // The statics outlive any one activity, so each new instance, including the one
        // resetActivity starts, clears the table choice and dAdded here.
        tableIdSelected = "NF";
        // tableSelected holds a prompt text rather than "NF"; it is what CashierOrderDetailsAdap
        // receives as the table's label.
        tableSelected = getString(R.string.select_table_number);
        dAdded = false;

        tvSelectedTable = (TextView) findViewById(R.id.tvSelectedTable);
        tvSelectedTable.setText(R.string.please_select_table);
        btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvOrStatus = (TextView) findViewById(R.id.tvOrStatus);
        rlStatus = findViewById(R.id.rlStatus);
        rgOrderType = (RadioGroup) findViewById(R.id.rgOrderType);
        edtInstruction = (EditText) findViewById(R.id.edtInstruction);
        rvTables = (RecyclerView) findViewById(R.id.rvTables);
        rvTables.setLayoutManager(new GridLayoutManager(mCon, 3));
        rvCategories = (RecyclerView) findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new LinearLayoutManager(mCon, LinearLayoutManager.HORIZONTAL, false));
        rvMenu = (RecyclerView) findViewById(R.id.rvMenu);
        rvMenu.setLayoutManager(new GridLayoutManager(mCon, 2));
        rvCombos = (RecyclerView) findViewById(R.id.rvCombos);
        rvCombos.setLayoutManager(new LinearLayoutManager(mCon));
        rvOrdered = (RecyclerView) findViewById(R.id.rvOrdered);
        rvOrdered.setLayoutManager(new LinearLayoutManager(mCon));
        rvOrderDetails = (RecyclerView) findViewById(R.id.rvOrderDetails);
        rvOrderDetails.setLayoutManager(new LinearLayoutManager(mCon));

        // Choosing a type other than the picked row's drops the row and its order. check() also
        // reports the button it unchecks, so only a checked button counts.
        rgOrderType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean checked = ((RadioButton) group.findViewById(checkedId)).isChecked();
                // Example: with a dine-in table picked, tapping Take Away gives checkedId
                // rbTakeAway, which differs from rowType() rbDineIn, so the table is dropped; the
                // check() in GetOrderDetailsTableIdOffline selects rowType() itself and so never
                // drops the row.
                if (checked && checkedId != rowType() && !tableIdSelected.equals("NF")) {
                    tableIdSelected = "NF";
                    tableSelected = getString(R.string.select_table_number);
                    tvSelectedTable.setText(R.string.please_select_table);
                    // Redraws the table grid for the cleared choice.
                    tableAdapter.notifyDataSetChanged();
                    // Reloads the order panes and the ordered list for the cleared choice, so the
                    // old table's open order and lines leave the screen.
                    GetOrderDetailsTableIdOffline();
                }
            }
        });
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        findViewById(R.id.btnBill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mCon, BillScreen.class);
                // Passed as it is, so BillScreen can receive "NF" when the picked row has no open
                // order.
                i.putExtra("or_id", openOrId);
                // openOrTotal is reset to "0" with each reload, so parseFloat always gets text;
                // the stored or_total_price must parse as a float for this tap to work.
                i.putExtra("SubTotal", Float.parseFloat(openOrTotal));
                // false marks a first print; reprint() opens the same screen with true.
                i.putExtra("Reprint", false);
                startActivity(i);
            }
        });
        // If no device qualifies, the USB statics keep whatever an earlier instance left in them.
        findUsbPrinter();
        // Draws from the local tables first; when a download is needed, FetchDish calls showAll
        // again after writing the reply.
        showAll();
        // A first login (newLogin, cleared only after a readable reply) or an empty dish table
        // starts the download.
        if (prefs.getBoolean("newLogin", false) || mDbHelper.getLengthDish() == 0) {
            new FetchDish().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cashier_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.kot_printer_settings) {
            kotSettings();
        }
        if (id == R.id.logout) {
            Logout logout = new Logout(mCon);
            logout.logout_popup();
        }
        if (id == R.id.reprint_bill) {
            new MaterialDialog.Builder(mCon)
                    .title("Reprint a paid bill")
                    .input("Order code", null, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            // Trimmed so spaces around the typed code don't prevent a match; the
                            // comparison in reprint also ignores case.
                            reprint(input.toString().trim());
                        }
                    }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens BillScreen again on the paid (4) or closed (5) order with this code; its prints say "Duplicate". */
    private void reprint(String code) {
        // Stays "NF" when no row matches, which selects the toast below.
        String orId = "NF";
        Cursor c = mDbHelper.fetchAllOrdersMaster();
        // Every order row is scanned and matched here rather than queried by code.
        while (c.moveToNext()) {
            String orCode = c.getString(c.getColumnIndex("or_code"));
            String orStatus = c.getString(c.getColumnIndex("or_status"));
            // The orId check keeps the first matching row; later rows with the same code are
            // skipped. Example: typing "a7" matches a row coded "A7" at status 4 or 5, but not one
            // at status 0 to 3.
            if (orId.equals("NF") && orCode.equalsIgnoreCase(code) && (orStatus.equals("4") || orStatus.equals("5"))) {
                orId = c.getString(c.getColumnIndex("or_id"));
            }
        }
        c.close();
        if (orId.equals("NF")) {
            Toast.makeText(mCon, "No paid order has this code", Toast.LENGTH_LONG).show();
        } else {
            Intent i = new Intent(mCon, BillScreen.class);
            i.putExtra("or_id", orId);
            // true tells BillScreen this is a reprint; no SubTotal extra is sent on this path.
            i.putExtra("Reprint", true);
            startActivity(i);
        }
    }

    /** Tables, the current menu with its categories and combos, and the selected table's order. */
    private void showAll() {
        List<TableModel> tables = new ArrayList<>();
        Cursor c = mDbHelper.fetchBrTables();
        // Every branch table becomes a tile, whether or not it has an order.
        while (c.moveToNext()) {
            TableModel table = new TableModel();
            table.setTableId(c.getString(c.getColumnIndex("tb_id")));
            table.setTableName(c.getString(c.getColumnIndex("tb_name")));
            tables.add(table);
        }
        c.close();

        // One entry per table with open orders, counting them.
        Map<String, OrderedTableModel> ordered = new LinkedHashMap<>();
        Cursor orderedCursor = mDbHelper.fetchOrderedTableId();
        while (orderedCursor.moveToNext()) {
            String tbId = orderedCursor.getString(orderedCursor.getColumnIndex("tb_id"));
            // Each further row for the same tb_id bumps that entry's count. Example: rows for
            // tb_id 3, 3 and 7 give two entries, 3 then 7, with 3 bumped twice.
            OrderedTableModel orderedTable = ordered.get(tbId);
            if (orderedTable == null) {
                orderedTable = new OrderedTableModel();
                orderedTable.setTb_id(tbId);
                ordered.put(tbId, orderedTable);
            }
            orderedTable.setOr_count(orderedTable.getOr_count() + 1);
        }
        orderedCursor.close();
        // The table adapter gets the counts as a list, in first-seen order.
        tableAdapter = new TableAdapter(mCon, tables, new ArrayList<>(ordered.values()));
        rvTables.setAdapter(tableAdapter);

        // Must come before the categories and combos: setMenu saves the current menu_id to prefs,
        // which the getString on the next line reads.
        setOnlyMenuAdap();
        String m_id = prefs.getString("menu_id", "NF");
        List<CategoryModel> categories = new ArrayList<>();
        Cursor catCursor = mDbHelper.fetchCatIDMenuDetails(m_id);
        while (catCursor.moveToNext()) {
            // Category names need a second query for each cat_id the menu's details list.
            Cursor nameCursor = mDbHelper.fetchCategoryNames(catCursor.getString(catCursor.getColumnIndex("cat_id")));
            while (nameCursor.moveToNext()) {
                CategoryModel category = new CategoryModel();
                category.setCat_id(nameCursor.getString(nameCursor.getColumnIndex("cat_id")));
                category.setCat_name(nameCursor.getString(nameCursor.getColumnIndex("cat_name")));
                categories.add(category);
            }
            nameCursor.close();
        }
        catCursor.close();
        catAdapter = new CategoriesAdapter(mCon, categories);
        rvCategories.setAdapter(catAdapter);

        // Rebuilt on each call, so a download or a change of menu doesn't leave the previous
        // menu's combos behind.
        combos = new ArrayList<>();
        Cursor comboCursor = mDbHelper.fetchComboName(m_id);
        while (comboCursor.moveToNext()) {
            ComboModel combo = new ComboModel();
            combo.setCoId(comboCursor.getString(comboCursor.getColumnIndex("co_id")));
            combo.setCoName(comboCursor.getString(comboCursor.getColumnIndex("co_name")));
            combo.setCoPrice(comboCursor.getString(comboCursor.getColumnIndex("co_price")));
            Cursor detailsCursor = mDbHelper.fetchComboDetails(combo.getCoId());
            while (detailsCursor.moveToNext()) {
                String dishId = detailsCursor.getString(detailsCursor.getColumnIndex("dish_id"));
                combo.getDish_ids().add(dishId);
                // dishName yields "NF" for a dish id with no dish row, so such a combo shows "NF"
                // in its place.
                combo.getDish_names().add(dishName(dishId));
            }
            detailsCursor.close();
            combos.add(combo);
        }
        comboCursor.close();
        // Last, so the order panes are built over the fresh table adapter and combos.
        GetOrderDetailsTableIdOffline();
    }

    /** The menu whose m_start_time..m_end_time holds the time now; "NF" when none does. */
    private static String menuId() {
        String m_id = "NF";
        Cursor c = mDbHelper.fetchCurrentApplicableMenuId(Current.getTimeHourAndMinIn24());
        // If several menus cover the time now, the last row read wins.
        while (c.moveToNext()) {
            m_id = c.getString(c.getColumnIndex("menu_id"));
        }
        c.close();
        return m_id;
    }

    private static String dishName(String dishId) {
        String name = "NF";
        Cursor c = mDbHelper.fetchDishName(dishId);
        // The last row read wins; "NF" remains when the dish id has no row.
        while (c.moveToNext()) {
            name = c.getString(c.getColumnIndex("dish_name"));
        }
        c.close();
        return name;
    }

    /** Every dish of the current menu; the category choice goes back to all categories. */
    public static void setOnlyMenuAdap() {
        catIdSelected = "All Categories";
        selectedCatName = "All Categories";
        // May still be null the first time showAll calls this, since the categories adapter is
        // built after it.
        if (catAdapter != null) {
            catAdapter.notifyDataSetChanged();
        }
        // null means no category filter, so every dish of the menu is listed.
        setMenu(null);
    }

    /** The dishes the current menu lists under catIdSelected. */
    public static void setMenuAdapterFromCatSelection() {
        setMenu(catIdSelected);
    }

    private static void setMenu(String catId) {
        // The menu is picked again by the clock on each call, so a category tap after one menu's
        // end time shows the dishes of whichever menu covers the time now.
        String m_id = menuId();
        // apply() updates the in-memory preferences at once, so showAll's getString right after
        // this call already sees the new id.
        prefs.edit().putString("menu_id", m_id).apply();
        List<CashierMenuModel> dishes = new ArrayList<>();
        Cursor c;
        if (catId == null) {
            c = mDbHelper.fetchDishIDMenuDetails(m_id);
        } else {
            c = mDbHelper.fetchDishIDMenuDetailsByCatId(m_id, catId);
        }
        while (c.moveToNext()) {
            Cursor dishCursor = mDbHelper.fetchDish(c.getString(c.getColumnIndex("dish_id")));
            while (dishCursor.moveToNext()) {
                CashierMenuModel dish = new CashierMenuModel();
                dish.setDishId(dishCursor.getString(dishCursor.getColumnIndex("dish_id")));
                dish.setDish(dishCursor.getString(dishCursor.getColumnIndex("dish_name")));
                dish.setCode(dishCursor.getString(dishCursor.getColumnIndex("dish_code")));
                dish.setPrice(dishCursor.getString(dishCursor.getColumnIndex("dish_price")));
                dish.setImage(dishCursor.getString(dishCursor.getColumnIndex("dish_img_name")));
                dish.setType(dishCursor.getString(dishCursor.getColumnIndex("dish_type")));
                dish.setMiyw(dishCursor.getString(dishCursor.getColumnIndex("dish_miyw")));
                dish.setStatus("0"); // a line is pending until it is placed
                // Every tile starts with a quantity of zero.
                dish.setQuan("0");
                dishes.add(dish);
            }
            dishCursor.close();
        }
        c.close();
        // A new adapter each call, so tile quantities start over whenever the category changes.
        rvMenu.setAdapter(new CashierMenuAdapter(mCon, dishes));
        // Shows "All Categories" after setOnlyMenuAdap, otherwise the name the category list
        // stored.
        tvCategory.setText(selectedCatName);
    }

    /** The open order of tableIdSelected (the oldest if several) into CashierOrderDetailsAdap. */
    public static void GetOrderDetailsTableIdOffline() {
        if (!tableIdSelected.equals("NF")) {
            // Brings the order type in line with the picked row; with no row picked, the type the
            // user chose stays.
            rgOrderType.check(rowType());
        }
        // Everything about the open order resets first, so a row without an open order shows
        // nothing of the previous one.
        openOrId = "NF";
        openOrTotal = "0";
        rl_status_or_status = "NF";
        rl_status_or_served_at = "NF";
        String orCode = "NF";
        openLines = new ArrayList<>();
        Cursor c = mDbHelper.fetchOrderMasterByTableId(tableIdSelected);
        // Only the first row is used, even when the row has several open orders.
        if (c.moveToNext()) {
            openOrId = c.getString(c.getColumnIndex("or_id"));
            openOrTotal = c.getString(c.getColumnIndex("or_total_price"));
            orCode = c.getString(c.getColumnIndex("or_code"));
            rl_status_or_status = c.getString(c.getColumnIndex("or_status"));
            rl_status_or_served_at = c.getString(c.getColumnIndex("or_served_at"));
            // The customer fields are kept so placeOrder can pass them back when it adds lines to
            // this order.
            openMobNo = c.getString(c.getColumnIndex("or_mob_no"));
            openLand = c.getString(c.getColumnIndex("or_land"));
            openName = c.getString(c.getColumnIndex("or_name"));
            openAdd = c.getString(c.getColumnIndex("or_add"));
        }
        c.close();
        if (openOrId.equals("NF")) {
            rlStatus.setVisibility(View.GONE);
        } else {
            Cursor detailsCursor = mDbHelper.fetchOrderDetails(openOrId);
            while (detailsCursor.moveToNext()) {
                DistOrderDetailsModel line = new DistOrderDetailsModel();
                line.setOdId(detailsCursor.getString(detailsCursor.getColumnIndex("od_id")));
                line.setDishId(detailsCursor.getString(detailsCursor.getColumnIndex("dish_id")));
                line.setDish(dishName(line.getDishId()));
                line.setQuan(detailsCursor.getString(detailsCursor.getColumnIndex("od_quan")));
                line.setPrice(detailsCursor.getString(detailsCursor.getColumnIndex("dish_price")));
                line.setStatus(detailsCursor.getString(detailsCursor.getColumnIndex("od_status")));
                // Order lines carry no dish code, so "NF" is set.
                line.setCode("NF");
                // A line placed with chosen options shows them.
                List<MIYWSubDishModel> choices = choices(line.getOdId());
                if (choices.isEmpty()) {
                    line.setMiyw("0");
                } else {
                    line.setMiyw("1");
                    line.setSelectionModel(choices);
                }
                openLines.add(line);
            }
            detailsCursor.close();
            // or_status 0..5 by name; another value is shown as it is.
            String[] statusNames = {"Pending", "Placed", "Prepared", "Cancelled", "Paid", "Closed"};
            String status = rl_status_or_status;
            // Example: "2" shows as "Prepared"; a value such as "7" is shown as "7".
            if (status.matches("[0-5]")) {
                status = statusNames[Integer.parseInt(status)];
            }
            tvOrStatus.setText("Order " + orCode + " · " + rl_status_or_served_at + " · " + status);
            rlStatus.setVisibility(View.VISIBLE);
        }
        // A new details adapter on each reload, carrying the row's label and the open order id.
        rvOrderDetails.setAdapter(new CashierOrderDetailsAdap(mCon, openLines, tableSelected, openOrId));
        // Rebuilt last, from the openLines just filled, which also reprices.
        setOrderedAdap();
    }

    /** The order type of the picked row: the Quick and Take Away rows keep their own, and a table is served at. */
    private static int rowType() {
        // The Quick and Take Away ids come from string resources; an id matching neither is
        // treated as a dine-in table.
        if (tableIdSelected.equals(mCon.getString(R.string.quick_table_id))) {
            return R.id.rbQuick;
        } else if (tableIdSelected.equals(mCon.getString(R.string.take_away_table_id))) {
            return R.id.rbTakeAway;
        }
        return R.id.rbDineIn;
    }

    /** The options placed with an order line, read back from the rows that placing it wrote. */
    private static List<MIYWSubDishModel> choices(String odId) {
        // Keys carry a kind prefix, so a parent, a child and a sub-dish that share an id stay
        // apart; the LinkedHashMap keeps parents first, then children, then sub-dishes, each in
        // read order.
        Map<String, MIYWSubDishModel> choices = new LinkedHashMap<>();
        Cursor parentCursor = mDbHelper.fetchOrderDetailsParentByOdId(odId);
        while (parentCursor.moveToNext()) {
            String parentId = parentCursor.getString(parentCursor.getColumnIndex("parent_id"));
            // Several rows for one parent group under a single model, each adding its chosen
            // detail.
            MIYWSubDishModel model = choices.get("parent " + parentId);
            if (model == null) {
                model = new MIYWSubDishModel();
                model.setParent(true);
                Cursor nameCursor = mDbHelper.fetchParentByParentId(parentId);
                while (nameCursor.moveToNext()) {
                    model.setParent_name(nameCursor.getString(nameCursor.getColumnIndex("parent_name")));
                }
                nameCursor.close();
                model.setParentDetailsModelList(new ArrayList<ParentDetailsModel>());
                choices.put("parent " + parentId, model);
            }
            // Each row names one chosen detail by parent_d_id; its name is added to the parent's
            // list.
            Cursor detailsCursor = mDbHelper.fetchParentDetailsByParentDId(parentCursor.getString(parentCursor.getColumnIndex("parent_d_id")));
            while (detailsCursor.moveToNext()) {
                ParentDetailsModel details = new ParentDetailsModel();
                details.setParent_d_name(detailsCursor.getString(detailsCursor.getColumnIndex("parent_d_name")));
                model.getParentDetailsModelList().add(details);
            }
            detailsCursor.close();
        }
        parentCursor.close();
        Cursor childCursor = mDbHelper.fetchOrderDetailsChildByOdId(odId);
        while (childCursor.moveToNext()) {
            String childId = childCursor.getString(childCursor.getColumnIndex("child_id"));
            MIYWSubDishModel model = choices.get("child " + childId);
            if (model == null) {
                model = new MIYWSubDishModel();
                model.setChild(true);
                Cursor nameCursor = mDbHelper.fetchChildByChildId(childId);
                while (nameCursor.moveToNext()) {
                    model.setChild_name(nameCursor.getString(nameCursor.getColumnIndex("child_name")));
                }
                nameCursor.close();
                model.setChildDetailsModelList(new ArrayList<ChildDetailsModel>());
                choices.put("child " + childId, model);
            }
            // Same grouping as for parents: rows of one child collect their chosen details under
            // one model.
            Cursor detailsCursor = mDbHelper.fetchChildDetailsByChildDId(childCursor.getString(childCursor.getColumnIndex("child_d_id")));
            while (detailsCursor.moveToNext()) {
                ChildDetailsModel details = new ChildDetailsModel();
                details.setChild_d_name(detailsCursor.getString(detailsCursor.getColumnIndex("child_d_name")));
                model.getChildDetailsModelList().add(details);
            }
            detailsCursor.close();
        }
        childCursor.close();
        Cursor subDishCursor = mDbHelper.fetchOrderDetailsSubDishByOdId(odId);
        while (subDishCursor.moveToNext()) {
            // Rows for one sub-dish group together, each row adding one chosen ingredient by
            // od_sd_in_id.
            String subDishId = subDishCursor.getString(subDishCursor.getColumnIndex("od_sd_sub_dish_id"));
            MIYWSubDishModel model = choices.get("sub " + subDishId);
            if (model == null) {
                model = new MIYWSubDishModel();
                Cursor nameCursor = mDbHelper.fetchSubDishBySubDishId(subDishId);
                while (nameCursor.moveToNext()) {
                    model.setSub_dish_name(nameCursor.getString(nameCursor.getColumnIndex("sub_dish_name")));
                }
                nameCursor.close();
                model.setIngredientsModelList(new ArrayList<IngredientsModel>());
                choices.put("sub " + subDishId, model);
            }
            Cursor ingCursor = mDbHelper.fetchIngNameByInId(subDishCursor.getString(subDishCursor.getColumnIndex("od_sd_in_id")));
            while (ingCursor.moveToNext()) {
                IngredientsModel ingredient = new IngredientsModel();
                ingredient.setIn_name(ingCursor.getString(ingCursor.getColumnIndex("ing_name")));
                model.getIngredientsModelList().add(ingredient);
            }
            ingCursor.close();
        }
        subDishCursor.close();
        // An empty list means the line was placed without options, which the caller turns into
        // miyw "0".
        return new ArrayList<>(choices.values());
    }

    /**
     * A new list to order into, holding the open order's lines so the sub-total and combos cover
     * the whole order; their statuses (1, 2, 3) keep them from being edited or written again.
     */
    public static void setOrderedAdap() {
        // A fresh adapter on each reload, so lines not yet placed for the previous row are
        // dropped.
        adpOrdered = new CashierOrdersAdapter(mCon);
        for (DistOrderDetailsModel line : openLines) {
            CashierOrdersModel ordered = new CashierOrdersModel();
            ordered.setDish(line.getDish());
            ordered.setQuan(line.getQuan());
            ordered.setDishId(line.getDishId());
            ordered.setCode(line.getCode());
            ordered.setPrice(line.getPrice());
            ordered.setStatus(line.getStatus());
            ordered.setMiyw(line.getMiyw());
            ordered.setSelectionModel(line.getSelectionModel());
            // Appended at the end, so the list keeps the order in which the lines were read.
            adpOrdered.addItem(adpOrdered.getItemCount(), ordered);
        }
        rvOrdered.setAdapter(adpOrdered);
        // A new ComboAdapter: its counters start at 0, as the new list holds no combo line.
        rvCombos.setAdapter(new ComboAdapter(mCon, combos));
        // Priced at once, so the sub-total shows the open order before anything is added to it.
        updatePrice();
    }

    public static void add(int position, CashierOrdersModel model) {
        // A dish with chosen options is a line of its own, at its own price.
        if (model.getSelectionModel() != null) {
            adpOrdered.addItem(position, model);
        } else {
            adpOrdered.add(position, model);
        }
        // Any change reprices the whole list, not just the added line.
        updatePrice();
    }

    public static void updateDish(CashierOrdersModel model) {
        adpOrdered.updateItem(model);
        updatePrice();
    }

    public static void removeDish(CashierOrdersModel model) {
        adpOrdered.removeItem(model);
        updatePrice();
    }

    /** Dishes are taken only once a table is chosen for dine-in. */
    public static boolean checkData() {
        // A false return comes with a toast, so callers just stop; Take Away and Quick orders pass
        // without a table.
        if (rgOrderType.getCheckedRadioButtonId() == R.id.rbDineIn && tableIdSelected.equals("NF")) {
            Toast.makeText(mCon, R.string.please_select_table, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Sub-total and applied combos of the ordered list, as CashierOrderDetailsAdap computes them:
     * dishes ordered alone, merged by id (a dish with chosen options keeps its own line and price), fill
     * the menu's combos (as many sets as the scarcest dish allows) and the rest costs per unit; lines
     * added as a combo (status = combo id) cost the combo price times the first count seen for it.
     */
    public static void updatePrice() {
        // Cleared first, so a combo the list no longer fills also drops out of the text placeOrder
        // sends.
        appliedCombos.clear();
        // Cancelled lines are left out of both ways of pricing below.
        String cancelled = mCon.getString(R.string.od_cancelled);
        String m_id = menuId();
        List<CashierOrdersModel> orders = adpOrdered.getOrders();
        // With no combos on the current menu, the sum is a plain price times quantity. The regexes
        // keep only digits and dots, so a price "120" and a quantity "2" add 240.
        if (mDbHelper.getLengthCombo(m_id) == 0) {
            float sum = 0;
            for (CashierOrdersModel order : orders) {
                if (!order.getStatus().equals(cancelled)) {
                    sum += Float.parseFloat(order.getPrice().replaceAll("[^\\d.]", "")) * Integer.parseInt(order.getQuan().replaceAll("[^\\d]", ""));
                }
            }
            subTotal = String.valueOf(sum);
        } else {
            // Parallel lists: ids, counts and prices at the same index describe one merged line.
            List<String> ids = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            List<Float> prices = new ArrayList<>();
            // Combo id to number of sets, from lines added as a combo; the first line seen for an
            // id sets its count.
            Map<String, Integer> chosen = new LinkedHashMap<>();
            for (CashierOrdersModel order : orders) {
                String status = order.getStatus();
                int quan = Integer.parseInt(order.getQuan().replaceAll("[^\\d]", ""));
                int i = ids.indexOf(order.getDishId());
                // A line with chosen options never merges: with i at -1 it takes a slot of its own
                // at its own price.
                if (order.getSelectionModel() != null) {
                    i = -1;
                }
                if (status.equals(cancelled)) {
                    continue;
                }
                // Any status other than pending, placed, prepared or cancelled is read as a combo
                // id.
                if (!status.equals(mCon.getString(R.string.od_pending)) && !status.equals(mCon.getString(R.string.od_placed))
                        && !status.equals(mCon.getString(R.string.od_prepared))) {
                    if (!chosen.containsKey(status)) {
                        chosen.put(status, quan);
                    }
                } else if (i >= 0) {
                    // A repeat of a plain dish adds its quantity to the slot already holding that
                    // dish.
                    counts.set(i, counts.get(i) + quan);
                } else {
                    ids.add(order.getDishId());
                    counts.add(quan);
                    prices.add(Float.parseFloat(order.getPrice().replaceAll("[^\\d.]", "")));
                }
            }
            int price = 0;
            Cursor c = mDbHelper.fetchCombo(m_id);
            while (c.moveToNext()) {
                String coId = c.getString(c.getColumnIndex("co_id"));
                List<Integer> in = new ArrayList<>();
                // Ends up as the fewest units left among the combo's dishes found, which is how
                // many sets fit.
                int smallest = Integer.MAX_VALUE;
                Cursor detailsCursor = mDbHelper.fetchComboDetails(coId);
                while (detailsCursor.moveToNext()) {
                    int i = ids.indexOf(detailsCursor.getString(detailsCursor.getColumnIndex("dish_id")));
                    if (i >= 0) {
                        in.add(i);
                        smallest = Math.min(smallest, counts.get(i));
                    }
                }
                detailsCursor.close();
                // A combo applies only when the number of its dishes found equals
                // getComboCount(coId) and each has a unit left. Example: combo 5 at 150 with
                // dishes A and B; A ordered 3 times at 100 and B twice at 80 gives smallest 2.
                if (!in.isEmpty() && in.size() == mDbHelper.getComboCount(coId) && smallest > 0) {
                    for (int i : in) {
                        // Units used by a combo are not charged again below, and combos read later
                        // see only what is left, so the query's order decides which combo gets a
                        // shared dish first. In the example A keeps 1 and B 0.
                        counts.set(i, counts.get(i) - smallest);
                    }
                    price = (int) (price + smallest * Float.parseFloat(c.getString(c.getColumnIndex("co_price")).replaceAll("[^\\d.]", "")));
                    // In the example this records {5=2} and adds 2 x 150 = 300.
                    appliedCombos.put(coId, smallest);
                }
            }
            c.close();
            // Leftovers cost their unit price: in the example A's single unit adds 100, for a
            // total of 400.
            for (int i = 0; i < ids.size(); i++) {
                if (counts.get(i) > 0) {
                    price = (int) (price + prices.get(i) * counts.get(i));
                }
            }
            // Combo lines add their sets to what matching found: one line with status 5 and
            // quantity 1 turns {5=2} into {5=3} and adds 150.
            for (Map.Entry<String, Integer> entry : chosen.entrySet()) {
                Integer sets = appliedCombos.get(entry.getKey());
                if (sets == null) {
                    sets = 0;
                }
                appliedCombos.put(entry.getKey(), sets + entry.getValue());
                String coPrice = "NF";
                Cursor priceCursor = mDbHelper.fetchComboPriceByCoId(entry.getKey());
                while (priceCursor.moveToNext()) {
                    coPrice = priceCursor.getString(priceCursor.getColumnIndex("co_price"));
                }
                priceCursor.close();
                price = (int) (price + Float.parseFloat(coPrice) * entry.getValue());
            }
            subTotal = String.valueOf(price);
        }
        // The label reads the text just stored, so both branches show the same way.
        tvSubTotal.setText("Sub-total: " + mCon.getString(R.string.rs) + " " + subTotal);
    }

    /** Places the new lines: into the picked row's open order if any, else as a dine-in, take-away or quick order. */
    private void placeOrder() {
        if (!checkData()) {
            return;
        }
        boolean fresh = false;
        for (CashierOrdersModel order : adpOrdered.getOrders()) {
            // Open-order lines carry 1, 2 or 3; any other status, such as the "0" of a new dish
            // tile or a combo id, means there is something new to place.
            if (!order.getStatus().matches("[123]")) {
                fresh = true;
            }
        }
        if (!fresh) {
            Toast.makeText(mCon, "Add a dish to the order first", Toast.LENGTH_LONG).show();
            return;
        }
        // Repriced just before sending, so subTotal and appliedCombos match the list handed over.
        updatePrice();
        // Disabled against a second tap while the order is written.
        btnPlaceOrder.setEnabled(false);
        String ins = edtInstruction.getText().toString().trim();
        if (ins.equals("")) {
            ins = "NF";
        }
        // The map's text, e.g. "{5=2}"; with several combos the order of entries follows the
        // HashMap.
        String combos = appliedCombos.toString();
        int type = rgOrderType.getCheckedRadioButtonId();
        // An open order on the picked row takes priority over the radio choice and keeps its
        // customer fields.
        if (!openOrId.equals("NF")) {
            adpOrdered.updateOrder(openMobNo, openLand, openName, openAdd, ins, tableIdSelected, openOrId, subTotal, combos, "NF");
        } else if (type == R.id.rbDineIn) {
            // A dine-in order is placed with "NF" customer fields, only the instruction, table,
            // sub-total and combos being real.
            adpOrdered.placeOrder("NF", "NF", "NF", "NF", ins, tableIdSelected, subTotal, combos, "NF");
        } else {
            // The text is the customer's name; a quick order also prints it as its instruction.
            if (type == R.id.rbTakeAway) {
                adpOrdered.placeOrderTakeAway("NF", "NF", ins, "NF", subTotal, combos);
            } else {
                adpOrdered.placeOrderQuick("NF", "NF", ins, "NF", subTotal, combos);
            }
            // Users who stay on this page get no BillScreen, so the screen starts again here.
            if (PreferenceUtils.getUserForQuickSamePage()) {
                // Only after a take-away or quick order; dine-in and added lines leave the screen
                // as it is.
                resetActivity();
            }
        }
    }

    /** Back to a fresh CashierHome, closing the screens above it. */
    public static void resetActivity() {
        Intent i = new Intent(mCon, CashierHome.class);
        // With CLEAR_TOP and no single-top flag, an existing CashierHome in the task is finished
        // and created again, so onCreate resets the statics.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mCon.startActivity(i);
    }

    /** The first permitted USB device with a bulk OUT endpoint: the built-in printer. */
    private void findUsbPrinter() {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Devices without permission are skipped; no permission is asked for here.
            if (!usbManager.hasPermission(device)) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                for (int e = 0; e < device.getInterface(i).getEndpointCount(); e++) {
                    UsbEndpoint endpoint = device.getInterface(i).getEndpoint(e);
                    // The first bulk OUT endpoint found, in device-list order, is kept, and the
                    // return ends the search there.
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        mConnection = usbManager.openDevice(device);
                        mInterface = device.getInterface(i);
                        mEndPoint = endpoint;
                        forceCLaim = true;
                        return;
                    }
                }
            }
        }
    }

    /** KOT printers: Bluetooth (type 1 Epson, 3 Zenrato, 4 mini printer) and the Wi-Fi Epson (type 0). */
    private void kotSettings() {
        // Both keys are string resources, used both to save and to prefill the dialog.
        final String wifiOn = getString(R.string.printWifiKOT);
        final String wifiName = getString(R.string.printerNameWifiKOT);
        // autoDismiss(false) keeps the dialog open on a rejected Save; each button dismisses it
        // itself once done.
        MaterialDialog dialog = new MaterialDialog.Builder(mCon)
                .title("KOT printer settings")
                .customView(R.layout.dialog_kot_settings, true)
                .autoDismiss(false)
                .positiveText("Save")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        RadioGroup rgKotType = (RadioGroup) dialog.findViewById(R.id.rgKotType);
                        CheckBox cbPrintKot = (CheckBox) dialog.findViewById(R.id.cbPrintKot);
                        CheckBox cbWifiKot = (CheckBox) dialog.findViewById(R.id.cbWifiKot);
                        CheckBox cbQrBlueKot = (CheckBox) dialog.findViewById(R.id.cbQrBlueKot);
                        CheckBox cbQrUsbKot = (CheckBox) dialog.findViewById(R.id.cbQrUsbKot);
                        EditText edtKotName = (EditText) dialog.findViewById(R.id.edtKotName);
                        EditText edtWifiTarget = (EditText) dialog.findViewById(R.id.edtWifiTarget);
                        // With no Bluetooth type button checked, the type stays 0.
                        int type = 0;
                        if (rgKotType.getCheckedRadioButtonId() == R.id.rbKotEpson) {
                            type = 1;
                        } else if (rgKotType.getCheckedRadioButtonId() == R.id.rbKotZenrato) {
                            type = 3;
                        } else if (rgKotType.getCheckedRadioButtonId() == R.id.rbKotMini) {
                            type = 4;
                        }
                        boolean printKot = cbPrintKot.isChecked();
                        boolean printWifi = cbWifiKot.isChecked();
                        // Upper-cased because checkBluetoothAddress accepts only uppercase hex:
                        // "00:11:22:aa:bb:cc" passes once it becomes "00:11:22:AA:BB:CC".
                        String name = edtKotName.getText().toString().trim().toUpperCase();
                        String target = edtWifiTarget.getText().toString().trim();
                        // The application hands a chosen printer's address to Bluetooth at each start.
                        if ((printKot && type == 0) || (type != 0 && !BluetoothAdapter.checkBluetoothAddress(name))) {
                            Toast.makeText(mCon, "Choose the printer and enter a valid Bluetooth address", Toast.LENGTH_LONG).show();
                        } else if (printWifi && target.equals("")) {
                            Toast.makeText(mCon, "Enter the Wi-Fi printer target", Toast.LENGTH_LONG).show();
                        } else {
                            // Empty fields are stored as "NF", the same value the prefill below
                            // treats as nothing saved.
                            if (name.equals("")) {
                                name = "NF";
                            }
                            if (target.equals("")) {
                                target = "NF";
                            }
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("printKOT", printKot);
                            editor.putInt("printerTypeKOT", type);
                            editor.putString("printerNameKOT", name);
                            editor.putBoolean(wifiOn, printWifi);
                            editor.putString(wifiName, target);
                            editor.apply();
                            PreferenceUtils.setisQrEnabledBlueKot(cbQrBlueKot.isChecked());
                            PreferenceUtils.setisQrEnabledUsbKot(cbQrUsbKot.isChecked());
                            // The application connects Zenrato and the mini printer, now and at each start.
                            FoodiisoftApplication.connectPrinter();
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        RadioGroup rgKotType = (RadioGroup) dialog.findViewById(R.id.rgKotType);
        // Type 0 leaves every type button unchecked.
        int type = prefs.getInt("printerTypeKOT", 0);
        if (type == 1) {
            rgKotType.check(R.id.rbKotEpson);
        } else if (type == 3) {
            rgKotType.check(R.id.rbKotZenrato);
        } else if (type == 4) {
            rgKotType.check(R.id.rbKotMini);
        }
        ((CheckBox) dialog.findViewById(R.id.cbPrintKot)).setChecked(prefs.getBoolean("printKOT", false));
        ((CheckBox) dialog.findViewById(R.id.cbWifiKot)).setChecked(prefs.getBoolean(wifiOn, false));
        ((CheckBox) dialog.findViewById(R.id.cbQrBlueKot)).setChecked(PreferenceUtils.getisQrEnabledBlueKot());
        ((CheckBox) dialog.findViewById(R.id.cbQrUsbKot)).setChecked(PreferenceUtils.getisQrEnabledUsbKot());
        String name = prefs.getString("printerNameKOT", "NF");
        // "NF" means nothing was saved, so the field stays empty.
        if (!name.equals("NF")) {
            ((EditText) dialog.findViewById(R.id.edtKotName)).setText(name);
        }
        String target = prefs.getString(wifiName, "NF");
        if (!target.equals("NF")) {
            ((EditText) dialog.findViewById(R.id.edtWifiTarget)).setText(target);
        }
        dialog.show();
    }

    /**
     * Writes fetch_dish's reply into the local tables: one JSON object with an array per table,
     * named as the table. Dish, menu_details and categoy_details objects are DishDetailsModel,
     * MenuDetailsModel and CategoryDetailsModel; the others carry the table's column names.
     */
    static void saveMasterData(DbAdapter db, String json) throws JSONException {
        // Throws JSONException when the reply is not a JSON object, for example an empty body;
        // onPostExecute turns that into a toast.
        JSONObject master = new JSONObject(json);
        // models() gives an empty list when the array is missing, so its table is then skipped.
        List<DishDetailsModel> dishes = models(master, "dish", new TypeToken<List<DishDetailsModel>>() {
        });
        for (DishDetailsModel dish : dishes) {
            db.insertDish(dish.getDish_id(), dish.getDish_name(), dish.getDish_price(), dish.getDish_quan(), dish.getDish_serves(),
                    dish.getDish_img_name(), dish.getDish_group(), dish.getDish_code(), dish.getDish_mrp(), dish.getDish_type(), dish.getDish_miyw());
        }
        List<MenuDetailsModel> menuDetails = models(master, "menu_details", new TypeToken<List<MenuDetailsModel>>() {
        });
        for (MenuDetailsModel menuDetail : menuDetails) {
            db.insertMenuDetails(menuDetail.getMd_id(), menuDetail.getCat_id(), menuDetail.getM_id(), menuDetail.getDish_id());
        }
        List<CategoryDetailsModel> categoryDetails = models(master, "categoy_details", new TypeToken<List<CategoryDetailsModel>>() {
        });
        for (CategoryDetailsModel categoryDetail : categoryDetails) {
            db.insertCategoryDetails(categoryDetail.getCd_id(), categoryDetail.getCat_id(), categoryDetail.getDish_id());
        }
        // Each rows() call names the columns in the order the insert takes them, so row[k] holds
        // the k-th named column.
        for (String[] row : rows(master, "menu", "menu_id", "m_start_time", "m_end_time")) {
            db.insertMenu(row[0], row[1], row[2]);
        }
        for (String[] row : rows(master, "category", "cat_id", "cat_name")) {
            db.insertCategory(row[0], row[1]);
        }
        for (String[] row : rows(master, "combo_master", "co_id", "co_name", "co_price", "menu_id")) {
            db.insertComboMaster(row[0], row[1], row[2], row[3]);
        }
        for (String[] row : rows(master, "combo_details", "co_id", "cd_id", "dish_id")) {
            db.insertComboDetails(row[0], row[1], row[2]);
        }
        for (String[] row : rows(master, "br_tables", "tb_id", "tb_name")) {
            db.insertBrTables(row[0], row[1]);
        }
        for (String[] row : rows(master, "projects", "p_id", "p_vat_no", "p_cst_no", "p_ser_no", "p_cin_no", "p_name", "p_add", "p_phone_number")) {
            db.insertProjects(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7]);
        }
        for (String[] row : rows(master, "taxes", "t_id", "t_name", "t_percent")) {
            db.insertTaxes(row[0], row[1], row[2]);
        }
        for (String[] row : rows(master, "discounts", "dis_id", "dis_name", "dis_per", "dis_min_am")) {
            db.insertDiscount(row[0], row[1], row[2], row[3]);
        }
        for (String[] row : rows(master, "emp_discount", "emp_dis_id", "emp_id", "emp_dis_amt", "emp_rem_amt", "emp_dis_valid", "emp_android_edit")) {
            db.insertEmpDisc(row[0], row[1], row[2], row[3], row[4], row[5]);
        }
        for (String[] row : rows(master, "sub_dish", "sub_dish_id", "dish_id", "sub_dish_name", "sub_max_quantity")) {
            db.insertSubDish(row[0], row[1], row[2], row[3]);
        }
        for (String[] row : rows(master, "ing", "ing_id", "ing_name", "sub_dish_id", "dish_id", "in_price")) {
            db.insertIngredients(row[0], row[1], row[2], row[3], row[4]);
        }
        for (String[] row : rows(master, "parent_master", "parent_id", "dish_id", "parent_name")) {
            db.insertParentMaster(row[0], row[1], row[2]);
        }
        for (String[] row : rows(master, "parent_details", "parent_d_id", "parent_id", "parent_d_name", "parent_d_price")) {
            db.insertParentDetails(row[0], row[1], row[2], row[3]);
        }
        for (String[] row : rows(master, "child_master", "child_id", "parent_id", "child_name", "child_max")) {
            db.insertChildMaster(row[0], row[1], row[2], row[3]);
        }
        for (String[] row : rows(master, "child_details", "child_d_id", "child_id", "child_d_name", "child_d_price")) {
            db.insertChildDetails(row[0], row[1], row[2], row[3]);
        }
    }

    private static <T> List<T> models(JSONObject master, String table, TypeToken<List<T>> type) {
        // optJSONArray yields null when the key is missing or holds no array; "[]" then parses to
        // an empty list.
        JSONArray array = master.optJSONArray(table);
        String json = "[]";
        if (array != null) {
            json = array.toString();
        }
        // Gson fills the model's fields by name; the TypeToken keeps the list's element type at
        // runtime.
        return new Gson().fromJson(json, type.getType());
    }

    /** The values of cols in each object of the array named table; none when it is missing. */
    private static List<String[]> rows(JSONObject master, String table, String... cols) throws JSONException {
        List<String[]> out = new ArrayList<>();
        JSONArray array = master.optJSONArray(table);
        for (int i = 0; array != null && i < array.length(); i++) {
            String[] row = new String[cols.length];
            for (int k = 0; k < cols.length; k++) {
                // getString throws JSONException when an object lacks one of the columns, which
                // ends the whole save.
                row[k] = array.getJSONObject(i).getString(cols[k]);
            }
            out.add(row);
        }
        return out;
    }

    /** Downloads the master data of this project and branch, then shows it. */
    private class FetchDish extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        private final OkHttpClient client = new OkHttpClient();
        String serResponse = "";
        boolean internet = false;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Downloading the menu</b><br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", prefs.getString("Project_Id", "nf"))
                    .add("branch_id", prefs.getString("Branch_Id", "nf"))
                    .build();
            Request request = new Request.Builder()
                    .url(getString(R.string.fetch_dish)).post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A reply that is not successful leaves internet false, so it is reported like a
                // lost connection.
                if (response.isSuccessful()) {
                    internet = true;
                    // The body is read inside the try, so a failure while reading it also counts
                    // as no connection.
                    serResponse = response.body().string();
                }
            } catch (IOException e) {
                internet = false;
                e.printStackTrace();
            }
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            // Nothing is written and showAll is not called, so the screen keeps what it drew from
            // the local tables.
            if (!internet) {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                saveMasterData(mDbHelper, result);
                // newLogin is cleared only after the whole reply is saved, so a reply that can't
                // be read brings another download at the next creation.
                prefs.edit().putBoolean("newLogin", false).apply();
            } catch (JSONException e) {
                Toast.makeText(mCon, "The menu could not be read", Toast.LENGTH_LONG).show();
            }
            // Redraws even after a parse failure, from whatever the local tables now hold.
            showAll();
        }
    }
}
