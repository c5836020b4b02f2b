/*
 * Stand-in for the host's Android media provider (authority "media"), which Robolectric lacks.
 * It is never in the app manifest: tests and the run command register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"). It keeps the videos of a
 * scanned folder in one SQLite table, answers queries with the caller's SQL, deletes rows with
 * their files and serves video thumbnails. Durations and frames come from MediaMetadataRetriever.
 * Columns carry MediaStore's names (the file size is "_size").
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "video";
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("3g2", "video/3gpp2");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("ts", "video/mp2ts");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No name: the database lives in memory for as long as this provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT,"
                        + " _display_name TEXT, title TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                        + " _size INTEGER, duration INTEGER, resolution TEXT, latitude REAL, longitude REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Robolectric's native graphics set themselves up on first use, which is not safe from
        // several threads at once, as the rows' thumbnail pools ask: decode one small PNG file
        // here, on the main thread, first. A decode from a byte array does not do it.
        try {
            File png = new File(getContext().getCacheDir(), "warm-up.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(png));
        } catch (IOException | RuntimeException e) {
            // Robolectric's legacy graphics (its default) need no warm-up and decode no file.
        }
        return true;
    }

    /** Adds every video file under folder (recursively) that is not in the table yet. */
    public void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f);
            } else if (mimeType(f) != null && !known(f)) {
                helper.getWritableDatabase().insert(TABLE, null, values(f));
            }
        }
    }

    private static String mimeType(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase());
    }

    private boolean known(File f) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_id"}, "_data=?",
                new String[]{f.getAbsolutePath()}, null, null, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    private static ContentValues values(File f) {
        String name = f.getName();
        File parent = f.getParentFile();
        long modified = f.lastModified();
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
        v.put("bucket_display_name", parent.getName());
        v.put("mime_type", mimeType(f));
        v.put("date_added", modified / 1000);
        v.put("date_modified", modified / 1000);
        v.put("datetaken", modified);
        v.put("_size", f.length());

        try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
            mmr.setDataSource(f.getAbsolutePath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (duration != null) {
                v.put("duration", Long.parseLong(duration));
            }
            if (width != null && height != null) {
                v.put("resolution", width + "x" + height);
            }
        } catch (IOException | RuntimeException e) {
            // Not readable as a video: the row keeps no duration or resolution.
        }
        return v;
    }

    /** Every uri of this provider reads the one table; the caller's SQL parts go through unchanged. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        // Unlike the real provider, the uri neither picks a table nor narrows the rows: an item
        // uri with an id still returns every row the selection matches.
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Removes the matching rows and, as the real provider does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(TABLE, new String[]{"_data"}, selection, selectionArgs, null, null, null);
        while (c.moveToNext()) {
            new File(c.getString(0)).delete();
        }
        c.close();
        return db.delete(TABLE, selection, selectionArgs);
    }

    /** The app never inserts: files come in through scan. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The real provider accepts inserts and returns the new row's uri.
        throw new UnsupportedOperationException();
    }

    /** The app never updates a row. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The real provider updates the matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // The real provider gives a MIME type here.
        return null;
    }

    /**
     * The thumbnail of content://media/external/video/media/<id>, as MediaStore.Video.Thumbnails
     * asks for it: a frame of the video, written as a PNG to the cache dir.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_data"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException("no video " + uri);
        }
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame == null) {
            throw new FileNotFoundException("no frame in " + path);
        }
        File png = new File(getContext().getCacheDir(), "thumb_" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new FileNotFoundException("cannot write " + png);
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
