/*
 * Supplies DownloaderService with the market key and salt from Constants, plus PvZAlarmReceiver's
 * class name as its alarm receiver.
 */
package com.valvizo.pvz_na;

import com.valvizo.pvz_na.impl.DownloaderService;

public class PvZDownloaderService extends DownloaderService {

		@Override
    public String getPublicKey() {
	    return Constants.getMarketKey();
    }

	@Override
    public byte[] getSALT() {
	    return Constants.SALT;
    }

	@Override
    public String getAlarmReceiverClassName() {
	    return PvZAlarmReceiver.class.getName();
    }
}
