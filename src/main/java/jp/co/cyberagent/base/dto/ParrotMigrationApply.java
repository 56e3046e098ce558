package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.setting.
 */
public class ParrotMigrationApply extends Loggable {
    public ParrotMigration migration = new ParrotMigration();
}
