/*
 * Robolectric test of the messenger bridge between a download client and PvZDownloaderService. The
 * stub binds to the service, whose messenger reaches the client through onServiceConnected. Calls
 * made through the service proxy and reports sent to the client are carried as messages handled on
 * the main looper, so the client appends states and progress to the seen list in the order they
 * arrive. idle() follows each step because nothing is delivered until the main looper runs.
 */
package com.valvizo.pvz_na;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderClientMarshallerTest {

    private final List<Object> seen = new ArrayList<>();
    private Messenger service;

    private final IDownloaderClient client = new IDownloaderClient() {
        public void onServiceConnected(Messenger m) {
            service = m;
        }

        public void onDownloadStateChanged(int newState) {
            seen.add(newState);
        }

        public void onDownloadProgress(DownloadProgressInfo progress) {
            seen.add(progress.mOverallProgress + "/" + progress.mOverallTotal);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsAndReportsCrossTheMessengersInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        PvZDownloaderService downloader = Robolectric.buildService(PvZDownloaderService.class).create().get();
        // bindService returns the real service's binder, so connect reaches the messenger that
        // onBind produced.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PvZDownloaderService.class), downloader.onBind(null));
        IStub stub = DownloaderClientMarshaller.CreateStub(client, PvZDownloaderService.class);
        stub.connect(app);
        idle();
        IDownloaderService remote = DownloaderServiceMarshaller.CreateProxy(service);
        // Hands the service the client's messenger, and from then on the service reports back
        // through it.
        remote.onClientUpdated(stub.getMessenger());
        idle();
        // The service's start is run by hand with no intent. The reports that follow are fetching
        // URL, then an unlicensed failure.
        downloader.onStartCommand(null, 0, 1);
        // These three calls are followed by two paused-by-request reports.
        remote.requestPauseDownload();
        remote.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        remote.requestDownloadStatus();
        idle();
        // Progress is sent with a total of 3221225472 and 2147483648 done, both beyond the int
        // range. It arrives as "done/total", so both long values survive the message.
        DownloaderClientMarshaller.CreateProxy(stub.getMessenger()).onDownloadProgress(
                new DownloadProgressInfo(3221225472L, 2147483648L));
        idle();
        assertEquals(Arrays.asList(IDownloaderClient.STATE_IDLE, IDownloaderClient.STATE_FETCHING_URL,
                IDownloaderClient.STATE_FAILED_UNLICENSED, IDownloaderClient.STATE_PAUSED_BY_REQUEST,
                IDownloaderClient.STATE_PAUSED_BY_REQUEST, "2147483648/3221225472"), seen);

        // A second disconnect adds nothing, and only one unbind is recorded.
        stub.disconnect(app);
        stub.disconnect(app);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
