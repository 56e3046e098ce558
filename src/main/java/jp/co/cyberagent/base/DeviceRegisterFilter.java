package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotRegisterResponse;

/**
 * Obtains the registered device from the register response.
 */
class DeviceRegisterFilter implements Filter<ParrotRegisterResponse, ParrotDevice> {

    final ParrotBase parrotBase;
    DeviceRegisterFilter(ParrotBase parrotBase) {
        this.parrotBase = parrotBase;
    }

    @Override
    public ParrotDevice filter(ParrotRegisterResponse result) {
        return handleRegisterResponse(result);
    }

    /**
     * The device goes to parrotBase before it is returned, so later steps run after parrotBase has
     * seen the registered device.
     */
    public ParrotDevice handleRegisterResponse(ParrotRegisterResponse result) {
        parrotBase.onRegisterDevice(result.device);
        return result.device;
    }
}
