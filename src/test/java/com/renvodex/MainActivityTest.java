/*
 * Robolectric tests for the first launcher, which asks for write access to external storage. Once
 * access is granted, it copies the expansion file from its assets into the obb folder and starts
 * the unzip activity. A refusal shows a toast and starts nothing, and an obb file that is already
 * present is not copied over. answerPermission runs setup, checks that storage access was the
 * permission requested, and feeds the given answer back through onRequestPermissionsResult.
 */
package com.renvodex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import com.example.unzip.Started;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final File obb = new File(Environment.getExternalStorageDirectory(),
            "Android/obb/com.valvizo.pvz_na/main.60002398.com.valvizo.pvz_na.obb");

    /** On a device Android makes the app's obb folder; Robolectric does not, and its AssetManager.list lists
     *  deep ("obb/com.valvizo.pvz_na/main...obb" under "Android"), so the copy makes no folder between. */
    @Before
    public void obbFolder() {
        obb.getParentFile().mkdirs();
    }

    private MainActivity answerPermission(int result) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Anything started during setup is cleared, so later checks see only what follows the
        // answer.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        return activity;
    }

    @Test
    public void grantedCopiesAssetsThenOpensUnzip() throws Exception {
        MainActivity activity = answerPermission(PackageManager.PERMISSION_GRANTED);

        // The copy finishes off the main thread, so Started.next waits for the start; by then the
        // obb file has content.
        assertEquals("com.example.unzip.MainActivity", Started.next().getComponent().getClassName());
        assertTrue(obb.length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedShowsToast() {
        answerPermission(PackageManager.PERMISSION_DENIED);

        assertEquals("没有获得权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void obbPresentIsNotCopiedAgain() throws Exception {
        // A one-byte obb file is enough for the activity to skip the copy, and its length is
        // checked afterwards to be unchanged.
        Files.write(obb.toPath(), new byte[] {1});
        // Because the permission is granted beforehand, no request is made and the activity goes
        // on during create.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // create() alone: in setup()'s visible(), Robolectric's dismiss of the dialog can throw (sync barrier token).
        Robolectric.buildActivity(MainActivity.class).create();

        assertEquals("com.example.unzip.MainActivity", Started.next().getComponent().getClassName());
        assertEquals(1, obb.length());
    }
}
