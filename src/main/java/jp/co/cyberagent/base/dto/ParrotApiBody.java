package jp.co.cyberagent.base.dto;

/**
 * The body of every Parrot request: the method name and its data.
 */
public class ParrotApiBody<T> {
    public String method;
    public T data;
}
