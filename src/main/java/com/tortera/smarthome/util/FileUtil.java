/*
 * Reads, writes, lists and deletes files under the app's internal files directory, and scales or
 * saves bitmaps. The Context overloads resolve names against getFilesDir and delegate to
 * File-based helpers. Failures in writing, reading and decoding come back as false or null rather
 * than exceptions, while saveBitmap prints its errors. CrashHandler saves its report through the
 * three-argument saveFileToFileDir.
 */
package com.tortera.smarthome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {
    // 保存文件到内部储存（ROM）
    public static boolean saveFileToFileDir(Context context,
                                            String folder, String fileName,
                                            byte[] data) {
        // Writes to files/folder/fileName and creates the folder when it is missing.
        // Returns false if the file cannot be created or written.
        LogUtil.logDebug("aaaaa  FileUtisl", "saveFileToFileDir: "
                + new String(data));
        boolean success = false;
        File dir = context.getFilesDir();
        // A null or empty folder writes directly into the files directory.
        if ((folder != null) && (folder.length() > 0)) {
            dir = new File(dir, folder);
            // The mkdirs result is not checked; if it fails, createNewFile throws and the method
            // returns false.
            if (!dir.exists())
                dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            // Deleting and recreating the file matters because RandomAccessFile in "rw" mode
            // writes from offset 0 without truncating, so a shorter payload would otherwise leave
            // old bytes after it.
            if (file.exists())
                file.delete();
            file.createNewFile();
        } catch (IOException e) {
            return success;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(
                    file, "rw");
            randomAccessFile.write(data);
            randomAccessFile.close();
            success = true;
        } catch (IOException e) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
            return success;
        }
        return success;
    }

    // 保存文件到内部储存（ROM）
    public static boolean saveFileToFileDir(Context context,
                                            String fileName, byte[] data) {
        LogUtil.logDebug("aaaaa  FileUtisl", "saveFileToFileDir: " + new String(data));
        // Passing a null folder writes to the root of the files directory.
        return saveFileToFileDir(context, null, fileName, data);
    }

    // 遍历指定目录（默认files文件夹下，要指定得dir包含在其中）
    public static File[] listFiles(Context context, String folder) {
        // folder is resolved under getFilesDir; listFilesAt handles the missing-path and
        // single-file cases.
        File filesDir = context.getFilesDir();
        return listFilesAt(new File(filesDir, folder).getAbsolutePath());
    }

    // 遍历指定目录
    private static File[] listFilesAt(String path) {
        // Returns null when the path does not exist, a one-element array holding the file when it
        // is a regular file, and otherwise the directory's entries, which File.listFiles returns
        // as null if it cannot read them.
        File file = new File(path);
        File[] files = null;
        if (!file.exists())
            return files;
        if (file.isFile()) {
            files = new File[1];
            files[0] = file;
            return files;
        }
        if ((file.exists()) && (!file.isFile())) {
            files = file.listFiles();
            return files;
        }
        return files;
    }

    // 删除指定路径文件（files下）
    public static void deleteFiles(Context context, String path) {
        File fileDir = context.getFilesDir();
        File file = new File(fileDir, path);
        recursionDeleteFiles(file);
    }

    // 递归删除文件
    public static void recursionDeleteFiles(File file) {
        // Depth first: children are removed before their directory, because File.delete cannot
        // remove a non-empty directory. If listFiles returns null, the directory is left in place.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return;
        }
        if (listFiles.length == 0) {
            file.delete();
            return;
        }
        for (File item : listFiles) {
            recursionDeleteFiles(item);
        }
        file.delete();
    }

    // 读File路径文件
    public static byte[] readFile(Context context, String fileName) {
        byte[] result = null;
        File path = context.getFilesDir();
        File targetFile = new File(path, fileName);
        result = readFile(targetFile);
        return result;
    }

    // 读取文件————传入备读文件
    public static byte[] readFile(File dstFile) {
        byte[] result = null;
        // A null, missing or directory target returns null; an empty file returns an empty array,
        // not null.
        if ((dstFile == null) || (!dstFile.exists()) || (dstFile.isDirectory())) {
            return result;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(dstFile);
            byte[] buffer = new byte[1024];
            while (true) {
                // read returns -1 at end of file; a 2500-byte file is read as 1024, 1024 and 452
                // bytes before that.
                i = inputStream.read(buffer);
                if (i <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, i);
                byteArrayOutputStream.flush();
            }
            inputStream.close();
            result = byteArrayOutputStream.toByteArray();
            return result;
        } catch (IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            return result;
        }
    }

    /**
     * 压缩bitmap
     *
     * @param path   文件路径
     * @param width  预期宽
     * @param height 预期高
     */
    public static Bitmap scaleBitmap(String path, float width, float height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float scalex = 0, scaley = 0;

            // Square or landscape images swap the targets. A 400x300 image with width 100 and
            // height 200 gets scalex 0.5 and scaley 1/3, giving 200x100, while a 300x400 portrait
            // gets 1/3 and 0.5, giving 100x200. Aspect ratio is not preserved.
            if ((float) w / (float) h >= 1) {
                scalex = height / w;
                scaley = width / h;
            } else {
                scalex = width / w;
                scaley = height / h;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scalex, scaley);
            // Passing true enables bilinear filtering for smoother scaling.
            Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
                    true);
            LogUtil.logDebug("aaaaa  FileUtisl",
                    "bitmaputil--- w---" + newbitmap.getWidth() + "h--"
                            + newbitmap.getHeight());
            return newbitmap;
        } else
            return null;
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Written as JPEG at quality 100 whatever the path's extension; errors are printed and
            // the caller gets no result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
