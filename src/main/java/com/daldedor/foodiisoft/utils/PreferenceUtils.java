/*
 * Keeps a static in-memory copy of app settings and two kitchen order lists, backed by the default
 * SharedPreferences. loadPreferences must run first: it fills every field and the preferences
 * handle, and each setter and list method dereferences that handle. Getters return only the cached
 * field. Setters update the field, then write the key with apply, which commits asynchronously.
 * Orders move from the not-ready list to the ready list with a served timestamp, and ready entries
 * are dropped once their age exceeds 10 per Constants.convertDateToMinutes. Both lists are stored
 * as Gson JSON strings.
 */
package com.daldedor.foodiisoft.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.printer.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreferenceUtils {
    /**
     * This stays null until loadPreferences assigns it.
     */
    private static SharedPreferences preferences;
    /**
     * Both order lists are non-null after loadPreferences and are rewritten in full to preferences
     * whenever they change.
     */
    private static List<KDSOrdersModel> kds_Orders_Model_not_ready = null;
    private static List<KDSOrdersModel> kds_Orders_Model_ready = null;
    private static String oc_code_serve_now;


    private static boolean isUsbConnected;
    private static boolean shift_collection_flag;
    private static boolean isQrEnabledUsbKot;
    private static boolean isQrEnabledBlueKot;
    private static boolean isOfflineEnabled;
    private static String usbPrinterPath;
    private static String connectIpAddress;
    private static boolean isUserForQuickSamePage;
    private static boolean offline_flag;
    private static String bluetoothIpAddress;
    private static String printData;
    private static String user_prefix;
    private static String connected_Printer;
    private static int dayOfYear;

    public static void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(FoodiisoftApplication.getContext());

        isUsbConnected = preferences.getBoolean("isUsbConnected", false);
        isQrEnabledUsbKot = preferences.getBoolean("isQrEnabledUsbKot", false);
        isQrEnabledBlueKot = preferences.getBoolean("isQrEnabledBlueKot", false);
        isOfflineEnabled = preferences.getBoolean("isOfflineEnabled", false);
        isUserForQuickSamePage = preferences.getBoolean("isUserForQuickSamePage", false);
        shift_collection_flag = preferences.getBoolean("shift_collection_flag", false);
        offline_flag = preferences.getBoolean("offline_flag", false);


        // When these four keys are unset they read back as "nf", while user_prefix and printData
        // read back as null.
        usbPrinterPath = preferences.getString("usbPrinterPath", "nf");
        connectIpAddress = preferences.getString("connectIpAddress", "nf");
        bluetoothIpAddress = preferences.getString("bluetoothIpAddress", "nf");
        connected_Printer = preferences.getString("connected_Printer", "nf");

        user_prefix = preferences.getString("user_prefix", null);
        printData = preferences.getString("printData", null);
        dayOfYear = preferences.getInt("dayOfYear", 1);
        oc_code_serve_now = preferences.getString("oc_code_serve_now", "1");


        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // KDSOrdersModel objects rather than generic maps.
        Type listType = new TypeToken<List<KDSOrdersModel>>() {
        }.getType();

        // When the key is absent, fromJson receives null and returns null.
        kds_Orders_Model_not_ready = new Gson().fromJson(preferences.getString("kds_Orders_Model_not_ready", null), listType);
        kds_Orders_Model_ready = new Gson().fromJson(preferences.getString("kds_Orders_Model_ready", null), listType);


        // A null result is replaced with an empty list so that later add and iterate calls never
        // hit null.
        if (kds_Orders_Model_ready == null) kds_Orders_Model_ready = new ArrayList<>();
        if (kds_Orders_Model_not_ready == null) kds_Orders_Model_not_ready = new ArrayList<>();
    }

    /**
     * The model is appended without a duplicate check, so the same or_id can be queued twice.
     */
    public static void addKdsOrderModelNotReady(KDSOrdersModel model) {

        kds_Orders_Model_not_ready.add(model);

        preferences.edit().putString("kds_Orders_Model_not_ready", new Gson().toJson(kds_Orders_Model_not_ready)).apply();
    }

    /**
     * Every not-ready entry with this or_id is moved, not just the first one, and each is stamped
     * with Current.getTimeStamp. The prune and save still run when nothing matches, and an entry
     * with a null or_id throws.
     */
    public static void removeKdsOrderModelAndAddReady(String or_id) {
        for (Iterator<KDSOrdersModel> iterator = kds_Orders_Model_not_ready.iterator(); iterator.hasNext(); ) {
            KDSOrdersModel value = iterator.next();
            if (value.getOr_id().equals(or_id)) {
                iterator.remove();
                value.setServed_at(Current.getTimeStamp());
                kds_Orders_Model_ready.add(value);
            }
        }
        // Ready entries are pruned on each move, including the ones just added.
        for (Iterator<KDSOrdersModel> iterator = kds_Orders_Model_ready.iterator(); iterator.hasNext(); ) {
            KDSOrdersModel value = iterator.next();
            // The comparison is strict: a value of 11 removes the entry, while 10 keeps it.
            if (Constants.convertDateToMinutes(value.getServed_at()) > 10) {
                iterator.remove();
            }
        }

        // Both lists are written even if only one changed, as two separate asynchronous edits.
        preferences.edit().putString("kds_Orders_Model_not_ready", new Gson().toJson(kds_Orders_Model_not_ready)).apply();
        preferences.edit().putString("kds_Orders_Model_ready", new Gson().toJson(kds_Orders_Model_ready)).apply();
    }

    public static String getKdsNotReadyModel() {
        return new Gson().toJson(kds_Orders_Model_not_ready);
    }

    /**
     * Entries keep list order. For example, not-ready codes A1 and B2 with ready code C3 give
     * ["A1","B2"]Ready["C3"].
     */
    public static String getDisplayData() {
        List<String> dataReady = new ArrayList<>();
        List<String> dataNotReady = new ArrayList<>();
        for (KDSOrdersModel model : kds_Orders_Model_ready) {
            dataReady.add(model.getOr_loc_code());
        }
        for (KDSOrdersModel model : kds_Orders_Model_not_ready) {
            dataNotReady.add(model.getOr_loc_code());
        }
        return (new Gson().toJson(dataNotReady) + "Ready" + new Gson().toJson(dataReady));
    }

    public static String getKdsReadyModel() {
        return new Gson().toJson(kds_Orders_Model_ready);
    }

    public static boolean getUsbConnected() {
        return isUsbConnected;
    }

    /**
     * The field is set before the write, so the getter returns the new value at once, even before
     * apply has committed.
     */
    public static void setIsUsbConnected(boolean isUsbConnected) {
        PreferenceUtils.isUsbConnected = isUsbConnected;
        preferences.edit().putBoolean("isUsbConnected", isUsbConnected).apply();
    }

    public static boolean getShiftCollectionFlag() {
        return shift_collection_flag;
    }

    public static void setShift_collection_flag(boolean shift_collection_flag) {
        PreferenceUtils.shift_collection_flag = shift_collection_flag;
        preferences.edit().putBoolean("shift_collection_flag", shift_collection_flag).apply();
    }

    public static boolean getisQrEnabledBlueKot() {
        return isQrEnabledBlueKot;
    }

    public static void setisQrEnabledBlueKot(boolean isQrEnabledBlueKot) {
        PreferenceUtils.isQrEnabledBlueKot = isQrEnabledBlueKot;
        preferences.edit().putBoolean("isQrEnabledBlueKot", isQrEnabledBlueKot).apply();
    }

    public static boolean getisOfflineEnabled() {
        return isOfflineEnabled;
    }


    public static void setIsOfflineEnabled(boolean isOfflineEnabled) {
        PreferenceUtils.isOfflineEnabled = isOfflineEnabled;
        preferences.edit().putBoolean("isOfflineEnabled", isOfflineEnabled).apply();
    }

    public static boolean getUserForQuickSamePage() {
        return isUserForQuickSamePage;
    }

    public static void setIsUserForQuickSamePage(boolean isUserForQuickSamePage) {
        PreferenceUtils.isUserForQuickSamePage = isUserForQuickSamePage;
        preferences.edit().putBoolean("isUserForQuickSamePage", isUserForQuickSamePage).apply();

    }

    public static boolean getisQrEnabledUsbKot() {
        return isQrEnabledUsbKot;
    }

    public static void setisQrEnabledUsbKot(boolean isQrEnabledUsbKot) {
        PreferenceUtils.isQrEnabledUsbKot = isQrEnabledUsbKot;
        preferences.edit().putBoolean("isQrEnabledUsbKot", isQrEnabledUsbKot).apply();
    }

    public static String getUsbPrinterPath() {
        return usbPrinterPath;
    }

    /**
     * Android treats putString with null as remove, so the cached null lasts only until the next
     * loadPreferences, which reads "nf".
     */
    public static void setUsbPrinterPath(String usbPrinterPath) {
        PreferenceUtils.usbPrinterPath = usbPrinterPath;
        preferences.edit().putString("usbPrinterPath", usbPrinterPath).apply();
    }

    public static String getConnectIpAddress() {
        return connectIpAddress;
    }

    public static void setConnectIpAddress(String connectIpAddress) {
        PreferenceUtils.connectIpAddress = connectIpAddress;
        preferences.edit().putString("connectIpAddress", connectIpAddress).apply();
    }

    /**
     * Matches are removed from both lists with no served stamp and no age pruning.
     */
    public static void cancelOrder(String or_id) {
        for (Iterator<KDSOrdersModel> iterator = kds_Orders_Model_not_ready.iterator(); iterator.hasNext(); ) {
            KDSOrdersModel value = iterator.next();
            if (value.getOr_id().equals(or_id))
                iterator.remove();
        }

        for (Iterator<KDSOrdersModel> iterator = kds_Orders_Model_ready.iterator(); iterator.hasNext(); ) {
            KDSOrdersModel value = iterator.next();
            if (value.getOr_id().equals(or_id))
                iterator.remove();
        }


        preferences.edit().putString("kds_Orders_Model_not_ready", new Gson().toJson(kds_Orders_Model_not_ready)).apply();
        preferences.edit().putString("kds_Orders_Model_ready", new Gson().toJson(kds_Orders_Model_ready)).apply();
    }


    public static boolean isOffline_flag() {
        return offline_flag;
    }

    public static void setOffline_flag(boolean offline_flag) {
        PreferenceUtils.offline_flag = offline_flag;
        preferences.edit().putBoolean("offline_flag", offline_flag).apply();
    }

    public static String getBluetoothIpAddress() {
        return bluetoothIpAddress;
    }

    public static void setBluetoothIpAddress(String bluetoothIpAddress) {
        PreferenceUtils.bluetoothIpAddress = bluetoothIpAddress;
        preferences.edit().putString("bluetoothIpAddress", bluetoothIpAddress).apply();

    }

    public static String getPrintData() {
        return printData;
    }

    public static void setPrintData(String printData) {
        PreferenceUtils.printData = printData;
        preferences.edit().putString("printData", printData).apply();
    }

    public static String getUser_prefix() {
        return user_prefix;
    }

    /**
     * The default for this key is null, so a null set here is also null after reload.
     */
    public static void setUser_prefix(String user_prefix) {
        PreferenceUtils.user_prefix = user_prefix;
        preferences.edit().putString("user_prefix", user_prefix).apply();
    }

    public static int getDayOfYear() {
        return dayOfYear;
    }

    /**
     * When this key has never been set, loadPreferences yields 1.
     */
    public static void setDayOfYear(int dayOfYear) {
        PreferenceUtils.dayOfYear = dayOfYear;
        preferences.edit().putInt("dayOfYear", dayOfYear).apply();
    }

    public static String getConnected_Printer() {
        return connected_Printer;
    }

    public static void setConnected_Printer(String connected_Printer) {
        PreferenceUtils.connected_Printer = connected_Printer;
        preferences.edit().putString("connected_Printer", connected_Printer).apply();
    }

    public static String getOc_code_serve_now() {
        return oc_code_serve_now;
    }

    /**
     * If this key is removed, it reloads as "1".
     */
    public static void setOc_code_serve_now(String oc_code_serve_now) {
        PreferenceUtils.oc_code_serve_now = oc_code_serve_now;
        preferences.edit().putString("oc_code_serve_now", oc_code_serve_now).apply();
    }
}
