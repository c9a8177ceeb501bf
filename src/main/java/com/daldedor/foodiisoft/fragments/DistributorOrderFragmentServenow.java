/*
 * Runs a kitchen order screen that polls a server for pending orders, shows them as cards in a
 * three-column grid, can print tickets for newly arrived orders, and reports an order as prepared
 * when the user confirms it. onCreateView starts one GetOrderDetails fetch. Each finished fetch
 * parses the reply into KDSOrdersModel objects, hands them to the shared KDSAdapter and posts the
 * same runnable again after nine seconds, so polling continues until onDestroyView removes it.
 * Epson printing runs in a background AsyncTask through the static mPrinter, and USB printing goes
 * through FoodiisoftApplication.binder; PreferenceUtils settings decide which of them run. Much of
 * the state lives in static fields, including the context, adapter, URLs and printer, so the
 * static printer helpers can reach it.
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
 * Acts as the adapter's click listener for confirm and reprint taps, and as the Epson receive
 * listener that learns when a print job has ended.
 */
public class DistributorOrderFragmentServenow extends Fragment
        implements KDSAdapter.ClickLister, ReceiveListener {
    /**
     * Static, so every instance of this fragment shares it. The static printer helpers use it for
     * strings and messages, and each onCreateView replaces it with the current activity.
     */
    static Context mCon;
    static KDSAdapter adapter;
    static String fetchOrder;
    static String fetchMenu;
    static String fetchPending;
    static String jsonData;
    /**
     * Holds the dish array of the order being parsed. The listing check after the parse reads it,
     * so every path through that try sets it.
     */
    static JSONArray Jarray;
    static RecyclerView rvOrders;
    static TextView tvNoOrders;
    /**
     * Epson printer for the current job. initializeObject replaces it for each print, and
     * finalizeObject clears it only after a failure.
     */
    public static Printer mPrinter = null;
    static String project_id;
    static String branch_id;
    static DbAdapter mDbHelper;
    /**
     * Stays false until the first successful refresh, so orders already pending when the screen
     * opens are listed without being printed. Because it is static, it keeps its value for later
     * instances of the fragment in the same process.
     */
    private static boolean isOpened = false;
    String fssaiNo = "";
    String defaultres;
    SharedPreferences prefs;
    /**
     * Bound to the looper of the thread that creates the fragment. The polling runnable is posted
     * here and removed in onDestroyView.
     */
    final Handler handler = new Handler();
    String user_id;
    private Runnable runnable;
    private KDSOrdersModel selected_model;
    String preparedStatusKDS;

    public DistributorOrderFragmentServenow() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_distributor_orders, container, false);
        mCon = getActivity();
        // URL that each poll posts to.
        fetchPending = getString(R.string.kdsListCategoryWiseServeNow);
        mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        fssaiNo = prefs.getString("fssai", "");
        // Sent as prepared_by when an order is confirmed; "nf" is sent if no user id is stored.
        user_id = prefs.getString("User_Id", "nf");
        preparedStatusKDS = getString(R.string.prepared_status_kds_serve_now);

         /*
          UI Initialization
         */
        rvOrders =  v.findViewById(R.id.rvOrders);
        rvOrders.setHasFixedSize(true);
        // Three vertical columns of order cards.
        rvOrders.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        tvNoOrders =  v.findViewById(R.id.tvNoOrders);
        // Project and branch ids choose whose orders the poll asks for. If either is missing from
        // preferences, "nf" is sent instead.
        project_id = prefs.getString("Project_Id", "nf");
        branch_id = prefs.getString("Branch_Id", "nf");
        fetchOrder = getString(R.string.distributorOrderDetails);
        fetchMenu = getString(R.string.fetch_dish);
        defaultres = getString(R.string.defaultres);
        // Passes this fragment as the ClickLister, so card taps come back to onRowClick and
        // onReprintClick.
        adapter = new KDSAdapter(mCon, "dist",
                this);
        rvOrders.setAdapter(adapter);
        // The first fetch runs at once. The runnable below is scheduled only from
        // GetOrderDetails.onPostExecute, nine seconds after each reply.
        new GetOrderDetails().execute();
        runnable = new Runnable() {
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
        // Cancels a pending poll. A fetch that is already running still completes, and its
        // onPostExecute skips re-posting only when isAdded() is false.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onRowClick(final KDSOrdersModel model) {
        // The title shows or_loc_code, which GetOrderDetails has already extended with the table
        // number.
        final MaterialDialog dialog = new MaterialDialog.Builder(mCon)
                .title("Confirm " + model.getOr_loc_code()).customView(R.layout.dialog_dist_yes_no,
                        false).show();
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
                // SendPreparedStatus copies this stored model when created and removes that copy
                // on success, even if another order is confirmed before the reply.
                selected_model = model;
                // Only the order id is posted. The card is removed later, and only after a
                // successful reply.
                new SendPreparedStatus().execute(model.getOr_id());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onReprintClick(final KDSOrdersModel model) {
        new MaterialDialog.Builder(mCon)
                .title("Reprint ?").positiveText("Yes").negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The Epson and USB checks are independent, so when both are set up the
                        // duplicate goes to both printers.
                        if (PreferenceUtils.getConnected_Printer().equals(getString(R.string.epson))) {
                            // The Epson reprint is getPrintData with a Duplicate heading in front.
                            // The USB path adds its own heading through isReprint.
                            printEpson("\nDuplicate\n\n" + getPrintData(model));
                        }
                        if (FoodiisoftApplication.binder != null && PreferenceUtils.getUsbConnected()) {
                            printKotEssaeUSB(model, true);
                        }
                    }
                }).show();
    }

    /**
     * Builds a Zenrato ticket in memory with the same fields as getPrintDataZenrato, plus style
     * and alignment commands at the start and a print command at the end. It then sends an init
     * command, followed by the whole buffer, through FoodiisoftApplication.sendData. An
     * instruction equal to "NF" in any case counts as none, and both instruction lines are left
     * out.
     */
    private void printZenrato(KDSOrdersModel kdsOrdersModel) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byteStream.write(ZenratoCmd.setTextStyle(false, false, false, 1, 1));
        // 1 = centre alignment
        byteStream.write(ZenratoCmd.setTextAlign(1));
        byteStream.write(("Order No:  " + kdsOrdersModel.getOr_loc_code() + "\n").getBytes());
        byteStream.write(("Date: " + convertToFormat(kdsOrdersModel.getServed_at()) + "\n").getBytes());
        if (!kdsOrdersModel.getInstruction().equalsIgnoreCase("NF"))
            byteStream.write(("Instruction:  " + kdsOrdersModel.getInstruction() + "\n").getBytes());
        byteStream.write("--------------------------------\n".getBytes());
        byteStream.write("Dish Name         Quantity\n\n".getBytes());
        for (int i = 0; i < kdsOrdersModel.getDishDetails().size(); i++) {
            byteStream.write((kdsOrdersModel.getDishDetails().get(i).getDish_name() +
                    "             " + kdsOrdersModel.getDishDetails().get(i).getDish_quan() + "\n").getBytes());
        }
        byteStream.write("--------------------------------\n".getBytes());
        if (!kdsOrdersModel.getInstruction().equalsIgnoreCase("NF"))
            byteStream.write(("Ins : " + kdsOrdersModel.getInstruction() + "\n\n").getBytes());
        // The licence line appears only when a number was stored under "fssai" in preferences.
        if (!fssaiNo.equals(""))
            byteStream.write(("Fssai Licese no :  " + fssaiNo + "\n").getBytes());
        byteStream.write("\n-via FooDiiSoFT\n\n\n".getBytes());
        byteStream.write(ZenratoCmd.printData());
        FoodiisoftApplication.sendData(ZenratoCmd.initPrinter());
        FoodiisoftApplication.sendData(byteStream.toByteArray());
    }

    /**
     * Hands the ticket text to a background task, because connecting to the printer and sending to
     * it block.
     */
    private void printEpson(String print_data) {
        new runEpsonPrinterSequence().execute(print_data);
    }

    /**
     * Runs the Epson steps in order: create the printer, queue the ticket, then connect, check the
     * status and send. Because the method is synchronized on this fragment, two jobs from it do
     * not interleave on mPrinter. Any failure clears mPrinter through finalizeObject. On success
     * the printer is left connected, and onPtrReceive closes it later.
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
            // printer series 2, language model 0
            mPrinter = new Printer(2, 0, mCon);
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", mCon);
            return false;
        }
        // Registers this fragment, so onPtrReceive is called when the job ends.
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * Drops the queued commands and the listener, then forgets the printer. It does not
     * disconnect; the failure paths in printData and connectPrinter have already done that where a
     * connection existed.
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
     * Queues centre alignment, one feed line, the text, and a feed followed by a cut. Nothing is
     * sent yet. Any SDK exception makes it return false without showing a message.
     */
    private static boolean createReceiptData(String print_data) {
        boolean result = false;
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            mPrinter.addText(print_data);
            mPrinter.addCut(Printer.CUT_FEED);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Connects, reads the status and sends the queued commands with the default timeout. An
     * unprintable status shows the built message and disconnects; a send error shows the exception
     * and disconnects. Returning true means only that sending has started, because the job result
     * arrives later in onPtrReceive.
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
            ShowMsg.showMsg(makeErrorMessage(status), mCon);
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
            ShowMsg.showException(e, "sendData", mCon);
            try {
                mPrinter.disconnect();
            } catch (Exception ex1) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Connects to the address stored by PreferenceUtils, then begins a transaction. If
     * beginTransaction fails, it disconnects again and returns false. A connect failure returns
     * false without disconnecting, since no connection was made.
     */
    private static boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(PreferenceUtils.getBluetoothIpAddress(), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", mCon);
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
                // Do nothing
                return false;
            }
        }
        return isBeginTransaction;
    }

    /**
     * A status counts as printable only when it exists and reports the printer as both connected
     * and online. Cover, paper and error fields do not block printing here.
     */
    private static boolean isPrintable(PrinterStatusInfo status) {
        return !(status == null || status.getConnection() == Printer.FALSE || status.getOnline() == Printer.FALSE);

    }

    /**
     * Appends one text for each problem it finds, so several can appear together. For example, an
     * offline printer with its cover open gets the offline text followed by the cover-open text.
     * Returns an empty string when none of the checked conditions holds.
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
        // Mechanical and autocutter errors both get the autocutter text and then the need-recover
        // text.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += mCon.getString(R.string.handlingmsg_err_autocutter);
            msg += mCon.getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += mCon.getString(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recover errors, the cause is added: overheating of the head, motor or battery,
        // or wrong paper.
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

    /**
     * Called by the Epson SDK when a job ends, whatever the result; the code and status are
     * ignored. It posts to the UI thread, which starts a worker thread that closes the reporting
     * printer, because endTransaction and disconnect block.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, int code, PrinterStatusInfo status, String printJobId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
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
     * mPrinter, which the next print may already hold; its buffered commands and listener are
     * dropped. Errors are shown on the UI thread because they come from a background thread.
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
        // Runs even when endTransaction or disconnect has failed.
        printer.clearCommandBuffer();
        printer.setReceiveEventListener(null);
    }

    /**
     * Epson layout uses a wider rule and tab-separated columns. The Zenrato layout uses a narrower
     * rule with spaces instead.
     */
    private String getPrintData(KDSOrdersModel selected_model) {
        StringBuilder textData = new StringBuilder();

        // or_loc_code already carries the table number, so the table prints under the order
        // number.
        textData.append("Order No:  " + selected_model.getOr_loc_code() + "\n");
        textData.append("Date: " + convertToFormat(selected_model.getServed_at()) + "\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF"))
            textData.append("Instruction:  " + selected_model.getInstruction() + "\n");
        textData.append("----------------------------------------\n");
        textData.append("Dish Name   \t\tQuantity\n\n");
        // One line per dish: the name, three tabs, then the quantity.
        for (int i = 0; i < selected_model.getDishDetails().size(); i++) {
            textData.append(selected_model.getDishDetails().get(i).getDish_name() +
                    "\t\t\t" + selected_model.getDishDetails().get(i).getDish_quan() + "\n");
        }
        textData.append("----------------------------------------\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF"))
            textData.append("Ins : " + selected_model.getInstruction() + "\n\n");
        if (!fssaiNo.equals(""))
            textData.append("Fssai Licese no : " + fssaiNo + "\n");
        textData.append("\n-via FooDiiSoFT\n");
        return textData.toString();
    }

    /**
     * Same ticket as getPrintData, with the narrower rule, columns split by spaces, two spaces
     * after the licence label and three trailing newlines.
     */
    private String getPrintDataZenrato(KDSOrdersModel selected_model) {
        StringBuilder textData = new StringBuilder();

        textData.append("Order No:  " + selected_model.getOr_loc_code() + "\n");
        textData.append("Date: " + convertToFormat(selected_model.getServed_at()) + "\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF"))
            textData.append("Instruction:  " + selected_model.getInstruction() + "\n");
        textData.append("--------------------------------\n");
        textData.append("Dish Name         Quantity\n\n");
        for (int i = 0; i < selected_model.getDishDetails().size(); i++) {
            textData.append(selected_model.getDishDetails().get(i).getDish_name() +
                    "             " + selected_model.getDishDetails().get(i).getDish_quan() + "\n");
        }
        textData.append("--------------------------------\n");
        if (!selected_model.getInstruction().equalsIgnoreCase("NF"))
            textData.append("Ins : " + selected_model.getInstruction() + "\n\n");
        if (!fssaiNo.equals(""))
            textData.append("Fssai Licese no :  " + fssaiNo + "\n");
        textData.append("\n-via FooDiiSoFT\n\n\n");
        return textData.toString();
    }

    /**
     * Turns a server time in yyyy-MM-dd HH:mm:ss form into day/month/year with a 12-hour clock;
     * for example, a time of 14:05:00 prints as 2:05 PM after the date. Text that does not parse
     * is returned unchanged. A null input makes parse throw, which is caught, so null is returned.
     */
    private String convertToFormat(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // format sent by the server
        Date testDate = null;
        try {
            testDate = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (testDate == null) {
            return date;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy h:mm a"); // format shown on the ticket
        return formatter.format(testDate);
    }

    /**
     * Sends a ticket to the USB printer through the binder. processDataBeforeSend builds the
     * command list, and the UiExecute callbacks show Success or Failed. The ticket starts with
     * initialise and alignment commands, adds a Duplicate heading when isReprint is true, and ends
     * with a cut and a feed. Unlike the Epson text, it has no Ins line at the bottom. An exception
     * thrown while handing the job to the binder shows Cant Print.
     */
    private void printKotEssaeUSB(final KDSOrdersModel kdsOrdersModel, final boolean isReprint) {
        try {
            FoodiisoftApplication.binder.writeDataByYouself(
                    new UiExecute() {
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
                            if (isReprint)
                                list.add(StringUtils.strTobytes("Duplicate\n\n"));
                            list.add(StringUtils.strTobytes("Order No:  " + kdsOrdersModel.getOr_loc_code() + "\n"));
                            list.add(StringUtils.strTobytes("Date: " + convertToFormat(kdsOrdersModel.getServed_at()) + "\n"));
                            if (!kdsOrdersModel.getInstruction().equalsIgnoreCase("NF"))
                                list.add(StringUtils.strTobytes("Instruction:  " + kdsOrdersModel.getInstruction() + "\n"));
                            list.add(StringUtils.strTobytes("-------------------------------\n"));
                            list.add(StringUtils.strTobytes("   " + "Dish" + "            " + "Quantity" + "\r\n"));
                            for (int i = 0; i < kdsOrdersModel.getDishDetails().size(); i++) {
                                // The dish name has no line break, so the quantity that follows
                                // lands on the same line after seven spaces.
                                list.add(StringUtils.strTobytes(kdsOrdersModel.getDishDetails().get(i).getDish_name()));
                                list.add(StringUtils.strTobytes("       " + kdsOrdersModel.getDishDetails().get(i).getDish_quan() + "\r\n"));
                            }
                            list.add(StringUtils.strTobytes("-------------------------------\n"));
                            if (!fssaiNo.equals(""))
                                list.add(StringUtils.strTobytes("Fssai Licese no :  " + fssaiNo + "\n"));
                            // Here the footer comes from a string resource instead of a literal.
                            list.add(StringUtils.strTobytes(getString(R.string.via_foodiisoft) + "\n\n"));
                            /* Cut the printer paper */
                            list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 1));
                            list.add(DataForSendToPrinterPos80.printAndFeedLine());
                            return list;
                        }
                    });
        } catch (Exception e1) {
            Toast.makeText(getContext(), "Cant Print", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs runPrintReceiptSequence off the main thread. Its boolean result is not used.
     */
    private class runEpsonPrinterSequence extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            runPrintReceiptSequence(strings[0]);
            return null;
        }
    }

    /**
     * Posts the order id and user id to the prepared-status URL. On a 2xx reply it removes the
     * confirmed card and shows the server's body as a toast.
     */
    private class SendPreparedStatus extends AsyncTask<String, Integer, String> {
        private final OkHttpClient client = new OkHttpClient();
        String serResponse = "";
        boolean internet = false;
        String responseCode = "NF";
        String responseMessage = "NF";
        final KDSOrdersModel order = selected_model;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("OrderID", params[0])
                    .add("prepared_by", user_id)
                    .build();
            Request request = new Request.Builder()
                    .url(preparedStatusKDS)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Code, body and message are kept even for a failed status. Only a 2xx sets
                // internet, so any other status is reported as no internet connection.
                responseCode = String.valueOf(response.code());
                serResponse = response.body().string();
                responseMessage = response.message();
                if (response.isSuccessful()) {
                    internet = true;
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
                adapter.removeData(order);
                Toast.makeText(mCon, result, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Polls the pending-orders URL for this project and branch, rebuilds the list, prints newly
     * seen orders and schedules the next poll.
     */
    public class GetOrderDetails extends AsyncTask<Void, Integer, String> {
        /**
         * Long timeouts mean a slow reply delays the next poll, since that poll is scheduled only
         * after this task finishes.
         */
        private final OkHttpClient client = new OkHttpClient
                .Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build();
        String serResponse = "";
        boolean internet = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("proj_id", project_id)
                    .add("branch_id", branch_id)
                    .build();
            Request request = new Request.Builder()
                    .url(fetchPending)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx reply leaves serResponse empty and internet false, so it is handled
                // like a network error.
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
            // A reply that comes after the screen is gone neither lists, prints nor polls again.
            if (!isAdded()) {
                return;
            }
            if (internet) {
                String response = serResponse;
                List<KDSOrdersModel> pending = new ArrayList<>();
                List<KDSOrdersModel> listed = adapter.getData();
                // A body of "NF", or an empty body, clears the list, and nothing is printed.
                if (!response.equals("NF") && !response.equals(""))
                {
                    jsonData = response;
                    // Only the text before the first XXCC is used. Orders are separated by XX and
                    // fields by ##. For example, "7##C1##t##c##NF##A12##5##{...}XX8##...XXCC..."
                    // gives two pieces. In each piece, fields 0 to 7 are the id, code, served
                    // time, created time, instruction, location code, table number and dish JSON.
                    String subData = jsonData.split("XXCC")[0];
                    String[] separated = subData.split("XX");
                    pending = new ArrayList<>();
                    for (String aSeparated : separated) {
                        // A lone newline between separators is skipped. Any other piece needs at
                        // least eight fields, since only JSONException is caught below.
                        if (!aSeparated.equals("\n")) {
                            String[] order = aSeparated.split("##");
                            String order_id = order[0];
                            String or_code = order[1];
                            String served_at = order[2];
                            String created = order[3];
                            String instruction = order[4];
                            String or_loc_code = order[5];
                            String table_number = order[6];
                            KDSOrdersModel current = new KDSOrdersModel();
                            current.setOr_id(order_id);
                            current.setOr_code(or_code);
                            current.setServed_at(served_at);
                            current.setInstruction(instruction);
                            // The table number is appended to the location code. For example,
                            // "A12" and table "5" give "A12\n\n TABLE NO : 5", which then appears
                            // in dialog titles and on tickets.
                            current.setOr_loc_code(or_loc_code + "\n\n TABLE NO : " + table_number);
                            current.setCreated(created);
                            try {
                                // Field 7 must be a JSON object with an OrderDetails array, whose
                                // items have dish_id, od_quan and dish_name readable as strings.
                                JSONObject Jobject = new JSONObject(order[7]);
                                Jarray = Jobject.getJSONArray("OrderDetails");
                                List<KDSDishesModel> dishList = new ArrayList<>();
                                for (int j = 0; j < Jarray.length(); j++) {
                                    JSONObject object = Jarray.getJSONObject(j);
                                    String dish_id = object.getString("dish_id");
                                    String od_quan = object.getString("od_quan");
                                    String dish_name = object.getString("dish_name");
                                    KDSDishesModel kdsDish = new KDSDishesModel(dish_id, dish_name, od_quan);
                                    dishList.add(kdsDish);
                                }
                                current.setDishDetails(dishList);
                            } catch (JSONException e) {
                                Jarray = new JSONArray();
                                e.printStackTrace();
                            }
                            // Orders whose dish array is empty, or fails to parse, are not listed
                            // or printed.
                            if (Jarray.length() > 0)
                                pending.add(current);
                        }

                    }
                    // Replaces the whole adapter list with this poll's orders, so orders missing
                    // from the reply drop off the screen.
                    adapter.upDateData(pending);
                } else {
                    adapter.upDateData(new ArrayList<KDSOrdersModel>());
                }
                // orders not already listed are printed on every refresh after the first one
                if (isOpened) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (KDSOrdersModel kdsOrdersModel : pending) {
                        // contains compares by equals against the list read before upDateData, so
                        // an order that was already shown is not printed again.
                        if (listed.contains(kdsOrdersModel)) continue;
                        // Epson tickets for all new orders are joined into one print job, while
                        // each USB ticket is sent on its own.
                        if (PreferenceUtils.getConnected_Printer().equals(getString(R.string.epson))) {
                            stringBuilder.append(getPrintData(kdsOrdersModel));
                            stringBuilder.append("\n\n");
                        }
                        if (FoodiisoftApplication.binder != null && PreferenceUtils.getUsbConnected()) {
                            printKotEssaeUSB(kdsOrdersModel, false);
                        }
                    }
                    if (PreferenceUtils.getConnected_Printer().equals(getString(R.string.epson)) && stringBuilder.toString().length() != 0) {
                        printEpson(stringBuilder.toString());
                    }
                }
                // Set only after a successful reply, so if the first poll fails, the next
                // successful one also lists without printing.
                isOpened = true;

                // A 150 ms tone at full volume plays after any update for which
                // adapter.getTimingStatus() is true.
                if (adapter.getTimingStatus()) {
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                    toneG.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 150);
                }

            } else {
                Toast.makeText(mCon, "No internet connection", Toast.LENGTH_LONG).show();
            }
            // Reached after both success and failure, so polling continues through network errors,
            // nine seconds after each reply.
            handler.postDelayed(runnable, 9000);

        }
    }

}
