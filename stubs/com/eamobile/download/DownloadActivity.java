/*
 * Stand-in for com.eamobile.download.DownloadActivity, EA's content downloader.
 * It downloads nothing: it checks that content stands under the asset path and reports
 * -1 (complete) when it does, NO_CONTENT when it does not.
 */
package com.eamobile.download;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class DownloadActivity {
    private static final int COMPLETE = -1;
    private static final int NO_CONTENT = 1;

    private final Activity activity;
    private File assetRoot;

    public DownloadActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAssetPath(String path, boolean external) {
        assetRoot = new File(external ? Environment.getExternalStorageDirectory() : activity.getFilesDir(), path);
    }

    public void init(Activity activity, Context context, IDownloadActivity callback, GL10 gl) {
        String[] content = assetRoot.list();
        callback.onResult(assetRoot.getPath(), content != null && content.length > 0 ? COMPLETE : NO_CONTENT);
    }

    public void onResume() {
        // No download screen to resume: the check in init() is all this stand-in does.
    }

    public void destroyDownloadActvity() {
        // No download screen to tear down.
    }
}
