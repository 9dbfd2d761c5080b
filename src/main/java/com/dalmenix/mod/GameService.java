/*
 * On creation, copies six asset files into the cache "assets" folder and passes a chmod 700
 * command for each to Miscellaneous.RunShell. It then builds a GameView, shows it, and hides it on
 * destroy. The public static context is set in onCreate and read by Tools, so Tools works only
 * once the service exists.
 */
package com.dalmenix.mod;

import adrt.ADRTLogCatReader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameService extends Service {

    private GameView gameView;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null means binding is not offered.
        return null;
    }

    @Override
    public void onCreate() {
        if (BuildConfig.DEBUG)
            ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate();
        // Must be set before GameView is built or any Tools call runs.
        context = this;
		// Return values are ignored, so a failed copy still gets its chmod and the next file is
		// tried.
		写出assets资源文件(GameService.this,getCacheDir()+"/assets","liba.so");
		Miscellaneous.RunShell("chmod 700 " + getCacheDir() + "/assets/liba.so");
		写出assets资源文件(GameService.this,getCacheDir()+"/assets","libb.so");
		Miscellaneous.RunShell("chmod 700 " + getCacheDir() + "/assets/libb.so");
		写出assets资源文件(GameService.this,getCacheDir()+"/assets","libc.so");
		Miscellaneous.RunShell("chmod 700 " + getCacheDir() + "/assets/libc.so");
		写出assets资源文件(GameService.this,getCacheDir()+"/assets","libd.so");
		Miscellaneous.RunShell("chmod 700 " + getCacheDir() + "/assets/libd.so");
		写出assets资源文件(GameService.this,getCacheDir()+"/assets","libe.so");
		Miscellaneous.RunShell("chmod 700 " + getCacheDir() + "/assets/libe.so");
		写出assets资源文件(GameService.this,getCacheDir()+"/assets","libf.so");
		Miscellaneous.RunShell("chmod 700 " + getCacheDir() + "/assets/libf.so");
        

        gameView = new GameView(context);
        gameView.showGameView();
    }

    /**
     * Makes the directory if it is absent, then streams the asset to path/file, overwriting any
     * old copy. Returns false if the directory cannot be made or any IOException occurs;
     * try-with-resources closes both streams either way.
     */
    public static boolean 写出assets资源文件(Context CONTEXT, String path, String file)
    {
        byte[] temp =  new byte[1024];
        int i = 0;
        File _file = new File(path);
        if (!_file.exists() && !_file.mkdirs())
        {
            Log.e("--Method--", "copyAssetsSingleFile: cannot create directory.");
            return false;
        }
        try (InputStream _is = CONTEXT.getAssets().open(file);
             FileOutputStream _os = new FileOutputStream(new File(_file, file))) {
            // A read may fill only part of the buffer, so only i bytes are written; a 2500-byte
            // asset is written as 1024, 1024, then 452.
            while ((i = _is.read(temp)) != -1) {
                _os.write(temp, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gameView is only set when onCreate ran to the end.
        gameView.hideGameView();
        gameView = null;
    }

    public static Context context;
}
