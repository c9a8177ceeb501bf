package com.daldedor.foodiisoft.utils;

/**
 * Card reader types: the magnetic stripe track a scan came from (see IAemCardScanner.onScanMSR).
 */
public class CardReader {

    public enum CARD_TRACK {
    }
}
