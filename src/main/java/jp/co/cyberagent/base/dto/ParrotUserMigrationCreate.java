package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.user.create.
 */
public class ParrotUserMigrationCreate extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
}
