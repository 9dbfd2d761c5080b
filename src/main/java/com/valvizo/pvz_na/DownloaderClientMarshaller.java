package com.valvizo.pvz_na;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * The client's side of the Messenger link: the service reports through CreateProxy, and the stub's
 * Messenger turns each report back into a call on the client, on the main thread.
 */
public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    private static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    private static final int MSG_ONDOWNLOADPROGRESS = 11;
    private static final int MSG_ONSERVICECONNECTED = 12;

    private static final String PARAM_OVERALL_TOTAL = "OverallTotal";
    private static final String PARAM_OVERALL_PROGRESS = "OverallProgress";

    /**
     * What the service holds to report to a client, given the client's Messenger.
     */
    public static IDownloaderClient CreateProxy(final Messenger m) {
        return new IDownloaderClient() {
            public void onServiceConnected(Messenger service) {
                DownloaderServiceMarshaller.send(m, MSG_ONSERVICECONNECTED, 0, null, service);
            }

            public void onDownloadStateChanged(int newState) {
                DownloaderServiceMarshaller.send(m, MSG_ONDOWNLOADSTATE_CHANGED, newState, null, null);
            }

            public void onDownloadProgress(DownloadProgressInfo progress) {
                Bundle data = new Bundle();
                data.putLong(PARAM_OVERALL_TOTAL, progress.mOverallTotal);
                data.putLong(PARAM_OVERALL_PROGRESS, progress.mOverallProgress);
                DownloaderServiceMarshaller.send(m, MSG_ONDOWNLOADPROGRESS, 0, data, null);
            }
        };
    }

    /**
     * connect binds to serviceClass; the bound service's Messenger reaches the client through the
     * stub's own Messenger, like every report. disconnect unbinds only while bound.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_ONDOWNLOADSTATE_CHANGED:
                    client.onDownloadStateChanged(msg.arg1);
                    break;
                case MSG_ONDOWNLOADPROGRESS:
                    Bundle data = msg.getData();
                    client.onDownloadProgress(new DownloadProgressInfo(data.getLong(PARAM_OVERALL_TOTAL),
                            data.getLong(PARAM_OVERALL_PROGRESS)));
                    break;
                case MSG_ONSERVICECONNECTED:
                    client.onServiceConnected(msg.replyTo);
                }
            }
        });
        return new IStub() {
            private boolean mBound;

            private final ServiceConnection mConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    CreateProxy(messenger).onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName className) {
                }
            };

            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context c) {
                mBound = c.bindService(new Intent(c, serviceClass), mConnection, 0);
            }

            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }
        };
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(context, serviceClass);
    }

    /**
     * The alarm's Intent (PvZAlarmReceiver) starts the service again.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(context, serviceClass);
    }

    /**
     * Nothing is left to fetch once the main expansion file is in place with its exact size;
     * otherwise the service is started.
     */
    private static int startDownloadServiceIfRequired(Context context, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        if (Helpers.doesFileExist(context, Helpers.getExpansionAPKFileName(context, true, versionCode),
                Constants.MAIN_FILE_SIZE, false)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }
}
