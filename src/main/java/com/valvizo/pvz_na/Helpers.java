/*
 * Small static helpers for the expansion-file download: progress text, a string resource for each
 * download state, and the name and check of the main or patch expansion file.
 * DownloaderClientMarshaller combines the last two to decide whether the download service must
 * start.
 */
package com.valvizo.pvz_na;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /**
     * Whole percent, e.g. "42%".
     */
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        // Integer division truncates: 27 of 54 gives 2700 / 54 = 50, shown as "50%", and 1 of 3
        // gives 100 / 3 = 33. An overallTotal of 0 throws ArithmeticException.
        return (overallProgress * 100 / overallTotal) + "%";
    }

    /**
     * Paused states 8 and 9 map to state_paused_wifi_disabled and state_paused_wifi_unavailable;
     * values with no case, such as 10 and 11, give state_unknown.
     */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
        case IDownloaderClient.STATE_IDLE:
            return R.string.state_idle;
        case IDownloaderClient.STATE_FETCHING_URL:
            return R.string.state_fetching_url;
        case IDownloaderClient.STATE_CONNECTING:
            return R.string.state_connecting;
        case IDownloaderClient.STATE_DOWNLOADING:
            return R.string.state_downloading;
        case IDownloaderClient.STATE_COMPLETED:
            return R.string.state_completed;
        case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            return R.string.state_paused_network_unavailable;
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            return R.string.state_paused_by_request;
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            return R.string.state_paused_wifi_disabled;
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            return R.string.state_paused_wifi_unavailable;
        case IDownloaderClient.STATE_PAUSED_ROAMING:
            return R.string.state_paused_roaming;
        case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
            return R.string.state_paused_network_setup_failure;
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            return R.string.state_paused_sdcard_unavailable;
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            return R.string.state_failed_unlicensed;
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            return R.string.state_failed_fetching_url;
        case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            return R.string.state_failed_sdcard_full;
        case IDownloaderClient.STATE_FAILED_CANCELED:
            return R.string.state_failed_cancelled;
        case IDownloaderClient.STATE_FAILED:
            return R.string.state_failed;
        default:
            return R.string.state_unknown;
        }
    }

    /**
     * "main." or "patch.", then the version code and the package, e.g.
     * main.60002398.com.valvizo.pvz_na.obb.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        // versionCode comes from the caller; DownloaderClientMarshaller passes the installed
        // package's own version code.
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * True only if the file is in external storage's Android/obb/<package>/ with exactly the given
     * length. A file of another length is deleted if deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName(), fileName);
        // isFile() is false for a missing file or a directory, and the length must match to the
        // byte: a file one byte short of MAIN_FILE_SIZE returns false.
        if (file.isFile() && file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            // Also runs when the file is missing, where delete() just returns false; the result is
            // not checked.
            file.delete();
        }
        return false;
    }
}
