/*
 * Keeps the device record and user token that a parrot server issues for this app, and offers
 * asynchronous calls that register the device and create, check, reset and migrate the token.
 * onCreate loads both values through a ParrotPersister, registers the device when no valid one
 * exists, and when the stored device info differs from the current one it validates the token and
 * sends an update. Most public calls first check that a device is registered, and often that a
 * token exists, and reject locally with a 401 ParrotException otherwise. The rest build a DTO,
 * send it through ParrotApi and pass the reply to a filter that receives this instance. The device
 * and token sit in static fields, so all instances share them, and the on* methods keep memory and
 * the persister in step.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiEndpoint;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApply;
import jp.co.cyberagent.base.dto.ParrotApplicationCheck;
import jp.co.cyberagent.base.dto.ParrotApplicationCreate;
import jp.co.cyberagent.base.dto.ParrotApplicationReset;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotDeviceRegister;
import jp.co.cyberagent.base.dto.ParrotDeviceUpdate;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApply;
import jp.co.cyberagent.base.dto.ParrotLog;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApply;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.co.cyberagent.base.plugin.ParrotInterface;
import jp.co.cyberagent.base.util.BLog;

/**
 * SAI Parrot SDK の Base プラグインクラス
 */
public class ParrotBase extends Plugin implements ParrotInterface {

    private static final String TAG = ParrotBase.class.getSimpleName();

    /**
     * parrot SDK の内部プラグインが使う ISV で割り振られたアプリ固有のID
     */
    private final String mAppId;
    /**
     * Advertising ID read from Base in onCreate; it stays null until then, and only
     * createUserToken puts it into a request log.
     */
    private String mAdId;

    /**
     * parrot SDK の内部プラグインが使う parrot API のエンドポイント
     */
    ParrotApi mApi;

    /**
     * Storage for the device and token; the constructor fills it with a FilePersister when none is
     * given, and setPersister can replace it later.
     */
    private ParrotPersister mPersister;

    /**
     * parrot SDK の内部プラグインが使う parrot デバイス
     */
    private static ParrotDevice mDevice;

    /**
     * parrot SDK の内部プラグインが使う parrot ユーザトークン
     */
    static ParrotUserToken mUserToken;

    /**
     * コンストラクタ
     * @param appId
     */
    protected ParrotBase(final String appId, final ParrotPersister persister) {
        super();
        mAppId = appId;
        mApi = new ParrotApi();
        mPersister = persister;
        // A null persister selects file storage for appId, so the rest of the class can use
        // mPersister without null checks.
        if (mPersister == null) {
            mPersister = new FilePersister(appId);
        }
    }

    /**
     * Create a new instance
     * @param appId app_id assigned at parrot server
     */
    @NonNull
    public static ParrotBase create(@NonNull final String appId) {
        // Passing null makes the constructor pick a FilePersister for appId.
        return create(appId, null);
    }

    /**
     * Create a new instance
     * @param appId app_id assigned at parrot server
     * @param persister persister of device and token.
     * @return internal parrot plugin
     */
    @NonNull
    static ParrotBase create(@NonNull final String appId, final ParrotPersister persister) {
        // This package-private overload lets code in this package supply its own persister.
        return new ParrotBase(appId, persister);
    }

    /**
     * Get a instance
     * @return internal parrot entity
     */
    @NonNull
    public static ParrotBase to() {
        // Delegates to Base's plugin lookup for ParrotBase.class instead of constructing an
        // instance.
        return Plugin.getPlugin(ParrotBase.class);
    }

    /**
     * プラグインの初期化処理
     * <p>
     * 端末が未登録であれば端末を登録し、登録済みで端末情報が変わっていれば端末情報を更新します。
     * @param context メインの {@link Base} クラスのコンテキスト
     * @param base {@link Base} を引数として受け取ります。
     * @return 初期化処理の完了を待つための非同期処理の {@link Async} オブジェクトを返します。
     */
    @Override
    @NonNull
    protected Async<Void, AsyncException> onCreate(final Context context, final Base base) {
        // The persister is prepared first because loadDevice and loadUserToken below read through
        // it.
        mPersister.onCreate(context, base);
        mAdId = base.getAdvertisingId();
        // Both values are loaded into the shared static fields before any check, since
        // isDeviceRegistered, isUserTokenCreated and every request read those fields.
        mDevice = loadDevice();
        mUserToken = loadUserToken();

        // With no valid device, only registration runs; the device-info comparison is skipped, and
        // ParrotBaseStartFilter continues after the registration result.
        if (!isDeviceRegistered()) {
            return registerDevice().then(new ParrotBaseStartFilter(this, context, base));
        }
        DeviceInfo current = DeviceInfo.current();
        // A changed device with no token falls through and resolves at once. With a token, the
        // token is validated first, the result goes to UpdateDeviceConsumer built with the current
        // info, and ParrotBaseCreateFilter runs last.
        if (isChangedDeviceInfo(current) && isUserTokenCreated()) {
            return getFreshUserToken().
                    then(new UpdateDeviceConsumer(this, current)).
                    then(new ParrotBaseCreateFilter(this, context, base));
        }

        // Reached when the device is registered and either its info is unchanged or no token
        // exists yet.
        return Async.resolveVoid();
    }

    /**
     * Application ID
     *
     * @return アプリケーションID
     */
    @Override
    public String getAppId() {
        return mAppId;
    }


    /**
     * Device登録後の処理
     *
     * @param device device
     */
    void onRegisterDevice(final ParrotDevice device) {
        // Sets the shared field and saves through the persister, so getDeviceId and the next
        // onCreate both see the new device.
        mDevice = device;
        mPersister.saveDevice(device);
    }

    /**
     * UserToken生成後の処理
     *
     * @param userToken
     */
    void onCreateUserToken(final ParrotUserToken userToken) {
        // Same pattern as onRegisterDevice: memory first, then storage, so getUserToken returns
        // the new token right away.
        mUserToken = userToken;
        mPersister.saveUserToken(userToken);
    }

    /**
     * UserToken修正後の処理
     *
     * @param userToken
     */
    void onResetUserToken(final ParrotUserToken userToken) {
        // Same steps as onCreateUserToken; the reset token overwrites the one held in memory and
        // in storage.
        mUserToken = userToken;
        mPersister.saveUserToken(userToken);
    }

    /**
     * 内部端末IDや外部端末IDなど端末IDのロード
     *
     * @return device
     */
    protected ParrotDevice loadDevice() {
        // Looks in order at internal storage, then external storage, then the old-version
        // migration. An external device is kept only when copyFromExternalToInternal returns true;
        // for example, internal null, external found and copy false gives the migration result
        // instead, which may be null. Only a migrated device is saved here.
        ParrotDevice device = mPersister.loadInternalDevice();
        if (device == null) {
            device = mPersister.loadExternalDevice();
            if (device == null || !mPersister.copyFromExternalToInternal()) {
                device = mPersister.migrateDeviceFromOldVersion();
                if (device != null) {
                    mPersister.saveDevice(device);
                }
            }
        }
        return device;
    }

    /**
     * {@link ParrotDevice} のロードがすでに済んでいるかチェック
     *
     * @return true if device is exists
     */
    protected boolean isDeviceRegistered() {
        // A loaded device whose isValid is false also counts as unregistered, so onCreate
        // registers a new one.
        return mDevice != null && mDevice.isValid();
    }

    /**
     * ユーザトークンのロード
     *
     * @return ユーザートークン
     */
    protected ParrotUserToken loadUserToken() {
        // A token missing from storage is taken from the old-version migration and saved through
        // the persister; null is returned when neither source has one.
        ParrotUserToken userToken = mPersister.loadUserToken();
        if (userToken == null) {
            userToken = mPersister.migrateTokenFromOldVersion();
            if (userToken != null) {
                mPersister.saveUserToken(userToken);
            }
        }
        return userToken;
    }


    /**
     * 端末ID
     *
     * @return デバイスID
     */
    @Override
    public String getDeviceId() {
        // Null before a device is loaded or after purgeDeviceFromMemory.
        return mDevice == null ? null : mDevice.id;
    }

    /**
     * ユーザートークン
     *
     * @return ユーザートークン
     */
    public String getUserToken() {
        return mUserToken == null ? null : mUserToken.token;
    }

    /**
     * Checks the stored token with the server and passes the check result to
     * TokenValidationFilter, whose output is the ParrotUserToken; it rejects locally with
     * api.device.empty or api.token.empty when either is missing.
     */
    public Async<ParrotUserToken, ApiException> getFreshUserToken() {
        return checkUserToken().then(new TokenValidationFilter(this));
    }

    /**
     * ユーザトークンが存在するかチェック
     *
     * @return boolean
     */
    protected boolean isUserTokenCreated() {
        // Tests the token string, so a token object whose token field is null counts as not
        // created.
        return getUserToken() != null;
    }

    /**
     * 登録済みの端末を返します。
     *
     * @return parrot デバイス
     */
    protected ParrotDevice getDevice() {
        return mDevice;
    }


    /**
     * parrot エンドポイント API を取得
     *
     * @return parrot エンドポイント API
     */
    protected ParrotApi getApi() {
        return mApi;
    }

    /**
     * parrot エンドポイント API を設定
     *
     * @param api API
     */
    protected void setApi(final ApiEndpoint api) {
        // The cast throws ClassCastException for any ApiEndpoint that is not a ParrotApi.
        mApi = (ParrotApi) api;
    }

    ParrotPersister getPersister() {
        return mPersister;
    }

    void setPersister(ParrotPersister persister) {
        // Replaces the storage used from then on; the device and token already in memory are not
        // reloaded.
        mPersister = persister;
    }

    /**
     * 端末の登録
     *
     * @return 登録された端末
     */
    protected Async<ParrotDevice, ApiException> registerDevice() {
        // Sends the Build model and OS release with a client log; unlike most calls the request
        // carries only the app ID, not a device, and DeviceRegisterFilter handles the reply.
        ParrotDeviceRegister deviceRegister = new ParrotDeviceRegister();
        deviceRegister.log = createClientLog();
        deviceRegister.device.model.name = Build.MODEL;
        deviceRegister.device.os.version = Build.VERSION.RELEASE;
        deviceRegister.device.os.name = "Android";
        return ApiAsync.when(mApi.registerDevice(this.getAppId(), deviceRegister)).
                then(new DeviceRegisterFilter(this));
    }

    private boolean isChangedDeviceInfo(DeviceInfo current) {
        // Stored info is null on first run, which counts as changed; otherwise isSameAs decides.
        DeviceInfo preference = BasePreferences.getInstance(getContext()).loadDeviceInfo();
        return preference == null || !preference.isSameAs(current);
    }

    final void updateDevice(DeviceInfo current) {
        BLog.v(TAG, "Update device:version=%s, name=%s", current.version, current.name);
        // The new info is saved locally before the request is sent, so the next onCreate treats it
        // as unchanged whatever the request returns; no callback is passed to executeAsync.
        BasePreferences.getInstance(getContext()).saveDeviceInfo(current);
        ParrotDeviceUpdate update = new ParrotDeviceUpdate();
        update.user.token = getUserToken();
        update.device.model.name = current.name;
        update.device.os.version = current.version;
        update.device.os.name = "Android";
        mApi.updateDevice(getAppId(), getDevice(), update).executeAsync(null);
    }

    /**
     * ユーザートークンの生成処理
     *
     * @param frm_id ログに付与する frm_id
     * @return ユーザートークン
     */
    public Async<ParrotUserToken, ApiException> createUserToken(final String frm_id) {
        // An existing token is returned without contacting the server, so frm_id is sent only when
        // a token is first created.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        } else if (isUserTokenCreated()) {
            return Async.resolve(mUserToken);
        }
        ParrotApplicationCreate applicationCreate = new ParrotApplicationCreate();
        applicationCreate.log = this.createClientLog();
        // Only this request adds the advertising ID and frm_id to the client log.
        applicationCreate.log.common.ad_id = this.mAdId;
        applicationCreate.log.common.frm_id = frm_id;
        return ApiAsync.when(mApi.createApplication(this.getAppId(), this.getDevice(), applicationCreate)).
                then(new ApplicationCreateFilter(this));
    }

    /**
     * ユーザートークンが存在しているかをチェック
     *
     * @return チェック結果
     */
    public Async<ParrotTokenResult, ApiException> checkUserToken() {
        // The device guard runs first, so a missing device and a missing token together give
        // api.device.empty.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        } else if (!isUserTokenCreated()) {
            return rejectOnEmptyUserToken();
        }
        ParrotApplicationCheck applicationCheck = new ParrotApplicationCheck();
        applicationCheck.user.token = this.getUserToken();
        return ApiAsync.when(mApi.checkApplication(this.getAppId(), this.getDevice(), applicationCheck)).
                then(new TokenStatusFilter(this));
    }

    /**
     * ユーザートークンをリセット
     * @param callback コールバックオブジェクト
     */
    @Deprecated
    public void resetUserToken(final Callback<String, ApiException> callback) {
        // Callback form of the reset: local errors reach the callback as a 401 ParrotException,
        // and ResetUserTokenCallback wraps the caller's callback for the server reply.
        if (!isDeviceRegistered()) {
            callbackOnEmptyDevice(callback);
        } else if (!isUserTokenCreated()) {
            callbackOnEmptyUserToken(callback);
        } else {
            ParrotApplicationReset applicationReset = new ParrotApplicationReset();
            applicationReset.user.token = this.getUserToken();
            mApi.resetApplication(this.getAppId(), this.getDevice(),
                    applicationReset).executeAsync(new ResetUserTokenCallback(this, callback));
        }
    }

    /**
     * ユーザートークンをリセット
     */
    public Async<ParrotUserToken, ApiException> resetUserToken() {
        // Same guards and order as checkUserToken; ApplicationResetFilter receives the server
        // reply.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        } else if (!isUserTokenCreated()) {
            return rejectOnEmptyUserToken();
        } else {
            ParrotApplicationReset applicationReset = new ParrotApplicationReset();
            applicationReset.user.token = this.getUserToken();
            return ApiAsync.when(mApi.resetApplication(this.getAppId(), this.getDevice(),
                    applicationReset)).then(new ApplicationResetFilter(this));
        }
    }

    /**
     * User token not found handling
     *
     * @param callback callback object
     * @param <T>      success value type
     */
    protected <T> void callbackOnEmptyUserToken(final Callback<T, ApiException> callback) {
        BLog.d(TAG, "User token not found");
        // The error is created here, not by the server: status 401, code api.token.empty, host
        // localhost, delivered as the left side of the Either.
        callback(callback, Either.<T, ApiException>left(new ParrotException(401, "api.token.empty", "localhost")));
    }

    /**
     * Device not found handling
     *
     * @param callback callback object
     * @param <T>      success value type
     */
    protected <T> void callbackOnEmptyDevice(final Callback<T, ApiException> callback) {
        BLog.d(TAG, "Device not found");
        callback(callback, Either.<T, ApiException>left(new ParrotException(401, "api.device.empty", "localhost")));
    }

    protected <T> Async<T, ApiException> rejectOnEmptyUserToken() {
        return rejectOn("api.token.empty", "User token not found");
    }

    protected <T> Async<T, ApiException> rejectOnEmptyDevice() {
        return rejectOn("api.device.empty", "Device not found");
    }

    /**
     * Shared by the two reject helpers: logs the message at debug level and returns an already
     * rejected Async holding a 401 ParrotException with the given code and host localhost.
     */
    private <T> Async<T, ApiException> rejectOn(String errorCode, String message) {
        BLog.d(TAG, message);
        return Async.<T, ApiException>reject(new ParrotException(401, errorCode, "localhost"));
    }

    /**
     * create a parrot log instance
     *
     * @return parrot log
     */
    final ParrotLog createClientLog() {
        ParrotLog log = new ParrotLog();
        // The client IP is chosen by ClientIpUtil from all ClientIpType values; other log fields
        // are left for callers to fill, as createUserToken does.
        log.common.client_ip = ClientIpUtil.select(ClientIpUtil.ClientIpType.values());
        return log;
    }

    /**
     * migration 処理
     * <p>
     * 1. ユーザートークンが正しいかチェック
     * 2. migration トークンの生成
     * </p>
     */
    @Deprecated
    public Async<ParrotMigrationCreateResponse, ApiException> createMigration() {
        // The migration token is requested only after the current token has been validated with
        // the server.
        return getFreshUserToken().then(new MigrationCreateFilter(this));
    }

    /**
     * migration トークンをセットする処理
     *
     * @param userToken ユーザートークン
     */
    @Deprecated
    public Async<ParrotUserToken, ApiException> applyMigration(String userToken) {
        // Validates the current token, applies the given migration token through
        // MigrationApplyFilter, and lets MigrationApplyResultFilter handle that reply.
        return getFreshUserToken().
                then(new MigrationApplyFilter(this, userToken)).
                then(new MigrationApplyResultFilter(this));
    }

    /**
     * Step1: Create new user migration token
     */
    public Async<ParrotUserMigrationCreateResponse, ApiException> createUserMigration() {
        return getFreshUserToken().then(new UserMigrationCreateFilter(this));
    }

    /**
     * Step2: Apply new user migration token
     * @param uid Unique User ID
     * @param userToken migration token created in Step1
     */
    public Async<ParrotUserToken, ApiException> applyUserMigration(final String uid, String userToken) {
        // Unlike Step1, this needs only a registered device; no token check or validation runs
        // before the request.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }
        ParrotUserMigrationApply apply = new ParrotUserMigrationApply();
        apply.log = this.createClientLog();
        apply.user.uid = uid;
        apply.migration.token = userToken;
        return ApiAsync.when(mApi.applyUserMigration(this.getAppId(), this.getDevice(), apply)).
                then(new UserMigrationApplyFilter(this));
    }

    /**
     * Create migration with Melvoza
     * @param melvozaUID Melvoza UID
     * @param force ignore that user has already migrated
     */
    public Async<Void, ApiException> createMelvozaMigration(String melvozaUID, boolean force) {
        // Validates the token first, then hands the UID and force flag to
        // MelvozaMigrationCreateFilter.
        return getFreshUserToken().then(new MelvozaMigrationCreateFilter(this, melvozaUID, force));
    }

    /**
     * Apply migration with Melvoza
     *
     * @param melvozaUID Melvoza UID
     */
    public Async<ParrotUserToken, ApiException> applyMelvozaMigration(String melvozaUID) {
        // Same shape as applyUserMigration: only a registered device is required, and the reply
        // goes to MelvozaMigrationApplyFilter.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }
        ParrotAmebaMigrationApply melvozaMigrationApply = new ParrotAmebaMigrationApply();
        melvozaMigrationApply.log = this.createClientLog();
        melvozaMigrationApply.migration.melvoza = melvozaUID;
        return ApiAsync.when(mApi.applyMelvozaMigration(this.getAppId(), this.getDevice(), melvozaMigrationApply)).
                then(new MelvozaMigrationApplyFilter(this));
    }

    /**
     * Create migration with Google uid
     *
     * @param googleUID Google uid
     * @param force ignore that user has already migrated
     */
    public Async<Void, ApiException> createGoogleMigration(String googleUID, boolean force) {
        // Mirrors createMelvozaMigration, with the Google UID passed to
        // GoogleMigrationCreateFilter after the token is validated.
        return getFreshUserToken().then(new GoogleMigrationCreateFilter(this, googleUID, force));
    }

    /**
     * Apply migration with Google uid
     *
     * @param googleUID Google uid
     */
    public Async<ParrotUserToken, ApiException> applyGoogleMigration(String googleUID) {
        // Needs only a registered device, like the other apply calls.
        if (!isDeviceRegistered()) {
            return rejectOnEmptyDevice();
        }
        ParrotGoogleMigrationApply googleMigrationApply = new ParrotGoogleMigrationApply();
        googleMigrationApply.log = this.createClientLog();
        googleMigrationApply.migration.google = googleUID;
        return ApiAsync.when(mApi.applyGoogleMigration(this.getAppId(), this.getDevice(), googleMigrationApply)).
                then(new GoogleMigrationApplyFilter(this));
    }

    /**
     * 端末をメモリから削除
     */
    protected void purgeDeviceFromMemory() {
        // Clears memory only; the persister still holds the device, so putDeviceOnMemory can bring
        // it back.
        mDevice = null;
    }

    /**
     * ユーザートークンをメモリから削除
     */
    protected void purgeUserTokenFromMemory() {
        // Clears memory only; isUserTokenCreated returns false until the token is set again, while
        // storage is left untouched.
        mUserToken = null;
    }

    /**
     * 端末をロードしてメモリに保持
     */
    protected ParrotDevice putDeviceOnMemory() {
        // Reloads through loadDevice, so the same internal, external and migration order applies,
        // including a save after migration.
        mDevice = loadDevice();
        return mDevice;
    }
}
