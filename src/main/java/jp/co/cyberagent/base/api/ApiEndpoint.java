package jp.co.cyberagent.base.api;

/**
 * A server the library talks to.
 */
public interface ApiEndpoint {
    String baseUrl();
}
