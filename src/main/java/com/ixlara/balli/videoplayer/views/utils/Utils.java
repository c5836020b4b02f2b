package com.ixlara.balli.videoplayer.views.utils;

import android.database.Cursor;
import android.provider.MediaStore;

import com.ixlara.balli.videoplayer.views.model.MediaObject;

import java.util.ArrayList;

public class Utils {

    /**
     * Reads every row of a media-store cursor, from the first, into MediaObjects. Columns are
     * found by name; a missing or null duration or size reads as 0.
     */
    public static ArrayList<MediaObject> extractMediaList(Cursor cursor, MediaType mediaType) {
        ArrayList<MediaObject> list = new ArrayList<>();
        // _ID and DATA must exist, or getColumnIndexOrThrow throws. Duration and size may be
        // absent, and getColumnIndex then gives -1.
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        int sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
        // An empty cursor gives an empty list. The cursor is moved but not closed, so the caller
        // keeps ownership.
        if (cursor.moveToFirst()) {
            do {
                list.add(new MediaObject(cursor.getInt(idColumn), cursor.getString(dataColumn),
                        readLong(cursor, durationColumn), readLong(cursor, sizeColumn)));
            } while (cursor.moveToNext());
        }
        return list;
    }

    private static long readLong(Cursor cursor, int column) {
        // A column index of -1 or a null cell reads as 0.
        return column < 0 || cursor.isNull(column) ? 0 : cursor.getLong(column);
    }
}
