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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
    public static Boolean forceCLaim;

    private static Context mCon;
    private static DbAdapter mDbHelper;
    private static SharedPreferences prefs;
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
    private static String subTotal = "0", openOrId = "NF", openOrTotal = "0";
    private static List<DistOrderDetailsModel> openLines = new ArrayList<>();
    private static List<ComboModel> combos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_home);
        mCon = this;
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        tableIdSelected = "NF";
        tableSelected = getString(R.string.select_table_number);
        dAdded = false;
        tvSelectedTable = findViewById(R.id.tvSelectedTable);
        tvSelectedTable.setText(R.string.please_select_table);
        btnPlaceOrder = findViewById(R.id.btnPlaceOrder);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        tvCategory = findViewById(R.id.tvCategory);
        tvOrStatus = findViewById(R.id.tvOrStatus);
        rlStatus = findViewById(R.id.rlStatus);
        rgOrderType = findViewById(R.id.rgOrderType);
        edtInstruction = findViewById(R.id.edtInstruction);
        rvTables = list(R.id.rvTables, new GridLayoutManager(mCon, 3));
        rvCategories = list(R.id.rvCategories, new LinearLayoutManager(mCon, LinearLayoutManager.HORIZONTAL, false));
        rvMenu = list(R.id.rvMenu, new GridLayoutManager(mCon, 2));
        rvCombos = list(R.id.rvCombos, new LinearLayoutManager(mCon));
        rvOrdered = list(R.id.rvOrdered, new LinearLayoutManager(mCon));
        rvOrderDetails = list(R.id.rvOrderDetails, new LinearLayoutManager(mCon));

        // Take-away and quick orders have no table: choosing one drops the table and its order.
        rgOrderType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != R.id.rbDineIn && !tableIdSelected.equals("NF")) {
                    tableIdSelected = "NF";
                    tableSelected = getString(R.string.select_table_number);
                    tvSelectedTable.setText(R.string.please_select_table);
                    tableAdapter.notifyDataSetChanged();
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
                i.putExtra("or_id", openOrId);
                i.putExtra("SubTotal", Float.parseFloat(openOrTotal));
                i.putExtra("Reprint", false);
                startActivity(i);
            }
        });
        findUsbPrinter();
        showAll();
        if (prefs.getBoolean("newLogin", false) || mDbHelper.getLengthDish() == 0) new FetchDish().execute();
    }

    private RecyclerView list(int id, RecyclerView.LayoutManager lm) {
        RecyclerView rv = findViewById(id);
        rv.setLayoutManager(lm);
        return rv;
    }

    private static String s(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cashier_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.kot_printer_settings) kotSettings();
        if (item.getItemId() == R.id.logout) new Logout(mCon).logout_popup();
        if (item.getItemId() == R.id.reprint_bill) new MaterialDialog.Builder(mCon).title(R.string.ch_reprint_bill)
                .input(getString(R.string.ch_order_code), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog d, CharSequence code) {
                        reprint(code.toString().trim());
                    }
                }).show();
        return super.onOptionsItemSelected(item);
    }

    /** Opens BillScreen again on the paid (4) or closed (5) order with this code; its prints say "Duplicate". */
    private void reprint(String code) {
        String orId = "NF";
        Cursor c = mDbHelper.fetchAllOrdersMaster();
        while (orId.equals("NF") && c.moveToNext())
            if (s(c, "or_code").equalsIgnoreCase(code) && s(c, "or_status").matches("[45]")) orId = s(c, "or_id");
        c.close();
        if (orId.equals("NF")) Toast.makeText(mCon, R.string.ch_no_paid_order, Toast.LENGTH_LONG).show();
        else startActivity(new Intent(mCon, BillScreen.class).putExtra("or_id", orId).putExtra("Reprint", true));
    }

    /** Tables, the current menu with its categories and combos, and the selected table's order. */
    private void showAll() {
        List<TableModel> tables = new ArrayList<>();
        Cursor c = mDbHelper.fetchBrTables();
        while (c.moveToNext()) {
            TableModel t = new TableModel();
            t.setTableId(s(c, "tb_id"));
            t.setTableName(s(c, "tb_name"));
            tables.add(t);
        }
        c.close();
        Map<String, OrderedTableModel> ordered = new LinkedHashMap<>();
        c = mDbHelper.fetchOrderedTableId();
        while (c.moveToNext()) {
            OrderedTableModel o = ordered.get(s(c, "tb_id"));
            if (o == null) {
                o = new OrderedTableModel();
                o.setTb_id(s(c, "tb_id"));
                ordered.put(o.getTb_id(), o);
            }
            o.setOr_count(o.getOr_count() + 1);
        }
        c.close();
        tableAdapter = new TableAdapter(mCon, tables, new ArrayList<>(ordered.values()));
        rvTables.setAdapter(tableAdapter);

        setOnlyMenuAdap();
        String m_id = prefs.getString("menu_id", "NF");
        List<CategoryModel> cats = new ArrayList<>();
        c = mDbHelper.fetchCatIDMenuDetails(m_id);
        while (c.moveToNext()) {
            Cursor n = mDbHelper.fetchCategoryNames(s(c, "cat_id"));
            while (n.moveToNext()) {
                CategoryModel cat = new CategoryModel();
                cat.setCat_id(s(n, "cat_id"));
                cat.setCat_name(s(n, "cat_name"));
                cats.add(cat);
            }
            n.close();
        }
        c.close();
        catAdapter = new CategoriesAdapter(mCon, cats);
        rvCategories.setAdapter(catAdapter);

        combos = new ArrayList<>();
        c = mDbHelper.fetchComboName(m_id);
        while (c.moveToNext()) {
            ComboModel co = new ComboModel();
            co.setCoId(s(c, "co_id"));
            co.setCoName(s(c, "co_name"));
            co.setCoPrice(s(c, "co_price"));
            Cursor d = mDbHelper.fetchComboDetails(co.getCoId());
            while (d.moveToNext()) {
                co.getDish_ids().add(s(d, "dish_id"));
                co.getDish_names().add(dishName(s(d, "dish_id")));
            }
            d.close();
            combos.add(co);
        }
        c.close();
        GetOrderDetailsTableIdOffline();
    }

    /** The menu whose m_start_time..m_end_time holds the time now; "NF" when none does. */
    private static String menuId() {
        String m_id = "NF";
        Cursor c = mDbHelper.fetchCurrentApplicableMenuId(Current.getTimeHourAndMinIn24());
        while (c.moveToNext()) m_id = s(c, "menu_id");
        c.close();
        return m_id;
    }

    private static String dishName(String dishId) {
        String name = "NF";
        Cursor c = mDbHelper.fetchDishName(dishId);
        while (c.moveToNext()) name = s(c, "dish_name");
        c.close();
        return name;
    }

    /** Every dish of the current menu; the category choice goes back to all categories. */
    public static void setOnlyMenuAdap() {
        catIdSelected = selectedCatName = "All Categories";
        if (catAdapter != null) catAdapter.notifyDataSetChanged();
        setMenu(null);
    }

    /** The dishes the current menu lists under catIdSelected. */
    public static void setMenuAdapterFromCatSelection() {
        setMenu(catIdSelected);
    }

    private static void setMenu(String catId) {
        String m_id = menuId();
        prefs.edit().putString("menu_id", m_id).apply();
        List<CashierMenuModel> dishes = new ArrayList<>();
        Cursor c = catId == null ? mDbHelper.fetchDishIDMenuDetails(m_id) : mDbHelper.fetchDishIDMenuDetailsByCatId(m_id, catId);
        while (c.moveToNext()) {
            Cursor d = mDbHelper.fetchDish(s(c, "dish_id"));
            while (d.moveToNext()) {
                CashierMenuModel m = new CashierMenuModel();
                m.setDishId(s(d, "dish_id"));
                m.setDish(s(d, "dish_name"));
                m.setCode(s(d, "dish_code"));
                m.setPrice(s(d, "dish_price"));
                m.setImage(s(d, "dish_img_name"));
                m.setType(s(d, "dish_type"));
                m.setMiyw(s(d, "dish_miyw"));
                m.setStatus("0"); // a line is pending until it is placed
                m.setQuan("0");
                dishes.add(m);
            }
            d.close();
        }
        c.close();
        rvMenu.setAdapter(new CashierMenuAdapter(mCon, dishes));
        tvCategory.setText(selectedCatName);
    }

    /** The open order of tableIdSelected (the oldest if several) into CashierOrderDetailsAdap. */
    public static void GetOrderDetailsTableIdOffline() {
        // A table is served at, so choosing one makes the order dine-in.
        if (!tableIdSelected.equals("NF")) rgOrderType.check(R.id.rbDineIn);
        openOrId = rl_status_or_status = rl_status_or_served_at = "NF";
        openOrTotal = "0";
        String orCode = "NF";
        openLines = new ArrayList<>();
        Cursor c = mDbHelper.fetchOrderMasterByTableId(tableIdSelected);
        if (c.moveToNext()) {
            openOrId = s(c, "or_id");
            openOrTotal = s(c, "or_total_price");
            orCode = s(c, "or_code");
            rl_status_or_status = s(c, "or_status");
            rl_status_or_served_at = s(c, "or_served_at");
        }
        c.close();
        if (!openOrId.equals("NF")) {
            c = mDbHelper.fetchOrderDetails(openOrId);
            while (c.moveToNext()) {
                DistOrderDetailsModel line = new DistOrderDetailsModel();
                line.setOdId(s(c, "od_id"));
                line.setDishId(s(c, "dish_id"));
                line.setDish(dishName(line.getDishId()));
                line.setQuan(s(c, "od_quan"));
                line.setPrice(s(c, "dish_price"));
                line.setStatus(s(c, "od_status"));
                line.setCode("NF");
                line.setSelectionModel(choices(line.getOdId()));
                if (line.getSelectionModel().isEmpty()) {
                    line.setMiyw("0");
                } else {
                    line.setMiyw("1");
                }
                openLines.add(line);
            }
            c.close();
            String[] names = mCon.getResources().getStringArray(R.array.ch_or_status);
            String st = rl_status_or_status.matches("[0-5]") ? names[Integer.parseInt(rl_status_or_status)] : rl_status_or_status;
            tvOrStatus.setText(mCon.getString(R.string.ch_order_status, orCode, rl_status_or_served_at, st));
        }
        rlStatus.setVisibility(openOrId.equals("NF") ? View.GONE : View.VISIBLE);
        rvOrderDetails.setAdapter(new CashierOrderDetailsAdap(mCon, openLines, tableSelected, openOrId));
        setOrderedAdap();
    }

    /** The options placed with an order line, read back from the rows that placing it wrote. */
    private static List<MIYWSubDishModel> choices(String odId) {
        Map<String, MIYWSubDishModel> choices = new LinkedHashMap<>();
        Cursor parentCursor = mDbHelper.fetchOrderDetailsParentByOdId(odId);
        while (parentCursor.moveToNext()) {
            String parentId = parentCursor.getString(parentCursor.getColumnIndex("parent_id"));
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
        return new ArrayList<>(choices.values());
    }

    /**
     * A new list to order into, holding the open order's lines so the sub-total and combos cover
     * the whole order; their statuses (1, 2, 3) keep them from being edited or written again.
     */
    public static void setOrderedAdap() {
        adpOrdered = new CashierOrdersAdapter(mCon);
        for (DistOrderDetailsModel line : openLines) {
            CashierOrdersModel m = new CashierOrdersModel();
            m.setDish(line.getDish());
            m.setQuan(line.getQuan());
            m.setDishId(line.getDishId());
            m.setCode(line.getCode());
            m.setPrice(line.getPrice());
            m.setStatus(line.getStatus());
            m.setMiyw(line.getMiyw());
            m.setSelectionModel(line.getSelectionModel());
            adpOrdered.addItem(adpOrdered.getItemCount(), m);
        }
        rvOrdered.setAdapter(adpOrdered);
        // A new ComboAdapter: its counters start at 0, as the new list holds no combo line.
        rvCombos.setAdapter(new ComboAdapter(mCon, combos));
        updatePrice();
    }

    public static void add(int position, CashierOrdersModel model) {
        // A dish with chosen options is a line of its own, at its own price.
        if (model.getSelectionModel() != null) {
            adpOrdered.addItem(position, model);
        } else {
            adpOrdered.add(position, model);
        }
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

    /** Dishes are taken only once an order type is chosen, and for dine-in a table. */
    public static boolean checkData() {
        int type = rgOrderType.getCheckedRadioButtonId();
        int msg = type == -1 ? R.string.ch_choose_order_type : type == R.id.rbDineIn && tableIdSelected.equals("NF") ? R.string.please_select_table : 0;
        if (msg != 0) Toast.makeText(mCon, msg, Toast.LENGTH_LONG).show();
        return msg == 0;
    }

    /**
     * Sub-total and applied combos of the ordered list, as CashierOrderDetailsAdap computes them:
     * dishes ordered alone, merged by id (a dish with chosen options keeps its own line and price), fill the menu's combos (as many sets as the scarcest
     * dish allows) and the rest costs per unit; lines added as a combo (status = combo id) cost the
     * combo price times the first count seen for it.
     */
    public static void updatePrice() {
        appliedCombos.clear();
        String cancelled = mCon.getString(R.string.od_cancelled), m_id = menuId();
        List<CashierOrdersModel> orders = adpOrdered.getOrders();
        if (mDbHelper.getLengthCombo(m_id) == 0) {
            float sum = 0;
            for (CashierOrdersModel o : orders) {
                if (!o.getStatus().equals(cancelled))
                    sum += Float.parseFloat(o.getPrice().replaceAll("[^\\d.]", "")) * Integer.parseInt(o.getQuan().replaceAll("[^\\d]", ""));
            }
            subTotal = String.valueOf(sum);
        } else {
            List<String> ids = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            List<Float> prices = new ArrayList<>();
            Map<String, Integer> chosen = new LinkedHashMap<>();
            for (CashierOrdersModel o : orders) {
                String st = o.getStatus();
                int quan = Integer.parseInt(o.getQuan().replaceAll("[^\\d]", ""));
                int i = ids.indexOf(o.getDishId());
                if (o.getSelectionModel() != null) {
                    i = -1;
                }
                if (st.equals(cancelled)) continue;
                if (!st.equals(mCon.getString(R.string.od_pending)) && !st.equals(mCon.getString(R.string.od_placed))
                        && !st.equals(mCon.getString(R.string.od_prepared))) {
                    if (!chosen.containsKey(st)) chosen.put(st, quan);
                } else if (i >= 0) {
                    counts.set(i, counts.get(i) + quan);
                } else {
                    ids.add(o.getDishId());
                    counts.add(quan);
                    prices.add(Float.parseFloat(o.getPrice().replaceAll("[^\\d.]", "")));
                }
            }
            int price = 0;
            Cursor c = mDbHelper.fetchCombo(m_id);
            while (c.moveToNext()) {
                List<Integer> in = new ArrayList<>();
                int smallest = Integer.MAX_VALUE;
                Cursor d = mDbHelper.fetchComboDetails(s(c, "co_id"));
                while (d.moveToNext()) {
                    int i = ids.indexOf(s(d, "dish_id"));
                    if (i >= 0) {
                        in.add(i);
                        smallest = Math.min(smallest, counts.get(i));
                    }
                }
                d.close();
                if (!in.isEmpty() && in.size() == mDbHelper.getComboCount(s(c, "co_id")) && smallest > 0) {
                    for (int i : in) counts.set(i, counts.get(i) - smallest);
                    price = (int) (price + smallest * Float.parseFloat(s(c, "co_price").replaceAll("[^\\d.]", "")));
                    appliedCombos.put(s(c, "co_id"), smallest);
                }
            }
            c.close();
            for (int i = 0; i < ids.size(); i++) {
                if (counts.get(i) > 0) price = (int) (price + prices.get(i) * counts.get(i));
            }
            for (Map.Entry<String, Integer> e : chosen.entrySet()) {
                Integer sets = appliedCombos.get(e.getKey());
                appliedCombos.put(e.getKey(), (sets == null ? 0 : sets) + e.getValue());
                String coPrice = "NF";
                Cursor p = mDbHelper.fetchComboPriceByCoId(e.getKey());
                while (p.moveToNext()) coPrice = s(p, "co_price");
                p.close();
                price = (int) (price + Float.parseFloat(coPrice) * e.getValue());
            }
            subTotal = String.valueOf(price);
        }
        tvSubTotal.setText(mCon.getString(R.string.ch_sub_total, mCon.getString(R.string.rs), subTotal));
    }

    /** Places the new lines: dine-in (into the table's open order if any), take-away or quick. */
    private void placeOrder() {
        if (!checkData()) return;
        boolean fresh = false;
        for (CashierOrdersModel o : adpOrdered.getOrders()) fresh |= !o.getStatus().matches("[123]");
        if (!fresh) {
            Toast.makeText(mCon, R.string.ch_add_dish, Toast.LENGTH_LONG).show();
            return;
        }
        updatePrice();
        btnPlaceOrder.setEnabled(false);
        String ins = edtInstruction.getText().toString().trim();
        if (ins.equals("")) ins = "NF";
        String combos = appliedCombos.toString();
        int type = rgOrderType.getCheckedRadioButtonId();
        if (type == R.id.rbDineIn && openOrId.equals("NF")) {
            adpOrdered.placeOrder("NF", "NF", "NF", "NF", ins, tableIdSelected, subTotal, combos, "NF");
        } else if (type == R.id.rbDineIn) {
            adpOrdered.updateOrder("NF", "NF", "NF", "NF", ins, tableIdSelected, openOrId, subTotal, combos, "NF");
        } else {
            // The text is the customer's name; a quick order also prints it as its instruction.
            if (type == R.id.rbTakeAway) adpOrdered.placeOrderTakeAway("NF", "NF", ins, "NF", subTotal, combos);
            else adpOrdered.placeOrderQuick("NF", "NF", ins, "NF", subTotal, combos);
            // Users who stay on this page get no BillScreen, so the screen starts again here.
            if (PreferenceUtils.getUserForQuickSamePage()) resetActivity();
        }
    }

    /** Back to a fresh CashierHome, closing the screens above it. */
    public static void resetActivity() {
        Intent i = new Intent(mCon, CashierHome.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mCon.startActivity(i);
    }

    /** The first permitted USB device with a bulk OUT endpoint: the built-in printer. */
    private void findUsbPrinter() {
        UsbManager usb = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usb == null) return;
        for (UsbDevice device : usb.getDeviceList().values()) {
            for (int i = 0; usb.hasPermission(device) && i < device.getInterfaceCount(); i++) {
                for (int e = 0; e < device.getInterface(i).getEndpointCount(); e++) {
                    UsbEndpoint ep = device.getInterface(i).getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        mConnection = usb.openDevice(device);
                        mInterface = device.getInterface(i);
                        mEndPoint = ep;
                        forceCLaim = true;
                        return;
                    }
                }
            }
        }
    }

    /** KOT printers: Bluetooth (type 1 Epson, 3 Zenrato, 4 mini printer) and the Wi-Fi Epson (type 0). */
    private void kotSettings() {
        final String wifiOn = getString(R.string.printWifiKOT), wifiName = getString(R.string.printerNameWifiKOT);
        MaterialDialog dialog = new MaterialDialog.Builder(mCon).title(R.string.ch_kot_settings)
                .customView(R.layout.dialog_kot_settings, true).autoDismiss(false)
                .positiveText(R.string.ch_save).negativeText(R.string.ch_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                        int checked = ((RadioGroup) d.findViewById(R.id.rgKotType)).getCheckedRadioButtonId();
                        int type = checked == R.id.rbKotEpson ? 1 : checked == R.id.rbKotZenrato ? 3 : checked == R.id.rbKotMini ? 4 : 0;
                        boolean printKot = cb(d, R.id.cbPrintKot).isChecked(), printWifi = cb(d, R.id.cbWifiKot).isChecked();
                        String name = et(d, R.id.edtKotName).getText().toString().trim().toUpperCase();
                        String target = et(d, R.id.edtWifiTarget).getText().toString().trim();
                        // The application hands a chosen printer's address to Bluetooth at each start.
                        if ((printKot && type == 0) || (type != 0 && !BluetoothAdapter.checkBluetoothAddress(name))) {
                            Toast.makeText(mCon, R.string.ch_invalid_bt, Toast.LENGTH_LONG).show();
                        } else if (printWifi && target.equals("")) {
                            Toast.makeText(mCon, R.string.ch_invalid_target, Toast.LENGTH_LONG).show();
                        } else {
                            prefs.edit().putBoolean("printKOT", printKot).putInt("printerTypeKOT", type)
                                    .putString("printerNameKOT", name.equals("") ? "NF" : name).putBoolean(wifiOn, printWifi)
                                    .putInt(getString(R.string.printerTypeWifiKOT), 0)
                                    .putString(wifiName, target.equals("") ? "NF" : target).apply();
                            PreferenceUtils.setisQrEnabledBlueKot(cb(d, R.id.cbQrBlueKot).isChecked());
                            PreferenceUtils.setisQrEnabledUsbKot(cb(d, R.id.cbQrUsbKot).isChecked());
                            // The application connects Zenrato and the mini printer, now and at each start.
                            FoodiisoftApplication.connectPrinter();
                            d.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                        d.dismiss();
                    }
                }).build();
        int type = prefs.getInt("printerTypeKOT", 0);
        if (type == 1 || type == 3 || type == 4)
            ((RadioGroup) dialog.findViewById(R.id.rgKotType)).check(type == 1 ? R.id.rbKotEpson : type == 3 ? R.id.rbKotZenrato : R.id.rbKotMini);
        cb(dialog, R.id.cbPrintKot).setChecked(prefs.getBoolean("printKOT", false));
        cb(dialog, R.id.cbWifiKot).setChecked(prefs.getBoolean(wifiOn, false));
        cb(dialog, R.id.cbQrBlueKot).setChecked(PreferenceUtils.getisQrEnabledBlueKot());
        cb(dialog, R.id.cbQrUsbKot).setChecked(PreferenceUtils.getisQrEnabledUsbKot());
        et(dialog, R.id.edtKotName).setText(prefs.getString("printerNameKOT", "NF").equals("NF") ? "" : prefs.getString("printerNameKOT", ""));
        et(dialog, R.id.edtWifiTarget).setText(prefs.getString(wifiName, "NF").equals("NF") ? "" : prefs.getString(wifiName, ""));
        dialog.show();
    }

    private static CheckBox cb(MaterialDialog d, int id) {
        return (CheckBox) d.findViewById(id);
    }

    private static EditText et(MaterialDialog d, int id) {
        return (EditText) d.findViewById(id);
    }

    /**
     * Writes fetch_dish's reply into the local tables: one JSON object with an array per table,
     * named as the table. Dish, menu_details and categoy_details objects are DishDetailsModel,
     * MenuDetailsModel and CategoryDetailsModel; the others carry the table's column names.
     */
    static void saveMasterData(DbAdapter db, String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        for (DishDetailsModel d : models(j, "dish", new TypeToken<List<DishDetailsModel>>() {
        })) {
            db.insertDish(d.getDish_id(), d.getDish_name(), d.getDish_price(), d.getDish_quan(), d.getDish_serves(), d.getDish_img_name(),
                    d.getDish_group(), d.getDish_code(), d.getDish_mrp(), d.getDish_type(), d.getDish_miyw());
        }
        for (MenuDetailsModel m : models(j, "menu_details", new TypeToken<List<MenuDetailsModel>>() {
        })) db.insertMenuDetails(m.getMd_id(), m.getCat_id(), m.getM_id(), m.getDish_id());
        for (CategoryDetailsModel m : models(j, "categoy_details", new TypeToken<List<CategoryDetailsModel>>() {
        })) db.insertCategoryDetails(m.getCd_id(), m.getCat_id(), m.getDish_id());
        for (String[] r : rows(j, "menu", "menu_id", "m_start_time", "m_end_time")) db.insertMenu(r[0], r[1], r[2]);
        for (String[] r : rows(j, "category", "cat_id", "cat_name")) db.insertCategory(r[0], r[1]);
        for (String[] r : rows(j, "combo_master", "co_id", "co_name", "co_price", "menu_id")) db.insertComboMaster(r[0], r[1], r[2], r[3]);
        for (String[] r : rows(j, "combo_details", "co_id", "cd_id", "dish_id")) db.insertComboDetails(r[0], r[1], r[2]);
        for (String[] r : rows(j, "br_tables", "tb_id", "tb_name")) db.insertBrTables(r[0], r[1]);
        for (String[] r : rows(j, "projects", "p_id", "p_vat_no", "p_cst_no", "p_ser_no", "p_cin_no", "p_name", "p_add", "p_phone_number"))
            db.insertProjects(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
        for (String[] r : rows(j, "taxes", "t_id", "t_name", "t_percent")) db.insertTaxes(r[0], r[1], r[2]);
        for (String[] r : rows(j, "discounts", "dis_id", "dis_name", "dis_per", "dis_min_am")) db.insertDiscount(r[0], r[1], r[2], r[3]);
        for (String[] r : rows(j, "emp_discount", "emp_dis_id", "emp_id", "emp_dis_amt", "emp_rem_amt", "emp_dis_valid", "emp_android_edit"))
            db.insertEmpDisc(r[0], r[1], r[2], r[3], r[4], r[5]);
        for (String[] r : rows(j, "sub_dish", "sub_dish_id", "dish_id", "sub_dish_name", "sub_max_quantity")) db.insertSubDish(r[0], r[1], r[2], r[3]);
        for (String[] r : rows(j, "ing", "ing_id", "ing_name", "sub_dish_id", "dish_id", "in_price")) db.insertIngredients(r[0], r[1], r[2], r[3], r[4]);
        for (String[] r : rows(j, "parent_master", "parent_id", "dish_id", "parent_name")) db.insertParentMaster(r[0], r[1], r[2]);
        for (String[] r : rows(j, "parent_details", "parent_d_id", "parent_id", "parent_d_name", "parent_d_price")) db.insertParentDetails(r[0], r[1], r[2], r[3]);
        for (String[] r : rows(j, "child_master", "child_id", "parent_id", "child_name", "child_max")) db.insertChildMaster(r[0], r[1], r[2], r[3]);
        for (String[] r : rows(j, "child_details", "child_d_id", "child_id", "child_d_name", "child_d_price")) db.insertChildDetails(r[0], r[1], r[2], r[3]);
    }

    private static <T> List<T> models(JSONObject j, String table, TypeToken<List<T>> type) {
        JSONArray a = j.optJSONArray(table);
        return new Gson().fromJson(a == null ? "[]" : a.toString(), type.getType());
    }

    /** The values of cols in each object of the array named table; none when it is missing. */
    private static List<String[]> rows(JSONObject j, String table, String... cols) throws JSONException {
        List<String[]> out = new ArrayList<>();
        JSONArray a = j.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++) {
            String[] r = new String[cols.length];
            for (int k = 0; k < cols.length; k++) r[k] = a.getJSONObject(i).getString(cols[k]);
            out.add(r);
        }
        return out;
    }

    /** Downloads the master data of this project and branch, then shows it. */
    private class FetchDish extends AsyncTask<Void, Void, String> {
        ProgressDialog progress;
        boolean internet = false;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(getString(R.string.ch_downloading_menu));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            FormBody body = new FormBody.Builder().add("proj_id", prefs.getString("Project_Id", "nf"))
                    .add("branch_id", prefs.getString("Branch_Id", "nf")).build();
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(getString(R.string.fetch_dish)).post(body).build()).execute();
                internet = response.isSuccessful();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if (!internet) {
                Toast.makeText(mCon, R.string.ch_no_internet, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                saveMasterData(mDbHelper, result);
                prefs.edit().putBoolean("newLogin", false).apply();
            } catch (JSONException e) {
                Toast.makeText(mCon, R.string.ch_bad_menu, Toast.LENGTH_LONG).show();
            }
            showAll();
        }
    }
}
