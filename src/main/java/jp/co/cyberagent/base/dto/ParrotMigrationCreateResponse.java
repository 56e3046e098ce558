package jp.co.cyberagent.base.dto;

/**
 * The answer to migration.create.
 */
public class ParrotMigrationCreateResponse {
    public ParrotMigration migration;
}
