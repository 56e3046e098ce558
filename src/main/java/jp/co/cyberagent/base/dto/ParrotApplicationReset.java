package jp.co.cyberagent.base.dto;

/**
 * The data of method application.reset.
 */
public class ParrotApplicationReset extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
}
