package jp.co.cyberagent.base.dto;

/**
 * The data of method application.create.
 */
public class ParrotApplicationCreate extends Loggable {
}
