package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.google.setting.
 */
public class ParrotGoogleMigrationApply extends Loggable {
    public Migration migration = new Migration();

    public static class Migration {
        public String google;
    }
}
