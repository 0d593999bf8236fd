/*
 * Stand-in for the phone's picture library (MediaStore's images), which Robolectric lacks: a
 * content provider under MediaStore's authority "media" over real JPEG files on the phone's
 * shared storage. It starts with two seed pictures (solid-colour JPEGs written at install, in
 * Pictures/) and takes the pictures the camera app saves (an insert gives a new file in
 * DCIM/Camera/, written through openFile). Queries list the pictures, newest first, with the
 * columns asked for, so an album picker shows them and a pick hands back their path.
 */
package com.jaldevo.testing;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Album extends ContentProvider {

    /** The columns a query without a projection gets. */
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.DURATION};

    /** The pictures on the phone, oldest first. */
    private final List<File> pictures = new ArrayList<>();

    /** Registers the library with two seed pictures: a green landscape and an orange portrait one. */
    public static void install() throws IOException {
        Album album = Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY).get();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        album.pictures.add(seed(new File(folder, "seed-1.jpg"), 640, 480, 0xFF339966));
        album.pictures.add(seed(new File(folder, "seed-2.jpg"), 480, 640, 0xFFDD8833));
        // Robolectric's native graphics look up their Java classes on the thread of the first
        // decode, which fails on a picker's pool thread: the first decode is made here, on the
        // main thread
        BitmapFactory.decodeFile(album.pictures.get(0).getPath());
    }

    private static File seed(File file, int width, int height, int colour) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(System.currentTimeMillis() - 60_000);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A new picture, e.g. the camera app's output: its file is written through openFile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        String name = values == null ? null : values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(folder, name == null ? "IMG_" + (pictures.size() + 1) + ".jpg"
                : name.contains(".") ? name : name + ".jpg");
        pictures.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        return rows(uri, projection, queryArgs == null ? null : queryArgs.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows(uri, projection, sortOrder);
    }

    /**
     * The pictures saved so far (one, for an item's uri), newest first; a page of them when the
     * query's limit says "LIMIT offset OFFSET" (as a limit argument or at the end of its order).
     */
    private Cursor rows(Uri uri, String[] projection, String page) {
        Matcher limit = Pattern.compile("(\\d+) offset (\\d+)")
                .matcher(page == null ? "" : page);
        int offset = limit.find() ? Integer.parseInt(limit.group(2)) : 0;
        int count = limit.find(0) ? Integer.parseInt(limit.group(1)) : Integer.MAX_VALUE;
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        long only = item(uri);
        List<Long> ids = new ArrayList<>();
        // no thumbnails are kept (the thumbnails table is gone since Android 10)
        for (long id = uri.getPath().contains("/thumbnails") ? 0 : pictures.size(); id >= 1; id--) {
            if ((only < 0 || only == id) && pictures.get((int) id - 1).length() > 0) {
                ids.add(id);
            }
        }
        for (Long id : ids.subList(Math.min(offset, ids.size()), (int) Math.min((long) offset + count, ids.size()))) {
            File file = pictures.get((int) (long) id - 1);
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), size);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], id, file, size, ids.size());
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, long id, File file, BitmapFactory.Options size,
                                int count) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return file.getPath();
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return file.getName();
            case MediaStore.MediaColumns.MIME_TYPE:
                return "image/jpeg";
            case MediaStore.Files.FileColumns.MEDIA_TYPE:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case MediaStore.MediaColumns.WIDTH:
                return size.outWidth;
            case MediaStore.MediaColumns.HEIGHT:
                return size.outHeight;
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            case MediaStore.MediaColumns.DATE_ADDED:
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return file.lastModified() / 1000;
            case MediaStore.MediaColumns.BUCKET_ID:
                return (long) file.getParentFile().getPath().hashCode();
            case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            case MediaStore.MediaColumns.ORIENTATION:
            case MediaStore.MediaColumns.DURATION:
                return 0;
            case "count":
                return count;
            default:
                return null;
        }
    }

    /** The id an item's uri ends with, or -1 for a collection. */
    private static long item(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return -1;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = item(uri);
        if (id < 1 || id > pictures.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(pictures.get((int) id - 1), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return item(uri) > 0 ? "image/jpeg" : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
