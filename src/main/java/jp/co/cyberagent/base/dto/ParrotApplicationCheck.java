package jp.co.cyberagent.base.dto;

/**
 * The data of method application.check.
 */
public class ParrotApplicationCheck extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
}
