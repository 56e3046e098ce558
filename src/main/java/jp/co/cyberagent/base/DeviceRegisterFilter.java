package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotRegisterResponse;

/**
 * Obtains the registered device from the register response.
 */
class DeviceRegisterFilter implements Filter<ParrotRegisterResponse, ParrotDevice> {

    final ParrotBase base;
    DeviceRegisterFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public ParrotDevice filter(ParrotRegisterResponse result) {
        return handleRegisterResponse(result);
    }

    /**
     * The device goes to base before it is returned, so later steps run after base has seen the
     * registered device.
     */
    public ParrotDevice handleRegisterResponse(ParrotRegisterResponse result) {
        base.onRegisterDevice(result.device);
        return result.device;
    }
}
