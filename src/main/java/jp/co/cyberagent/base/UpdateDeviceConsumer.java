package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import jp.co.cyberagent.base.async.Consumer;
import jp.co.cyberagent.base.dto.ParrotUserToken;

/**
 * Consumes the user token only as a trigger; parrotBase.updateDevice runs with the device
 * captured at construction.
 */
class UpdateDeviceConsumer implements Consumer<ParrotUserToken> {

    final ParrotBase parrotBase;
    final DeviceInfo device;

    UpdateDeviceConsumer(ParrotBase parrotBase, DeviceInfo device) {
        this.parrotBase = parrotBase;
        this.device = device;
    }

    @Override
    public void consume(ParrotUserToken result) {
        onUserTokenReceived(result);
    }

    public void onUserTokenReceived(@NonNull ParrotUserToken token) {
        parrotBase.updateDevice(device);
    }
}
