package jp.co.cyberagent.base.dto;

/**
 * The data of method device.register.
 */
public class ParrotDeviceRegister extends Loggable {
    public ParrotDeviceSpec device = new ParrotDeviceSpec();
}
