package jp.co.cyberagent.base.dto;

/**
 * A Parrot user: the user token, and the user id where a migration names it.
 */
public class ParrotUserToken {
    public String token;
    public String uid;
}
