/*
 * Owns the shared SQLite database holding the sys_logs and mine_logs tables, whose schemas come
 * from SysLogDao and MineLogDao. getInstance lazily builds one helper. The framework then calls
 * onCreate on first open and onUpgrade when DB_VERSION is raised, and both paths end with the same
 * two tables. loadOrProduce is a separate helper that parses a JSON value from a key-value store
 * and falls back to a producer.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import java.io.IOException;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.db.KeyValueStore;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

class CabaseOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = CabaseOpenHelper.class.getSimpleName();

    private static final String DB_NAME = "Cabase.db";
    /**
     * Raising this number makes the framework run onUpgrade, which drops and rebuilds both log
     * tables and discards any rows in them.
     */
    private static final int DB_VERSION = 2;

    private static CabaseOpenHelper instance = null;

    public static synchronized CabaseOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived singleton never holds on to
            // an Activity; synchronized stops two concurrent first calls from building two
            // helpers.
            instance = new CabaseOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BLog.v(TAG, "create table: %s", SysLogDao.SCHEMA);
        db.execSQL(SysLogDao.SCHEMA);
        BLog.v(TAG, "create table: %s", MineLogDao.SCHEMA);
        db.execSQL(MineLogDao.SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTables(db, oldVersion);

    }

    /**
     * This override is empty, so a downgrade leaves the tables as they are instead of raising the
     * framework's default exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void recreateTables(SQLiteDatabase db, int oldVersion) {
        db.execSQL("DROP TABLE IF EXISTS mine_logs");
        db.execSQL(MineLogDao.SCHEMA);
        db.execSQL("DROP TABLE IF EXISTS sys_logs");
        db.execSQL(SysLogDao.SCHEMA);
    }

    @NonNull
    protected <T> T loadOrProduce(KeyValueStore store, @NonNull String key, @NonNull Class<T> type, @NonNull Producer<T> producer) {
        String string = store.getString(key);
        T t;
        try {
            t = JsonUtil.toObject(string, type);
        } catch (IOException e) {
            BLog.w(TAG, "Failed to parse %s: %s", key, string);
            // On a parse failure the produced value is returned but not written back to the store,
            // so later calls parse and fall back again.
            t = producer.produce();
        }
        return t;
    }
}
