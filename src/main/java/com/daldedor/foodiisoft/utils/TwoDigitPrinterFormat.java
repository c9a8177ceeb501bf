/*
 * Sits between an EditText and the wrapped watcher. beforeTextChanged and onTextChanged pass
 * straight through. afterTextChanged either replaces the text with its formatted form or forwards
 * it. Replacing the text calls the watcher methods again, and the formatting flag turns that
 * nested pass into a plain forward.
 */
package com.daldedor.foodiisoft.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Formats a printer's Bluetooth address while it is typed: the separator goes in after each of
 * the given counts of characters (2, 4, ... gives "00:11:22:AA:BB:CC"), letters are upper-cased and
 * input stops two characters after the last break. The wrapped watcher sees every change.
 */
public class TwoDigitPrinterFormat implements TextWatcher {
    private final EditText editText;
    private final String separator;
    private final TextWatcher watcher;
    private final int[] breaks;
    /**
     * True only while setText runs, so the nested afterTextChanged hands the formatted text to the
     * wrapped watcher instead of formatting it again.
     */
    private boolean formatting;

    public TwoDigitPrinterFormat(EditText editText, String separator, TextWatcher watcher, int[] breaks) {
        this.editText = editText;
        this.separator = separator;
        this.watcher = watcher;
        this.breaks = breaks;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        watcher.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        watcher.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!formatting) {
            String text = s.toString();
            String formatted = format(text);
            if (!formatted.equals(text)) {
                formatting = true;
                // setText calls all three callbacks again, and the nested afterTextChanged
                // forwards to the wrapped watcher; the outer call returns so that watcher gets
                // only one call.
                editText.setText(formatted);
                // Moves the caret to the end, because the inserted separators shift any earlier
                // position.
                editText.setSelection(formatted.length());
                formatting = false;
                return;
            }
        }
        watcher.afterTextChanged(s);
    }

    /**
     * With breaks {2,4,6,8,10} and ":", typing "0011a" gives raw "0011A" and a limit of 12, so the
     * field shows "00:11:A".
     */
    private String format(String text) {
        String raw = text.replace(separator, "").toUpperCase(Locale.US);
        // Expects breaks to be non-empty and rising; the limit is two characters past the last
        // break.
        int max = breaks[breaks.length - 1] + 2;
        if (raw.length() > max) {
            raw = raw.substring(0, max);
        }
        StringBuilder sb = new StringBuilder();
        int b = 0;
        for (int i = 0; i < raw.length(); i++) {
            // A break at index i puts the separator before character i, so the text never ends
            // with a separator.
            if (b < breaks.length && i == breaks[b]) {
                sb.append(separator);
                b++;
            }
            sb.append(raw.charAt(i));
        }
        return sb.toString();
    }
}
