/*
 * Robolectric tests for ObbActivity, the screen before the game. It asks for account and storage
 * permissions and moves old data from the external data folder into the app's files folder. It
 * keeps a Copied loading-info value and starts the game intent at once when the expansion file has
 * the exact expected size. Otherwise it needs a Google account to run PvZDownloaderService, whose
 * state and progress it shows through a messenger stub. startDownloading wires the real service as
 * the bind target before the activity starts and delivers the service's start by hand. Once
 * started, the service reports a licence failure here, and several tests expect that screen.
 */
package com.valvizo.pvz_na;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ObbActivityTest {

    private static final String GAME = "android.intent.action.PVZ_F2P";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.valvizo.pvz_na");
    private final File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valvizo.pvz_na");
    /**
     * Set by startDownloading, so tests can check that the service stopped itself.
     */
    private PvZDownloaderService service;

    /** Android/data, present on every device (AndroidTools makes only the package's folder in it). */
    @Before
    public void externalStorage() {
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
    }

    private ObbActivity start(boolean granted) {
        if (granted) {
            // With both permissions granted up front, onCreate makes no request.
            shadowOf(app).grantPermissions(GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(ObbActivity.class).setup().get();
    }

    /** With a Google account: the activity starts the service, which is then run and bound. */
    private ObbActivity startDownloading() {
        // A com.google account makes the activity start the download service instead of showing
        // the no-account notice.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        service = Robolectric.buildService(PvZDownloaderService.class).create().get();
        // Binds made by the activity get this service's binder, so the stub and the tests use the
        // same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PvZDownloaderService.class), service.onBind(null));
        ObbActivity a = start(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PvZDownloaderService.class.getName(), started.getComponent().getClassName());
        shadowOf(app).clearStartedServices(); // Robolectric lists the bind there too
        // The start is delivered by hand with start id 1.
        service.onStartCommand(started, 0, 1);
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void obb(long length) throws Exception {
        obbDir.mkdirs();
        // The length is set without writing any bytes, so exact sizes cost nothing. The file name
        // is the one the activity checks.
        try (RandomAccessFile f = new RandomAccessFile(new File(obbDir, "main.60002398.com.valvizo.pvz_na.obb"), "rw")) {
            f.setLength(length);
        }
    }

    private static String copied(ObbActivity a) {
        // Reads the Copied value; the tests expect "true", "false", or "" when the value could not
        // be stored.
        return new AndroidTools(a).GetLoadinginfo("Copied");
    }

    private static AlertDialog clickDialog(int message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the latest alert dialog's message against the resource, presses its positive
        // button, then idles so whatever the click triggers has run.
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    /** The permissions that the system's request screen was started for. */
    private static String[] asked(ObbActivity a) {
        // The platform permission request appears as an activity started for result with
        // REQUEST_ALL, and the asked permissions are read from its extra.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ObbActivity.REQUEST_ALL, request.requestCode);
        return request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    }

    private static String text(ObbActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertMessage(ObbActivity a, int message, String ok, String cancel) {
        // This is the message view inside the layout, not a dialog: it must be visible, with the
        // given text and button labels.
        assertEquals(View.VISIBLE, a.findViewById(R.id.messageView).getVisibility());
        assertEquals(a.getString(message), text(a, R.id.messageText));
        assertEquals(ok, text(a, R.id.okButton));
        assertEquals(cancel, text(a, R.id.cancelButton));
    }

    @Test
    public void missingPermissionsAreAskedForWithARationaleWhereWanted() {
        // With neither permission held, both are asked for in this order.
        assertArrayEquals(new String[] {GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE}, asked(start(false)));

        // When a rationale is wanted, no request is made until the explanation dialog is
        // confirmed, and then only WRITE_EXTERNAL_STORAGE, still missing, is asked for.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, true);
        shadowOf(app).grantPermissions(GET_ACCOUNTS);
        ObbActivity a = start(false);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        clickDialog(R.string.permissions_explanation);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked(a));
    }

    @Test
    public void permissionDeniedForGoodLeadsToTheAppSettings() {
        ObbActivity a = start(false);
        asked(a);
        // A denial with no rationale wanted leads to a dialog that opens this app's details
        // settings, and the activity then finishes.
        a.onRequestPermissionsResult(ObbActivity.REQUEST_ALL, new String[] {GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        clickDialog(R.string.permissions_tutorial);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.valvizo.pvz_na", settings.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void expansionFilePresentStartsTheGame() throws Exception {
        // 54051042 is the size at which the activity starts the game at once and sets Copied to
        // "true".
        obb(54051042);
        ObbActivity a = start(true);
        assertEquals(GAME, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("true", copied(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void expansionIndicateAndTheExactSizeDecide() throws Exception {
        // One byte short starts nothing, and Copied stays "false".
        obb(54051041);
        ObbActivity a = start(true);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("false", copied(a));

        obb(54051042);
        a = start(true);
        assertEquals(GAME, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("true", copied(a));

        // One byte over starts nothing either. Copied still reads "true" from the exact-size run
        // before it.
        obb(54051043);
        a = start(true);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("true", copied(a));
    }

    @Test
    public void dataWithoutTheMarkerIsMovedInKeepingUserdata() throws Exception {
        // Data without version.txt is moved into the app's files folder, the userdata folder stays
        // where it is, and Copied stays "false".
        new File(dataDir, "files").mkdirs();
        new File(dataDir, "userdata").mkdirs();
        new File(dataDir, "files/save.dat").createNewFile();
        new File(dataDir, "userdata/profile").createNewFile();
        ObbActivity a = start(true);
        assertTrue(new File(a.getFilesDir(), "save.dat").exists());
        assertEquals(0, new File(dataDir, "files").list().length);
        assertTrue(new File(dataDir, "userdata/profile").exists());
        assertEquals("false", copied(a));
    }

    @Test
    public void dataThatCannotBeCopiedIsNotCleared() throws Exception {
        dataDir.mkdirs();
        // A data folder that holds only version.txt is left in place.
        new File(dataDir, "version.txt").createNewFile();
        start(true);
        assertTrue(new File(dataDir, "version.txt").exists());
    }

    @Test
    public void markerThatCannotBeMadeReadsAsNotCopied() {
        // Removing Android/data leaves nowhere to store the value, so Copied reads as an empty
        // string.
        new File(Environment.getExternalStorageDirectory(), "Android/data").delete();
        assertEquals("", copied(start(false)));
    }

    @Test
    public void noGoogleAccountShowsTheNoticeThenFinishes() {
        ObbActivity a = start(true);
        // With permissions granted but no account, confirming the notice finishes the activity,
        // and no service is started.
        clickDialog(R.string.FE_NO_GP_Account);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void licenceRefusalOffersRetryAndQuitThatAborts() {
        ObbActivity a = startDownloading();
        assertMessage(a, R.string.license_failed, "Retry", "Quit");
        // The Quit button finishes the activity and makes the service stop itself.
        a.findViewById(R.id.cancelButton).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void progressReportsSetTheScreenAfterAMobileNetworkIsConfirmed() {
        ObbActivity a = startDownloading();
        IDownloaderClient proxy = DownloaderClientMarshaller.CreateProxy(a.mDownloaderClientStub.getMessenger());
        // The first report brings up only the mobile network confirmation, with Continue and Quit,
        // while the pause button reads Resume.
        proxy.onDownloadProgress(new DownloadProgressInfo(54051042, 22700000));
        idle();
        assertMessage(a, R.string.downloader_Confirm3GNetwork, "Continue", "Quit");
        assertEquals("Resume", text(a, R.id.pauseButton));

        // The same report sent again fills in the progress screen.
        proxy.onDownloadProgress(new DownloadProgressInfo(54051042, 22700000));
        idle();
        ProgressBar bar = a.findViewById(R.id.progressBar);
        // Bar values are the byte counts shifted right by 8, so 54051042 becomes 211136. The text
        // shows whole megabytes rounded down: 22700000 bytes is 21 MB, 54051042 is 51 MB, and 42%
        // done falls in the 25 to 49 status text.
        assertEquals(54051042 >> 8, bar.getMax());
        assertEquals(22700000 >> 8, bar.getProgress());
        assertEquals("21 MB/ 51 MB", text(a, R.id.progressText));
        assertEquals(a.getString(R.string.text_25_49), text(a, R.id.statusText));
    }

    @Test
    public void pauseAndResumeGoThroughTheService() {
        ObbActivity a = startDownloading();
        // The first click pauses: the label turns to Resume and the message is hidden. The second
        // click resumes, the label goes back to Pause and the licence failure shows again.
        a.findViewById(R.id.pauseButton).performClick();
        idle();
        assertEquals("Resume", text(a, R.id.pauseButton));
        assertEquals(View.GONE, a.findViewById(R.id.messageView).getVisibility());

        a.findViewById(R.id.pauseButton).performClick();
        idle();
        assertEquals("Pause", text(a, R.id.pauseButton));
        assertMessage(a, R.string.license_failed, "Retry", "Quit");
    }

    @Test
    public void completedDownloadNotifiesAndStartsTheGame() {
        ObbActivity a = startDownloading();
        // Completion posts an auto-cancelling notification that opens ObbActivity again, then
        // starts the game and sets Copied to "true".
        DownloaderClientMarshaller.CreateProxy(a.mDownloaderClientStub.getMessenger())
                .onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ObbActivity.NOTIFICATION_ID);
        assertEquals(R.drawable.icon_pushnotification_custom, n.getSmallIcon().getResId());
        assertEquals("PvZ Free", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(a.getString(R.string.oncomplete_notification_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(ObbActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(n.tickerText.length() > 0);
        assertEquals(GAME, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("true", copied(a));
    }

    @Test
    public void withoutANetworkTheAlarmStartsTheServiceAgain() throws Exception {
        // With no active network, the download rests paused and an alarm is scheduled.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ObbActivity a = startDownloading();
        assertEquals(a.getString(R.string.state_paused_network_unavailable), text(a, R.id.statusText));
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        // Firing the alarm starts the service again while the file is missing. Once the exact-size
        // file exists, the same alarm starts nothing.
        alarm.send();
        idle();
        assertEquals(PvZDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        obb(54051042);
        alarm.send();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
