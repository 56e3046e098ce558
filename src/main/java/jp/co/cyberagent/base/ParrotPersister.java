/*
 * Storage contract that ParrotBase uses to load, save and migrate the device and user token, with
 * separate internal and external device sources and onCreate called before any load.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotUserToken;

public interface ParrotPersister {

    void onCreate(Context context, Base base);

    ParrotDevice loadInternalDevice();

    ParrotDevice loadExternalDevice();

    ParrotDevice migrateDeviceFromOldVersion();

    boolean copyFromExternalToInternal();

    void saveDevice(ParrotDevice device);

    ParrotUserToken loadUserToken();

    ParrotUserToken migrateTokenFromOldVersion();

    void saveUserToken(ParrotUserToken userToken);
}
