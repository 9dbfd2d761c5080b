/*
 * Runs the app's activities one after another in Robolectric and prints what each shows. It first
 * sets up emulated external storage and picks the first intent. Then, for each intent, it resolves
 * the activity and builds it through setup. It waits until that activity starts another or
 * finishes, prints its visible views, dialog and toast, and moves on to the started intent. The
 * loop ends when no activity resolves or nothing further is started, and print walks each view
 * tree depth-first.
 */
package com.valvizo.pvz_na;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README), not a test: sends the launcher intent as Android does (or starts the
 * activity named by -Dactivity), follows each activity that the app starts by itself and prints what
 * each screen shows, until a screen waits for the user. -Dgrant=true grants the permissions the app
 * asks for, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage as a device has it: a mounted volume with Android/data and the app's obb folder.
        File storage = Environment.getExternalStorageDirectory();
        // Registering the directory marks it as mounted storage for the app's checks; the mkdirs
        // calls create the folders a device would already hold.
        ShadowEnvironment.addExternalDir(storage.getPath());
        new File(storage, "Android/data").mkdirs();
        new File(storage, "Android/obb/" + app.getPackageName()).mkdirs();
        // Boolean.getBoolean reads the system property, so only -Dgrant=true grants; otherwise the
        // app's own permission request shows up in the loop below.
        if (Boolean.getBoolean("grant")) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        }
        String name = System.getProperty("activity", "");
        // An absent or empty -Dactivity selects the launcher intent; getLaunchIntentForPackage may
        // return null, and then the loop never runs.
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        while (intent != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("== no activity answers " + intent);
                return;
            }
            // The class comes from the resolved info, not the intent, so an implicit intent still
            // yields the concrete activity class to build.
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("== " + cls.getName() + " (" + intent + ")");
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so its views exist before printing.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            Intent next = shadowOf(app).getNextStartedActivity();
            // At most 100 rounds of 50 ms, about 5 seconds; idling the main looper each round runs
            // posted and delayed work that may start the next activity or finish this one.
            for (int i = 0; i < 100 && next == null && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
            print(activity.getWindow().getDecorView(), "   ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog:");
                print(dialog.getWindow().getDecorView(), "     ");
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            // A permission request opens a system screen that no user here can answer, so it is
            // reported and then treated as the end of the chain.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("   asks the user for: " + String.join(", ",
                        next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                next = null;
            }
            if (next == null) {
                System.out.println(activity.isFinishing() ? "== the app closed" : "== the screen above waits for the user");
            }
            // A null next ends the loop after the closing message above.
            intent = next;
        }
    }

    /**
     * An invisible or gone view hides its whole subtree. A TextView with text prints with its
     * text, and any other non-group view prints only its class name. Groups print nothing
     * themselves, and their children keep the same indent, so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
