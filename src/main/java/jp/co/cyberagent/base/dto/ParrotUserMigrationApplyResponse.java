package jp.co.cyberagent.base.dto;

/**
 * The answer to the request ParrotUserMigrationApply.
 */
public class ParrotUserMigrationApplyResponse extends ParrotUserTokenValidatable {
}
