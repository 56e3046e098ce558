package jp.co.cyberagent.base.dto;

/**
 * The body of a failed call.
 */
public class ApiFailureResponse {
    public String code;
    public String message;
}
