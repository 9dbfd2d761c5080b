/*
 * Stand-in for com.eamobile.download.IDownloadActivity, EA's content downloader callback.
 */
package com.eamobile.download;

public interface IDownloadActivity {
    void onResult(String extractedAssetRoot, int cmd);
}
