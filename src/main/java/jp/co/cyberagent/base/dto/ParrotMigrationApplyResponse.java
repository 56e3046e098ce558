package jp.co.cyberagent.base.dto;

/**
 * The answer to the request ParrotMigrationApply.
 */
public class ParrotMigrationApplyResponse extends ParrotUserTokenValidatable {
}
