package com.example.unzip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.adkiller.a;

import java.io.IOException;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        a.a(this);
        super.onCreate(savedInstanceState);
        StartToUnzip("com.valvizo.pvz_na.COPPAActivity", "/Android/data/com.valvizo.pvz_na");
    }

    public void StartToUnzip(final String classname , final String targetDirectory)
    {
        final String OUTPUT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + targetDirectory;
        final SharedPreferences sp = getSharedPreferences("sp_demo", MODE_PRIVATE);
        final ProgressDialog dialog = new ProgressDialog(this);

        if (sp.getBoolean("isUnzip", false))
        {
            Log.e("已经解压", "isUnzip");
            Intent localIntent = new Intent();
            localIntent.setClassName(this, classname);
            startActivity(localIntent);
            finish();
        }
        else
        {

            dialog.setTitle("提示");
            dialog.setMessage("正在解压文件，请稍后！");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        UnzipAssets.unZip(MainActivity.this, "data.zip",OUTPUT_DIRECTORY, false);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isUnzip", true);
                        editor.commit();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                    Log.e("MainActivity","当前线程" + Thread.currentThread().getName());
                    Intent localIntent = new Intent();
                    localIntent.setClassName(MainActivity.this, classname);
                    startActivity(localIntent);
                    finish();
                }

            }.start();
        }

    }
    
    @Override
	public void startActivity(Intent intent, Bundle options){
		if(a.a(intent)){
			Log.e("by_QZK","(第1种)");
		}else{
			super.startActivity(intent,options);
		}
	}

}
