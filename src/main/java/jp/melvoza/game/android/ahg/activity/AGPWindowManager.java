/*
 * Initializes and opens the in-game platform window through AGPManager. openAgpWindow calls
 * initAgpWindow on first use. Init reads the stored account id, access token and expiry from
 * preferences, formats the expiry as a UTC ISO 8601 string and hands everything to the manager's
 * singleton. The static _initialized flag is shared by both methods and is set only once init runs
 * to the end; openAgpWindow clears it when no access token is stored, so the next open retries
 * init. The window opens on a configured URL when one is set, otherwise on the auth window, whose
 * callback reports its result in a toast.
 */
package jp.melvoza.game.android.ahg.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.data.MelvozaUserData;
import jp.melvoza.game.android.ahg.setting.GameSetting;
import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.android.ahg.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.util.Util;
import jp.co.cyberagent.agp.AGPManager;
import jp.co.cyberagent.agp.AsyncCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AGPWindowManager {
	/**
	 * True only after initAgpWindow reached its end; the early return for a missing expiry leaves
	 * it false.
	 */
	private static boolean _initialized = false;

	/**
	 * AGPWindowの初期化
	 */
	protected static void initAgpWindow(Activity activity) {
		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() START.");
		// With no stored expiry nothing is passed to the manager, and the next openAgpWindow call
		// attempts init again.
		if (PreferenceUtil.getExpireDate(activity) == 0) {
			LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() expireDate is Empty.");
			return;
		}

		// The pattern writes a literal Z, so the formatter must be set to UTC for the text to
		// match the stored epoch millis.
		SimpleDateFormat sdfIso8601ExtendedFormatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdfIso8601ExtendedFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
		String expireDate = sdfIso8601ExtendedFormatUtc.format(new Date(PreferenceUtil.getExpireDate(activity)));

		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() asId        = " + PreferenceUtil.getAsId(activity));
		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() asUserId    = " + MelvozaUserData.getInstance(activity).getId());
		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() AccessToken = (hidden)");
		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() expireDate  = " + expireDate);
		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() gameCode    = " + GameSetting.GAME_CODE);
		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() bundleId    = " + GameSetting.BUNDLE_ID);

		// The debug flag is passed as an int: 1 for debug builds, 0 otherwise. The access token
		// goes to the manager but is never written to the log above.
		AGPManager.getInstance().init(
				PreferenceUtil.getAsId(activity),
				MelvozaUserData.getInstance(activity).getId(),
				PreferenceUtil.getAccessToken(activity),
				expireDate,
				GameSetting.GAME_CODE,
				GameSetting.BUNDLE_ID,
				Config.IS_DEBUG? 1 : 0,
						activity
				);

		LogUtil.d("AHG@ debug AGPWindowManager initAgpWindow() USER-AGENT = " + Util.getUserAgent());
		AGPManager.setUserAgent(Util.getUserAgent());

		AGPManager._isHardwareAccelerated = Util.isHardwareAccelerated();

		_initialized = true;
	}

	/**
	 * AGPWindow表示
	 */
	public static void openAgpWindow(final Activity activity) {
		if (!_initialized) { initAgpWindow(activity); }

		// Checked after init because init itself does not test the token; a blank token cancels
		// the open and clears the flag so init reruns on a later call.
		if (StringUtil.isBlank(PreferenceUtil.getAccessToken(activity))) {
			LogUtil.d("AHG@ debug AGPWindowManager openAgpWindow() prefUserData is null.");
			_initialized = false;
			return;
		}

		if (!TextUtils.isEmpty(GameSetting.AGP_WINDOW_URL)) {
			LogUtil.d("AHG@ debug AGPWindowManager openAgpWindow() AGP_WINDOW_URL = " + GameSetting.AGP_WINDOW_URL);
			AGPManager.getInstance().openAgpUrlWindow(GameSetting.AGP_WINDOW_URL);
		} else {
			AGPManager.getInstance().openAgpAuthWindow(new AsyncCallback() {
				@Override
				public void onPostExecute(String result) {
					// Stays as the fallback text when the result is not JSON or lacks statusCode
					// or message, since both catch blocks swallow the exception.
					String codeAndMsg = "Unknown Error";
					try {
						JSONObject json = new JSONObject(result);
						StringBuilder sb = new StringBuilder();
						sb.append("statusCode:");
						sb.append(json.getString("statusCode"));
						sb.append("\u3000message:");
						sb.append(json.getString("message"));
						codeAndMsg = sb.toString();
					} catch (JSONException e) {
					} catch (Exception e) {}
					LogUtil.d("AHG@ debug AGPWindowManager openAgpWindow() onPostExecute() result = " + codeAndMsg);
					// The toast is shown for every result this callback receives, joining the
					// failure message resource with the parsed status text.
					Toast.makeText(
							activity.getApplicationContext(),
							activity.getResources().getText(R.string.messageFailedAgpAuthorization) + codeAndMsg,
							Toast.LENGTH_LONG
							)
							.show();
				}
			});
		}
	}

	/**
	 * インセンティブウォール表示
	 */
	public static void openInsentiveWall() {
		// No init is run here, so the manager is used in whatever state earlier calls left it.
		AGPManager.getInstance().openAgpUrlWindow(GameSetting.INCENTIVE_WALL_URL);
	}
}
