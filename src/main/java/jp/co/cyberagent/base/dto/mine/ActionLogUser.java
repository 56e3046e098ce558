package jp.co.cyberagent.base.dto.mine;

/**
 * The user an action log is about.
 */
public class ActionLogUser {
    public String as_user_id;
    public Attribute attribute = new Attribute();
    public boolean active_user;

    public static class Attribute {
        public String service_user_id;
    }
}
