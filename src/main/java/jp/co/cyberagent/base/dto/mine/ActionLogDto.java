/*
 * Send-side shape of an action log, filled by ActionLog.toDto, which assigns into the nested
 * objects created here, so they must start non-null.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.Map;

public class ActionLogDto {
    public String schema;
    public String uuid;
    public String time;
    public String mine_id;
    public String platform;
    public String[] id_space;
    public String action_type;
    public ActionLogClient client = new ActionLogClient();
    public ActionLogUser user = new ActionLogUser();
    public ActionLogPage page = new ActionLogPage();
    public Map contents;
}
