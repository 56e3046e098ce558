package jp.co.cyberagent.base.dto;

/**
 * The data of method device.update.
 */
public class ParrotDeviceUpdate extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
    public ParrotDeviceSpec device = new ParrotDeviceSpec();
}
