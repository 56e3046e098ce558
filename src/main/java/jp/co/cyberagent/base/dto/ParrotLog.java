package jp.co.cyberagent.base.dto;

/**
 * The client log a Parrot request carries.
 */
public class ParrotLog {
    public Common common = new Common();

    public static class Common {
        public String client_ip;
        public String ad_id;
        public String frm_id;
    }
}
