package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.create.
 */
public class ParrotMigrationCreate extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
}
