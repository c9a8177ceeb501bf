/*
 * Handles push messages for the device: each message's "event" text is shown as a notification and
 * then routed to a handler for logout, day closure, a new order from the server, or a table move.
 * Day closure reads pending, cancelled and placed orders, employee discounts and user details from
 * the local database through DbAdapter and posts them as JSON with UploadPendingOrders. That task
 * removes the uploaded orders and copies the returned order codes onto table-move rows. It then
 * repeats day closure, hands off to UploadPendingTableMove, or resets the local tables. The
 * adapter, the preference editor, the project and branch ids and the upload URLs are fields set in
 * onMessageReceived, so that method must run before any handler or upload task reads them.
 */
package com.daldedor.foodiisoft.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.activities.DistributorHome;
import com.daldedor.foodiisoft.activities.Login;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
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
import java.io.StringReader;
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
 * One service instance serves every message, so the fields below outlive a single message and are
 * read later by the AsyncTask callbacks on the main thread.
 */
public class FirebaseMessaging extends FirebaseMessagingService {

    /**
     * Set to the service on each message and used for resources, for starting Login and for the
     * Toast in UploadPendingTableMove.
     */
    private Context mCon;
    /**
     * Null until the first message arrives; every handler and both upload tasks query and change
     * the local tables through this one adapter.
     */
    private DbAdapter mDbHelper;

    /**
     * Day-closure upload URL, re-read from a string resource on every message and read by
     * UploadPendingOrders when it builds its request.
     */
    private String uploadDayClosurePending;
    /**
     * Table-move upload URL, read by UploadPendingTableMove in the same way.
     */
    private String uploadTableMove;
    /**
     * Static, so it is shared by all instances; both are replaced on every message, and logOut and
     * resetOCCodeAndOther write through the shared editor.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    /**
     * Both default to "nf" when the preference is missing and are sent as form fields by both
     * upload tasks. A task reads them when its request is built, so the values are those of the
     * latest message.
     */
    static String project_id, branch_id;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The superclass call comes first, and the fields below are set before sendNotification
        // dispatches to a handler that needs them.
        super.onMessageReceived(remoteMessage);

        // Later code uses mCon both as a Context for resources and preferences and to start
        // activities from outside an activity.
        mCon = this;

        // The adapter is opened with the first message and then serves all handlers and upload
        // callbacks of this service.
        if (mDbHelper == null) {
            mDbHelper = new DbAdapter(mCon);
            mDbHelper.open();
        }

        // The URLs are read here rather than inside the tasks, so a task posts to whatever URL the
        // latest message loaded.
        uploadDayClosurePending = mCon.getResources().getString(R.string.uploadDayClosurePending);
        uploadTableMove = mCon.getResources().getString(R.string.uploadTableMove);

        // The default shared preferences hold the session keys that logOut removes and the project
        // and branch ids that the uploads send.
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);

        // A new editor is made per message; edits on it only take effect at apply() in logOut or
        // resetOCCodeAndOther.
        editor = prefs.edit();
        project_id = prefs.getString("Project_Id", "nf");
        branch_id = prefs.getString("Branch_Id", "nf");

        // Only the "event" entry of the data payload is read; a message without it shows no
        // notification and runs no handler.
        String message = remoteMessage.getData().get("event");

        if (message != null) {

            // The whole event text is passed on; the split into event name and JSON payload
            // happens in sendNotification.
            sendNotification(message);
        }
    }

    // Shows the notification and handles the event carried by the message ("<event>XCX<json>")
    private void sendNotification(String message) {
        // Tapping the notification opens DistributorHome; CLEAR_TOP closes any activities above an
        // existing DistributorHome in the task.
        Intent intent = new Intent(this, DistributorHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT lets the intent be used once, and every notification
        // from this service uses the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // With no separator, the whole text is the event name and the payload stays "NF", which
        // the logout and day_closure handlers never read.
        String notificationToShow = message;
        String jsonResponse = "NF";

        // For "new_orderXCX{...}" the event name is "new_order" and the payload is "{...}"; only
        // the first two split pieces are used, so text after a second "XCX" is dropped.
        if (message.contains("XCX")) {

            String[] separated = message.split("XCX");
            notificationToShow = separated[0];
            jsonResponse = separated[1];
        }

        // The default notification sound is attached so the alert is audible.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is fixed and the body shows only the event name, never the JSON payload.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("GCM Message")
                .setContentText(notificationToShow)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                ;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is reused for every message, so each new notification replaces the one before it.
        notificationManager.notify(0, notificationBuilder.build());

        // The full event text, payload included, goes to the debug log.
        Log.d("notification message", message);

        // The notification is already shown before this point. Event names other than the four
        // cases below get only the notification and change no data.
        switch (notificationToShow) {
            case "logout":
                // Needs no payload; it works only with the preference editor and mCon.
                logOut();
                break;
            case "day_closure":
                // Reads everything to upload from the local database, so it ignores the payload.
                dayClosure();
                break;
            case "new_order":
                // The payload must be JSON for a single order; it is parsed as OrdersModel.
                insertOrUpdateNewOrder(jsonResponse);
                break;
            case "table_move":
                // The payload must be JSON for a single move; it is parsed as TableMoveModel.
                tableMoved(jsonResponse);
                break;
        }
    }

    /**
     * Marks the session as logged out and removes the user, branch, project, menu and paging keys,
     * then opens Login. The static project_id and branch_id fields keep the values read at the
     * start of this message until the next message replaces them.
     */
    private void logOut() {

        editor.putBoolean("loggedIn", false);
        editor.remove("User_Id");
        editor.remove("Branch_Id");
        editor.remove("Project_Id");
        editor.remove("User_Type");
        editor.remove("User_Name");
        editor.remove("startLimit");
        editor.remove("endLimit");
        editor.remove("menu_id");
        editor.remove("last_mode");
        // apply() writes the removals in the background, so the Login screen can start before they
        // reach disk.
        editor.apply();

        Intent i = new Intent(mCon, Login.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK removes the
        // existing activities, so Back cannot return to a logged-in screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCon.startActivity(i);
    }

    /**
     * Builds four upload lists from the local database and either starts UploadPendingOrders or
     * resets straight away. It is also called again from UploadPendingOrders.onPostExecute while
     * pending orders remain, and each call builds fresh lists from what is still stored.
     */
    private void dayClosure() {

        List<OrdersModel> ordersList = new ArrayList<>();
        List<EmpDiscModel> empDiscList = new ArrayList<>();
        List<UserDetailsModel> userDetailsList = new ArrayList<>();

        // Each row carries both the order columns and payment columns such as po_id, grand_total
        // and cash_amount, which only this loop reads.
        Cursor paidOrders = mDbHelper.fetchAllPendingOrders();

        // Only logs the row count; an empty cursor skips the loop and leaves ordersList empty.
        Log.d("paid orders length", paidOrders.getCount() + "");

        // Each row becomes one OrdersModel with its detail and combo lines nested inside it, so
        // the upload holds whole orders rather than separate tables.
        while (paidOrders.moveToNext()) {

            String or_id = paidOrders.getString(paidOrders.getColumnIndex("or_id"));
            String or_status = paidOrders.getString(paidOrders.getColumnIndex("or_status"));
            String tb_id = paidOrders.getString(paidOrders.getColumnIndex("tb_id"));
            String or_served_at = paidOrders.getString(paidOrders.getColumnIndex("or_served_at"));
            String or_total_price = paidOrders.getString(paidOrders.getColumnIndex("or_total_price"));
            String or_instruction = paidOrders.getString(paidOrders.getColumnIndex("or_instruction"));
            String or_mob_no = paidOrders.getString(paidOrders.getColumnIndex("or_mob_no"));
            String or_name = paidOrders.getString(paidOrders.getColumnIndex("or_name"));
            String or_add = paidOrders.getString(paidOrders.getColumnIndex("or_add"));
            String or_land = paidOrders.getString(paidOrders.getColumnIndex("or_land"));
            String or_code = paidOrders.getString(paidOrders.getColumnIndex("or_code"));
            String or_server_code = paidOrders.getString(paidOrders.getColumnIndex("or_server_order_code"));
            String or_date = paidOrders.getString(paidOrders.getColumnIndex("or_date"));
            String or_created_by = paidOrders.getString(paidOrders.getColumnIndex("or_created_by"));
            String or_created = paidOrders.getString(paidOrders.getColumnIndex("or_created"));
            String p_id = paidOrders.getString(paidOrders.getColumnIndex("p_id"));
            String b_id = paidOrders.getString(paidOrders.getColumnIndex("b_id"));
            String or_closed_by = paidOrders.getString(paidOrders.getColumnIndex("or_closed_by"));
            String or_closed_time = paidOrders.getString(paidOrders.getColumnIndex("or_closed_time"));
            String or_pay_mode = paidOrders.getString(paidOrders.getColumnIndex("or_pay_mode"));
            String or_pay_rec = paidOrders.getString(paidOrders.getColumnIndex("or_pay_rec"));
            String or_last_edit = paidOrders.getString(paidOrders.getColumnIndex("or_last_edit"));
            String or_cancel_reason = paidOrders.getString(paidOrders.getColumnIndex("or_cancel_reason"));
            String or_cancelled_by = paidOrders.getString(paidOrders.getColumnIndex("or_cancelled_by"));
            String or_cancel_time = paidOrders.getString(paidOrders.getColumnIndex("or_cancel_time"));
            String m_id = paidOrders.getString(paidOrders.getColumnIndex("menu_id"));
            String or_pax = paidOrders.getString(paidOrders.getColumnIndex("or_pax"));
            String po_id = paidOrders.getString(paidOrders.getColumnIndex("po_id"));
            // Read from the same "or_id" column as or_id, so both fields carry the same value in
            // the upload.
            String po_or_id = paidOrders.getString(paidOrders.getColumnIndex("or_id"));
            String disc_id = paidOrders.getString(paidOrders.getColumnIndex("disc_id"));
            String dis_emp_id = paidOrders.getString(paidOrders.getColumnIndex("dis_emp_id"));
            String biller_id = paidOrders.getString(paidOrders.getColumnIndex("biller_id"));
            String paid_at = paidOrders.getString(paidOrders.getColumnIndex("paid_at"));
            String rec_id = paidOrders.getString(paidOrders.getColumnIndex("rec_id"));
            String rec_id_paytm = paidOrders.getString(paidOrders.getColumnIndex("rec_id_paytm"));
            String tax_details = paidOrders.getString(paidOrders.getColumnIndex("tax_details"));
            String actual_price = paidOrders.getString(paidOrders.getColumnIndex("actual_price"));
            String actual_after_disc = paidOrders.getString(paidOrders.getColumnIndex("actual_after_disc"));
            String mrp_price = paidOrders.getString(paidOrders.getColumnIndex("mrp_price"));
            String mrp_after_disc = paidOrders.getString(paidOrders.getColumnIndex("mrp_after_disc"));
            String non_mrp_price = paidOrders.getString(paidOrders.getColumnIndex("non_mrp_price"));
            String non_mrp_after_disc = paidOrders.getString(paidOrders.getColumnIndex("non_mrp_after_disc"));
            String non_mrp_after_tax = paidOrders.getString(paidOrders.getColumnIndex("non_mrp_after_tax"));
            String after_combo_price = paidOrders.getString(paidOrders.getColumnIndex("after_combo_price"));
            String combo_amount = paidOrders.getString(paidOrders.getColumnIndex("combo_amount"));
            String tax_amount = paidOrders.getString(paidOrders.getColumnIndex("tax_amount"));
            String loyalty_amount = paidOrders.getString(paidOrders.getColumnIndex("loyalty_amount"));
            String grand_total = paidOrders.getString(paidOrders.getColumnIndex("grand_total"));
            String after_loyalty_total = paidOrders.getString(paidOrders.getColumnIndex("after_loyalty_total"));
            String rounded_amount = paidOrders.getString(paidOrders.getColumnIndex("rounded_amount"));
            String cash_amount = paidOrders.getString(paidOrders.getColumnIndex("cash_amount"));
            String credit_card_amount = paidOrders.getString(paidOrders.getColumnIndex("credit_card_amount"));
            String coupon_amount = paidOrders.getString(paidOrders.getColumnIndex("coupon_amount"));
            String tip_amount = paidOrders.getString(paidOrders.getColumnIndex("tip_amount"));
            String coupon_name = paidOrders.getString(paidOrders.getColumnIndex("coupon_name"));

            // A new list per order, so the details of one order never leak into the next.
            List<OrderDetailsModel> orderDetailsModels = new ArrayList<>();

            // Detail rows are fetched by the local or_id while the outer cursor stays open; this
            // inner cursor is closed after the loop.
            Cursor orderdetails = mDbHelper.fetchOrderDetails(or_id);

            while (orderdetails.moveToNext()) {

                String od_id = orderdetails.getString(orderdetails.getColumnIndex("od_id"));
                String dish_id = orderdetails.getString(orderdetails.getColumnIndex("dish_id"));
                String od_quan = orderdetails.getString(orderdetails.getColumnIndex("od_quan"));
                String od_status = orderdetails.getString(orderdetails.getColumnIndex("od_status"));
                String dish_price = orderdetails.getString(orderdetails.getColumnIndex("dish_price"));
                String od_timestamp = orderdetails.getString(orderdetails.getColumnIndex("od_timestamp"));
                String od_by = orderdetails.getString(orderdetails.getColumnIndex("od_by"));

                // The parent, child and sub-dish lists stay empty in the day-closure upload; only
                // the flat detail fields are filled in.
                List<OrderDetailsParentModel> orderDetailsParentModelList = new ArrayList<>();
                List<OrderDetailsChildModel> orderDetailsChildModelList = new ArrayList<>();
                List<OrderDetailsSubDishModel> orderDetailsSubDishModelList = new ArrayList<>();

                OrderDetailsModel orderDetailsModel = new OrderDetailsModel(
                        od_id,
                        or_id,
                        dish_id,
                        od_quan,
                        od_status,
                        dish_price,
                        od_timestamp,
                        od_by,
                        orderDetailsParentModelList,
                        orderDetailsChildModelList,
                        orderDetailsSubDishModelList
                );
                orderDetailsModels.add(orderDetailsModel);
            }

            // Closed before the combo query, so only the outer cursor and one inner cursor are
            // open at any time.
            orderdetails.close();

            List<OrderComboDetailsModel> orderComboDetailsModels = new ArrayList<>();

            // Combo lines for the same local or_id, turned into OrderComboDetailsModel objects
            // with the order id added.
            Cursor orderComboDetails = mDbHelper.fetchOrderComboDetails(or_id);

            while (orderComboDetails.moveToNext()) {

                String oc_id = orderComboDetails.getString(orderComboDetails.getColumnIndex("oc_id"));
                String co_id = orderComboDetails.getString(orderComboDetails.getColumnIndex("co_id"));
                String oc_quan = orderComboDetails.getString(orderComboDetails.getColumnIndex("oc_quan"));
                String oc_price = orderComboDetails.getString(orderComboDetails.getColumnIndex("oc_price"));

                OrderComboDetailsModel orderComboDetailsModel = new OrderComboDetailsModel(oc_id, or_id, co_id, oc_quan, oc_price);
                orderComboDetailsModels.add(orderComboDetailsModel);
            }

            orderComboDetails.close();

            // The long constructor carries the payment columns; cancelled and placed orders below
            // use a shorter one without them.
            OrdersModel orderMaster = new OrdersModel(
                    or_id,
                    or_status,
                    tb_id,
                    or_served_at,
                    or_total_price,
                    or_instruction,
                    or_mob_no,
                    or_name,
                    or_add,
                    or_land,
                    or_code,
                    or_server_code,
                    or_date,
                    or_created_by,
                    or_created,
                    p_id,
                    b_id,
                    or_closed_by,
                    or_closed_time,
                    or_pay_mode,
                    or_pay_rec,
                    or_last_edit,
                    or_cancel_reason,
                    or_cancelled_by,
                    or_cancel_time,
                    m_id,
                    or_pax,
                    po_id,
                    po_or_id,
                    disc_id,
                    dis_emp_id,
                    biller_id,
                    paid_at,
                    rec_id,
                    rec_id_paytm,
                    tax_details,
                    actual_price,
                    actual_after_disc,
                    mrp_price,
                    mrp_after_disc,
                    non_mrp_price,
                    non_mrp_after_disc,
                    non_mrp_after_tax,
                    after_combo_price,
                    combo_amount,
                    tax_amount,
                    loyalty_amount,
                    grand_total,
                    after_loyalty_total,
                    rounded_amount,
                    cash_amount,
                    credit_card_amount,
                    coupon_amount,
                    tip_amount,
                    coupon_name,
                    orderDetailsModels,
                    orderComboDetailsModels
            );

            // Paid orders come first in ordersList, followed by the cancelled and placed orders.
            ordersList.add(orderMaster);
        }

        paidOrders.close();

        // These rows are read without the payment columns, and the task deletes them locally by id
        // once the upload succeeds.
        Cursor cancelledOrders = mDbHelper.fetchAllCancelledAndPlacedOrders();

        Log.d("cancelledOrders length", cancelledOrders.getCount() + "");

        // Builds the same nested details and combos as the first loop but leaves every payment
        // field out of the model.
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

            Cursor orderdetails = mDbHelper.fetchOrderDetails(or_id);

            while (orderdetails.moveToNext()) {

                String od_id = orderdetails.getString(orderdetails.getColumnIndex("od_id"));
                String dish_id = orderdetails.getString(orderdetails.getColumnIndex("dish_id"));
                String od_quan = orderdetails.getString(orderdetails.getColumnIndex("od_quan"));
                String od_status = orderdetails.getString(orderdetails.getColumnIndex("od_status"));
                String dish_price = orderdetails.getString(orderdetails.getColumnIndex("dish_price"));
                String od_timestamp = orderdetails.getString(orderdetails.getColumnIndex("od_timestamp"));
                String od_by = orderdetails.getString(orderdetails.getColumnIndex("od_by"));

                List<OrderDetailsParentModel> orderDetailsParentModelList = new ArrayList<>();
                List<OrderDetailsChildModel> orderDetailsChildModelList = new ArrayList<>();
                List<OrderDetailsSubDishModel> orderDetailsSubDishModelList = new ArrayList<>();

                OrderDetailsModel orderDetailsModel = new OrderDetailsModel(
                        od_id,
                        or_id,
                        dish_id,
                        od_quan,
                        od_status,
                        dish_price,
                        od_timestamp,
                        od_by,
                        orderDetailsParentModelList,
                        orderDetailsChildModelList,
                        orderDetailsSubDishModelList
                );
                orderDetailsModels.add(orderDetailsModel);
            }

            orderdetails.close();

            List<OrderComboDetailsModel> orderComboDetailsModels = new ArrayList<>();

            Cursor orderComboDetails = mDbHelper.fetchOrderComboDetails(or_id);

            while (orderComboDetails.moveToNext()) {

                String oc_id = orderComboDetails.getString(orderComboDetails.getColumnIndex("oc_id"));
                String co_id = orderComboDetails.getString(orderComboDetails.getColumnIndex("co_id"));
                String oc_quan = orderComboDetails.getString(orderComboDetails.getColumnIndex("oc_quan"));
                String oc_price = orderComboDetails.getString(orderComboDetails.getColumnIndex("oc_price"));

                OrderComboDetailsModel orderComboDetailsModel = new OrderComboDetailsModel(oc_id, or_id, co_id, oc_quan, oc_price);
                orderComboDetailsModels.add(orderComboDetailsModel);
            }

            orderComboDetails.close();

            // The short constructor: 27 order fields followed by the detail and combo lists.
            OrdersModel orderMaster = new OrdersModel(
                    or_id,
                    or_status,
                    tb_id,
                    or_served_at,
                    or_total_price,
                    or_instruction,
                    or_mob_no,
                    or_name,
                    or_add,
                    or_land,
                    or_code,
                    or_server_code,
                    or_date,
                    or_created_by,
                    or_created,
                    p_id,
                    b_id,
                    or_closed_by,
                    or_closed_time,
                    or_pay_mode,
                    or_pay_rec,
                    or_last_edit,
                    or_cancel_reason,
                    or_cancelled_by,
                    or_cancel_time,
                    m_id,
                    or_pax,
                    orderDetailsModels,
                    orderComboDetailsModels
            );

            // Joins the same ordersList, so the server gets every order state in one JSON array.
            ordersList.add(orderMaster);
        }

        cancelledOrders.close();

        // Every employee discount row is read and sent with the orders.
        Cursor empDisc = mDbHelper.fetchAllEmpDis();

        while (empDisc.moveToNext()) {

            String emp_dis_id = empDisc.getString(empDisc.getColumnIndex("emp_dis_id"));
            String emp_id = empDisc.getString(empDisc.getColumnIndex("emp_id"));
            String emp_dis_amt = empDisc.getString(empDisc.getColumnIndex("emp_dis_amt"));
            String emp_rem_amt = empDisc.getString(empDisc.getColumnIndex("emp_rem_amt"));
            String emp_dis_valid = empDisc.getString(empDisc.getColumnIndex("emp_dis_valid"));
            String emp_android_edit = empDisc.getString(empDisc.getColumnIndex("emp_android_edit"));

            EmpDiscModel empDiscModel = new EmpDiscModel(
                    emp_dis_id,
                    emp_id,
                    emp_dis_amt,
                    emp_rem_amt,
                    emp_dis_valid,
                    emp_android_edit
            );

            empDiscList.add(empDiscModel);
        }

        empDisc.close();

        // Only user records that the adapter marks as needing upload are sent; the u_update and
        // u_new flags go along with them.
        Cursor userDetails = mDbHelper.fetchAllUserDetailsNeedToUpload();

        while (userDetails.moveToNext()) {

            String u_mob_no = userDetails.getString(userDetails.getColumnIndex("u_mob_no"));
            String u_name = userDetails.getString(userDetails.getColumnIndex("u_name"));
            String u_add = userDetails.getString(userDetails.getColumnIndex("u_add"));
            String u_land = userDetails.getString(userDetails.getColumnIndex("u_land"));
            String u_update = userDetails.getString(userDetails.getColumnIndex("u_update"));
            String u_new = userDetails.getString(userDetails.getColumnIndex("u_new"));

            UserDetailsModel userDetailsModel = new UserDetailsModel(
                    u_mob_no,
                    u_name,
                    u_add,
                    u_land,
                    u_update,
                    u_new
            );

            userDetailsList.add(userDetailsModel);
        }

        userDetails.close();

        // Discounts, user details and table moves are sent even with no orders, since the reset
        // wipes them. Only with none of them is the local data reset straight away.
        if (ordersList.size() > 0 || empDiscList.size() > 0 || userDetailsList.size() > 0 || mDbHelper.getLengthTableMove() > 0) {
            // Each list is serialized by its own Gson call, so an empty list is sent as "[]"
            // rather than being left out.
            new UploadPendingOrders(new Gson().toJson(ordersList),
                    new Gson().toJson(empDiscList),
                    new Gson().toJson(userDetailsList))
                    .execute();
        } else {
            // With nothing to upload and no table moves, the reset happens at once and no request
            // is made.
            resetOCCodeAndOther();
        }
    }

    /**
     * Clears the local order tables and sets the order code and the serve-now code back to
     * "1". Runs when day closure has nothing to send, when no table moves remain after the order
     * upload, or after the table-move upload gets "success".
     */
    private void resetOCCodeAndOther () {
        // The order tables are wiped first, then the day-closure tables; after this, dayClosure
        // finds nothing to upload.
        mDbHelper.truncateAll();
        mDbHelper.dayCloserTruncate();

        // Both order-code counters restart at "1", so the next orders are numbered from 1 again.
        FoodiisoftApplication.setOc_code("1");
        PreferenceUtils.setOc_code_serve_now("1");
        // Commits any edits still pending on the shared editor from this message.
        editor.apply();

    }

    /**
     * Posts the serialized lists to the day-closure URL on a background thread and acts on the
     * reply on the main thread. If the request fails or gets a non-success HTTP status, it starts
     * a new task with the same three JSON strings; on a reply containing "success" it removes the
     * uploaded orders locally and continues the closure.
     */
    private class UploadPendingOrders extends AsyncTask<Void, Integer, String> {
        /**
         * Stays "" when the request fails, so onPostExecute never sees a null body.
         */
        String serResponse = "";
        String ordersList, empDiscList, userDetailsList;
        /**
         * True only after an HTTP success; onPostExecute uses it to choose between handling the
         * reply and retrying.
         */
        boolean internet = false;

        private final OkHttpClient client;

        UploadPendingOrders(String ordersList, String empDiscList, String userDetailsList) {

            this.ordersList = ordersList;
            this.empDiscList = empDiscList;
            this.userDetailsList = userDetailsList;

            // Connect and write may take up to ten seconds each, and reading the reply may take up
            // to ten minutes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .build();

            // The log lines in this task trace its progress through the constructor and callbacks.
            Log.d("Upload in GCM called", "constructor");
        }

        @Override
        protected void onPreExecute() {
            Log.d("Upload in GCM called", "onPreExecute");

        }

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("Upload in GCM called", "doInBackground");
            // Form fields hold the project and branch ids from the static fields and the three
            // JSON arrays as plain strings.
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", project_id)
                    .add("branch_id", branch_id)
                    .add("ordersList", ordersList)
                    .add("empDiscList", empDiscList)
                    .add("userDetailsList", userDetailsList)
                    .build();
            // Posts to the URL that the latest message loaded from resources.
            Request request = new Request.Builder()
                    .url(uploadDayClosurePending)
                    .post(formBody)
                    .build();

            try {
                // A blocking call, allowed here because doInBackground runs off the main thread.
                Response response = client.newCall(request).execute();
                // Only a 2xx status sets internet; any other status closes the response and leaves
                // internet false, which triggers the retry.
                if (response.isSuccessful()) {
                    internet = true;
                    // Reading the body as a string also closes it.
                    serResponse = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                // Timeouts and connection errors end up here, leaving serResponse as "" and
                // internet false.
                internet = false;
                e.printStackTrace();
            }

            // onPostExecute reads the serResponse field instead of this return value, and both
            // hold the same text.
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            String response = serResponse;

            Log.d("uploadingOrdersGCM", "" + response);
            if (internet) {
                // A substring check, so any body that contains "success", such as the
                // "successXCX{...}" form, is accepted.
                if (response.contains("success")) {

                    // Cancelled orders are deleted locally by id, since the server now holds them.
                    Cursor allCancelledOrdersOrId = mDbHelper.fetchAllCancelledOrdersOrId();

                    while (allCancelledOrdersOrId.moveToNext()) {

                        String or_id = allCancelledOrdersOrId.getString(allCancelledOrdersOrId.getColumnIndex("or_id"));

                        mDbHelper.deleteOrdersWithOrId(or_id);
                    }

                    allCancelledOrdersOrId.close();

                    // Placed orders are deleted the same way; the paid orders are handled through
                    // the returned code mapping below.
                    Cursor allPlacedCursor = mDbHelper.fetchAllPlacedOrdersOrId();

                    while (allPlacedCursor.moveToNext()) {

                        String or_id = allPlacedCursor.getString(allPlacedCursor.getColumnIndex("or_id"));

                        mDbHelper.deleteOrdersWithOrId(or_id);
                    }

                    allPlacedCursor.close();

                    // The part after "XCX" holds the JSON with the new order codes
                    String[] separated = response.split("XCX");
                    // A successful body carries "XCX" followed by a JSON object, e.g.
                    // successXCX{"NewOCCodes":[{"or_id":"12","or_code":"..."}]}; without it the
                    // empty text fails to parse below. String.split treats "XCX" as a regex, which
                    // here matches only the literal text.
                    String responeSubSub = separated.length > 1 ? separated[1] : "";

                    try {
                        // On a JSON error the deletions above still stand and the method goes on
                        // to the pending-order count.
                        JSONObject Jobject = new JSONObject(responeSubSub);
                        JSONArray Jarray = Jobject.getJSONArray("NewOCCodes");

                        // For {"or_id":"12","or_code":"305"} order 12 is deleted locally, and any
                        // table-move rows for order 12 get server code "305" so that the later
                        // move upload carries the server's code.
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject c = Jarray.getJSONObject(i);

                            String old_or_id = c.getString("or_id");
                            String new_or_code = c.getString("or_code");

                            mDbHelper.deleteOrdersWithOrIdDayClosure(old_or_id);

                            // Checked before the update so that orders without table moves skip
                            // it.
                            Cursor tableMoveCursor = mDbHelper.fetchTableMoveByOrId(old_or_id);

                            if (tableMoveCursor != null && tableMoveCursor.getCount() > 0) {

                                mDbHelper.updateTableMoveServerOrCode(old_or_id, new_or_code);
                            }

                            // Closed whether or not the update ran.
                            tableMoveCursor.close();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Pending orders that are still stored make dayClosure run again and upload
                    // them in a new task; this repeats until the count reaches 0.
                    int count = mDbHelper.fetchAllCountPendingOrders();

                    if (count > 0) {
                        dayClosure();
                    } else {

                        // With no pending orders left, any table moves are uploaded next and the
                        // reset waits for that upload; with none, the reset runs at once.
                        int length = mDbHelper.getLengthTableMove();

                        if (length > 0) {

                            List<TableMoveModel> tableMoveModelList = new ArrayList<>();

                            // Each move row carries the order id, the server order code set above,
                            // and the detail timestamp and author that identify the moved line.
                            Cursor tableMoveCursor = mDbHelper.fetchTableMove();
                            while (tableMoveCursor.moveToNext()) {
                                String t_m_dish_id = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_dish_id"));
                                String t_m_dish_quan = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_dish_quan"));
                                String t_m_from_table_id = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_from_table_id"));
                                String t_m_to_table_id = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_to_table_id"));
                                String t_m_time = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_time"));
                                String t_m_by = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("t_m_by"));
                                String og_id = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("or_id"));
                                String og_server_or_code = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("or_server_order_code"));
                                String og_od_timestamp = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("od_timestamp"));
                                String og_od_by = tableMoveCursor.getString(tableMoveCursor.getColumnIndex("od_by"));

                                TableMoveModel tableMoveModel = new TableMoveModel(
                                        t_m_dish_id,
                                        t_m_dish_quan,
                                        t_m_from_table_id,
                                        t_m_to_table_id,
                                        t_m_time,
                                        t_m_by,
                                        og_id,
                                        og_server_or_code,
                                        og_od_timestamp,
                                        og_od_by
                                );

                                tableMoveModelList.add(tableMoveModel);
                            }

                            tableMoveCursor.close();

                            // The moves go up in one JSON array; resetOCCodeAndOther is called
                            // later from UploadPendingTableMove.
                            new UploadPendingTableMove(new Gson().toJson(tableMoveModelList)).execute();
                        } else {
                            // Runs only when neither pending orders nor table moves remain after
                            // the upload.
                            resetOCCodeAndOther();
                        }
                    }
                }
            } else {
                // Reposts the JSON strings built before the upload, so data changed locally since
                // then is not included in the retry.
                new UploadPendingOrders(ordersList, empDiscList, userDetailsList).execute();
            }
        }
    }

    /**
     * Merges one server order into the local tables by its server order code: it updates matching
     * local orders and adds lines not yet stored, or inserts the whole order when no local order
     * has that code.
     */
    private void insertOrUpdateNewOrder(String json) {

        // The lenient reader accepts relaxed JSON such as unquoted names; the payload is parsed
        // into one OrdersModel.
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        OrdersModel orderMaster = new Gson().fromJson(reader, new TypeToken<OrdersModel>() {
        }.getType());
        // Both lists are read from the model and iterated below, so the payload is expected to
        // carry both.
        List<OrderDetailsModel> orderDetailsList = orderMaster.getOrderDetails();
        List<OrderComboDetailsModel> orderComboDetailsList = orderMaster.getOrderComboDetails();

        String server_or_code = orderMaster.getOr_server_code();

        // The server code links the server order to its local copy; the local or_id differs from
        // the server's.
        Cursor ordersMaster = mDbHelper.fetchOrderMasterByServerOrCode(server_or_code);

        // Every local order with this server code is updated in the loop below; with no match, the
        // else branch inserts a new order.
        if (ordersMaster != null && ordersMaster.getCount() > 0) {

            //update all other details
            while (ordersMaster.moveToNext()) {
                // The local id is the key for every update and insert below.
                String internal_or_id = ordersMaster.getString(ordersMaster.getColumnIndex("or_id"));

                // Only status, total, instruction, last-edit time and the cancel fields are
                // overwritten; the other order columns keep their local values.
                mDbHelper.updateOrderMasterGCM(
                        internal_or_id,
                        orderMaster.getOr_status(),
                        orderMaster.getOr_total_price(),
                        orderMaster.getOr_instruction(),
                        orderMaster.getOr_last_edit(),
                        orderMaster.getOr_cancel_reason(),
                        orderMaster.getOr_cancelled_by(),
                        orderMaster.getOr_cancel_time()
                );

                for (int j = 0; j < orderDetailsList.size(); j++) {

                    OrderDetailsModel orderDetails = orderDetailsList.get(j);

                    String dish_id = orderDetails.getDish_id();
                    String od_quan = orderDetails.getOd_quan();
                    String od_status = orderDetails.getOd_status();
                    String dish_price = orderDetails.getDish_price();
                    String od_timestamp = orderDetails.getOd_timestamp();
                    String od_by = orderDetails.getOd_by();

                    // A line matches only when all seven values match; a local line with quantity
                    // 2 and an incoming one with quantity 3 do not match, so a second row with
                    // quantity 3 is added.
                    Cursor orderDetailsCursor = mDbHelper.fetchOrderDetailsGCM(internal_or_id, dish_id, od_quan, od_status, dish_price, od_timestamp, od_by);

                    if (orderDetailsCursor != null && orderDetailsCursor.getCount() > 0) {
                        orderDetailsCursor.close();
                    } else {

                        // Lines already stored are skipped, so repeating the same message adds no
                        // duplicates.
                        mDbHelper.insertOrderDetails(internal_or_id, dish_id, od_quan, dish_price, od_timestamp, od_by);
                    }
                }

                for (int k = 0; k < orderComboDetailsList.size(); k++) {

                    OrderComboDetailsModel orderComboDetails = orderComboDetailsList.get(k);

                    String co_id = orderComboDetails.getCo_id();
                    String oc_quan = orderComboDetails.getOc_quan();
                    String oc_price = orderComboDetails.getOc_price();

                    // Combo lines follow the same rule: one is added only when no row has the same
                    // combo, quantity and price.
                    Cursor orderComboCursor = mDbHelper.fetchOrderComboGCM(internal_or_id, co_id, oc_quan, oc_price);

                    if (orderComboCursor != null && orderComboCursor.getCount() > 0) {
                        orderComboCursor.close();
                    } else {

                        mDbHelper.insertOrderComboDetails(internal_or_id, co_id, oc_quan, oc_price);
                    }
                }

                // A non-null po_id means the payload carries payment data, which is inserted as a
                // paid-order record for the local order.
                if (orderMaster.getPo_id() != null) {

                    mDbHelper.insertPaidOrdersOnline(
                            internal_or_id,
                            orderMaster.getDisc_id(),
                            orderMaster.getDis_emp_id(),
                            orderMaster.getBiller_id(),
                            orderMaster.getPaid_at(),
                            orderMaster.getRec_id(),
                            orderMaster.getRec_id_paytm(),
                            orderMaster.getTax_details(),
                            orderMaster.getActual_price(),
                            orderMaster.getActual_after_disc(),
                            orderMaster.getMrp_price(),
                            orderMaster.getMrp_after_disc(),
                            orderMaster.getNon_mrp_price(),
                            orderMaster.getNon_mrp_after_disc(),
                            orderMaster.getNon_mrp_after_tax(),
                            orderMaster.getAfter_combo_price(),
                            orderMaster.getCombo_amount(),
                            orderMaster.getTax_amount(),
                            orderMaster.getLoyalty_amount(),
                            orderMaster.getGrand_total(),
                            orderMaster.getAfter_loyalty_total(),
                            orderMaster.getRounded_amount(),
                            orderMaster.getCash_amount(),
                            orderMaster.getCredit_card_amount(),
                            orderMaster.getCoupon_amount(),
                            orderMaster.getTip_amount(),
                            orderMaster.getCoupon_name()
                    );
                }
            }

            ordersMaster.close();

        } else {
            // The new master row takes every order field from the payload, with "1" as the last
            // argument; the local or_id is assigned by the database.
            mDbHelper.insertOrderMasterOnline(
                    orderMaster.getOr_status(),
                    orderMaster.getTb_id(),
                    orderMaster.getOr_served_at(),
                    orderMaster.getOr_total_price(),
                    orderMaster.getOr_instruction(),
                    orderMaster.getOr_mob_no(),
                    orderMaster.getOr_name(),
                    orderMaster.getOr_add(),
                    orderMaster.getOr_land(),
                    orderMaster.getOr_code(),
                    orderMaster.getOr_server_code(),
                    orderMaster.getOr_date(),
                    orderMaster.getOr_created_by(),
                    orderMaster.getOr_created(),
                    orderMaster.getP_id(),
                    orderMaster.getB_id(),
                    orderMaster.getOr_closed_by(),
                    orderMaster.getOr_closed_time(),
                    orderMaster.getOr_pay_mode(),
                    orderMaster.getOr_pay_rec(),
                    orderMaster.getOr_last_edit(),
                    "1");

            // Stays "NF" if fetchLastOrId returns no rows; otherwise the last row read gives the
            // id of the order just inserted.
            String orIdTobeInserted = "NF";

            Cursor lastInsertedOrId = mDbHelper.fetchLastOrId();

            while (lastInsertedOrId.moveToNext()) {

                orIdTobeInserted = lastInsertedOrId.getString(lastInsertedOrId.getColumnIndex("or_id"));
            }

            lastInsertedOrId.close();

            // Payment data is attached to the new local id in the same way as in the update
            // branch.
            if (orderMaster.getPo_id() != null) {

                mDbHelper.insertPaidOrdersOnline(
                        orIdTobeInserted,
                        orderMaster.getDisc_id(),
                        orderMaster.getDis_emp_id(),
                        orderMaster.getBiller_id(),
                        orderMaster.getPaid_at(),
                        orderMaster.getRec_id(),
                        orderMaster.getRec_id_paytm(),
                        orderMaster.getTax_details(),
                        orderMaster.getActual_price(),
                        orderMaster.getActual_after_disc(),
                        orderMaster.getMrp_price(),
                        orderMaster.getMrp_after_disc(),
                        orderMaster.getNon_mrp_price(),
                        orderMaster.getNon_mrp_after_disc(),
                        orderMaster.getNon_mrp_after_tax(),
                        orderMaster.getAfter_combo_price(),
                        orderMaster.getCombo_amount(),
                        orderMaster.getTax_amount(),
                        orderMaster.getLoyalty_amount(),
                        orderMaster.getGrand_total(),
                        orderMaster.getAfter_loyalty_total(),
                        orderMaster.getRounded_amount(),
                        orderMaster.getCash_amount(),
                        orderMaster.getCredit_card_amount(),
                        orderMaster.getCoupon_amount(),
                        orderMaster.getTip_amount(),
                        orderMaster.getCoupon_name()
                );
            }

            // Every detail line is inserted under the new id without a duplicate check, since the
            // order did not exist before.
            for (int j = 0; j < orderDetailsList.size(); j++) {
                OrderDetailsModel orderDetails = orderDetailsList.get(j);

                mDbHelper.insertOrderDetails(orIdTobeInserted, orderDetails.getDish_id(), orderDetails.getOd_quan(), orderDetails.getDish_price(), orderDetails.getOd_timestamp(), orderDetails.getOd_by());
            }

            // Combo lines are inserted the same way, after the detail lines.
            for (int k = 0; k < orderComboDetailsList.size(); k++) {
                OrderComboDetailsModel orderComboDetails = orderComboDetailsList.get(k);

                mDbHelper.insertOrderComboDetails(orIdTobeInserted, orderComboDetails.getCo_id(), orderComboDetails.getOc_quan(), orderComboDetails.getOc_price());
            }
        }
    }

    /**
     * Removes a moved quantity from the matching detail lines of the local orders that have the
     * move's server order code.
     */
    private void tableMoved(String json) {

        // Parsed leniently into one TableMoveModel; only the dish, quantity, server code,
        // timestamp and author fields are used.
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        TableMoveModel tableMoveModel = new Gson().fromJson(reader, new TypeToken<TableMoveModel>() {
        }.getType());

        String t_m_dish_id = tableMoveModel.getT_m_dish_id();
        String t_m_dish_quan = tableMoveModel.getT_m_dish_quan();
        String og_server_or_code = tableMoveModel.getOr_server_code();
        String og_od_timestamp = tableMoveModel.getOd_timestamp();
        String og_od_by = tableMoveModel.getOd_by();

        // Every local order with this server code is processed; an empty cursor means the move
        // changes nothing.
        Cursor ordersMaster = mDbHelper.fetchOrderMasterByServerOrCode(og_server_or_code);

        while (ordersMaster.moveToNext()) {

            String og_id = ordersMaster.getString(ordersMaster.getColumnIndex("or_id"));

            // Detail lines are matched on order id, dish, timestamp and author; quantity is not
            // part of the match.
            Cursor orderDetailsCursor = mDbHelper.fetchDetailsTableMoveGCM(og_id, t_m_dish_id, og_od_timestamp, og_od_by);

            while (orderDetailsCursor.moveToNext()) {

                String od_id = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("od_id"));
                String od_quan = orderDetailsCursor.getString(orderDetailsCursor.getColumnIndex("od_quan"));

                // Equal quantities delete the line. A larger stored quantity is reduced: stored
                // "5" and moved "2" give "3". A smaller one is left unchanged. Text that is not a
                // number makes parseInt throw, and nothing here catches it.
                if (od_quan.equals(t_m_dish_quan)) {

                    mDbHelper.deleteOrderDetail(od_id);

                } else if (Integer.parseInt(od_quan) > Integer.parseInt(t_m_dish_quan)) {

                    String new_od_quantity = String.valueOf((Integer.parseInt(od_quan) - Integer.parseInt(t_m_dish_quan)));

                    mDbHelper.updateOrderDetailsQuan(od_id, new_od_quantity);
                }
            }

            orderDetailsCursor.close();
        }

        ordersMaster.close();
    }

    /**
     * Posts the collected table moves after the order upload and runs the final reset when the
     * server replies exactly "success". On failure it only shows a Toast and does not retry.
     */
    private class UploadPendingTableMove extends AsyncTask<Void, Integer, String> {
        String serResponse = "";
        String tableMoveList;
        boolean internet = false;

        /**
         * A default client, so the timeouts are OkHttp's defaults rather than the longer read
         * timeout of the order upload.
         */
        private final OkHttpClient client = new OkHttpClient();

        UploadPendingTableMove(String tableMoveList) {

            this.tableMoveList = tableMoveList;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... arg0) {

            // Sends the same project and branch ids as the order upload, plus a fixed cameFrom
            // value of "GCM".
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", project_id)
                    .add("branch_id", branch_id)
                    .add("tableMoveList", tableMoveList)
                    .add("cameFrom", "GCM")
                    .build();
            Request request = new Request.Builder()
                    .url(uploadTableMove)
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Only a 2xx status sets internet and reads the body; otherwise serResponse stays
                // "".
                if (response.isSuccessful()) {
                    internet = true;
                    serResponse = response.body().string();
                }
            } catch (IOException e) {
                // Network errors leave internet false, which leads to the Toast in onPostExecute.
                internet = false;
                e.printStackTrace();
            }

            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread, so the Toast can be shown directly from here.
            if (internet) {
                String response = serResponse;

                Log.d("Move response ", ": " + response);

                // Move rows are deleted, and the reset that wipes them run, only when the body is
                // exactly "success".
                if (response.equals("success")) {

                    // Move rows are deleted before the reset, which then clears the order tables
                    // and code counters.
                    mDbHelper.deleteTableMove();

                    resetOCCodeAndOther();
                }
            } else {
                // Nothing is retried or reset here, so the moves and the code mappings stay stored
                // until a later day closure uploads them.
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

}
