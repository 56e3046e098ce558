package jp.co.cyberagent.base.dto;

/**
 * The body of a failed Parrot call.
 */
public class ParrotFailureResponse extends ApiFailureResponse {
}
