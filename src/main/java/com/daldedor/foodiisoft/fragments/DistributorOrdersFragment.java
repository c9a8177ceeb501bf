/*
 * Shows a distributor's pending kitchen orders in a three-column grid. It refreshes them by
 * posting to a server nine seconds after each reply, turning the delimited reply into order models
 * with dish lists. Orders the adapter does not already hold are handed to it, and from the second
 * successful fetch on they are also printed: as one combined Epson job or one Zenrato job per
 * order, plus a bound USB printer when connected. Tapping an order asks for confirmation and then
 * posts it as prepared, removing it from the grid on success; a reprint action prints it again.
 * Static fields set in onCreateView (context, URLs, IDs, adapter) are shared by the background
 * tasks and the static Epson helpers, so onCreateView must run before any of them.
 */
package com.daldedor.foodiisoft.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.adapters.KDSAdapter;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.models.DistOrdersModel;
import com.daldedor.foodiisoft.models.KDSDishesModel;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.daldedor.foodiisoft.utils.ShowMsg;
import com.daldedor.foodiisoft.utils.StringUtils;
import com.zenrato.printer.ZenratoCmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterPos80;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's click listener for confirm and reprint actions, and as the Epson receive
 * listener that closes finished print jobs.
 */
public class DistributorOrdersFragment extends Fragment implements KDSAdapter.ClickLister,ReceiveListener {
    /**
     * Activity context captured in onCreateView; it is static so the static Epson helpers can show
     * messages and read strings, and it stays null until a view is first created.
     */
    static Context mCon;
    public static List<DistOrdersModel> ordersList;
    /**
     * Request URLs and IDs read from resources and default preferences in onCreateView; missing
     * IDs fall back to the text "nf".
     */
    static String branch_id,jsonData,fetchPending,fetchOrder,fetchMenu,project_id;
    SharedPreferences prefs;
    String user_id;
    static KDSAdapter adapter;
    /**
     * Dish array of the order being parsed, reassigned for each order; the keep check after
     * parsing reads it, so the catch block must reset it rather than leave the previous order's
     * array in place.
     */
    static JSONArray Jarray;
    static RecyclerView rvOrders;
    static TextView tvNoOrders;
    String preparedStatusKDS,defaultres;
    private KDSOrdersModel selected_model;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; it schedules each
     * repeat of the fetch.
     */
    final Handler handler = new Handler();
    private Runnable runnable;
    static DbAdapter mDbHelper;
    String fssaiNo = "";
    /**
     * The Epson printer object of the latest sequence. Each job's printer is disconnected through
     * its own onPtrReceive.
     */
    public static Printer mPrinter = null;
    /**
     * Static, so it outlives any one instance of this fragment; it stays false until the first
     * successful fetch, so orders present on that first load are listed but not printed.
     */
    private static boolean isOpened = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_distributor_orders, container,false);
        mCon = getActivity();
        fetchPending = getString(R.string.kdsListCategoryWise);
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();
        prefs=PreferenceManager.getDefaultSharedPreferences(mCon);
        user_id = prefs.getString("User_Id", "nf");
        fssaiNo = prefs.getString("fssai","");
        preparedStatusKDS = getString(R.string.prepared_status_kds);
        rvOrders = (RecyclerView) v.findViewById(R.id.rvOrders);
        rvOrders.setHasFixedSize(true);
        rvOrders.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        tvNoOrders = (TextView) v.findViewById(R.id.tvNoOrders);
        project_id = prefs.getString("Project_Id","nf");
        branch_id = prefs.getString("Branch_Id","nf");
        fetchOrder = getString(R.string.distributorOrderDetails);
        fetchMenu = getString(R.string.fetch_dish);
        defaultres = getString(R.string.defaultres);
        // The "dist" mode and this fragment as listener go to the shared KDS adapter; the
        // adapter's last_order value is later sent with every fetch.
        adapter = new KDSAdapter(mCon,"dist",this);
        rvOrders.setAdapter(adapter);
        // The first fetch starts before the runnable is assigned, which still works because
        // onPostExecute, the only place that posts the runnable, runs on the main thread after
        // onCreateView returns.
        new GetOrderDetails().execute();
        runnable = new Runnable(){
            @Override
            public void run() {
                new GetOrderDetails().execute();
            }
        };
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This cancels only a fetch that is waiting on the handler; a fetch already running still
        // reaches its onPostExecute.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onRowClick(final KDSOrdersModel model) {
        final MaterialDialog dialog = new MaterialDialog.Builder(mCon)
                .title("Confirm "+model.getOr_loc_code())
                .customView(R.layout.dialog_dist_yes_no,false)
                .show();
        TextView tvNo = (TextView) dialog.findViewById(R.id.tv_no);
        TextView tvYes = (TextView) dialog.findViewById(R.id.tv_yes);

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is kept in a field, which the new task copies so its onPostExecute
                // removes this order even if another is confirmed before the reply.
                selected_model=model;
                // The order ID is posted as OrderID with the current user as prepared_by.
                new SendPreparedStatus().execute(model.getOr_id());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onReprintClick(final KDSOrdersModel model) {
        new MaterialDialog.Builder(mCon)
                .title("Reprint ?")
                .positiveText("Yes")
                .negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Epson reprints carry a "Duplicate" header and Zenrato reprints do not. A
                        // USB printer, when bound and connected, is printed as well, with
                        // isReprint set.
                        if (PreferenceUtils.getConnected_Printer().equals(getString(R.string.epson))) {
                            printEpson("\nDuplicate\n\n"+getPrintData(model));
                        } else {
                            try {
                                printZenrato(model);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // This USB print runs in addition to the Epson or Zenrato print, not
                        // instead of it.
                        if (FoodiisoftApplication.binder != null && PreferenceUtils.getUsbConnected()) {
                            printKotEssaeUSB(model, true);
                        }
                    }
                })
                .show();
    }

    /**
     * Builds one byte buffer with style and alignment commands, header lines, a dash separator,
     * one line per dish with a fixed run of spaces before the quantity, optional instruction and
     * FSSAI lines, and then the print command. Callers only log the IOException thrown here.
     */
    private void printZenrato(KDSOrdersModel kdsOrdersModel) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byteStream.write(ZenratoCmd.setTextStyle(false, false, false, 1, 1));
        int center = 1;
        byteStream.write(ZenratoCmd.setTextAlign(center));
        byteStream.write(("Order No:  " + kdsOrdersModel.getOr_loc_code() + "\n").getBytes());
        byteStream.write(("Date: " + convertToFormat(kdsOrdersModel.getServed_at()) + "\n").getBytes());
        // An instruction equal to "NF" in any letter case means none; otherwise it is written here
        // and again after the dish list.
        if (!kdsOrdersModel.getInstruction().equalsIgnoreCase("NF")) {
            byteStream.write(("Instruction:  " + kdsOrdersModel.getInstruction() + "\n").getBytes());
        }
        byteStream.write("--------------------------------\n".getBytes());
        byteStream.write("Dish Name         Quantity\n\n".getBytes());
        for (int i = 0; i < kdsOrdersModel.getDishDetails().size(); i++) {
            byteStream.write((kdsOrdersModel.getDishDetails().get(i).getDish_name() +
                    "             " + kdsOrdersModel.getDishDetails().get(i).getDish_quan() + "\n").getBytes());
        }
        byteStream.write("--------------------------------\n".getBytes());
        if (!kdsOrdersModel.getInstruction().equalsIgnoreCase("NF")) {
            byteStream.write(("Ins : " + kdsOrdersModel.getInstruction() + "\n\n").getBytes());
        }
        // The FSSAI line is skipped when the preference is empty, which is its default.
        if (!fssaiNo.equals("")) {
            byteStream.write(("Fssai Licese no : " + fssaiNo + "\n").getBytes());
        }
        byteStream.write("\n-via FooDiiSoFT\n\n\n".getBytes());
        byteStream.write(ZenratoCmd.printData());
        // Two separate sends: the init command first, then the whole formatted buffer.
        FoodiisoftApplication.sendData(ZenratoCmd.initPrinter());
        FoodiisoftApplication.sendData(byteStream.toByteArray());
    }

    private void printEpson(String print_data){
        // Runs the Epson sequence on an AsyncTask thread, so connect and send do not run on the
        // main thread.
        new runEpsonPrinterSequence().execute(print_data);
    }

    private class runEpsonPrinterSequence extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... strings) {
            runPrintReceiptSequence(strings[0]);
            return null;
        }
    }

    /**
     * Synchronized on this fragment instance, so its jobs do not interleave while creating,
     * filling and sending mPrinter. On success mPrinter is left connected inside a transaction,
     * and onPtrReceive later closes the job. A failure after the object exists releases it through
     * finalizeObject.
     */
    private synchronized boolean runPrintReceiptSequence(String print_data) {
        if (!initializeObject()) {
            return false;
        }
        if (!createReceiptData(print_data)) {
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
            // Construction may throw; the error is shown and the sequence stops. The listener set
            // next is what lets onPtrReceive end this job.
            mPrinter = new Printer(2, 0, mCon);
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", mCon);
            return false;
        }
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * Drops buffered commands and the listener and clears the shared reference, but does not
     * disconnect; printData's own failure paths disconnect before returning false.
     */
    private static void finalizeObject() {
        if (mPrinter == null) {
            return;
        }
        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
    }

    /**
     * Queues center alignment, one feed line, the whole text and a feed-then-cut; nothing reaches
     * the printer yet. Any queuing exception returns false without a message.
     */
    private static boolean createReceiptData(String print_data) {
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            mPrinter.addText(print_data);
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Connects and opens a transaction, then checks the status. An offline or unreachable printer
     * gets a message built from every matching status flag and is disconnected. Otherwise the
     * queued commands are sent with the default timeout, and the job's outcome arrives later in
     * onPtrReceive.
     */
    private static boolean printData() {
        if (mPrinter == null) {
            return false;
        }
        if (!connectPrinter()) {
            return false;
        }
        PrinterStatusInfo status = mPrinter.getStatus();
        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status),mCon);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
            }
            return false;
        }
        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData",mCon);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
            }
            return false;
        }
        return true;
    }

    /**
     * Connects to the address from PreferenceUtils.getBluetoothIpAddress and begins a transaction.
     * It returns true only when both succeed; if beginTransaction fails, the printer is
     * disconnected again and the result is false whether or not that disconnect throws.
     */
    private static boolean connectPrinter() {
        boolean isBeginTransaction = false;
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(PreferenceUtils.getBluetoothIpAddress(), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect",mCon);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", mCon);
        }

        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                return false;
            }
        }

        return isBeginTransaction;
    }

    /**
     * A status counts as printable when it exists, the printer answered and it is online; paper,
     * cover and error states are not checked here and are only reported by makeErrorMessage.
     */
    private static boolean isPrintable(PrinterStatusInfo status) {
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
     * Appends one resource string per matching condition, so several problems give one
     * concatenated message. For example, a printer that is offline with its cover open yields the
     * offline text followed by the cover-open text. For a status that isPrintable rejected, the
     * offline or no-response text is among them.
     */
    private static String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";
        if (status.getOnline() == Printer.FALSE) {
            msg += mCon.getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += mCon.getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += mCon.getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += mCon.getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += mCon.getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += mCon.getString(R.string.handlingmsg_err_autocutter);
            msg += mCon.getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += mCon.getString(R.string.handlingmsg_err_unrecover);
        }
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += mCon.getString(R.string.handlingmsg_err_overheat);
                msg += mCon.getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += mCon.getString(R.string.handlingmsg_err_overheat);
                msg += mCon.getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += mCon.getString(R.string.handlingmsg_err_overheat);
                msg += mCon.getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += mCon.getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += mCon.getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    @Override
    public void onPtrReceive(final Printer printerObj, int code, PrinterStatusInfo status, String printJobId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // The disconnect runs on a new thread started from the main thread; errors it
                // meets are posted back to the main thread for display.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter(printerObj);
                    }
                }).start();
            }
        });
    }

    /**
     * endTransaction must come before disconnect. Both act on the printer that reported, not on
     * mPrinter, which a later job may already hold; its buffered commands and listener are dropped.
     */
    private void disconnectPrinter(Printer printer) {
        if (printer == null) {
            return;
        }

        try {
            printer.endTransaction();
        } catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", mCon);
                }
            });
        }

        try {
            printer.disconnect();
        } catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", mCon);
                }
            });
        }

        // The command buffer and listener are cleared even when either call above threw.
        printer.clearCommandBuffer();
        printer.setReceiveEventListener(null);
    }

    private class SendPreparedStatus extends AsyncTask<String,Integer,String>{

        /**
         * A new client per task. The reply body is read whatever the status, but only a 2xx status
         * counts as success.
         */
        private final OkHttpClient client = new OkHttpClient();
        String serResponse = "";
        boolean internet = false;
        String responseCode = "NF", responseMessage = "NF";
        final KDSOrdersModel order = selected_model;
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("OrderID", params[0])
                    .add("prepared_by",user_id)
                    .build();
            Request request = new Request.Builder()
                    .url(preparedStatusKDS).post(formBody).build();
            try {
                Response response = client.newCall(request).execute();
                this.responseCode = String.valueOf(response.code());
                this.serResponse = response.body().string();
                this.responseMessage = response.message();
                if(response.isSuccessful()){
                    internet=true;
                }
            } catch (IOException e) {
                internet=false;
                e.printStackTrace();
            }
            return this.serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-2xx reply and a network failure both show the no-internet message, and the
            // order stays in the grid.
            if(internet){
                adapter.removeData(order);
                // On success the toast shows the server's raw reply text.
                Toast.makeText(mCon,result,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mCon,"No internet connection",Toast.LENGTH_LONG).show();
            }
        }
    }

    public class GetOrderDetails extends AsyncTask<Void,Integer,String> {

        /**
         * Long timeouts: 100 seconds to connect or write and 600 to read. A slow server therefore
         * delays the next poll, which is scheduled only after this reply.
         */
        private final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build();
        String serResponse = "";
        boolean internet = false;
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(Void... params) {
            // Sends the project, branch and user IDs, plus the adapter's last_order value as
            // order_id.
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id",project_id )
                    .add("branch_id",branch_id )
                    .add("order_id",adapter.last_order() )
                    .add("user_id",user_id )
                    .build();
            Request request = new Request.Builder()
                    .url(fetchPending).post(formBody).build();
            try {
                Response response = client.newCall(request).execute();
                // Only a 2xx reply is read; any other status leaves internet false and is reported
                // as no connection.
                if(response.isSuccessful()){
                    internet=true;
                    serResponse = response.body().string();
                }
            } catch (IOException e) {
                internet=false;
                e.printStackTrace();
            }
            return serResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply that comes after the screen is gone neither lists, prints nor polls again.
            if(!isAdded()){
                return;
            }
            if(internet){
                String response = serResponse;
                List<KDSOrdersModel> pendingOrders = new ArrayList<>();
                List<KDSOrdersModel> pendingWithoutDuplicate = new ArrayList<>();
                // "NF" or an empty body replaces the adapter's data with an empty list.
                if(!response.equals("NF") && !response.equals("")){
                    jsonData=response;
                    // Only the text before the first "XXCC" is used. It is split on "XX" into
                    // order records and each record on "##" into seven fields: id, code, served
                    // time, created time, instruction, location code, and a JSON object whose
                    // OrderDetails array lists the dishes. For example, the record
                    // "7##C7##s##c##NF##L3##{...}" gives order id 7, location code L3 and no
                    // instruction.
                    String subData = jsonData.split("XXCC")[0];
                    String[] separated = subData.split("XX");
                    List<KDSOrdersModel> pending = new ArrayList<>();
                    for(String aSeparated : separated) {
                        String[] order = aSeparated.split("##");
                        String order_id = order[0];
                        String or_code = order[1];
                        String served_at = order[2];
                        String created = order[3];
                        String instruction = order[4];
                        String or_loc_code = order[5];

                        KDSOrdersModel current = new KDSOrdersModel();
                        current.setOr_id(order_id);
                        current.setOr_code(or_code);
                        current.setServed_at(served_at);
                        current.setInstruction(instruction);
                        current.setOr_loc_code(or_loc_code);
                        current.setCreated(created);

                        try {
                            JSONObject Jobject = new JSONObject(order[6]);
                            Jarray = Jobject.getJSONArray("OrderDetails");
                            List<KDSDishesModel> dishList = new ArrayList<>();
                            for (int j = 0; j < Jarray.length(); j++) {
                                JSONObject c = Jarray.getJSONObject(j);
                                // Each value is read as a string; a missing key raises
                                // JSONException and ends this order's dish loop.
                                String dish_id = c.getString("dish_id");
                                String od_quan = c.getString("od_quan");
                                String dish_name = c.getString("dish_name");
                                KDSDishesModel kdsDish = new KDSDishesModel(dish_id, dish_name, od_quan);
                                dishList.add(kdsDish);
                            }
                            current.setDishDetails(dishList);
                        } catch (JSONException e) {
                            Jarray = new JSONArray();
                            e.printStackTrace();
                        }

                        // An order is kept only when its dish array is non-empty; one that fails to
                        // parse counts as empty.
                        if(Jarray.length()>0) pending.add(current);
                    }
                    pendingOrders=pending;
                    // The duplicate check uses the model's equals against the adapter's current
                    // data. Only orders not found there are passed to setData, and only those are
                    // printed below.
                    List<KDSOrdersModel> existingData = adapter.getData();
                    for(KDSOrdersModel kds:pendingOrders){
                        if(!existingData.contains(kds)){
                            pendingWithoutDuplicate.add(kds);
                        }
                    }
                    adapter.setData(pendingWithoutDuplicate);
                }else{
                    adapter.setData(new ArrayList<KDSOrdersModel>());
                }
                // Printing covers only the orders new in this reply, and only once an earlier
                // successful fetch has set isOpened.
                if(isOpened){
                    StringBuilder stringBuilder = new StringBuilder();
                    for(KDSOrdersModel kdsOrdersModel:pendingWithoutDuplicate){
                        if(PreferenceUtils.getConnected_Printer().equals(getString(R.string.epson))){
                            stringBuilder.append(getPrintData(kdsOrdersModel)).append("\n\n");
                        }
                        // The USB print does not depend on the selected printer type and goes out
                        // once per new order.
                        if (FoodiisoftApplication.binder != null && PreferenceUtils.getUsbConnected()) {
                            printKotEssaeUSB(kdsOrdersModel,false);
                        }
                        // Other than Epson (whose orders go in the combined job after the
                        // loop), each new order goes out as its own Zenrato job.
                        if(!PreferenceUtils.getConnected_Printer().equals(getString(R.string.epson))){
                            try {
                                printZenrato(kdsOrdersModel);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // All new orders go out as one Epson job, each block followed by two blank
                    // lines; nothing is sent when the builder is empty.
                    if(PreferenceUtils.getConnected_Printer().equals(getString(R.string.epson))){
                        if(stringBuilder.toString().length()!=0){
                            printEpson(stringBuilder.toString());
                        }
                    }
                }
                isOpened=true;
                // When the adapter's timing status is true, a 150 ms pip plays at the maximum
                // volume value on the music stream.
                if(adapter.getTimingStatus()){
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                    toneG.startTone(ToneGenerator.TONE_CDMA_PIP,150);
                }
            }else{
                Toast.makeText(mCon,"No internet connection",Toast.LENGTH_LONG).show();
            }
            // The next fetch is scheduled 9 seconds after every reply, successful or not. Each
            // fetch thus starts only after the previous one in this chain has finished.
            handler.postDelayed(runnable,9000);
        }
    }

    /**
     * Epson layout uses 40-dash separators and tabs between the dish and its quantity. The Zenrato
     * and USB layouts use shorter separators and spaces.
     */
    private String getPrintData(KDSOrdersModel selected_model) {
        StringBuilder textData = new StringBuilder();
        textData.append("Order No:  " + selected_model.getOr_loc_code() + "\n");
        textData.append("Date: " + convertToFormat(selected_model.getServed_at()) + "\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF")) {
            textData.append("Instruction:  " + selected_model.getInstruction() + "\n");
        }
        textData.append("----------------------------------------\n");
        textData.append("Dish Name   \t\tQuantity\n\n");
        for (int i = 0; i < selected_model.getDishDetails().size(); i++) {
            textData.append(selected_model.getDishDetails().get(i).getDish_name() +
                    "\t\t\t" + selected_model.getDishDetails().get(i).getDish_quan() + "\n");
        }
        textData.append("----------------------------------------\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF")) {
            textData.append("Ins : " + selected_model.getInstruction() + "\n\n");
        }
        if (!fssaiNo.equals("")) {
            textData.append("Fssai Licese no : " + fssaiNo + "\n");
        }
        // The text ends at the footer because createReceiptData adds its own feed and cut.
        textData.append("\n-via FooDiiSoFT\n");
        return textData.toString();
    }

    /**
     * Same text as printZenrato writes, but without the printer command bytes.
     */
    private String getPrintDataZenrato(KDSOrdersModel selected_model) {
        StringBuilder textData = new StringBuilder();
        textData.append("Order No:  " + selected_model.getOr_loc_code() + "\n");
        textData.append("Date: " + convertToFormat(selected_model.getServed_at()) + "\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF")) {
            textData.append("Instruction:  " + selected_model.getInstruction() + "\n");
        }
        textData.append("--------------------------------\n");
        textData.append("Dish Name         Quantity\n\n");
        for (int i = 0; i < selected_model.getDishDetails().size(); i++) {
            textData.append(selected_model.getDishDetails().get(i).getDish_name() +
                    "             " + selected_model.getDishDetails().get(i).getDish_quan() + "\n");
        }
        textData.append("--------------------------------\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF")) {
            textData.append("Ins : " + selected_model.getInstruction() + "\n\n");
        }
        if (!fssaiNo.equals("")) {
            textData.append("Fssai Licese no : " + fssaiNo + "\n");
        }
        textData.append("\n-via FooDiiSoFT\n\n\n");
        return textData.toString();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and rewrites it as day/month/year with a 12-hour clock, so a
     * time part of 14:05:00 becomes 2:05 PM. Both formatters use the default locale, which sets
     * the AM/PM text.
     */
    private String convertToFormat(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date testDate = null;
        try {
            testDate = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy h:mm a");
        return formatter.format(testDate);
    }

    /**
     * Builds the ticket as a list of byte chunks that the USB binder gets from
     * processDataBeforeSend; the success and failure toasts come from the binder's UiExecute
     * callbacks. isReprint adds a "Duplicate" heading at the top.
     */
    private void printKotEssaeUSB(final KDSOrdersModel kdsOrdersModel, final boolean isReprint) {
        try {
            FoodiisoftApplication.binder.writeDataByYouself(new UiExecute() {
                        @Override
                        public void onsucess() {
                            Toast.makeText(getContext(), "Success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onfailed() {
                            Toast.makeText(getContext(), "Failed", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            List<byte[]> list = new ArrayList<byte[]>();
                            list.add(DataForSendToPrinterPos80.initializePrinter());
                            list.add(DataForSendToPrinterPos80.selectAlignment(1));
                            if(isReprint) list.add(StringUtils.strTobytes("Duplicate\n\n"));
                            list.add(StringUtils.strTobytes("Order No:  " + kdsOrdersModel.getOr_loc_code() + "\n"));
                            list.add(StringUtils.strTobytes("Date: " + convertToFormat(kdsOrdersModel.getServed_at()) + "\n"));
                            if (!kdsOrdersModel.getInstruction().equalsIgnoreCase("NF")) {
                                list.add(StringUtils.strTobytes("Instruction:  " + kdsOrdersModel.getInstruction() + "\n"));
                            }
                            // This layout puts each dish name and its quantity in separate chunks,
                            // ends header and dish lines with CRLF, and leaves out the bottom
                            // instruction line printed by the other layouts.
                            list.add(StringUtils.strTobytes("-------------------------------\n"));
                            list.add(StringUtils.strTobytes("   Dish            Quantity\r\n"));
                            for (int i = 0; i < kdsOrdersModel.getDishDetails().size(); i++) {
                                list.add(StringUtils.strTobytes(kdsOrdersModel.getDishDetails().get(i).getDish_name()));
                                list.add(StringUtils.strTobytes("       " + kdsOrdersModel.getDishDetails().get(i).getDish_quan() + "\r\n"));
                            }
                            list.add(StringUtils.strTobytes("-------------------------------\n"));

                            if (!fssaiNo.equals("")) {
                                list.add(StringUtils.strTobytes("Fssai Licese no : " + fssaiNo + "\n"));
                            }
                            // The footer text comes from a string resource here rather than the
                            // fixed text used by the other layouts; it is followed by the cut
                            // command and a print-and-feed.
                            list.add(StringUtils.strTobytes(getString(R.string.via_foodiisoft) + "\n\n"));
                            list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 1));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            return list;
                        }
                    });
        } catch (Exception e1) {
            Toast.makeText(getContext(), "Cant Print", Toast.LENGTH_SHORT).show();
        }
    }
}
