package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import jp.co.cyberagent.base.async.Consumer;
import jp.co.cyberagent.base.dto.ParrotUserToken;

/**
 * Consumes the user token only as a trigger; base.updateDevice runs with the device captured at
 * construction.
 */
class UpdateDeviceConsumer implements Consumer<ParrotUserToken> {

    final ParrotBase base;
    final DeviceInfo device;

    UpdateDeviceConsumer(ParrotBase base, DeviceInfo device) {
        this.base = base;
        this.device = device;
    }

    @Override
    public void consume(ParrotUserToken result) {
        onUserTokenReceived(result);
    }

    public void onUserTokenReceived(@NonNull ParrotUserToken token) {
        base.updateDevice(device);
    }
}
