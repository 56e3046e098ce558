package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.user.setting.
 */
public class ParrotUserMigrationApply extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
    public ParrotMigration migration = new ParrotMigration();
}
