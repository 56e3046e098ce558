package jp.co.cyberagent.base.dto;

/**
 * The answer to the request ParrotGoogleMigrationApply.
 */
public class ParrotGoogleMigrationApplyResponse extends ParrotUserTokenValidatable {
}
