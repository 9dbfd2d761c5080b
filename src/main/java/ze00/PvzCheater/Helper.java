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
     * any existing file.
     */
    public static void deflateObb(Context context, String obbName) {
        byte[] buffer;
        InputStream inputStream;
        FileOutputStream fos;
        try {
            buffer = new byte[54522816];
            inputStream = context.getAssets().open("main.60002398.com.valvizo.pvz_na.obb");
            File dir = context.getObbDir();
            // mkdir's result is not checked. A failure surfaces as an IOException from the stream
            // below and is only logged.
            if (!dir.exists()) dir.mkdir();
            fos = new FileOutputStream(new File(dir, "main.60002398.com.valvizo.pvz_na.obb"));
            int length;
            // a single read may return only part of the asset
            while ((length = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            inputStream.close();
            fos.close();
        } catch(IOException e) {
            Log.e("ObbHelper", "deflateObb: FUCKING");
            e.printStackTrace();
        }
    }
}
