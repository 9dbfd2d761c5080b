/*
 * Robolectric tests for the unzip launcher. On a first run it shows a progress dialog, unpacks
 * data onto external storage, records isUnzip in the sp_demo preferences, then dismisses the
 * dialog, starts the COPPA activity and finishes. Once isUnzip is set, it starts that activity at
 * once, shows no dialog and unpacks nothing. Starting the ad activity records no start.
 */
package com.example.unzip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String COPPA = "com.valvizo.pvz_na.COPPAActivity";
    private final File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valvizo.pvz_na");

    @Test
    public void firstRunUnzipsDataThenStartsCoppa() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);

        // Started.next waits for the start, which comes from another thread, so the unpacked files
        // and the flag are checked only once the work has finished.
        assertEquals(COPPA, Started.next().getComponent().getClassName());
        assertTrue(new File(data, "files/content.txt").length() > 0);
        assertTrue(new File(data, "version.txt").isFile());
        assertTrue(activity.getSharedPreferences("sp_demo", Context.MODE_PRIVATE).getBoolean("isUnzip", false));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondRunStartsCoppaAtOnceAndAdsAreDropped() {
        // commit() writes the flag before the activity reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_demo", Context.MODE_PRIVATE)
                .edit().putBoolean("isUnzip", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(COPPA, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(data.exists());

        // A start of the ad activity is dropped, so nothing is recorded as started.
        activity.startActivity(new Intent().setClassName(activity, "com.google.android.gms.ads.AdActivity"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
