/*
 * Builds the HTTP user agent from the WebView default string plus a space and
 * CaBaseSetting.CAB_USER_AGENT with its placeholders filled in. initialize sets the debug flag and
 * passes a new string to Util, but it does not fill the userAgent cache, so getUserAgent builds
 * its own copy on first use.
 */
package jp.melvoza.game.android.ahg.config;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.setting.CaBaseSetting;

public class AHGConfig extends BaseConfig {
	private static final String TAG = AHGConfig.class.getSimpleName();
	private static final boolean IS_DEBUG = CaBaseSetting.IS_DEBUG;
	private static String userAgent = "";

	private AHGConfig() {
	}

	public static void initialize(Context context) {
		setDebug(IS_DEBUG);
		Util.setUserAgent(createUserAgent(context));
	}

	public static boolean isDebug() {
		return IS_DEBUG;
	}

	public static String getUserAgent(Context context) {
		// An empty cache means the string has not been built yet. After the first build, later
		// calls return the cached string whatever context they pass.
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = createUserAgent(context);
		}
		return userAgent;
	}

	private static String createUserAgent(Context context) {
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();

		StringBuilder userAgentSb = new StringBuilder(webSettings.getUserAgentString());
		webView.destroy();

		String configUserAgent = CaBaseSetting.CAB_USER_AGENT;
		// For example, a default of "Base" and a suffix of "Game/${versionName}" with version 1.2
		// give "Base Game/1.2". An empty suffix leaves the default with no trailing space.
		if (!TextUtils.isEmpty(configUserAgent)) {
			userAgentSb.append(' ');
			if (configUserAgent.contains("${versionName}")) {
				configUserAgent = configUserAgent.replace("${versionName}", getVersionName(context));
			}
			if (configUserAgent.contains("${packageName}")) {
				configUserAgent = configUserAgent.replace("${packageName}", getPackageName(context));
			}
			userAgentSb.append(configUserAgent);
		}
		return userAgentSb.toString();
	}
}
