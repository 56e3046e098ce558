/*
 * Maps ActionLog objects to and from rows of the mine_logs table through CabaseOpenHelper.
 * toValues flattens the nested client, user and page parts into prefixed columns and writes
 * id_space and contents as JSON. fromCursor rebuilds a log and reads the structured columns with
 * loadOrProduce and a producer object. The user active flag is stored as one of the
 * ActionLogBuilder active-user constants.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.db.AbstractDao;
import jp.co.cyberagent.base.db.DbCursor;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.util.JsonUtil;

class MineLogDao extends AbstractDao<ActionLog, CabaseOpenHelper> {

    /**
     * Every column is declared TEXT and createTableSql supplies the rest of the statement; these
     * names must match the keys used in toValues and fromCursor.
     */
    static final String SCHEMA
            = createTableSql("mine_logs",
                "uuid TEXT," +
                "mine_id TEXT," +
                "action_type TEXT," +
                "client_ad_id TEXT," +
                "client_device_id TEXT," +
                "client_device_model TEXT," +
                "client_ip TEXT," +
                "client_os TEXT," +
                "client_os_version TEXT," +
                "client_useragent TEXT," +
                "time TEXT," +
                "platform TEXT," +
                "id_space TEXT," +
                "schema TEXT," +
                "user_as_user_id TEXT," +
                "user_np_user_id TEXT," +
                "user_attribute_service_user_id TEXT," +
                "user_active_user TEXT," +
                "page_categories TEXT," +
                "page_page_id TEXT," +
                "contents TEXT");

    MineLogDao(@NonNull Context context) {
        super(CabaseOpenHelper.getInstance(context));
    }

    @Override
    @NonNull
    protected String getTableName() {
        return "mine_logs";
    }

    @Override
    @NonNull
    protected HashMap<String, Object> toValues(ActionLog log) {
        HashMap<String, Object> values = new HashMap<String, Object>();

        values.put("action_type", log.action_type);
        // log.client, log.user, log.user.attribute and log.page are dereferenced without checks,
        // so each must be non-null.
        values.put("client_ad_id", log.client.ad_id);
        values.put("client_device_id", log.client.device_id);
        values.put("client_device_model", log.client.device_model);
        values.put("client_ip", log.client.ip);
        values.put("client_os", log.client.os);
        values.put("client_os_version", log.client.os_version);
        values.put("client_useragent", log.client.useragent);
        values.put("platform", log.platform);
        // id_space is serialized to JSON text here, while page categories further down are put in
        // as the raw object.
        values.put("id_space", JsonUtil.toJson(log.id_space));

        values.put("user_as_user_id", log.user.as_user_id);
        values.put("user_attribute_service_user_id", log.user.attribute.service_user_id);
        // The boolean is stored as ACTIVE_USER_TRUE or ACTIVE_USER_FALSE, and fromCursor compares
        // the stored value against ACTIVE_USER_TRUE with getInt.
        values.put("user_active_user", log.user.active_user ? ActionLogBuilder.ACTIVE_USER_TRUE : ActionLogBuilder.ACTIVE_USER_FALSE);

        values.put("mine_id", log.mine_id);
        values.put("time", log.time);
        values.put("schema", log.schema);
        values.put("uuid", log.uuid);

        values.put("page_categories", log.page.categories);
        values.put("page_page_id", log.page.page_id);

        values.put("contents", JsonUtil.toJson(log.contents));

        return values;
    }

    @Override
    @NonNull
    protected ActionLog fromCursor(DbCursor cursor) {
        // The new ActionLog must already have non-null client, user, attribute and page parts,
        // since their fields are assigned directly below.
        ActionLog log = new ActionLog();

        log.action_type              = cursor.getString("action_type");

        log.client.ad_id             = cursor.getString("client_ad_id");
        log.client.device_id         = cursor.getString("client_device_id");
        log.client.device_model      = cursor.getString("client_device_model");
        log.client.ip                = cursor.getString("client_ip");
        log.client.os                = cursor.getString("client_os");
        log.client.os_version        = cursor.getString("client_os_version");
        log.client.useragent         = cursor.getString("client_useragent");

        log.user.as_user_id          = cursor.getString("user_as_user_id");

        log.user.attribute.service_user_id
                                = cursor.getString("user_attribute_service_user_id");

        // Any stored value other than ACTIVE_USER_TRUE reads back as false.
        log.user.active_user        = cursor.getInt("user_active_user") == ActionLogBuilder.ACTIVE_USER_TRUE;

        log.mine_id                 = cursor.getString("mine_id");
        log.time                    = cursor.getString("time");
        log.platform                = cursor.getString("platform");

        // as_user_id is assigned before this line, so IdSpaceProducer, which reads this same log,
        // sees the stored AS user id whenever it has to produce the value.
        log.id_space                = getDatabaseHelper().loadOrProduce(cursor, "id_space", String[].class, new IdSpaceProducer(this, log));

        log.schema                  = cursor.getString("schema");
        log.uuid                    = cursor.getString("uuid");

        // Each structured column is read with a target type and a producer that loadOrProduce can
        // call to supply a value, here a new empty ArrayList.
        log.page.categories         = getDatabaseHelper().loadOrProduce(cursor, "page_categories", ArrayList.class, new ArrayListProducer(this));

        log.page.page_id            = cursor.getString("page_page_id");

        log.contents                = getDatabaseHelper().loadOrProduce(cursor, "contents", Map.class, new MapProducer(this));

        return log;
    }

    private CabaseOpenHelper getDatabaseHelper() {
        return helper;
    }
}
