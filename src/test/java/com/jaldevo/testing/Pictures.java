package com.jaldevo.testing;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the phone's media store (content://media), which Robolectric lacks: the picture
 * library that album pickers (PictureSelector) list and that apps and the camera app add pictures
 * to. As the phone's media scanner does, it lists the pictures saved under the phone's DCIM and
 * Pictures folders (where the camera stand-ins save); the phone starts with two seed pictures
 * there. Rows sit in a SQLite table with the media store's column names, so a caller's selection
 * and sort order run as on a phone; a row's file is opened through the store as there.
 */
public class Pictures extends ContentProvider {

    private static final String[] COLUMNS = {"_id INTEGER PRIMARY KEY AUTOINCREMENT", "_data TEXT UNIQUE",
            "_display_name TEXT", "mime_type TEXT", "media_type INTEGER", "relative_path TEXT", "bucket_id INTEGER",
            "bucket_display_name TEXT", "_size INTEGER DEFAULT 0", "width INTEGER", "height INTEGER",
            "duration INTEGER", "orientation INTEGER DEFAULT 0", "date_added INTEGER", "date_modified INTEGER",
            "datetaken INTEGER", "is_pending INTEGER DEFAULT 0"};
    private static final Set<String> NAMES = new HashSet<>();

    static {
        for (String column : COLUMNS) {
            NAMES.add(column.substring(0, column.indexOf(' ')));
        }
    }

    private SQLiteDatabase db;

    /** Mounts the phone's storage, puts the two seed pictures there and gives it its media store. */
    public static void install(Context app) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        seed(new File(folder, "seed-circle.jpg"), 0xFFE08A2E, true);
        seed(new File(folder, "seed-square.jpg"), 0xFF2E9E6B, false);
        // the phone's media scanner goes through its storage as the phone starts
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY).get().scan();
    }

    /** A placeholder picture: a white circle or square on a coloured ground. */
    private static void seed(File file, int color, boolean circle) throws IOException {
        Bitmap picture = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(color);
        Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(Color.WHITE);
        if (circle) {
            canvas.drawCircle(240, 180, 120, white);
        } else {
            canvas.drawRect(130, 70, 350, 290, white);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + String.join(", ", COLUMNS) + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        List<String> where = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (!narrow(uri, where, values)) {
            return null;
        }
        scan();
        args = args == null ? Bundle.EMPTY : args;
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        if (selection != null && !selection.isEmpty()) {
            where.add("(" + selection + ")");
            String[] selectionArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
            values.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        }
        String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        return db.rawQuery("SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM files"
                + (where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where))
                + (sort == null ? "" : " ORDER BY " + sort) + (limit == null ? "" : " LIMIT " + limit),
                values.toArray(new String[0]));
    }

    /**
     * The rows a uri names (content://media/VOLUME/images|video|audio/media[/ID] or
     * content://media/VOLUME/file[/ID]) as conditions; false for other tables (thumbnails …).
     */
    private static boolean narrow(Uri uri, List<String> where, List<String> values) {
        List<String> path = uri.getPathSegments();
        int type = type(uri);
        int id = type == 0 ? 2 : 3;
        if (type < 0 || (type > 0 && (path.size() < 3 || !path.get(2).equals("media"))) || path.size() > id + 1) {
            return false;
        }
        if (type > 0) {
            where.add("media_type = ?");
            values.add(String.valueOf(type));
        }
        if (path.size() == id + 1) {
            where.add("_id = ?");
            values.add(path.get(id));
        }
        return true;
    }

    /** The media type a uri's table holds: 1 images, 2 audio, 3 video, 0 any (file), -1 none. */
    private static int type(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() < 2 ? -1 : Arrays.asList("file", "images", "audio", "video").indexOf(path.get(1));
    }

    /** The media scanner: each picture file under DCIM and Pictures gets or updates its row. */
    private void scan() {
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            scan(Environment.getExternalStoragePublicDirectory(folder));
        }
    }

    private void scan(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                scan(child);
            }
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0) {
            return;
        }
        ContentValues row = describe(file);
        row.put("mime_type", bounds.outMimeType);
        row.put("media_type", 1);
        row.put("_size", file.length());
        row.put("width", bounds.outWidth);
        row.put("height", bounds.outHeight);
        row.put("date_modified", file.lastModified() / 1000);
        if (db.update("files", row, "_data = ?", new String[]{file.getPath()}) == 0) {
            row.put("date_added", file.lastModified() / 1000);
            db.insert("files", null, row);
        }
    }

    /** A file's path columns: its folder is its bucket. */
    private static ContentValues describe(File file) {
        ContentValues row = new ContentValues();
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("relative_path", file.getParent().startsWith(root) ? file.getParent().substring(root.length()) + "/" : "");
        row.put("bucket_id", file.getParent().toLowerCase().hashCode());
        row.put("bucket_display_name", file.getParentFile().getName());
        return row;
    }

    /** A new entry: its file goes to RELATIVE_PATH/DISPLAY_NAME on the phone, written through openFile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int type = type(uri);
        String folder = values.getAsString("relative_path");
        if (folder == null) {
            folder = type == 3 ? Environment.DIRECTORY_MOVIES : type == 2 ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_PICTURES;
        }
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), values.getAsString("_display_name"));
        ContentValues row = known(values);
        row.putAll(describe(file));
        row.put("media_type", Math.max(type, 0));
        row.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** An entry's columns follow its file (the scanner reads it); no caller here sets them. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Deletes the entry a uri names (content://media/…/ID) and its file. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = column(uri, "_data");
        if (path == null) {
            return 0;
        }
        new File(path).delete();
        return db.delete("files", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        new File(path).getParentFile().mkdirs();
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, "mime_type");
    }

    /** A column of the entry a uri names, or null. */
    private String column(Uri uri, String column) {
        try (Cursor row = db.rawQuery("SELECT " + column + " FROM files WHERE _id = ?", new String[]{uri.getLastPathSegment()})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** The values of the columns the store has; others (a title …) are dropped. */
    private static ContentValues known(ContentValues values) {
        ContentValues known = new ContentValues();
        for (String key : values.keySet()) {
            if (NAMES.contains(key) && !key.equals("_id")) {
                known.putObject(key, values.get(key));
            }
        }
        return known;
    }
}
