package jp.co.cyberagent.base.dto;

/**
 * The body of a failed ads call.
 */
public class AdCrossFailureResponse extends ApiFailureResponse {
}
