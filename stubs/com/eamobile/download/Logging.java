/*
 * Stand-in for com.eamobile.download.Logging, EA's content downloader log.
 */
package com.eamobile.download;

import android.util.Log;

public class Logging {
    public static void DEBUG_OUT(String msg) {
        Log.d("Downloader", msg);
    }
}
