/*
 * Runs the logout flow: after a Yes in a confirmation dialog, it checks that the server answers,
 * gathers every locally held order still to be sent, along with employee discounts and user
 * details, and uploads them as JSON. It then sends any pending table moves, and only after that
 * asks the server to log the user out. Each step is an AsyncTask whose onPostExecute starts the
 * next one, so the chain stops wherever a request fails or a reply lacks the expected "success"
 * text. The tasks share the outer fields: the open DbAdapter, the preferences and their editor,
 * the project and branch ids, and the endpoint URLs read once in the constructor. Only when the
 * server logout succeeds does logOutInternally clear the local tables and login preferences and
 * open the Login screen in a fresh task.
 */
package com.daldedor.foodiisoft.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.activities.Login;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.models.EmpDiscModel;
import com.daldedor.foodiisoft.models.OrderComboDetailsModel;
import com.daldedor.foodiisoft.models.OrderDetailsChildModel;
import com.daldedor.foodiisoft.models.OrderDetailsModel;
import com.daldedor.foodiisoft.models.OrderDetailsParentModel;
import com.daldedor.foodiisoft.models.OrderDetailsSubDishModel;
import com.daldedor.foodiisoft.models.OrdersModel;
import com.daldedor.foodiisoft.models.TableMoveModel;
import com.daldedor.foodiisoft.models.UserDetailsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one logout attempt. Its inner tasks reach the outer fields directly, so they
 * all see the same database handle, preferences and endpoint strings.
 */
public class Logout {
    private Context mCon;
    /**
     * Opened once in the constructor and then used both from background tasks' callbacks and from
     * fetchAllPendingOrders, which all run on the main thread.
     */
    private DbAdapter mDbHelper;
    private SharedPreferences prefs;
    /**
     * Shared editor used only by logOutInternally; its edits are written when apply() is called
     * there.
     */
    private SharedPreferences.Editor editor;
    /**
     * Read once at construction, with "nf" when the key is absent. The upload tasks send these
     * stored values, so a later change to the preferences is not seen by this instance.
     */
    private String project_id, branch_id;
    /**
     * Endpoint URLs taken from string resources. Each task posts to exactly one of them:
     * testServer, uploadPendingOrders (from the uploadPendingOrders2 resource), uploadTableMove,
     * then logOutUrl.
     */
    private String logOutUrl, uploadTableMove, uploadPendingOrders,testServer;

    /**
     * The given context is kept for the life of the object and is later used to build dialogs,
     * show toasts and start the Login activity, so it has to be one that can show dialogs.
     */
    public Logout(Context context) {
        mCon = context;
        mDbHelper = new DbAdapter(mCon);
        // The adapter must be open before any fetch below. Every later step, from reading pending
        // orders to the final truncate, relies on this single open call.
        mDbHelper.open();
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        editor = prefs.edit();
        project_id = prefs.getString("Project_Id", "nf");
        branch_id = prefs.getString("Branch_Id", "nf");
        // Resources are resolved here once. A task created later uses these cached strings rather
        // than reading the resources again.
        logOutUrl = mCon.getResources().getString(R.string.logout);
        uploadTableMove = mCon.getResources().getString(R.string.uploadTableMove);
        uploadPendingOrders = mCon.getResources().getString(R.string.uploadPendingOrders2);
        testServer = mCon.getResources().getString(R.string.testServer);
    }

    /**
     * Public entry point of the flow. Nothing is read or uploaded until the user confirms with
     * Yes.
     */
    public void logout_popup() {
        // cancelable(false) keeps the dialog open until one of the two buttons is pressed, so back
        // presses and outside taps do nothing.
        new MaterialDialog.Builder(mCon).cancelable(false).title("Confirm Action")
                .content(Html.fromHtml("Are you sure you want to Log Out?"))
                .positiveText("Yes").negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The confirmation dialog is closed before the chain starts, so the
                        // "Testing server" progress dialog is the only one shown next.
                        dialog.dismiss();
                        // The chain always begins with the server test. Orders are read from the
                        // database only after that test replies with exactly "success".
                        new TestServerAndUploadOrders().execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // No stops the flow here. No task is started and no state changes.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Runs on the main thread, because it is called from TestServerAndUploadOrders.onPostExecute.
     * It reads four groups of orders into one list: paid/served, cancelled, placed serve-now, and
     * placed quick/takeaway. It also reads employee discounts and user details that still need
     * uploading. Paid/served orders use the long OrdersModel constructor with all billing fields,
     * and the other three groups use the short one. For example, two paid orders, one cancelled
     * order and no placed orders give an ordersList of size 3. The method then starts either the
     * upload task or the server logout.
     */
    private void fetchAllPendingOrders() {
        Log.d("CashierHome", "fetchAllPendingOrders");
        List<OrdersModel> ordersList = new ArrayList<>();
        List<EmpDiscModel> empDiscList = new ArrayList<>();
        List<UserDetailsModel> userDetailsList = new ArrayList<>();
        /*Fetch all Paid/served Orders*/
        Cursor ordersCursor = mDbHelper.fetchAllPendingOrders();
        // The count covers only the paid/served group. The other groups log their own counts or
        // none at all.
        Log.d("paid orders length", ordersCursor.getCount() + "");
        // Each row becomes one OrdersModel. For each order, the inner loops open further cursors
        // for its details and its combos, so the queries grow with the number of orders.
        while (ordersCursor.moveToNext()) {
            // Values are read as strings whatever the column type. The Android SQLite cursor
            // converts numbers to text, and a NULL column gives null.
            String or_id = ordersCursor.getString(ordersCursor.getColumnIndex("or_id"));
            String or_status = ordersCursor.getString(ordersCursor.getColumnIndex("or_status"));
            String tb_id = ordersCursor.getString(ordersCursor.getColumnIndex("tb_id"));
            String or_served_at = ordersCursor.getString(ordersCursor.getColumnIndex("or_served_at"));
            String or_total_price = ordersCursor.getString(ordersCursor.getColumnIndex("or_total_price"));
            String or_instruction = ordersCursor.getString(ordersCursor.getColumnIndex("or_instruction"));
            String or_mob_no = ordersCursor.getString(ordersCursor.getColumnIndex("or_mob_no"));
            String or_name = ordersCursor.getString(ordersCursor.getColumnIndex("or_name"));
            String or_add = ordersCursor.getString(ordersCursor.getColumnIndex("or_add"));
            String or_land = ordersCursor.getString(ordersCursor.getColumnIndex("or_land"));
            String or_code = ordersCursor.getString(ordersCursor.getColumnIndex("or_code"));
            // The column is "or_server_order_code", but the value goes into or_server_code and is
            // passed in that position to the model.
            String or_server_code = ordersCursor.getString(ordersCursor.getColumnIndex("or_server_order_code"));
            String or_date = ordersCursor.getString(ordersCursor.getColumnIndex("or_date"));
            String or_created_by = ordersCursor.getString(ordersCursor.getColumnIndex("or_created_by"));
            String or_created = ordersCursor.getString(ordersCursor.getColumnIndex("or_created"));
            String p_id = ordersCursor.getString(ordersCursor.getColumnIndex("p_id"));
            String b_id = ordersCursor.getString(ordersCursor.getColumnIndex("b_id"));
            String or_closed_by = ordersCursor.getString(ordersCursor.getColumnIndex("or_closed_by"));
            String or_closed_time = ordersCursor.getString(ordersCursor.getColumnIndex("or_closed_time"));
            String or_pay_mode = ordersCursor.getString(ordersCursor.getColumnIndex("or_pay_mode"));
            String or_pay_rec = ordersCursor.getString(ordersCursor.getColumnIndex("or_pay_rec"));
            String or_last_edit = ordersCursor.getString(ordersCursor.getColumnIndex("or_last_edit"));
            String or_cancel_reason = ordersCursor.getString(ordersCursor.getColumnIndex("or_cancel_reason"));
            String or_cancelled_by = ordersCursor.getString(ordersCursor.getColumnIndex("or_cancelled_by"));
            String or_cancel_time = ordersCursor.getString(ordersCursor.getColumnIndex("or_cancel_time"));
            // The "menu_id" column is read into m_id.
            String m_id = ordersCursor.getString(ordersCursor.getColumnIndex("menu_id"));
            String or_pax = ordersCursor.getString(ordersCursor.getColumnIndex("or_pax"));
            String po_id = ordersCursor.getString(ordersCursor.getColumnIndex("po_id"));
            // Reads the same "or_id" column as or_id, so po_or_id always equals or_id for these
            // rows.
            String po_or_id = ordersCursor.getString(ordersCursor.getColumnIndex("or_id"));
            // From here on, the fields are read only for paid/served orders. The cancelled and
            // placed groups below do not send them, because they use the shorter constructor.
            String disc_id = ordersCursor.getString(ordersCursor.getColumnIndex("disc_id"));
            String dis_emp_id = ordersCursor.getString(ordersCursor.getColumnIndex("dis_emp_id"));
            String biller_id = ordersCursor.getString(ordersCursor.getColumnIndex("biller_id"));
            String paid_at = ordersCursor.getString(ordersCursor.getColumnIndex("paid_at"));
            String rec_id = ordersCursor.getString(ordersCursor.getColumnIndex("rec_id"));
            String rec_id_paytm = ordersCursor.getString(ordersCursor.getColumnIndex("rec_id_paytm"));
            String tax_details = ordersCursor.getString(ordersCursor.getColumnIndex("tax_details"));
            String actual_price = ordersCursor.getString(ordersCursor.getColumnIndex("actual_price"));
            String actual_after_disc = ordersCursor.getString(ordersCursor.getColumnIndex("actual_after_disc"));
            String mrp_price = ordersCursor.getString(ordersCursor.getColumnIndex("mrp_price"));
            String mrp_after_disc = ordersCursor.getString(ordersCursor.getColumnIndex("mrp_after_disc"));
            String non_mrp_price = ordersCursor.getString(ordersCursor.getColumnIndex("non_mrp_price"));
            String non_mrp_after_disc = ordersCursor.getString(ordersCursor.getColumnIndex("non_mrp_after_disc"));
            String non_mrp_after_tax = ordersCursor.getString(ordersCursor.getColumnIndex("non_mrp_after_tax"));
            String after_combo_price = ordersCursor.getString(ordersCursor.getColumnIndex("after_combo_price"));
            String combo_amount = ordersCursor.getString(ordersCursor.getColumnIndex("combo_amount"));
            String tax_amount = ordersCursor.getString(ordersCursor.getColumnIndex("tax_amount"));
            String loyalty_amount = ordersCursor.getString(ordersCursor.getColumnIndex("loyalty_amount"));
            String grand_total = ordersCursor.getString(ordersCursor.getColumnIndex("grand_total"));
            String after_loyalty_total = ordersCursor.getString(ordersCursor.getColumnIndex("after_loyalty_total"));
            String rounded_amount = ordersCursor.getString(ordersCursor.getColumnIndex("rounded_amount"));
            String cash_amount = ordersCursor.getString(ordersCursor.getColumnIndex("cash_amount"));
            String credit_card_amount = ordersCursor.getString(ordersCursor.getColumnIndex("credit_card_amount"));
            String coupon_amount = ordersCursor.getString(ordersCursor.getColumnIndex("coupon_amount"));
            String tip_amount = ordersCursor.getString(ordersCursor.getColumnIndex("tip_amount"));
            String coupon_name = ordersCursor.getString(ordersCursor.getColumnIndex("coupon_name"));
            List<OrderDetailsModel> orderDetailsModels = new ArrayList<>();
            // Detail rows of this order. For paid/served orders, no parent, child or sub-dish rows
            // are looked up.
            Cursor detailsCursor = mDbHelper.fetchOrderDetails(or_id);
            while (detailsCursor.moveToNext()) {
                String od_id = detailsCursor.getString(detailsCursor.getColumnIndex("od_id"));
                String dish_id = detailsCursor.getString(detailsCursor.getColumnIndex("dish_id"));
                String od_quan = detailsCursor.getString(detailsCursor.getColumnIndex("od_quan"));
                String od_status = detailsCursor.getString(detailsCursor.getColumnIndex("od_status"));
                String dish_price = detailsCursor.getString(detailsCursor.getColumnIndex("dish_price"));
                String od_timestamp = detailsCursor.getString(detailsCursor.getColumnIndex("od_timestamp"));
                String od_by = detailsCursor.getString(detailsCursor.getColumnIndex("od_by"));

                // These three lists stay empty for paid/served orders. They are still passed, so
                // the model's nested lists are empty rather than null.
                List<OrderDetailsParentModel> orderDetailsParentModelList = new ArrayList<>();
                List<OrderDetailsChildModel> orderDetailsChildModelList = new ArrayList<>();
                List<OrderDetailsSubDishModel> orderDetailsSubDishModelList = new ArrayList<>();
                // The enclosing or_id is passed in, so each detail model links back to its order.
                OrderDetailsModel detailsModel = new OrderDetailsModel(od_id, or_id, dish_id, od_quan, od_status,
                        dish_price, od_timestamp, od_by, orderDetailsParentModelList, orderDetailsChildModelList,
                        orderDetailsSubDishModelList);
                orderDetailsModels.add(detailsModel);
            }
            // Each per-order cursor is closed before the next order row is read, so only one
            // details cursor is open at a time.
            detailsCursor.close();
            List<OrderComboDetailsModel> orderComboDetailsModels = new ArrayList<>();
            // Combo lines of the same order become OrderComboDetailsModel entries, each with the
            // order's or_id.
            Cursor comboDetailsCursor = mDbHelper.fetchOrderComboDetails(or_id);
            while (comboDetailsCursor.moveToNext()) {
                String oc_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_id"));
                String co_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("co_id"));
                String oc_quan = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_quan"));
                String oc_price = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_price"));
                OrderComboDetailsModel comboDetailsModel = new OrderComboDetailsModel(oc_id, or_id, co_id, oc_quan, oc_price);
                orderComboDetailsModels.add(comboDetailsModel);
            }
            comboDetailsCursor.close();
            // The long constructor carries the billing breakdown together with the detail and
            // combo lists built just above.
            OrdersModel ordersModel = new OrdersModel(or_id, or_status, tb_id, or_served_at, or_total_price, or_instruction, or_mob_no, or_name,
                    or_add, or_land, or_code, or_server_code, or_date, or_created_by, or_created, p_id, b_id, or_closed_by,
                    or_closed_time, or_pay_mode, or_pay_rec, or_last_edit, or_cancel_reason, or_cancelled_by,
                    or_cancel_time, m_id, or_pax, po_id, po_or_id, disc_id, dis_emp_id, biller_id, paid_at, rec_id, rec_id_paytm, tax_details,
                    actual_price, actual_after_disc, mrp_price, mrp_after_disc, non_mrp_price, non_mrp_after_disc, non_mrp_after_tax,
                    after_combo_price, combo_amount, tax_amount, loyalty_amount, grand_total, after_loyalty_total,
                    rounded_amount, cash_amount, credit_card_amount, coupon_amount, tip_amount, coupon_name, orderDetailsModels, orderComboDetailsModels);
            ordersList.add(ordersModel);
        }
        // The order cursor is closed only after its nested cursors have been closed.
        ordersCursor.close();
        /*Fetch all Cancelled orders*/
        Cursor cancelledOrders = mDbHelper.fetchAllCancelledOrders();
        // Logs the size of the cancelled group before it is walked.
        Log.d("cancelled orders length", cancelledOrders.getCount() + "");
        // Cancelled orders take the same reading path as paid ones, up to or_pax. They also gather
        // parent, child and sub-dish rows for each detail.
        while (cancelledOrders.moveToNext()) {
            String or_id = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_id"));
            String or_status = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_status"));
            String tb_id = cancelledOrders.getString(cancelledOrders.getColumnIndex("tb_id"));
            String or_served_at = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_served_at"));
            String or_total_price = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_total_price"));
            String or_instruction = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_instruction"));
            String or_mob_no = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_mob_no"));
            String or_name = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_name"));
            String or_add = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_add"));
            String or_land = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_land"));
            String or_code = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_code"));
            String or_server_code = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_server_order_code"));
            String or_date = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_date"));
            String or_created_by = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_created_by"));
            String or_created = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_created"));
            String p_id = cancelledOrders.getString(cancelledOrders.getColumnIndex("p_id"));
            String b_id = cancelledOrders.getString(cancelledOrders.getColumnIndex("b_id"));
            String or_closed_by = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_closed_by"));
            String or_closed_time = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_closed_time"));
            String or_pay_mode = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_pay_mode"));
            String or_pay_rec = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_pay_rec"));
            String or_last_edit = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_last_edit"));
            String or_cancel_reason = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_cancel_reason"));
            String or_cancelled_by = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_cancelled_by"));
            String or_cancel_time = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_cancel_time"));
            String m_id = cancelledOrders.getString(cancelledOrders.getColumnIndex("menu_id"));
            String or_pax = cancelledOrders.getString(cancelledOrders.getColumnIndex("or_pax"));
            List<OrderDetailsModel> orderDetailsModels = new ArrayList<>();
            Cursor detailsCursor = mDbHelper.fetchOrderDetails(or_id);
            while (detailsCursor.moveToNext()) {
                String od_id = detailsCursor.getString(detailsCursor.getColumnIndex("od_id"));
                String dish_id = detailsCursor.getString(detailsCursor.getColumnIndex("dish_id"));
                String od_quan = detailsCursor.getString(detailsCursor.getColumnIndex("od_quan"));
                String od_status = detailsCursor.getString(detailsCursor.getColumnIndex("od_status"));
                String dish_price = detailsCursor.getString(detailsCursor.getColumnIndex("dish_price"));
                String od_timestamp = detailsCursor.getString(detailsCursor.getColumnIndex("od_timestamp"));
                String od_by = detailsCursor.getString(detailsCursor.getColumnIndex("od_by"));

                List<OrderDetailsParentModel> orderDetailsParentModelList = new ArrayList<>();
                // A null cursor or one with no rows leaves the parent list empty, and the detail
                // is still added with that empty list.
                Cursor parentCursor = mDbHelper.fetchOrderDetailsParentByOdId(od_id);
                if (parentCursor != null && parentCursor.getCount() > 0) {
                    while (parentCursor.moveToNext()) {
                        String od_p_id = parentCursor.getString(parentCursor.getColumnIndex("odp_id"));
                        String parent_id = parentCursor.getString(parentCursor.getColumnIndex("parent_id"));
                        String parent_d_id = parentCursor.getString(parentCursor.getColumnIndex("parent_d_id"));
                        // Each parent model carries or_id, dish_id and od_id from the enclosing
                        // rows, so it can be matched to its detail line after serialization.
                        OrderDetailsParentModel detailsParentModel = new OrderDetailsParentModel(
                                od_p_id, or_id, dish_id, parent_id, parent_d_id, od_id);
                        orderDetailsParentModelList.add(detailsParentModel);
                    }
                    parentCursor.close();
                }
                List<OrderDetailsChildModel> orderDetailsChildModelList = new ArrayList<>();
                // Same null-or-empty guard as for parents. Child rows link to their detail through
                // od_id.
                Cursor childDetailsCursor = mDbHelper.fetchOrderDetailsChildByOdId(od_id);
                if (childDetailsCursor != null && childDetailsCursor.getCount() > 0) {
                    while (childDetailsCursor.moveToNext()) {
                        String odc_id = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("odc_id"));
                        String child_id = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("child_id"));
                        String child_d_id = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("child_d_id"));
                        OrderDetailsChildModel detailsChildModel = new OrderDetailsChildModel(odc_id, or_id, dish_id,
                                child_id, child_d_id, od_id);
                        orderDetailsChildModelList.add(detailsChildModel);
                    }
                    childDetailsCursor.close();
                }
                List<OrderDetailsSubDishModel> orderDetailsSubDishModelList = new ArrayList<>();
                // Same null-or-empty guard. Sub-dish rows link to their detail through od_id as
                // well.
                Cursor orderDetailsSubDishCursor = mDbHelper.fetchOrderDetailsSubDishByOdId(od_id);
                if (orderDetailsSubDishCursor != null && orderDetailsSubDishCursor.getCount() > 0) {
                    while (orderDetailsSubDishCursor.moveToNext()) {
                        String od_sd_id = orderDetailsSubDishCursor.getString(orderDetailsSubDishCursor.getColumnIndex("od_sd_id"));
                        String od_sd_sub_dish_id = orderDetailsSubDishCursor.getString(orderDetailsSubDishCursor.getColumnIndex("od_sd_sub_dish_id"));
                        String od_sd_in_id = orderDetailsSubDishCursor.getString(orderDetailsSubDishCursor.getColumnIndex("od_sd_in_id"));
                        OrderDetailsSubDishModel detailsSubDishModel = new OrderDetailsSubDishModel(od_sd_id, or_id, dish_id,
                                od_sd_sub_dish_id, od_sd_in_id, od_id);
                        orderDetailsSubDishModelList.add(detailsSubDishModel);
                    }
                    orderDetailsSubDishCursor.close();
                }
                // Unlike the paid/served group, these detail models carry the filled parent, child
                // and sub-dish lists.
                OrderDetailsModel detailsModel = new OrderDetailsModel(od_id, or_id, dish_id, od_quan, od_status,
                        dish_price, od_timestamp, od_by, orderDetailsParentModelList, orderDetailsChildModelList,
                        orderDetailsSubDishModelList);
                orderDetailsModels.add(detailsModel);
            }
            detailsCursor.close();
            List<OrderComboDetailsModel> orderComboDetailsModels = new ArrayList<>();
            Cursor comboDetailsCursor = mDbHelper.fetchOrderComboDetails(or_id);
            while (comboDetailsCursor.moveToNext()) {
                String oc_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_id"));
                String co_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("co_id"));
                String oc_quan = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_quan"));
                String oc_price = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_price"));
                OrderComboDetailsModel comboDetailsModel = new OrderComboDetailsModel(oc_id, or_id, co_id, oc_quan, oc_price);
                orderComboDetailsModels.add(comboDetailsModel);
            }
            comboDetailsCursor.close();
            // The short constructor is used here, so cancelled orders are sent without the billing
            // breakdown read for paid orders.
            OrdersModel ordersModel = new OrdersModel(or_id, or_status, tb_id, or_served_at, or_total_price, or_instruction, or_mob_no, or_name,
                    or_add, or_land, or_code, or_server_code, or_date, or_created_by, or_created, p_id, b_id, or_closed_by,
                    or_closed_time, or_pay_mode, or_pay_rec, or_last_edit, or_cancel_reason, or_cancelled_by,
                    or_cancel_time, m_id, or_pax, orderDetailsModels, orderComboDetailsModels);
            ordersList.add(ordersModel);
        }
        cancelledOrders.close();
        /* fetch all placed serve-now orders */
        Cursor placedOrdersServeNow = mDbHelper.fetchAllPlacedOrdersServeNow();
        // The count follows the text " now length" in the message part of the log entry.
        Log.d("placed orders serve", " now length" + placedOrdersServeNow.getCount());
        // Placed serve-now orders are read like cancelled ones, but their detail rows get no
        // parent, child or sub-dish lookups.
        while (placedOrdersServeNow.moveToNext()) {
            String or_id = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_id"));
            String or_status = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_status"));
            String tb_id = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("tb_id"));
            String or_served_at = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_served_at"));
            String or_total_price = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_total_price"));
            String or_instruction = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_instruction"));
            String or_mob_no = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_mob_no"));
            String or_name = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_name"));
            String or_add = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_add"));
            String or_land = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_land"));
            String or_code = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_code"));
            String or_server_code = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_server_order_code"));
            String or_date = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_date"));
            String or_created_by = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_created_by"));
            String or_created = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_created"));
            String p_id = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("p_id"));
            String b_id = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("b_id"));
            String or_closed_by = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_closed_by"));
            String or_closed_time = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_closed_time"));
            String or_pay_mode = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_pay_mode"));
            String or_pay_rec = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_pay_rec"));
            String or_last_edit = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_last_edit"));
            String or_cancel_reason = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_cancel_reason"));
            String or_cancelled_by = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_cancelled_by"));
            String or_cancel_time = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_cancel_time"));
            String m_id = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("menu_id"));
            String or_pax = placedOrdersServeNow.getString(placedOrdersServeNow.getColumnIndex("or_pax"));
            List<OrderDetailsModel> orderDetailsModels = new ArrayList<>();
            Cursor detailsCursor = mDbHelper.fetchOrderDetails(or_id);
            while (detailsCursor.moveToNext()) {
                String od_id = detailsCursor.getString(detailsCursor.getColumnIndex("od_id"));
                String dish_id = detailsCursor.getString(detailsCursor.getColumnIndex("dish_id"));
                String od_quan = detailsCursor.getString(detailsCursor.getColumnIndex("od_quan"));
                String od_status = detailsCursor.getString(detailsCursor.getColumnIndex("od_status"));
                String dish_price = detailsCursor.getString(detailsCursor.getColumnIndex("dish_price"));
                String od_timestamp = detailsCursor.getString(detailsCursor.getColumnIndex("od_timestamp"));
                String od_by = detailsCursor.getString(detailsCursor.getColumnIndex("od_by"));

                // Empty nested lists, as for paid/served orders.
                List<OrderDetailsParentModel> orderDetailsParentModelList = new ArrayList<>();
                List<OrderDetailsChildModel> orderDetailsChildModelList = new ArrayList<>();
                List<OrderDetailsSubDishModel> orderDetailsSubDishModelList = new ArrayList<>();
                OrderDetailsModel detailsModel = new OrderDetailsModel(od_id, or_id, dish_id, od_quan, od_status,
                        dish_price, od_timestamp, od_by, orderDetailsParentModelList, orderDetailsChildModelList, orderDetailsSubDishModelList);
                orderDetailsModels.add(detailsModel);
            }
            detailsCursor.close();
            List<OrderComboDetailsModel> orderComboDetailsModels = new ArrayList<>();
            Cursor comboDetailsCursor = mDbHelper.fetchOrderComboDetails(or_id);
            while (comboDetailsCursor.moveToNext()) {
                String oc_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_id"));
                String co_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("co_id"));
                String oc_quan = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_quan"));
                String oc_price = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_price"));
                OrderComboDetailsModel comboDetailsModel = new OrderComboDetailsModel(oc_id, or_id, co_id, oc_quan, oc_price);
                orderComboDetailsModels.add(comboDetailsModel);
            }
            comboDetailsCursor.close();
            // Short constructor, as for cancelled orders.
            OrdersModel ordersModel = new OrdersModel(or_id, or_status, tb_id, or_served_at, or_total_price, or_instruction, or_mob_no, or_name,
                    or_add, or_land, or_code, or_server_code, or_date, or_created_by, or_created, p_id, b_id, or_closed_by,
                    or_closed_time, or_pay_mode, or_pay_rec, or_last_edit, or_cancel_reason, or_cancelled_by,
                    or_cancel_time, m_id, or_pax, orderDetailsModels, orderComboDetailsModels);
            ordersList.add(ordersModel);
        }
        placedOrdersServeNow.close();
        /* fetch all placed quick and takeaway orders */
        Cursor placedOrdersQuickAndTake = mDbHelper.fetchAllPlacedOrdersQuickAndTake();
        // This group reads parent, child and sub-dish rows like the cancelled group, so its detail
        // models carry filled nested lists.
        while (placedOrdersQuickAndTake.moveToNext()) {
            String or_id = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_id"));
            String or_status = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_status"));
            String tb_id = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("tb_id"));
            String or_served_at = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_served_at"));
            String or_total_price = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_total_price"));
            String or_instruction = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_instruction"));
            String or_mob_no = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_mob_no"));
            String or_name = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_name"));
            String or_add = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_add"));
            String or_land = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_land"));
            String or_code = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_code"));
            String or_server_code = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_server_order_code"));
            String or_date = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_date"));
            String or_created_by = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_created_by"));
            String or_created = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_created"));
            String p_id = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("p_id"));
            String b_id = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("b_id"));
            String or_closed_by = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_closed_by"));
            String or_closed_time = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_closed_time"));
            String or_pay_mode = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_pay_mode"));
            String or_pay_rec = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_pay_rec"));
            String or_last_edit = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_last_edit"));
            String or_cancel_reason = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_cancel_reason"));
            String or_cancelled_by = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_cancelled_by"));
            String or_cancel_time = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_cancel_time"));
            String m_id = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("menu_id"));
            String or_pax = placedOrdersQuickAndTake.getString(placedOrdersQuickAndTake.getColumnIndex("or_pax"));
            List<OrderDetailsModel> orderDetailsModels = new ArrayList<>();
            Cursor detailsCursor = mDbHelper.fetchOrderDetails(or_id);
            while (detailsCursor.moveToNext()) {
                String od_id = detailsCursor.getString(detailsCursor.getColumnIndex("od_id"));
                String dish_id = detailsCursor.getString(detailsCursor.getColumnIndex("dish_id"));
                String od_quan = detailsCursor.getString(detailsCursor.getColumnIndex("od_quan"));
                String od_status = detailsCursor.getString(detailsCursor.getColumnIndex("od_status"));
                String dish_price = detailsCursor.getString(detailsCursor.getColumnIndex("dish_price"));
                String od_timestamp = detailsCursor.getString(detailsCursor.getColumnIndex("od_timestamp"));
                String od_by = detailsCursor.getString(detailsCursor.getColumnIndex("od_by"));

                List<OrderDetailsParentModel> orderDetailsParentModelList = new ArrayList<>();
                // The null-or-empty guard means a detail with no parent rows keeps an empty list.
                Cursor parentCursor = mDbHelper.fetchOrderDetailsParentByOdId(od_id);
                if (parentCursor != null && parentCursor.getCount() > 0) {
                    while (parentCursor.moveToNext()) {
                        String od_p_id = parentCursor.getString(parentCursor.getColumnIndex("odp_id"));
                        String parent_id = parentCursor.getString(parentCursor.getColumnIndex("parent_id"));
                        String parent_d_id = parentCursor.getString(parentCursor.getColumnIndex("parent_d_id"));
                        OrderDetailsParentModel detailsParentModel = new OrderDetailsParentModel(
                                od_p_id, or_id, dish_id, parent_id, parent_d_id, od_id);
                        orderDetailsParentModelList.add(detailsParentModel);
                    }
                    parentCursor.close();
                }
                List<OrderDetailsChildModel> orderDetailsChildModelList = new ArrayList<>();
                // The child lookup uses the same od_id key as the parent lookup above.
                Cursor childDetailsCursor = mDbHelper.fetchOrderDetailsChildByOdId(od_id);
                if (childDetailsCursor != null && childDetailsCursor.getCount() > 0) {
                    while (childDetailsCursor.moveToNext()) {
                        String odc_id = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("odc_id"));
                        String child_id = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("child_id"));
                        String child_d_id = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("child_d_id"));
                        OrderDetailsChildModel detailsChildModel = new OrderDetailsChildModel(odc_id, or_id, dish_id,
                                child_id, child_d_id, od_id);
                        orderDetailsChildModelList.add(detailsChildModel);
                    }
                    childDetailsCursor.close();
                }
                List<OrderDetailsSubDishModel> orderDetailsSubDishModelList = new ArrayList<>();
                // The sub-dish lookup is keyed by od_id like the other two.
                Cursor orderDetailsSubDishCursor = mDbHelper.fetchOrderDetailsSubDishByOdId(od_id);
                if (orderDetailsSubDishCursor != null && orderDetailsSubDishCursor.getCount() > 0) {
                    while (orderDetailsSubDishCursor.moveToNext()) {
                        String od_sd_id = orderDetailsSubDishCursor.getString(orderDetailsSubDishCursor.getColumnIndex("od_sd_id"));
                        String od_sd_sub_dish_id = orderDetailsSubDishCursor.getString(orderDetailsSubDishCursor.getColumnIndex("od_sd_sub_dish_id"));
                        String od_sd_in_id = orderDetailsSubDishCursor.getString(orderDetailsSubDishCursor.getColumnIndex("od_sd_in_id"));
                        OrderDetailsSubDishModel detailsSubDishModel = new OrderDetailsSubDishModel(od_sd_id, or_id, dish_id,
                                od_sd_sub_dish_id, od_sd_in_id, od_id);
                        orderDetailsSubDishModelList.add(detailsSubDishModel);
                    }
                    orderDetailsSubDishCursor.close();
                }
                OrderDetailsModel detailsModel = new OrderDetailsModel(od_id, or_id, dish_id, od_quan, od_status,
                        dish_price, od_timestamp, od_by, orderDetailsParentModelList, orderDetailsChildModelList, orderDetailsSubDishModelList);
                orderDetailsModels.add(detailsModel);
            }
            detailsCursor.close();
            List<OrderComboDetailsModel> orderComboDetailsModels = new ArrayList<>();
            Cursor comboDetailsCursor = mDbHelper.fetchOrderComboDetails(or_id);
            while (comboDetailsCursor.moveToNext()) {
                String oc_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_id"));
                String co_id = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("co_id"));
                String oc_quan = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_quan"));
                String oc_price = comboDetailsCursor.getString(comboDetailsCursor.getColumnIndex("oc_price"));
                OrderComboDetailsModel comboDetailsModel = new OrderComboDetailsModel(oc_id, or_id, co_id, oc_quan, oc_price);
                orderComboDetailsModels.add(comboDetailsModel);
            }
            comboDetailsCursor.close();
            // Short constructor. All four groups append to the same ordersList, in the order paid,
            // cancelled, serve-now, quick/takeaway.
            OrdersModel ordersModel = new OrdersModel(or_id, or_status, tb_id, or_served_at, or_total_price, or_instruction, or_mob_no, or_name,
                    or_add, or_land, or_code, or_server_code, or_date, or_created_by, or_created, p_id, b_id, or_closed_by,
                    or_closed_time, or_pay_mode, or_pay_rec, or_last_edit, or_cancel_reason, or_cancelled_by,
                    or_cancel_time, m_id, or_pax, orderDetailsModels, orderComboDetailsModels);
            ordersList.add(ordersModel);
        }
        placedOrdersQuickAndTake.close();
        /*Fetch all Emp Discounts*/
        Cursor empDiscCursor = mDbHelper.fetchAllEmpDis();
        while (empDiscCursor.moveToNext()) {
            String emp_dis_id = empDiscCursor.getString(empDiscCursor.getColumnIndex("emp_dis_id"));
            String emp_id = empDiscCursor.getString(empDiscCursor.getColumnIndex("emp_id"));
            String emp_dis_amt = empDiscCursor.getString(empDiscCursor.getColumnIndex("emp_dis_amt"));
            String emp_rem_amt = empDiscCursor.getString(empDiscCursor.getColumnIndex("emp_rem_amt"));
            String emp_dis_valid = empDiscCursor.getString(empDiscCursor.getColumnIndex("emp_dis_valid"));
            String emp_android_edit = empDiscCursor.getString(empDiscCursor.getColumnIndex("emp_android_edit"));
            // The six column values go into EmpDiscModel in the same order they are read.
            EmpDiscModel empDiscModel = new EmpDiscModel(emp_dis_id, emp_id, emp_dis_amt, emp_rem_amt, emp_dis_valid, emp_android_edit);
            empDiscList.add(empDiscModel);
        }
        empDiscCursor.close();
        /*Fetch all User details*/
        Cursor userDetailsCursor = mDbHelper.fetchAllUserDetailsNeedToUpload();
        while (userDetailsCursor.moveToNext()) {
            String uMobNo = userDetailsCursor.getString(userDetailsCursor.getColumnIndex("u_mob_no"));
            String uName = userDetailsCursor.getString(userDetailsCursor.getColumnIndex("u_name"));
            String uAdd = userDetailsCursor.getString(userDetailsCursor.getColumnIndex("u_add"));
            String uLand = userDetailsCursor.getString(userDetailsCursor.getColumnIndex("u_land"));
            String uUpdate = userDetailsCursor.getString(userDetailsCursor.getColumnIndex("u_update"));
            String uNew = userDetailsCursor.getString(userDetailsCursor.getColumnIndex("u_new"));
            // The model is built from the six u_* columns, in read order.
            UserDetailsModel userDetailsModel = new UserDetailsModel(uMobNo, uName, uAdd, uLand, uUpdate, uNew);
            userDetailsList.add(userDetailsModel);
        }
        userDetailsCursor.close();

        // The size logged here is the combined count of all four order groups.
        Log.d("ordersList.size", String.valueOf(ordersList.size()));
        // Employee discounts, user details and table moves are sent even with no orders, since the
        // logout wipes them locally. Only with none of them does the chain go straight to the
        // server logout.
        if (ordersList.size() > 0 || empDiscList.size() > 0 || userDetailsList.size() > 0 || mDbHelper.getLengthTableMove() > 0) {
            // Each list is serialized on its own with Gson into JSON array text. An empty list
            // becomes "[]", so when only table moves are pending, the upload still posts three
            // empty arrays.
            new UploadPendingOrders(new Gson().toJson(ordersList), new Gson().toJson(empDiscList),
                    new Gson().toJson(userDetailsList)).execute();
        } else {
            // No table move upload is needed on this path, because getLengthTableMove() has
            // returned 0.
            Toast.makeText(mCon, "No Pending Orders to be pushed.", Toast.LENGTH_SHORT).show();
            // With nothing to send, the chain goes straight to the server logout.
            new LogOutUser().execute();
        }
    }

    /**
     * Final step. It is called only from LogOutUser after a success reply. The two database
     * truncate calls run first, then the login preferences are cleared, then Login opens.
     */
    private void logOutInternally() {
        mDbHelper.truncateAll();
        mDbHelper.dayCloserTruncate();
        // loggedIn is set to false rather than removed. The identity and session keys below are
        // removed outright.
        editor.putBoolean("loggedIn", false);
        // User_Id is removed only here, after LogOutUser has already read it to send to the
        // server.
        editor.remove("User_Id");
        editor.remove("Branch_Id");
        editor.remove("Project_Id");
        editor.remove("User_Type");
        editor.remove("User_Name");
        editor.remove("startLimit");
        editor.remove("endLimit");
        editor.remove("menu_id");
        editor.remove("last_mode");
        // apply() writes the preferences in the background without blocking the main thread.
        editor.apply();
        Intent i = new Intent(mCon, Login.class);
        // NEW_TASK together with CLEAR_TASK starts Login as the root of a new task and ends the
        // activities already in it, so Back cannot return to a logged-in screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCon.startActivity(i);
    }

    /**
     * Posts the pending table moves as JSON, with cameFrom set to "Logout", and then starts the
     * server logout once the server has accepted them.
     */
    private class UploadPendingTableMove extends AsyncTask<Void, Integer, String> {
        /**
         * Created in onPreExecute and dismissed at the end of onPostExecute on every path.
         */
        ProgressDialog progress;
        private final OkHttpClient client;
        /**
         * Stays "" unless a 2xx reply was received.
         */
        String serResponse = "";
        /**
         * True only when the call returned a 2xx status. Both an IOException and a non-2xx reply
         * leave it false and lead to the "No internet connection" toast.
         */
        boolean internet = false;
        /**
         * JSON array text of TableMoveModel entries, built by UploadPendingOrders.
         */
        String tableMoveList;

        UploadPendingTableMove(String tableMoveList) {
            this.tableMoveList = tableMoveList;
            // Plain client with the library's default timeouts, unlike the long read timeout used
            // for the order upload.
            client = new OkHttpClient();
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Uploading Table Moved data</b><br/>Please Wait..."));
            // Outside taps do not close the dialog. Unlike the order upload dialog, it is not also
            // made non-cancelable.
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The project and branch ids come from the values cached in the outer constructor.
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", project_id)
                    .add("branch_id", branch_id)
                    .add("tableMoveList", tableMoveList)
                    .add("cameFrom", "Logout")
                    .build();
            Request request = new Request.Builder()
                    .url(uploadTableMove)
                    .post(formBody)
                    .build();
            // Runs on the background thread. The body is read only for a 2xx status, so other
            // statuses return "".
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    internet = true;
                    serResponse = response.body().string();
                }
            } catch (IOException e) {
                // A network failure is logged and leaves serResponse as "".
                internet = false;
                e.printStackTrace();
            }
            // onPostExecute reads the serResponse field rather than this returned value. Both hold
            // the same text.
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // This is checked on the main thread after the request has ended, so toasts and
            // database calls here are allowed.
            if (internet) {
                String response = serResponse;
                Log.d("Move response ", ": " + response);
                // An exact match is needed here: table move rows are deleted, and the server logout
                // (which wipes them locally) started, only when the body is exactly "success". Any
                // other 2xx body ends the chain with the rows kept and the user logged in.
                if (response.equals("success")) {
                    // The local table move rows are deleted before the logout request starts.
                    mDbHelper.deleteTableMove();
                    new LogOutUser().execute();
                }
            } else {
                // Shown for both network failures and non-2xx replies, because both leave internet
                // false.
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
            // The dialog closes after the next task has been started, so its dialog appears first.
            progress.dismiss();
        }
    }

    /**
     * Posts the collected orders, employee discounts and user details. On a reply that contains
     * "success", it deletes cancelled orders locally, applies the order codes the server returns,
     * and then either repeats the cycle, sends table moves, or logs out.
     */
    private class UploadPendingOrders extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        private final OkHttpClient client;
        String serResponse = "";
        boolean internet = false;
        /**
         * Each field holds JSON array text produced by Gson in fetchAllPendingOrders.
         */
        String ordersList, empDiscList, userDetailsList;

        UploadPendingOrders(String ordersList, String empDiscList, String userDetailsList) {
            this.ordersList = ordersList;
            this.empDiscList = empDiscList;
            this.userDetailsList = userDetailsList;

            // The connect and write limits are 10 seconds, but the read limit is 600 seconds. The
            // server can take up to ten minutes to answer before the call fails with an
            // IOException and the no-internet toast appears.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            // setCancelable(false) blocks the back key as well as outside taps, so the dialog
            // stays until onPostExecute closes it.
            progress.setCancelable(false);
            progress.setMessage(Html.fromHtml("<b>Uploading Orders</b><br/>Please Wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The three lists are sent as form fields alongside the cached project and branch ids.
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", project_id)
                    .add("branch_id", branch_id)
                    .add("ordersList", ordersList)
                    .add("empDiscList", empDiscList)
                    .add("userDetailsList", userDetailsList)
                    .build();
            Request request = new Request.Builder()
                    .url(uploadPendingOrders)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Only a 2xx reply sets internet. Any other status leaves serResponse as "", and
                // the code treats it like a network failure.
                if (response.isSuccessful()) {
                    internet = true;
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
            // The dialog is dismissed before the reply is handled, so it closes on every path,
            // including a reply without "success".
            progress.dismiss();
            Log.d("uploadingOrders", serResponse);
            if (internet) {
                // contains is used here rather than an exact match, because the body carries more
                // text after the status. If the body has no "success", nothing further runs and
                // the user stays logged in.
                if (serResponse.contains("success")) {
                    progress.dismiss();
                    // Every locally cancelled order is deleted, whether or not the server listed
                    // it below.
                    Cursor cancCursor = mDbHelper.fetchAllCancelledOrdersOrId();
                    while (cancCursor.moveToNext()) {
                        String or_id = cancCursor.getString(cancCursor.getColumnIndex("or_id"));
                        mDbHelper.deleteOrdersWithOrId(or_id);
                    }
                    cancCursor.close();

                    // The body is split on "XCX" and the second piece is parsed. For example,
                    // "successXCX{"NewOCCodes":[...]}" splits into "success" and the JSON object.
                    // With no "XCX", separated has one element, so index 1 throws. That exception
                    // is caught below and the code updates are skipped.
                    String[] separated = serResponse.split("XCX");
                    try {
                        JSONObject Jobject = new JSONObject(separated[1]);
                        // Each entry gives a local or_id, the server's or_code and the order's
                        // status.
                        JSONArray Jarray = Jobject.getJSONArray("NewOCCodes");
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject c = Jarray.getJSONObject(i);
                            String old_or_id = c.getString("or_id");
                            String new_or_code = c.getString("or_code");
                            String old_or_status = c.getString("or_status");
                            // A status of "3" removes the order locally. The code update below is
                            // still called for that or_id.
                            if (old_or_status.equals("3")) {
                                Log.d("cancelled called for ", "or_id = " + old_or_id);
                                mDbHelper.deleteOrdersWithOrId(old_or_id);
                            }
                            // A status of "4" leaves the order in place and calls
                            // updatePaidOrdersFlag on it.
                            if (old_or_status.equals("4")) {
                                Log.d("uploadFlagCalled for ", "or_id = " + old_or_id);
                                mDbHelper.updatePaidOrdersFlag(old_or_id);
                            }
                            // The order code is updated for every entry, whatever its status.
                            mDbHelper.updateOrderMasterOrCode(old_or_id, new_or_code);
                            Cursor tableMoveCursor = mDbHelper.fetchTableMoveByOrId(old_or_id);
                            // Table move rows for this order get the new server code, so the table
                            // move upload later in this method sends codes the server knows.
                            if (tableMoveCursor != null && tableMoveCursor.getCount() > 0) {
                                mDbHelper.updateTableMoveServerOrCode(old_or_id, new_or_code);
                            }
                            tableMoveCursor.close();
                        }
                        // Shown only when every entry was processed without an exception.
                        Toast.makeText(mCon, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                    } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // Runs on every reply containing "success", even when parsing the codes
                    // failed.
                    mDbHelper.updateUserDetailsFlag();
                    int pendingOrderCount = mDbHelper.fetchAllCountPendingOrders();
                    // If any orders still count as pending after this upload, the whole cycle
                    // restarts from the server test and reads them again. Table moves and logout
                    // are reached only once the count is zero.
                    if (pendingOrderCount > 0) {
                        new TestServerAndUploadOrders().execute();
                    } else {
                        // Table moves are sent only after no pending orders remain.
                        int count = mDbHelper.getLengthTableMove();
                        if (count > 0) {
                            List<TableMoveModel> tableMoveList = new ArrayList<>();
                            // Each row becomes a TableMoveModel built from the ten columns read
                            // below.
                            Cursor tableMoveCursor = mDbHelper.fetchTableMove();
                            while (tableMoveCursor.moveToNext()) {
                                String tmDishId = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_dish_id"));
                                String tmDishQuan = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_dish_quan"));
                                String tmFromTableId = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_from_table_id"));
                                String tmToTableId = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_to_table_id"));
                                String tmTime = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_time"));
                                String tmBy = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_by"));
                                String orId = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("or_id"));
                                // Carries the server order code written by
                                // updateTableMoveServerOrCode above.
                                String serverOrderCode = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("or_server_order_code"));
                                String od_timestamp = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("od_timestamp"));
                                String od_by = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("od_by"));
                                TableMoveModel tableMoveModel = new TableMoveModel(tmDishId, tmDishQuan, tmFromTableId,
                                        tmToTableId, tmTime, tmBy, orId, serverOrderCode, od_timestamp, od_by);
                                tableMoveList.add(tableMoveModel);
                            }
                            tableMoveCursor.close();
                            // Table moves go in their own request. That task starts the server
                            // logout only when its reply is exactly "success".
                            new UploadPendingTableMove(new Gson().toJson(tableMoveList)).execute();
                        } else {
                            // No table moves pending, so the server logout starts directly.
                            new LogOutUser().execute();
                        }
                    }
                }
            } else {
                // Covers both network failures and non-2xx replies, because both leave internet
                // false.
                Toast.makeText(mCon, "No internet connection OR Failed to Upload orders", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts an empty form to the test URL. Only an exact "success" body moves on to reading and
     * uploading pending orders. Any other body ends the flow silently.
     */
    private class TestServerAndUploadOrders extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        private final OkHttpClient client;
        String serResponse = "";
        boolean internet = false;

        TestServerAndUploadOrders() {
            // Default client. This check uses the library's default timeouts.
            client = new OkHttpClient();
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Testing server</b><br/>Please Wait..."));
            // As with the table move dialog, only outside taps are blocked.
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The request has no fields. It only checks that the endpoint answers.
            RequestBody formBody = new FormBody.Builder()
                    .build();

            Request request = new Request.Builder()
                    .url(testServer)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status leaves internet false, so it gets the same toast as a lost
                // connection.
                if (response.isSuccessful()) {
                    internet = true;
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
            if (internet) {
                Log.d("TestServer", serResponse);
                // Exact match. A body such as "success\n" would not pass.
                if (serResponse.equals("success")) {
                    // Runs synchronously on the main thread before the dialog below is dismissed,
                    // so the database reads happen while "Testing server" is still shown, and the
                    // next task has already started.
                    fetchAllPendingOrders();
                }
            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
            // Dismissed on every path, after any next step has been started.
            progress.dismiss();
        }
    }

    /**
     * Public, unlike the other tasks. It is started from three places: directly when nothing needs
     * uploading, after the order upload when no table moves remain, and after a successful table
     * move upload.
     */
    public class LogOutUser extends AsyncTask<Void, Integer, String> {
        ProgressDialog progress;
        private final OkHttpClient client;
        String serResponse = "";
        boolean internet = false;

        public LogOutUser() {
            // Default client, like the server test.
            client = new OkHttpClient();
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Logging you out</b><br/>Please Wait..."));
            // Only outside taps are blocked for this dialog.
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // User_Id is read when the request runs, with "NF" when it is absent. It is still
            // present here, because logOutInternally removes it only after this task succeeds.
            RequestBody formBody = new FormBody.Builder()
                    .add("user_id", prefs.getString("User_Id", "NF"))
                    .build();

            Request request = new Request.Builder()
                    .url(logOutUrl)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Only a 2xx status sets internet, and only then is the body read.
                if (response.isSuccessful()) {
                    internet = true;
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
            if (internet) {
                // Any body containing "success" triggers the local logout. Other bodies leave the
                // user logged in with no message.
                if (serResponse.contains("success")) {
                    // Local data is cleared only after the server has confirmed the logout.
                    logOutInternally();
                }
            } else {
                // Also shown for non-2xx replies, because they leave internet false.
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
            // The dialog closes after logOutInternally has already started Login.
            progress.dismiss();
        }
    }
}
