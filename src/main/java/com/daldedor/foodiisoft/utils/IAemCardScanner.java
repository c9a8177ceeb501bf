/*
 * Callbacks a scanner client implements to receive each scan result: MSR track with status, RC and
 * DL numbers, RFD values, raw packets.
 */
package com.daldedor.foodiisoft.utils;

public interface IAemCardScanner {

	public void onScanMSR(String status, CardReader.CARD_TRACK cardTrack);
	
	public void onScanRCCard(String rcCardNo);
	
	public void onScanDLCard(String dlCardNo);
	
	public void onScanRFD(String rfd);
	
	public void onScanPacket(String msg);

}
