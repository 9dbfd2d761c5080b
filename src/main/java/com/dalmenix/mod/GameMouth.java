/*
 * Static entry point to the overlay service: init stores the given object as both the Activity and
 * the Context, then checks the overlay permission. If drawing over other apps is allowed it starts
 * GameService; otherwise it opens the system overlay-permission screen for this package. Every
 * method reads the static fields, so init must run first.
 */
package com.dalmenix.mod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class GameMouth {

    private static Context context;
    private static Activity activity;
    
    /**
     * The argument must be an Activity, or the first cast throws ClassCastException.
     */
    public static void init(Object context){
        GameMouth.activity = (Activity) context;
        GameMouth.context = (Context) context;
        checkWindowPermission();
    }

    public static void checkWindowPermission() {
        
        if (Settings.canDrawOverlays(context)) {
            startGameService();
        } else {
            // This branch only opens the settings screen and does not start the service.
            Intent intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                Uri url = Uri.parse("package:"+GameMouth.context.getPackageName());
                intent.setData(url);
            }
            activity.startActivity(intent);
        }
    }

    public static void startGameService()
    {
        Class<?> cls = null;
        try{
            // The class is found by name at runtime; a missing class becomes NoClassDefFoundError,
            // an unchecked Error, so callers need no try.
            cls = Class.forName("com.dalmenix.mod.GameService");
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
        Intent intent = new Intent(GameMouth.context,cls);
        GameMouth.context.startService(intent);
    }
    
    public static void stopGameService()
    {
        Class<?> cls = null;
        try{
            cls = Class.forName("com.dalmenix.mod.GameService");
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
        Intent intent = new Intent(GameMouth.context,cls);
        // Stopping a service that is not running just makes stopService return false.
        GameMouth.context.stopService(intent);
    }
}
