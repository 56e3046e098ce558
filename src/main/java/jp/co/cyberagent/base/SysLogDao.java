/*
 * Maps SysLog records to and from the sys_logs table through CabaseOpenHelper. Scalar fields are
 * stored as they are, while contents is stored as JSON text and read back through loadOrProduce
 * with an empty-map producer.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.db.AbstractDao;
import jp.co.cyberagent.base.db.DbCursor;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.JsonUtil;

class SysLogDao extends AbstractDao<SysLog, CabaseOpenHelper> {

    /**
     * Every column is TEXT; the names here must match the keys used in toValues and fromCursor.
     */
    static final String SCHEMA
            = createTableSql("sys_logs",
                "time TEXT," +
                "level TEXT," +
                "application_id TEXT," +
                "mine_id TEXT," +
                "action_type TEXT," +
                "device_id TEXT," +
                "user_token TEXT," +
                "client_ip TEXT," +
                "contents TEXT");

    SysLogDao(@NonNull Context context) {
        // Like MineLogDao, it obtains its helper from CabaseOpenHelper.getInstance for the given
        // context.
        super(CabaseOpenHelper.getInstance(context));
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "sys_logs";
    }

    @Override
    @NonNull
    protected HashMap<String, Object> toValues(SysLog log) {
        HashMap<String, Object> values = new HashMap<String, Object>();

        values.put("time", log.time);
        values.put("level", log.level);
        values.put("application_id", log.application_id);
        values.put("mine_id", log.mine_id);
        values.put("action_type", log.action_type);
        values.put("device_id", log.device_id);
        values.put("user_token", log.user_token);
        values.put("client_ip", log.client_ip);
        // Serialized to JSON so that the map fits in a TEXT column.
        values.put("contents", JsonUtil.toJson(log.contents));

        return values;
    }

    @Override
    @NonNull
    protected SysLog fromCursor(DbCursor cursor) {
        // Fields are read by column name, so the column order in SCHEMA does not matter here.
        SysLog log = new SysLog();

        log.time           = cursor.getString("time");
        log.level          = cursor.getString("level");
        log.application_id = cursor.getString("application_id");
        log.mine_id        = cursor.getString("mine_id");
        log.action_type    = cursor.getString("action_type");
        log.device_id      = cursor.getString("device_id");
        log.user_token     = cursor.getString("user_token");
        log.client_ip      = cursor.getString("client_ip");
        // Unlike the plain columns, contents goes through loadOrProduce with EmptyMapProducer,
        // which can supply a new empty HashMap.
        log.contents       = getDatabaseHelper().loadOrProduce(cursor, "contents", Map.class, new EmptyMapProducer(this));

        return log;
    }

    private CabaseOpenHelper getDatabaseHelper() {
        return helper;
    }
}
