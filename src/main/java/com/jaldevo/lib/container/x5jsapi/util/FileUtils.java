/*
 * Saves images and videos into the shared gallery. The public methods pick a name and MIME type
 * and pass a Writer that fills an output stream. save() opens that stream either on a new
 * MediaStore row (Android 10 and later) or on a file in the public Pictures or Movies folder
 * followed by a media scan, and returns the new Uri, or null on any exception. saveImage instead
 * registers an existing file where it is.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把图片、视频存入系统相册。Android 10 起写入 MediaStore（Pictures/Movies），更早的系统复制到公共目录后通知媒体库扫描。
 */
public class FileUtils {

    /**
     * Keeps save() independent of the source, which is either a file copy or a bitmap compression.
     */
    private interface Writer {
        void write(OutputStream out) throws IOException;
    }

    /**
     * 已下载/已有的图片文件登记到相册（旧方式：通知媒体库扫描并插入图片库）。
     */
    public static void saveImage(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // Failures from insertImage are swallowed so the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception ignored) {
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 图片文件复制进相册（分区存储方式）。
     */
    public static Uri saveImgFileToAlbum(Activity activity, String path) {
        File file = new File(path);
        // The file is not checked first; a missing one makes copy throw, and save() then returns
        // null.
        return save(activity, file.getName(), mime(file, "image/jpeg"), false, out -> copy(file, out));
    }

    public static Uri saveVideo(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return save(context, file.getName(), mime(file, "video/mp4"), true, out -> copy(file, out));
    }

    public static Uri saveBitmapToAlbum(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Builds a millisecond timestamp name, so saves made in different milliseconds get
        // different names.
        String name = System.currentTimeMillis() + ".jpg";
        return save(context, name, "image/jpeg", false, out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out));
    }

    private static String mime(File file, String def) {
        String name = file.getName();
        // A name without a dot gives an empty extension; an extension MimeTypeMap does not know
        // falls back to def, such as image/jpeg.
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? def : type;
    }

    private static void copy(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes the input,
            // and the output is left to the caller.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * @return 相册中的新条目，失败为 null
     */
    private static Uri save(Context context, String name, String mimeType, boolean video, Writer writer) {
        String dir = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
                Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri uri = resolver.insert(collection, values);
                // A null insert means the provider refused the row, so nothing is written.
                if (uri == null) {
                    return null;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    writer.write(out);
                }
                return uri;
            }
            File folder = Environment.getExternalStoragePublicDirectory(dir);
            // The result of mkdirs is ignored; if the folder still doesn't exist, opening the file
            // throws and null is returned.
            folder.mkdirs();
            File target = new File(folder, name);
            // A file with the same name in that folder is overwritten.
            try (OutputStream out = new FileOutputStream(target)) {
                writer.write(out);
            }
            Uri uri = Uri.fromFile(target);
            // The scan lets the gallery see the new file on the file-path branch.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return uri;
        } catch (Exception e) {
            return null;
        }
    }
}
