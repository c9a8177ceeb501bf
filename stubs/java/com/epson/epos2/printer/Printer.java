// Stand-in for Epson ePOS2 SDK's Printer (the Bluetooth/Wi-Fi receipt printer is not here): it
// queues the text of add* calls, connects to any non-empty target, and on sendData keeps the
// queued job in the static lists below, then tells the ReceiveListener on the main thread.
// Test hooks: sentText (one entry per sendData: added text, feed lines as "\n"), sentSymbols (QR
// data), online (false makes the printer report itself offline and fail the send), connected (the
// targets of the printers connected now).
package com.epson.epos2.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int CUT_FEED = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int SWITCH_ON = 1;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;
    public static final int BATTERY_LEVEL_0 = 0;

    public static final List<String> sentText = new ArrayList<String>();
    public static final List<String> sentSymbols = new ArrayList<String>();
    public static boolean online = true;
    public static final List<String> connected = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder text = new StringBuilder();
    private final List<String> symbols = new ArrayList<String>();
    private ReceiveListener listener;
    private String target;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (this.target != null) {
            throw new Epos2Exception("already connected");
        }
        if (target == null || target.isEmpty()) {
            throw new Epos2Exception("no target");
        }
        this.target = target;
        connected.add(target);
    }

    public void disconnect() throws Epos2Exception {
        connected.remove(target);
        target = null;
    }

    public void beginTransaction() throws Epos2Exception {
        checkConnected();
    }

    public void endTransaction() throws Epos2Exception {
        checkConnected();
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(target != null ? TRUE : FALSE, online ? TRUE : FALSE);
    }

    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
    }

    public void addSound(int pattern, int repeat, int cycle) throws Epos2Exception {
    }

    public void addCut(int type) throws Epos2Exception {
    }

    public void addText(String data) throws Epos2Exception {
        text.append(data);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        for (int i = 0; i < line; i++) {
            text.append('\n');
        }
    }

    public void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        symbols.add(data);
    }

    public void clearCommandBuffer() {
        text.setLength(0);
        symbols.clear();
    }

    public void sendData(int timeout) throws Epos2Exception {
        checkConnected();
        final int code;
        if (online) {
            sentText.add(text.toString());
            sentSymbols.addAll(symbols);
            clearCommandBuffer();
            code = 0;
        } else {
            code = 1;
        }
        final PrinterStatusInfo status = getStatus();
        final ReceiveListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onPtrReceive(Printer.this, code, status, "");
                }
            });
        }
    }

    private void checkConnected() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception("not connected");
        }
    }
}
