package ze00.PvzCheater;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Helper {
    /**
     * Copies the bundled obb asset into the app's obb directory under the same name, overwriting
     * any existing file. Returns false if the copy failed.
     */
    public static boolean deflateObb(Context context, String obbName) {
        byte[] buffer;
        try (InputStream inputStream = context.getAssets().open("main.60002398.com.valvizo.pvz_na.obb")) {
            buffer = new byte[54522816];
            File dir = context.getObbDir();
            // mkdir's result is not checked. A failure surfaces as an IOException from the stream
            // below, and false is returned.
            if (!dir.exists()) dir.mkdir();
            try (FileOutputStream fos = new FileOutputStream(new File(dir, "main.60002398.com.valvizo.pvz_na.obb"))) {
                int length;
                // a single read may return only part of the asset
                while ((length = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            }
        } catch(IOException e) {
            Log.e("ObbHelper", "deflateObb: FUCKING");
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
