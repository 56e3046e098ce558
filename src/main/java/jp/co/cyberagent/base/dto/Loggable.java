package jp.co.cyberagent.base.dto;

/**
 * A Parrot request that may carry a client log.
 */
public abstract class Loggable {
    public ParrotLog log;
}
