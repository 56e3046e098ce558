/*
 * Wraps the Base SDK and its ParrotBase, Mine and DekaGraph plugins behind static methods, so the
 * rest of the app never holds SDK objects itself. initialize validates the environment, app id and
 * mine id, then builds Base with all three plugins; later methods reach that shared state through
 * each plugin's to() accessor. Every asynchronous Parrot call turns the SDK's single (result,
 * exception) callback into the two-way ParrotCallback: checkApiException routes an exception to
 * onFailure, a null result goes to callbackUnknownFailure, and only otherwise does onSuccess fire.
 * Login and logout first call isInitializedDekaGraph, which checks DekaGraph and tries to start it
 * if needed.
 */
package jp.melvoza.game.android.ahg.api;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UninitializedException;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.activity.AHGMainActivity;
import jp.melvoza.game.android.ahg.application.AHGCustomApplication;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.util.CipherUtil;
import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.Mine;
import jp.co.cyberagent.base.ParrotBase;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.deka.DekaGraph;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

/**
 * CABase の各種APIを呼び出し
 */
public class CaBaseApi {
	/**
	 * Log tag for every LogUtil call in this class, and simply the class's simple name.
	 */
	private static final String TAG = CaBaseApi.class.getSimpleName();

	// 環境毎の定義 ( CAB定義 )
	public static final String CABASE_ENVIRONMENT_STG = "staging";
	/**
	 * These are the only two environment strings accepted; getCABEnvironment maps them to SDK
	 * values, and any other string makes validateCabDefine throw.
	 */
	public static final String CABASE_ENVIRONMENT_PRD = "product";

	// CAB連携関係のエラー種別
	public static final int CALLBACK_FAIL_CODE_NORMAL = 0;
	/**
	 * CLIENT is sent when ApiException.isClientError() is true, and also when login or logout
	 * cannot start DekaGraph or finds no OAuth token.
	 */
	public static final int CALLBACK_FAIL_CODE_CLIENT = 1;
	/**
	 * SERVER covers every ApiException that is not a client error, so it is the fallback
	 * classification rather than a checked condition.
	 */
	public static final int CALLBACK_FAIL_CODE_SERVER = 2;
	/**
	 * UNKNOWN is produced only by callbackUnknownFailure, when the SDK reported neither an
	 * exception nor a result.
	 */
	public static final int CALLBACK_FAIL_CODE_UNKNOWN = 9;
	/**
	 * NO_USE fills whichever slot has no real value: connectionErrorCode when there is no HTTP
	 * status, or callbackFailureCode for login and logout failures.
	 */
	public static final int CALLBACK_FAIL_CODE_NO_USE = -1;    // ErrorCodeの種別として使用しない場合

	// ユーザー移行コード作成結果のKey
	public static final String PARROT_MIGRATE_UID_KEY = "parrot_migrate_uid";
	/**
	 * Keys of the map that createUserMigration passes to onSuccess; callers read the uid and token
	 * with these same constants.
	 */
	public static final String PARROT_MIGRATE_TOKEN_KEY = "parrot_migrate_token";

	/**
	 * Parrot系コールバック
	 */
	public interface ParrotCallback<D> {

		/**
		 * 成功時のレスポンス
		 *
		 * @param entity 成功時の値
		 */
		public void onSuccess(D entity);

		/**
		 * 失敗時のレスポンス
		 *
		 * @param connectionErrorCode HTTPのステータスコード
		 * @param errorCode CABのErrorCode
		 * @param callbackFailureCode サーバーerrorかクライアントerrorかを判別
		 */
		public void onFailure(int connectionErrorCode, String errorCode, int callbackFailureCode);
	}

	/**
	 * アメーバ系コールバック
	 */
	public interface MelvozaCallback<D> {

		/**
		 * 成功時のレスポンス
		 */
		public void onSuccess(D entity);

		/**
		 * 失敗時のレスポンス
		 */
		public void onFailure(int errorCode, String message);
	}

	/**
	 * CABase のInitializeを行う
	 * <p/>
	 * NOTE : CAB と Mine の設定値が不正の場合はエラーとする
	 *
	 * @param application CaBase を保持するアプリケーション
	 */
	public static void initialize(Application application, String cabEnvironment, String cabAppId, String mineId) {
		// The settings are logged before validation, so a bad value still shows in the log when
		// validateCabDefine throws just after.
		LogUtil.d(TAG, "initialize() START : " +
				                "ENVIRONMENT = " + cabEnvironment + ", APP_ID = " + cabAppId + ", MINE_ID = " + mineId);

		// 設定値のチェック
		validateCabDefine(cabEnvironment, cabAppId, mineId);

		// CABセットアップ
		Base.with(application)
				.setEnvironment(getCABEnvironment(cabEnvironment))
				.setDebug(AHGConfig.isDebug())
				.plugin(ParrotBase.create(cabAppId))
				.plugin(Mine.create(mineId))
				.plugin(DekaGraph.create(application))
				.create();
	}

	/**
	 * CABase のDestroyを行う
	 */
	public static void destroy() {
		// Counterpart of initialize; delegates straight to Base.destroy() with no state kept in
		// this class.
		Base.destroy();
	}

	/**
	 * DekaGraph の開始状態を確認する。開始されていなければ開始を試みる。
	 *
	 * @return true：DekaGraph が開始されている。false：DekaGraph が開始できていない。
	 */
	public static boolean isInitializedDekaGraph() {

		boolean isInitialized;
		try {
			// DekaGraph.to() is used only as a probe: it throws UninitializedException when the
			// plugin is not running, and that case falls through to initializeDekaGraph, so this
			// method both checks and tries to repair.
			DekaGraph.to();
			isInitialized = true;
		} catch (UninitializedException e) {
			LogUtil.w(TAG, "isInitializedDekaGraph() is Error.", e);
			// The retry's outcome becomes the return value, so true here means DekaGraph is usable
			// after the second attempt.
			isInitialized = initializeDekaGraph();
		}
		return isInitialized;
	}

	/**
	 * DekaGraph を開始する。
	 *
	 * @return true：DekaGraph が開始されている。false：DekaGraph が開始できていない。
	 */
	public static boolean initializeDekaGraph() {

		boolean isInitialized;

		// DekaGraph の開始
		DekaGraph.create(AHGCustomApplication.application);
		// Probing with to() right after create() confirms the plugin is usable; if it still
		// throws, false is returned and login or logout reports a client failure.
		try {
			DekaGraph.to();
			isInitialized = true;
		} catch (UninitializedException e) {
			LogUtil.w(TAG, "initializedDekaGraph() is Error.", e);
			DekaGraph.create(AHGCustomApplication.application);
			isInitialized = false;
		}
		return isInitialized;
	}

	/**
	 * CABに設定が必要な値が正しいかを確認
	 * <p/>
	 * NOTE : CAB と Mine の設定値が不正の場合はエラーとする
	 *
	 * @param cabEnvironment cabEnvironment
	 * @param cabAppId cabAppId
	 * @param mineId mineId
	 */
	private static void validateCabDefine(String cabEnvironment, String cabAppId, String mineId) {
		// Emptiness is checked before getCABEnvironment because its switch throws
		// NullPointerException on null; TextUtils.isEmpty catches null and "" first, so both give
		// IllegalArgumentException instead.
		if (TextUtils.isEmpty(cabEnvironment)) {
			throw new IllegalArgumentException("The ENVIRONMENT variable of CAB is Empty.");
		}
		// Matching is exact, so "staging" passes while "Staging" or "prod" map to null and throw
		// here.
		if (getCABEnvironment(cabEnvironment) == null) {
			throw new IllegalArgumentException("The ENVIRONMENT variable of CAB is Invalid. value = " + cabEnvironment);
		}
		if (TextUtils.isEmpty(cabAppId)) {
			throw new IllegalArgumentException("The APP_ID variable of CAB is Empty.");
		}
		if (TextUtils.isEmpty(mineId)) {
			throw new IllegalArgumentException("The MINE_ID variable of CAB is Empty.");
		}
	}

	/**
	 * CAB のビルドコンフィグ定義毎にenvironmentを設定する。
	 *
	 * @param cabEnvironment CAB 環境を決定するための変数定義
	 * @return Base.Environment.STAGING or Base.Environment.PRODUCT (不明な値の場合は null)
	 */
	public static Base.Environment getCABEnvironment(String cabEnvironment) {
		Base.Environment environment;
		// A String switch compares with equals, so it is case-sensitive, and a null argument
		// throws NullPointerException at this point rather than returning null.
		switch (cabEnvironment) {
			case CABASE_ENVIRONMENT_STG:
				environment = Base.Environment.STAGING;
				break;
			case CABASE_ENVIRONMENT_PRD:
				environment = Base.Environment.PRODUCT;
				break;
			default:
				environment = null;
		}
		return environment;
	}

	/**
	 * ユーザートークン新規発行
	 *
	 * @param frmId frm_id
	 * @param callback callback (成功時はユーザートークン)
	 */
	public static void createUserToken(@NonNull final String frmId, @NonNull final ParrotCallback<String> callback) {
		// The frm_id is logged as given; no emptiness check is made before it goes to the SDK.
		LogUtil.d(TAG, "createUserToken() START : frm_id = " + frmId);

		// The outcome reaches callback only through the done handler; this method itself returns
		// nothing.
		ParrotBase.to().createUserToken(frmId)
				.done(new Callback<ParrotUserToken, ApiException>() {
					@Override
					public void onResult(ParrotUserToken result, ApiException e) {
						// checkApiException has already called onFailure when it returns false, so
						// each response yields exactly one of onFailure or onSuccess.
						if (checkApiException(e, callback)) {
							if (result != null) {
								callback.onSuccess(result.token);
							} else {
								callbackUnknownFailure(callback, "createUserToken");
							}
						}
					}
				});
	}

	/**
	 * ユーザートークンの有効性チェック
	 *
	 * @param callback 戻り値:true=有効、false=無効
	 */
	public static void checkUserToken(@NonNull final ParrotCallback<Boolean> callback) {
		LogUtil.d(TAG, "checkUserToken() START");

		ParrotBase.to().checkUserToken()
				.done(new Callback<ParrotTokenResult, ApiException>() {
					@Override
					public void onResult(ParrotTokenResult result, ApiException e) {
						// The 408 check runs before checkApiException, so a timeout is neither
						// logged nor sent to the crash reporter, and the caller gets
						// onSuccess(false) instead of a failure.
						if (e != null && e.getStatus() == 408) {
							// 408はチェック処理がtimeoutしたため、無効として返却する
							callback.onSuccess(false);
							return;
						} else if (checkApiException(e, callback)) {
							if (result != null) {
								callback.onSuccess(result.isValid);
							} else {
								// result is always null on this branch, so the log line records
								// only that no result came back.
								LogUtil.d(TAG, "checkUserToken() onResult() : result=" + result);
								callbackUnknownFailure(callback, "checkUserToken");
							}
						}
					}
				});
	}

	/**
	 * ユーザートークンリセット
	 *
	 * @param callback callback (成功時はユーザートークン)
	 */
	public static void resetUserToken(@NonNull final ParrotCallback<String> callback) {
		LogUtil.d(TAG, "resetUserToken() START");

		// Same handling as createUserToken: an exception is classified, a null result is an
		// unknown failure, otherwise the new token string is returned.
		ParrotBase.to().resetUserToken()
				.done(new Callback<ParrotUserToken, ApiException>() {
					@Override
					public void onResult(ParrotUserToken result, ApiException e) {
						if (checkApiException(e, callback)) {
							if (result != null) {
								callback.onSuccess(result.token);
							} else {
								callbackUnknownFailure(callback, "resetUserToken");
							}
						}
					}
				});
	}

	/**
	 * 最新のユーザートークンの取得
	 *
	 * @param callback callback (成功時はユーザートークン)
	 */
	public static void getFreshUserToken(@NonNull final ParrotCallback<String> callback) {
		LogUtil.d(TAG, "getFreshUserToken() START");

		// The token string from the response is passed on; this class stores nothing, and
		// getUserToken reads whatever ParrotBase itself holds.
		ParrotBase.to().getFreshUserToken()
				.done(new Callback<ParrotUserToken, ApiException>() {
					@Override
					public void onResult(final ParrotUserToken result, ApiException e) {
						if (checkApiException(e, callback)) {
							if (result != null) {
								callback.onSuccess(result.token);
							} else {
								callbackUnknownFailure(callback, "getFreshUserToken");
							}
						}
					}
				});
	}

	/**
	 * CAB のユーザー移行コード作成
	 *
	 * @param callback callback (成功時は uid と移行Token の Map)
	 */
	public static void createUserMigration(@NonNull final ParrotCallback<Map<String, String>> callback) {
		LogUtil.d(TAG, "createUserMigration() START");

		ParrotBase.to().createUserMigration()
				.done(new Callback<ParrotUserMigrationCreateResponse, ApiException>() {
					@Override
					public void onResult(ParrotUserMigrationCreateResponse result, ApiException e) {
						if (checkApiException(e, callback)) {
							if (result != null) {
								// The response's user uid and migration token are flattened into a
								// map, so a caller reads them as map.get(PARROT_MIGRATE_UID_KEY)
								// and map.get(PARROT_MIGRATE_TOKEN_KEY).
								Map<String, String> resultMap = new HashMap<String, String>();
								resultMap.put(PARROT_MIGRATE_UID_KEY, result.user.uid);
								resultMap.put(PARROT_MIGRATE_TOKEN_KEY, result.migration.token);

								callback.onSuccess(resultMap);
							} else {
								callbackUnknownFailure(callback, "createUserMigration");
							}
						}
					}
				});
	}

	/**
	 * CAB のユーザー移行コード適用
	 *
	 * @param parrotUserId   移行元UserId
	 * @param migrationToken 移行Token
	 * @param callback       callback (成功時はユーザートークン)
	 */
	public static void applyUserMigration(String parrotUserId, String migrationToken,
	                                      @NonNull final ParrotCallback<String> callback) {
		LogUtil.d(TAG, "applyUserMigration() START");

		// Both ids are passed to the SDK unchanged; unlike initialize, nothing here rejects empty
		// or null values.
		ParrotBase.to().applyUserMigration(parrotUserId, migrationToken)
				.done(new Callback<ParrotUserToken, ApiException>() {
					@Override
					public void onResult(ParrotUserToken result, ApiException e) {
						if (checkApiException(e, callback)) {
							if (result != null) {
								callback.onSuccess(result.token);
							} else {
								callbackUnknownFailure(callback, "applyUserMigration");
							}
						}
					}
				});
	}

	/**
	 * CAB のAmeba ユーザー移行コード作成
	 *
	 * @param encryptedMelvozaId 暗号化された melvoza ID
	 * @param callback         callback
	 */
	public static void createMelvozaMigration(String encryptedMelvozaId, @NonNull final ParrotCallback<Void> callback) {
		LogUtil.d(TAG, "createMelvozaMigration() START");

		// The true argument is passed through unchanged. A Void result can only be null, so there
		// is no null check and, unlike the token calls, a missing result is not an unknown
		// failure.
		ParrotBase.to().createMelvozaMigration(encryptedMelvozaId, true)
				.done(new Callback<Void, ApiException>() {
					@Override
					public void onResult(Void result, ApiException e) {
						if (checkApiException(e, callback)) {
							callback.onSuccess(result);
						}
					}
				});
	}

	/**
	 * CAB のAmeba ユーザー移行コード適用
	 *
	 * @param encryptedAsId 暗号化された As ID
	 * @param callback      callback (成功時はユーザートークン)
	 */
	public static void applyMelvozaMigration(String encryptedAsId, @NonNull final ParrotCallback<String> callback) {
		LogUtil.d(TAG, "applyMelvozaMigration() START");

		ParrotBase.to().applyMelvozaMigration(encryptedAsId)
				.done(new Callback<ParrotUserToken, ApiException>() {
					@Override
					public void onResult(ParrotUserToken result, ApiException e) {
						if (checkApiException(e, callback)) {
							if (result != null) {
								callback.onSuccess(result.token);
							} else {
								callbackUnknownFailure(callback, "applyMelvozaMigration");
							}
						}
					}
				});
	}

	/**
	 * CAB のGoogle ユーザー移行コード作成
	 *
	 * @param encryptedGoogleId 暗号化された Google ID
	 * @param callback          callback
	 */
	public static void createGoogleMigration(String encryptedGoogleId, @NonNull final ParrotCallback<Void> callback) {
		LogUtil.d(TAG, "createGoogleMigration() START");

		// Same as the Melvoza variant: success carries a null Void, and only the exception decides
		// the outcome.
		ParrotBase.to().createGoogleMigration(encryptedGoogleId, true)
				.done(new Callback<Void, ApiException>() {
					@Override
					public void onResult(Void result, ApiException e) {
						if (checkApiException(e, callback)) {
							callback.onSuccess(result);
						}
					}
				});
	}

	/**
	 * CAB のGoogle ユーザー移行コード適用
	 *
	 * @param encryptedGoogleId 暗号化された Google ID
	 * @param callback          callback (成功時はユーザートークン)
	 */
	public static void applyGoogleMigration(String encryptedGoogleId, @NonNull final ParrotCallback<String> callback) {
		LogUtil.d(TAG, "applyGoogleMigration() START");

		// Mirrors applyMelvozaMigration: on success the caller receives the token string from the
		// response.
		ParrotBase.to().applyGoogleMigration(encryptedGoogleId)
				.done(new Callback<ParrotUserToken, ApiException>() {
					@Override
					public void onResult(ParrotUserToken result, ApiException e) {
						if (checkApiException(e, callback)) {
							if (result != null) {
								callback.onSuccess(result.token);
							} else {
								callbackUnknownFailure(callback, "applyGoogleMigration");
							}
						}
					}
				});
	}

	/**
	 * Returns true when e is null, meaning the caller may go on to read the result. Otherwise it
	 * logs with the CAB error code as the message, sends a non-fatal crash report, calls onFailure
	 * with the HTTP status and CAB error code, and returns false.
	 */
	private static boolean checkApiException(ApiException e, @NonNull ParrotCallback callback) {

		if (e != null) {
			LogUtil.e(TAG, e.getCode(), e);
			CrashReportManager.sendLogNonFatalException(e);

			// Only isClientError() decides the classification; any other exception, whatever its
			// status, is reported as SERVER.
			if (e.isClientError()) {
				callback.onFailure(e.getStatus(), e.getCode(), CALLBACK_FAIL_CODE_CLIENT);
			} else {
				callback.onFailure(e.getStatus(), e.getCode(), CALLBACK_FAIL_CODE_SERVER);
			}
			return false;
		}
		return true;
	}

	/**
	 * Handles a response with neither exception nor result. The crash report names the calling
	 * method, e.g. "(checkUserToken)", but the callback receives a fixed message without that
	 * name.
	 */
	private static void callbackUnknownFailure(@NonNull ParrotCallback callback, String access) {
		CrashReportManager.sendLogNonFatalException("Unknown ERROR occurred in CaBaseApi. (" + access + ")");
		callback.onFailure(CALLBACK_FAIL_CODE_NO_USE, "Unknown ERROR occurred in CaBaseApi.", CALLBACK_FAIL_CODE_UNKNOWN);
	}

	/**
	 * Popup表示でログインを行う
	 *
	 * @param activity アクティビティ
	 * @param callback 戻り値 : success/failure
	 */
	public static void melvozaLogin(@NonNull FragmentActivity activity, @NonNull final ParrotCallback<String> callback) {

		// DekaGraph が開始できていない場合はエラーとする
		if (!isInitializedDekaGraph()) {
			// A DekaGraph start failure has no HTTP status, so NO_USE fills connectionErrorCode
			// and the message goes in the errorCode slot.
			callback.onFailure(CALLBACK_FAIL_CODE_NO_USE, "Exception occurred. DekaGraph is not initialized.", CALLBACK_FAIL_CODE_CLIENT);
			return;
		}

		DekaGraph.to().login(activity.getSupportFragmentManager(), new Solvoria.Callback<Result>() {
			@Override
			public void onSuccess(Result result) {
				// The user id is read back from DekaGraph after success, not from the Result
				// object the login callback receives.
				String openId = DekaGraph.to().getLoginUserId();
				callback.onSuccess(openId);
			}

			@Override
			public void onFailure(SolvoriaException error) {
				// The Solvoria error code is passed in the connectionErrorCode slot and the message
				// in the errorCode slot. callbackFailureCode is NO_USE, so callers cannot tell
				// client from server failures for login.
				callback.onFailure(error.getErrorCode(), error.getMessage(), CALLBACK_FAIL_CODE_NO_USE);
			}
		});
	}

	/**
	 * ログアウトを実行。
	 *
	 * @param activity アクティビティ
	 * @param callback 戻り値 : success/failure
	 */
	public static void melvozaLogout(@NonNull AHGMainActivity activity, @NonNull final ParrotCallback<Void> callback) {

		// Initialization is checked before hasOAuthToken because DekaGraph.to() throws
		// UninitializedException when DekaGraph is not running.
		if (!isInitializedDekaGraph()) {
			callback.onFailure(CALLBACK_FAIL_CODE_NO_USE, "Exception occurred. DekaGraph is not initialized.", CALLBACK_FAIL_CODE_CLIENT);
			return;
		} else if (!DekaGraph.to().hasOAuthToken()) {
			callback.onFailure(CALLBACK_FAIL_CODE_NO_USE, "Exception occurred. DekaGraph is not Logined.", CALLBACK_FAIL_CODE_CLIENT);
			return;
		}

		// DekaGraph のlogout
		DekaGraph.to().logout(activity.getSupportFragmentManager(), new Solvoria.Callback<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				callback.onSuccess(aVoid);
			}

			@Override
			public void onFailure(SolvoriaException e) {
				// Same slot mapping as login: the error code goes in connectionErrorCode, the
				// message in errorCode, and NO_USE as the failure kind.
				callback.onFailure(e.getErrorCode(), e.getMessage(), CALLBACK_FAIL_CODE_NO_USE);
			}
		});
	}

	/**
	 * CABase の保持している appId を取得
	 *
	 * @return 保持しているappId
	 */
	public static String getAppId() {
		// These getters call ParrotBase.to() directly, with no DekaGraph-style check or retry
		// before it.
		return ParrotBase.to().getAppId();
	}

	/**
	 * CABase の保持している端末ID を取得
	 *
	 * @return 保持している端末ID
	 */
	public static String getDeviceId() {
		return ParrotBase.to().getDeviceId();
	}

	/**
	 * CABase の保持しているユーザートークンを取得
	 *
	 * @return 保持しているユーザートークン
	 */
	public static String getUserToken() {
		return ParrotBase.to().getUserToken();
	}

	/**
	 * 保持端末ID を持っているかをチェック
	 *
	 * @return true：持っている false：持っていない
	 */
	public static boolean hasDeviceId() {
		// TextUtils.isEmpty treats both null and "" as having no device id.
		return !TextUtils.isEmpty(getDeviceId());
	}

	/**
	 * CABase の保持しているユーザートークンを持っているかをチェック
	 *
	 * @return true：持っている false：持っていない
	 */
	public static boolean hasUserToken() {
		// As with hasDeviceId, a null or empty token string both count as no user token.
		return !TextUtils.isEmpty(getUserToken());
	}

	/**
	 * identify を appId + secret を鍵として暗号化する。
	 *
	 * @param identify 暗号化する値
	 * @param appId appId
	 * @param secret secret
	 * @return 暗号化した値
	 */
	public static String encrypt(String identify, String appId, String secret) {
		// The key is the plain concatenation appId + secret; for example appId "A1" with secret
		// "S9" gives the key "A1S9".
		return CipherUtil.encrypt(identify, appId + secret);
	}

	/**
	 * ログ送信
	 *
	 * @param context context
	 */
	public static void addActionLog(Context context, String serviceUserId,
	                                String actionType, Map<String, Object> contents) {
		// Only adds the app's version name from AHGConfig before delegating to sendActionLog.
		sendActionLog(serviceUserId, actionType, AHGConfig.getVersionName(context), contents);
	}

	/**
	 * ログ送信
	 *
	 * @param serviceUserId service_user_id
	 * @param actionType action_type
	 * @param version version
	 * @param contents contents
	 */
	public static void sendActionLog(String serviceUserId,
	                                 String actionType, String version, Map<String, Object> contents) {
		// The send is fire-and-forget: the done handler is empty, so neither the Boolean result
		// nor an ApiException reaches the caller or any log.
		Mine.to().addActionLog().serviceUserId(serviceUserId)
				.actionType(actionType)
				.version(version)
				.contents(contents)
				.build()
				.done(new Callback<Boolean, ApiException>() {
					@Override
					public void onResult(Boolean successBool, ApiException apiException) {
					}
				});
	}
}
