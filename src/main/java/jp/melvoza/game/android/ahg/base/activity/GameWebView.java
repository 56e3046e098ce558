/*
 * WebView subclass that ignores blank URLs and maps the UrlType enum to configured URLs. The back
 * and forward helpers record the requested direction in package-visible flags before navigating.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * [AHG] WebView
 */
public class GameWebView extends WebView {
	private static final String TAG = GameWebView.class.getSimpleName();

	public enum UrlType {
		BUY_COIN;
	}
	
	
	/**
	 * Set true by goBackWithAnimate and goForwardWithAnimate; nothing in this class clears them.
	 */
	boolean pushBack = false;
	boolean pushForward = false;
	
	public GameWebView(Context context) {
		super(context);
	}

	public GameWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	
	// 特定URL呼び出し
	public void loadUrl(UrlType urlType) {
		String url = null;
		switch (urlType) {
		case BUY_COIN:
			url = GamePlatformSetting.URL_BUY_COIN;
			break;
		default:
			break;
		}
		// If URL_BUY_COIN is blank, the request is dropped and nothing loads.
		if (StringUtils.isNotBlank(url)) {
			loadUrl(url);
		}
	}
	
	@Override
	public void loadUrl(String url) {
		LogUtil.d(TAG, "AHG@ debug GameWebView loadUrl() : " + url);
		if(StringUtils.isBlank(url)) { return; }
		super.loadUrl(url);
	}
		
	public void goBackWithAnimate(){
		this.pushBack = true;
		super.goBack();
	}

	public void goForwardWithAnimate(){
		this.pushForward = true;
		super.goForward();
	}

	@Override
	public void goForward() {
		super.goForward();
	}
		
	
}
