/*
 * Extracts a zip stored in the app's assets into outputDirectory, entry by entry in archive order.
 * Directory entries become directories and file entries are copied, and an existing target is left
 * untouched unless isReWrite is true.
 */
package com.example.unzip;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {
    public static void unZip(Context context, String assetsFileName, String outputDirectory, boolean isReWrite) throws IOException {
        // Entry names are joined to this path as plain strings, so it needs a trailing separator.
        if (!outputDirectory.endsWith(File.separator)) {
            outputDirectory = outputDirectory + File.separator;
        }
        File file = new File(outputDirectory);
        //如果目标目录不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        //打开压缩文件
        InputStream inputStream = context.getAssets().open(assetsFileName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        // File data is read through this wrapper; ZipInputStream reports end of stream at the end
        // of the current entry, which stops the copy loop.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(zipInputStream);
        //读取一个进入点
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        //使用1Mbuffer
        byte[] buffer = new byte[1024 * 1024];
        //解压时字节计数
        int count = 0;
        //如果进入点为空说明已经遍历完所有压缩包中文件和目录
        while (zipEntry != null) {
            //如果是一个目录
            if (zipEntry.isDirectory()) {
                file = new File(outputDirectory + zipEntry.getName());
                //是否覆盖目录
                if (!isReWrite && file.exists()) {

                } else {
                    file.mkdir();
                }
            } else {
                file = new File(outputDirectory + zipEntry.getName());
                //是否覆盖文件
                if (!isReWrite && file.exists()) {
                } else {
                    // Parents are made only from directory entries, so a nested file needs its
                    // folder's entry earlier in the archive; otherwise createNewFile throws
                    // IOException.
                    file.createNewFile();
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                    while ((count = bufferedInputStream.read(buffer)) > 0) {
                        bufferedOutputStream.write(buffer, 0, count);
                    }
                    bufferedOutputStream.close();
                }
            }
            //定位到下一个文件入口
            zipEntry = zipInputStream.getNextEntry();
        }
        bufferedInputStream.close();
        zipInputStream.close();
        inputStream.close();
    }
}
