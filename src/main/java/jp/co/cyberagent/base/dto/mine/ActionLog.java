/*
 * Holds an action log as an Entity and converts it into an ActionLogDto for sending. toDto copies
 * each scalar field, takes mine_id from the base class, and copies client, user and page data
 * value by value into the DTO's own nested instances, so the two objects share no nested holder.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * <pre>
 * 任意ログを送信するためのDto。
 * </pre>
 *
 */
public class ActionLog extends AbstractMineLog {
    public String schema;
    public String uuid;
    public String time;
    public String platform;
    public String[] id_space;
    public String action_type;
    /**
     * The nested holders start non-null so toDto can read their fields without null checks.
     */
    public ActionLogClient client = new ActionLogClient();
    public ActionLogUser user = new ActionLogUser();
    public ActionLogPage page = new ActionLogPage();
    public Map contents;

    @Override
    public Object toDto() {
        ActionLogDto dto = new ActionLogDto();
        dto.schema = this.schema;
        dto.uuid = this.uuid;
        dto.time = this.time;
        dto.mine_id = this.mine_id;
        dto.platform = this.platform;
        // A new array is made, so later edits to this array do not reach the DTO. A null id_space
        // throws NullPointerException here.
        dto.id_space = Arrays.copyOf(this.id_space, this.id_space.length);
        dto.action_type = this.action_type;
        dto.client.ad_id = this.client.ad_id;
        dto.client.device_id = this.client.device_id;
        dto.client.device_model = this.client.device_model;
        dto.client.ip = this.client.ip;
        dto.client.os = this.client.os;
        dto.client.os_version = this.client.os_version;
        dto.client.useragent = this.client.useragent;
        dto.user.as_user_id = this.user.as_user_id;
        dto.user.attribute.service_user_id = this.user.attribute.service_user_id;
        dto.user.active_user = this.user.active_user;
        // The categories list is assigned by reference, so the DTO and this log share one list.
        dto.page.categories = this.page.categories;
        dto.page.page_id = this.page.page_id;
        // The DTO gets a read-only view of the same map, not a copy: later changes to contents
        // still show through it, and a null contents throws NullPointerException.
        dto.contents = Collections.unmodifiableMap(this.contents);
        return dto;
    }
}
