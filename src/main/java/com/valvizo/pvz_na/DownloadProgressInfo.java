package com.valvizo.pvz_na;

/**
 * Bytes of all expansion files: received so far and in all. DownloaderClientMarshaller carries
 * both across the Messenger in a Bundle.
 */
public class DownloadProgressInfo {

    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
