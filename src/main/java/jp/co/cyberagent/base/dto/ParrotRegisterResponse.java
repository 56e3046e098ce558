package jp.co.cyberagent.base.dto;

/**
 * The answer to device.register.
 */
public class ParrotRegisterResponse {
    public ParrotDevice device;
}
