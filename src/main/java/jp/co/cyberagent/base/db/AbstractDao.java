/*
 * Base for keeping one entity type in one SQLite table: subclasses give the table name, a
 * column-to-value map and a row reader, and this class inserts, reads and deletes. Insert turns
 * the map into ContentValues and writes the new row id back into the entity. Select builds each
 * entity from the cursor and sets its id from _id. Every call opens the database through the
 * shared helper.
 */
package jp.co.cyberagent.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.util.JsonUtil;

/**
 * One table of rows of T, with the row id in column _id.
 */
public abstract class AbstractDao<T extends Entity, H extends SQLiteOpenHelper> {
    protected final H helper;

    protected AbstractDao(H helper) {
        this.helper = helper;
    }

    /**
     * Adds the autoincrement _id column that insert, select and delete rely on; columns must be a
     * comma-separated list of column definitions.
     */
    protected static String createTableSql(String table, String columns) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")";
    }

    protected abstract String getTableName();

    protected abstract Map<String, Object> toValues(T entity);

    protected abstract T fromCursor(DbCursor cursor);

    public long insert(T entity) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> e : toValues(entity).entrySet()) {
            Object v = e.getValue();
            // A null value is stored as SQL NULL, not as JSON text.
            if (v == null) {
                values.putNull(e.getKey());
            } else if (v instanceof String) {
                values.put(e.getKey(), (String) v);
            } else if (v instanceof Integer) {
                values.put(e.getKey(), (Integer) v);
            } else if (v instanceof Boolean) {
                values.put(e.getKey(), (Boolean) v);
            } else {
                // Lists, maps and arrays are stored as JSON text.
                values.put(e.getKey(), JsonUtil.toJson(v));
            }
        }
        // insertOrThrow throws on failure instead of returning -1, so the id stored below is
        // always a real row id.
        long id = helper.getWritableDatabase().insertOrThrow(getTableName(), null, values);
        entity.setId(id);
        return id;
    }

    /**
     * The oldest rows first, at most limit of them.
     */
    public List<T> select(int limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = helper.getReadableDatabase().query(getTableName(), null, null, null, null, null,
                "_id ASC", String.valueOf(limit));
        try {
            DbCursor row = new DbCursor(cursor);
            while (cursor.moveToNext()) {
                T entity = fromCursor(row);
                // The id is set after fromCursor, so a subclass reader need not read _id itself.
                entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int delete(long id) {
        return helper.getWritableDatabase().delete(getTableName(), "_id = ?", new String[]{String.valueOf(id)});
    }
}
