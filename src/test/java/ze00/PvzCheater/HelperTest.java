/*
 * Checks that Helper.deflateObb copies the named asset, byte for byte, into the app's obb folder
 * on the emulated shared storage.
 */
package ze00.PvzCheater;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void deflateObbCopiesTheAssetIntoTheObbFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's shared storage, where Context.getObbDir() lies.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        String name = "main.60002398.com.valvizo.pvz_na.obb";
        Helper.deflateObb(app, name);
        // The expected file is <storage>/Android/obb/<package>/<name>; comparing full contents
        // means a truncated copy or a wrong folder both fail.
        try (InputStream asset = app.getAssets().open(name)) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.valvizo.pvz_na/" + name).toPath()));
        }
    }
}
