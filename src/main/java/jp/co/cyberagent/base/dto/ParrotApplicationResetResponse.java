package jp.co.cyberagent.base.dto;

/**
 * The answer to the request ParrotApplicationReset.
 */
public class ParrotApplicationResetResponse extends ParrotUserTokenValidatable {
}
