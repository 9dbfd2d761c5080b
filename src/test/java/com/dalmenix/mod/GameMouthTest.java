/*
 * Robolectric tests for GameMouth and GameService: init either opens the overlay permission screen
 * or starts the service, and the service copies six programs into its cache as owner-only
 * executables and adds one half-width ViewPager overlay with a button per program. Clicking a
 * button runs that program and toasts what it printed, whether on standard output or standard
 * error. start() must open every service test because it grants the overlay permission and builds
 * the service from the intent init queued. panels() reads the views the shadow window manager
 * holds, so an empty list after destroy shows that the overlay was taken away.
 */
package com.dalmenix.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class GameMouthTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly created activity whose
     * window service panels() inspects.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    private List<View> panels() {
        // The shadow window manager lists each view added and not yet removed, and the tests
        // expect exactly one pager while the service runs.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ServiceController<GameService> start() {
        // Without this grant, init opens the settings screen and starts no service, as the second
        // test shows.
        ShadowSettings.setCanDrawOverlays(true);
        GameMouth.init(activity);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(GameService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent that init started, so it sees what init put in
        // it. create() alone must leave the programs copied and the panel added, because the tests
        // check both straight after.
        return Robolectric.buildService(GameService.class, started).create();
    }

    private Button page(ViewPager pager, int item) {
        // With no smooth scroll the page becomes current at once, and idling the main looper then
        // lets the pager lay out the pages around it.
        pager.setCurrentItem(item, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A pager holds only some pages as children, in no fixed order, so the button is found by
        // its label: item 4 gives 'a' + 4 = 'e', hence "libe.so".
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button button = (Button) pager.getChildAt(i);
            if (button.getText().equals("lib" + (char) ('a' + item) + ".so")) return button;
        }
        throw new AssertionError("no page " + item);
    }

    @Test
    public void panelRunsEachCopiedProgram() throws Exception {
        ServiceController<GameService> service = start();
        File dir = new File(service.get().getCacheDir(), "assets");
        // Each of the six programs, liba.so to libf.so, must be readable, writable and executable
        // by the owner only.
        for (char c = 'a'; c <= 'f'; c++) {
            File program = new File(dir, "lib" + c + ".so");
            assertTrue(program.canExecute());
            assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(program.toPath())));
        }
        assertEquals(1, panels().size());
        ViewPager pager = (ViewPager) panels().get(0);
        assertEquals(6, pager.getAdapter().getCount());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) pager.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // The panel is half the screen width, and Tools' screen height must match the activity's
        // display metrics.
        assertEquals(Tools.getScreenWidth() / 2, params.width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, Tools.getScreenHeight());

        page(pager, 4).performClick();
        // The unchanged program prints its own file name and a newline, and that text is what the
        // toast shows.
        assertEquals("libe.so\n", ShadowToast.getTextOfLatestToast());

        GameMouth.stopGameService();
        // Stopping goes through the activity's stopService. Only destroying the service removes
        // the panel from the window manager.
        assertEquals(GameService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(panels().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionOpensSettingsOnly() {
        GameMouth.init(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The settings screen opens for this app's package, and no service is started until the
        // permission is given.
        assertEquals("package:com.valvizo.pvz_na", intent.getDataString());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void programErrorsAreToastedAndARestartCopiesAfresh() throws Exception {
        ServiceController<GameService> service = start();
        File program = new File(service.get().getCacheDir(), "assets/libe.so");
        // The copied libe.so is overwritten with a shell script that writes to standard error and
        // exits with status 1, so the toast must carry the error text.
        Files.write(program.toPath(), "echo broken >&2; exit 1\n".getBytes());
        page((ViewPager) panels().get(0), 4).performClick();
        assertEquals("broken\n", ShadowToast.getTextOfLatestToast());

        service.destroy();
        // A new start after destroy copies the programs again, replacing the broken script, and
        // adds a single panel rather than a second one.
        start();
        assertEquals(1, panels().size());
        page((ViewPager) panels().get(0), 4).performClick();
        assertEquals("libe.so\n", ShadowToast.getTextOfLatestToast());
    }
}
