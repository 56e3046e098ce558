package jp.co.cyberagent.base.dto;

/**
 * The answer to the request ParrotAmebaMigrationApply.
 */
public class ParrotAmebaMigrationApplyResponse extends ParrotUserTokenValidatable {
}
