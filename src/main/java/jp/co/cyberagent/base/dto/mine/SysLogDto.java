/*
 * Send-side shape of a system log, filled field by field by SysLog.toDto, including mine_id.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.Map;

public class SysLogDto {
    public String uuid;
    public String time;
    public String level;
    public String action_type;
    public String application_id;
    public String device_id;
    public String user_token;
    public String client_ip;
    public String mine_id;
    public Map contents;
}
