package com.valvizo.pvz_na.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.licensing.LicenseChecker;
import com.valvizo.pvz_na.DownloaderClientMarshaller;
import com.valvizo.pvz_na.DownloaderServiceMarshaller;
import com.valvizo.pvz_na.IDownloaderClient;
import com.valvizo.pvz_na.IDownloaderService;

/**
 * Runs the Google Play licence check that comes before any download and reports each state to the
 * bound client. Without a network it waits for the alarm of getAlarmReceiverClassName().
 */
public abstract class DownloaderService extends Service implements IDownloaderService {

    /** How long to wait for a network before the alarm starts the service again. */
    private static final long NETWORK_RETRY_MILLIS = 60 * 1000;

    private final Messenger mServiceMessenger = DownloaderServiceMarshaller.CreateStub(this);
    private IDownloaderClient mClient;
    private int mState = IDownloaderClient.STATE_IDLE;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestContinueDownload();
        return START_NOT_STICKY;
    }

    /**
     * Starts the work again from the licence check.
     */
    public void requestContinueDownload() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
            Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + NETWORK_RETRY_MILLIS, PendingIntent.getBroadcast(this, 0, alarm,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        setState(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(getPublicKey(), getSALT()).checkAccess(new LicenseChecker.Callback() {
            public void dontAllow() {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }

    public void requestPauseDownload() {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    public void requestAbortDownload() {
        setState(IDownloaderClient.STATE_FAILED_CANCELED);
        stopSelf();
    }

    public void requestDownloadStatus() {
        setState(mState);
    }

    public void setDownloadFlags(int flags) {
        // FLAGS_DOWNLOAD_OVER_CELLULAR allows a mobile network; no transfer runs here to use it.
    }

    /**
     * The client that just connected is told the current state at once.
     */
    public void onClientUpdated(Messenger clientMessenger) {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        mClient.onDownloadStateChanged(mState);
    }

    private void setState(int newState) {
        mState = newState;
        if (mClient != null) {
            mClient.onDownloadStateChanged(newState);
        }
    }
}
