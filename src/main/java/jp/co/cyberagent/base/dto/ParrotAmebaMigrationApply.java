package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.melvoza.setting.
 */
public class ParrotAmebaMigrationApply extends Loggable {
    public Migration migration = new Migration();

    public static class Migration {
        public String melvoza;
    }
}
