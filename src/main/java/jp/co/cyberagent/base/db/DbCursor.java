package jp.co.cyberagent.base.db;

import android.database.Cursor;

/**
 * The current row of a cursor, read by column name.
 */
public class DbCursor implements KeyValueStore {
    private final Cursor mCursor;

    DbCursor(Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    public String getString(String column) {
        return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
    }

    public int getInt(String column) {
        return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
    }
}
