package com.daldedor.foodiisoft.utils;

import java.io.UnsupportedEncodingException;

/**
 * Text to printer bytes, in the GBK encoding the USB receipt printer takes.
 */
public class StringUtils {

    public static byte[] strTobytes(String str) {
        try {
            return str.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return str.getBytes();
        }
    }
}
