/*
 * Holds a system log entry as an Entity and converts it into a SysLogDto carrying the same scalar
 * fields plus the inherited mine_id.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.Collections;
import java.util.Map;

/**
 * <pre>
 * システムログを送信するためのDto。
 * </pre>
 *
 */
public class SysLog extends AbstractMineLog {
    public String uuid;
    public String time;
    public String level;
    public String action_type;
    public String application_id;
    public String device_id;
    public String user_token;
    public String client_ip;
    public Map contents;

    @Override
    public Object toDto() {
        SysLogDto dto = new SysLogDto();
        dto.uuid = this.uuid;
        dto.time = this.time;
        dto.level = this.level;
        dto.application_id = this.application_id;
        dto.mine_id = this.mine_id;
        dto.action_type = this.action_type;
        dto.device_id = this.device_id;
        dto.user_token = this.user_token;
        dto.client_ip = this.client_ip;
        // The map is wrapped, not copied: the DTO sees later changes to this map, and a null
        // contents throws NullPointerException.
        dto.contents = Collections.unmodifiableMap(this.contents);
        return dto;
    }
}
