/*
 * Turns the six download requests into Messenger messages and back. CreateProxy wraps the
 * service's Messenger, which the client receives through onServiceConnected, and sends one message
 * per call. CreateStub gives the Messenger whose binder the service returns from onBind, and it
 * dispatches each message to the service. The send helper is shared with
 * DownloaderClientMarshaller's proxy. Reports reach a client only after onClientUpdated has passed
 * its Messenger to the service.
 */
package com.valvizo.pvz_na;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The service's side of the Messenger link: the client's requests go out as messages through
 * CreateProxy and come back as calls on the service through CreateStub.
 */
public class DownloaderServiceMarshaller {

    /**
     * Codes must match between CreateProxy and CreateStub; client reports go to their own Handler,
     * so they need not differ from these.
     */
    private static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    private static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    private static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    private static final int MSG_REQUEST_DOWNLOAD_STATE = 4;
    private static final int MSG_SET_DOWNLOAD_FLAGS = 5;
    private static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(final Messenger m) {
        return new IDownloaderService() {
            public void requestContinueDownload() {
                send(m, MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null, null);
            }

            public void requestPauseDownload() {
                send(m, MSG_REQUEST_PAUSE_DOWNLOAD, 0, null, null);
            }

            public void requestAbortDownload() {
                send(m, MSG_REQUEST_ABORT_DOWNLOAD, 0, null, null);
            }

            public void requestDownloadStatus() {
                send(m, MSG_REQUEST_DOWNLOAD_STATE, 0, null, null);
            }

            // The flags ride in arg1, which the stub reads back.
            public void setDownloadFlags(int flags) {
                send(m, MSG_SET_DOWNLOAD_FLAGS, flags, null, null);
            }

            public void onClientUpdated(Messenger clientMessenger) {
                send(m, MSG_REQUEST_CLIENT_UPDATE, 0, null, clientMessenger);
            }
        };
    }

    /**
     * The Messenger that the service hands to a client binding to it; requests run on the main
     * thread.
     */
    public static Messenger CreateStub(final IDownloaderService service) {
        // Requests run one at a time on the main thread, in arrival order; an unknown code is
        // ignored.
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_REQUEST_ABORT_DOWNLOAD:
                    service.requestAbortDownload();
                    break;
                case MSG_REQUEST_PAUSE_DOWNLOAD:
                    service.requestPauseDownload();
                    break;
                case MSG_REQUEST_CONTINUE_DOWNLOAD:
                    service.requestContinueDownload();
                    break;
                case MSG_REQUEST_DOWNLOAD_STATE:
                    service.requestDownloadStatus();
                    break;
                case MSG_SET_DOWNLOAD_FLAGS:
                    service.setDownloadFlags(msg.arg1);
                    break;
                case MSG_REQUEST_CLIENT_UPDATE:
                    // replyTo is the client's Messenger; the service wraps it with
                    // DownloaderClientMarshaller.CreateProxy.
                    service.onClientUpdated(msg.replyTo);
                }
            }
        });
    }

    /**
     * A failed send (the other side is gone) is only printed.
     */
    static void send(Messenger m, int what, int arg1, Bundle data, Messenger replyTo) {
        // No target is set because Messenger.send delivers to its own Handler; a null Bundle is
        // accepted for calls that carry no data.
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.setData(data);
        msg.replyTo = replyTo;
        try {
            m.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
