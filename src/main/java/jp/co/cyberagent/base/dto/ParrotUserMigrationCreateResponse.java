package jp.co.cyberagent.base.dto;

/**
 * The answer to migration.user.create: the user id and its migration token.
 */
public class ParrotUserMigrationCreateResponse {
    public ParrotUserToken user;
    public ParrotMigration migration;
}
