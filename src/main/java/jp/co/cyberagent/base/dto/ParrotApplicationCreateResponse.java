package jp.co.cyberagent.base.dto;

/**
 * The answer to the request ParrotApplicationCreate.
 */
public class ParrotApplicationCreateResponse extends ParrotUserTokenValidatable {
}
