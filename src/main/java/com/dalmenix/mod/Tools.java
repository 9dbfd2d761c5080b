/*
 * Screen-size and toast helpers that all use GameService.context; until the service is created
 * that field is null, and each call throws NullPointerException.
 */
package com.dalmenix.mod;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

public class Tools {

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) GameService.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas taken by system bars.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) GameService.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    
    public static void showToast(String msg) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(GameService.context, msg, Toast.LENGTH_SHORT).show();
    }
}
