/*
 * Keeps used developer payload strings in a one-table SQLite database so that a payload already
 * seen can be found again. The nested OpenHelper creates the table when the database is first
 * opened, and the payload column is UNIQUE. Each public method gets its own database from that
 * helper, runs one query or change, and closes it through try-with-resources before returning.
 */
package jp.melvoza.game.android.purchase.payload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 購入に使ったセキュリティキー(developer payload)の保存先.<br>
 * 同じキーでの2度目の購入を断るために、端末のSQLiteに記録する。
 */
public class PayloadDao {

    private static final String DB_NAME = "ahg_purchase_payload.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "payload";
    /**
     * AUTOINCREMENT keeps each new _id above every earlier one, so ordering by _id in selectAll
     * lists payloads in the order they were inserted.
     */
    private static final String SCHEMA = "CREATE TABLE " + TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, payload TEXT NOT NULL UNIQUE)";

    private final OpenHelper helper;

    public PayloadDao(Context applicationContext) {
        helper = new OpenHelper(applicationContext);
    }

    /** ID → payload */
    public Map<Long, String> selectAll() {
        // LinkedHashMap keeps the cursor's _id order in the returned map; an empty table gives an
        // empty map.
        final Map<Long, String> map = new LinkedHashMap<>();
        try (SQLiteDatabase db = helper.getReadableDatabase();
             Cursor c = db.query(TABLE, new String[]{"_id", "payload"}, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                map.put(c.getLong(0), c.getString(1));
            }
        }
        return map;
    }

    public boolean isExistPayload(String payload) {
        try (SQLiteDatabase db = helper.getReadableDatabase()) {
            // Counts exact matches only; the payload is bound as a query argument rather than
            // written into the SQL text.
            return DatabaseUtils.queryNumEntries(db, TABLE, "payload = ?", new String[]{payload}) > 0;
        }
    }

    /** @return 追加した行のID */
    public long insertPayload(String payload) {
        final ContentValues values = new ContentValues();
        values.put("payload", payload);
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            // The UNIQUE constraint makes a second insert of the same payload throw an
            // SQLException here instead of adding a row.
            return db.insertOrThrow(TABLE, null, values);
        }
    }

    /** @return 削除した行数 */
    public int deleteAll() {
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            // A null where clause deletes every row; the return value is how many rows there were.
            return db.delete(TABLE, null, null);
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SCHEMA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
