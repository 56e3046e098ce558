/*
 * Stores the device record and user token as encrypted JSON files and reads them back, giving null
 * for empty or unparseable data. onCreate must run first, because it sets the context and
 * environment that every read, write and file name depends on. Devices are written internally and,
 * when external storage is writable, also to a fixed external directory; tokens live only
 * internally. The migrate methods read files in the older layout, save them in the current one and
 * delete the old file.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

class FilePersister implements ParrotPersister {

    private static final String TAG = FilePersister.class.getSimpleName();

    private final String prefix;

    FilePersister(String prefix) {
        this.prefix = prefix;
    }

    Context context;
    /**
     * Null until onCreate; while null, getFileName treats the environment as not staging and adds
     * no prefix.
     */
    private Base.Environment environment;

    @Override
    public void onCreate(Context context, Base base) {
        this.context = context;
        environment = base.getEnvironment();
    }

    @Override
    public void saveDevice(ParrotDevice device) {
        final String file = getDeviceFileName();
        final String json = Util.encrypt(JsonUtil.toJson(device));
        // The external copy is skipped when storage is not writable and its result is ignored; the
        // internal write always follows, so every save refreshes the internal file.
        if (Util.isExternalStorageWritable()) {
            writeToExternalFile(file, json);
        }
        Util.writeToInternal(context, file, json);
    }

    @Override
    public void saveUserToken(ParrotUserToken token) {
        final String file = getUserTokenFileName();
        final String json = Util.encrypt(JsonUtil.toJson(token));
        Util.writeToInternal(context, file, json);
    }

    @Override
    public ParrotDevice loadExternalDevice() {
        final String fileName = getDeviceFileName();
        // When external storage is not writable this returns null without reading, the same result
        // as an absent or corrupt file.
        return Util.isExternalStorageWritable() ? parseDevice(readFromExternalFile(fileName)) : null;
    }

    @Override
    public ParrotDevice loadInternalDevice() {
        final String fileName = getDeviceFileName();
        final String raw = Util.readFromInternal(context, fileName);
        return parseDevice(raw);
    }

    @Override
    public ParrotUserToken loadUserToken() {
        final String fileName = getUserTokenFileName();
        // Decryption comes before the emptiness check, so a file whose decrypted text is empty
        // yields null rather than a parse attempt.
        final String json = Util.decrypt(Util.readFromInternal(context, fileName));
        final ParrotUserToken token;
        if (TextUtils.isEmpty(json)) {
            token = null;
        } else {
            try {
                token = JsonUtil.toObject(json, ParrotUserToken.class);
            } catch (IOException e) {
                BLog.w(TAG, e);
                // A parse failure is logged and turned into null, so callers cannot tell a corrupt
                // token file from a missing one.
                return null;
            }
        }
        return token;
    }

    @Override
    public ParrotUserToken migrateTokenFromOldVersion() {
        // The old token name uses the "user_token.json" base, e.g. prefix "app" in staging gives
        // "stg_app_user_token.json"; it is read through the typed readFromInternal overload
        // instead of decrypt-then-parse.
        final String fileName = getFileName(getPrefixedName("user_token.json"));
        final File file = context.getFileStreamPath(fileName);
        final ParrotUserToken token;
        if (!file.exists()) {
            token = null;
        } else {
            token = Util.readFromInternal(context, fileName, ParrotUserToken.class);
            if (token != null) {
                saveUserToken(token);
            }
            // The old file is deleted whenever it existed, even if reading it gave null, so a
            // failed migration is not tried again.
            file.delete();
        }
        return token;
    }

    @Override
    public ParrotDevice migrateDeviceFromOldVersion() {
        // The old device file is looked for in the external directory when writable, else in the
        // internal files directory, with the staging prefix but no user prefix.
        final String directory = Util.isExternalStorageWritable() ?
                getExternalDirectory() : context.getFilesDir().getAbsolutePath();
        final File file = new File(directory, getFileName("device.json"));
        final ParrotDevice device;
        if (!file.exists()) {
            device = null;
        } else {
            device = Util.readFromFile(file, ParrotDevice.class);
            if (device != null) {
                saveDevice(device);
            }
            file.delete();
        }
        return device;
    }

    @Override
    public boolean copyFromExternalToInternal() {
        final String fileName = getDeviceFileName();
        if (!Util.isExternalStorageWritable()) {
            return false;
        }
        // The text is copied still encrypted, without being decrypted or parsed.
        final String raw = readFromExternalFile(fileName);
        if (TextUtils.isEmpty(raw)) {
            return false;
        }
        Util.writeToInternal(context, fileName, raw);
        return true;
    }

    private static String getExternalDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/jp.co.cyberagent.base/files/.parrot/";
    }

    private static boolean writeToExternalFile(String file, String content) {
        final String dir = getExternalDirectory();
        final File path = new File(dir, file);
        // The && skips the write when the directory cannot be made.
        return Util.makeDirectory(dir) && Util.writeToFile(path, content);
    }

    private static String readFromExternalFile(String file) {
        final String dir = getExternalDirectory();
        final File path = new File(dir, file);
        return Util.readFromFile(path);
    }

    private String getDeviceFileName() {
        return getFileName("di");
    }

    private String getUserTokenFileName() {
        return getFileName(getPrefixedName("ut"));
    }

    // Staging files get a separate prefix so they never mix with production data.
    private String getFileName(String name) {
        final StringBuilder builder = new StringBuilder();
        // Example: in staging the device file is "stg_di"; otherwise it is "di".
        if (Base.Environment.STAGING == environment) {
            builder.append("stg_");
        }
        builder.append(name);
        return builder.toString();
    }

    /**
     * With prefix "app", "ut" becomes "app_ut", so the token file is "app_ut", or "stg_app_ut" in
     * staging.
     */
    private String getPrefixedName(String name) {
        return new StringBuilder(prefix).append("_").append(name).toString();
    }

    private ParrotDevice parseDevice(String raw) {
        final String json = Util.decrypt(raw);
        final ParrotDevice device;
        if (TextUtils.isEmpty(json)) {
            device = null;
        } else {
            try {
                device = JsonUtil.toObject(json, ParrotDevice.class);
            } catch (IOException e) {
                BLog.w(TAG, e);
                return null;
            }
        }
        return device;
    }
}
