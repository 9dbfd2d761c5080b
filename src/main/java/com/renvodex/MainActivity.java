package com.renvodex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.unzip.UnzipAssets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MainActivity extends Activity {
    ActivityInfo activityinfo;
    String package_name;
    String class_name;
    ProgressDialog pd;
    private Handler messageListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("sjb","发过来什么消息："+msg.what);
            switch (msg.what){
                case 0:
                    pd.dismiss();
                    ToActivity(new String[]{package_name,class_name});
                    break;
            }
        }
    };
    private void ToActivity(String[] packageAndClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageAndClass[0],packageAndClass[1]));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    public static String getSDPath(){
        String s = Environment.getExternalStorageDirectory().getPath();
        Log.i("sjb","getSDPath路劲是什么："+s);
        if (!s.endsWith(File.separator)){
            s=s+File.separator;
        }
        return s;
    }
    public boolean obbIsExists(){
        try {
            File file = new File(getSDPath()+get_obb_fullpath(getPackageResourcePath()));
            Log.i("sjb","new sjb path="+file.toString());
            if (file.exists()){
                Log.i("sjb","sjb already exists");
                return true;
            }else {
                for (File oldObb : getObbDir().listFiles()){
                    Log.i("sjb","delete old obb =》"+oldObb);
                    oldObb.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("sjb","sjb no exists, and unsjb");
        return false;
    }
    public String get_obb_fullpath(String apkpath){
        try (ZipFile zipFile = new ZipFile(apkpath)) {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()){
                ZipEntry zipEntry = enumeration.nextElement();
                if (!zipEntry.isDirectory() && zipEntry.getName().endsWith(".obb")){
                    Log.i("sjb","get_obb_fullpath="+zipEntry.getName().replaceFirst("assets/",""));
                    return zipEntry.getName().replaceFirst("assets/","");
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().setAttributes(params);
        /**
         * 设置屏幕常亮
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        verifyStoragePermissions(MainActivity.this);

    }

    public void unpackData(){
        pd = ProgressDialog.show(MainActivity.this,"初始化","解压数据包中，请耐心等待...",true,false);
        try {
            activityinfo = getPackageManager().getActivityInfo(getComponentName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        package_name = getPackageName();
        class_name = activityinfo.metaData.getString("enter_name");
        new Thread(){
            @Override
            public void run() {
                try {
                    if (!obbIsExists()){
                        long time = System.currentTimeMillis();
                        copyAssetsToDst(MainActivity.this,"Android",getSDPath());
                        long elapsed = System.currentTimeMillis() - time;
                        Log.i("sjb","本次解压总共花费时间:"+elapsed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    messageListener.sendEmptyMessage(0);
                }
            }
        }.start();
    }
    private void copyAssetsToDst(Context context, String srcPath, String dstPath) {
        if (!dstPath.endsWith(File.separator)) {
            dstPath = dstPath + File.separator;
        }
        Log.i("sjb",srcPath+" ==》"+dstPath);
        try {
            String fileNames[] = context.getAssets().list(srcPath);
            if (fileNames.length > 0) {  //如果是目录
                File file = new File(dstPath + srcPath);
                file.mkdirs();
                for (String fileName : fileNames) {
                    copyAssetsToDst(context, srcPath + "/" + fileName, dstPath);
                }
            } else { //如果是文件
                File file = new File(dstPath + srcPath);
                try (InputStream is = context.getAssets().open(srcPath);
                     BufferedInputStream ins = new BufferedInputStream(is);
                     BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                    byte[] buff = new byte[1024 * 1];
                    int len = 0;
                    while ((len = ins.read(buff)) > 0) {
                        out.write(buff, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    // A half-written file would pass for a complete one on the next start.
                    file.delete();
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void unZip(Context context, String assetsFileName, String outputDirectory, boolean isReWrite) throws IOException {
        UnzipAssets.unZip(context, assetsFileName, outputDirectory, isReWrite);
    }
    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 8;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /** Checks if the app has permission to write to device storage.
     * If the app does not has permission then the user will be prompted to grant permissions,
     * otherwise the data is unpacked right away.
     */
    public void verifyStoragePermissions(Activity activity) {
        int permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }else {
                unpackData();
                return;
            }
        }else {
            unpackData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            unpackData();
        }else {
            Toast.makeText(this, "没有获得权限", Toast.LENGTH_SHORT).show();
        }
    }
}
