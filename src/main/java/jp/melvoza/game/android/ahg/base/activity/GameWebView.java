package jp.melvoza.game.android.ahg.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.android.ahg.util.Util;
import jp.co.cyberagent.agp.AGPManager;

import org.apache.commons.lang3.StringUtils;

/**
 * [AHG] WebView
 */
public class GameWebView extends WebView {
	public enum UrlType {
		BUY_COIN;
	}
	
	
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
		if (StringUtil.isNotBlank(url)) {
			loadUrl(url);
		}
	}
	
	@Override
	public void loadUrl(String url) {
		LogUtil.d("AHG@ debug GameWebView loadUrl() : " + url);
		if(StringUtil.isBlank(url)) { return; }
		if (StringUtils.endsWithIgnoreCase(url, GamePlatformSetting.URL_BUY_COIN)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appId", Util.getParamFromUrl(url, "appId"));
			params.put("frmId", Util.getParamFromUrl(url, "frmId"));
			GamePurchase.callPurchaseApi(params, (Activity) getContext(), new GamePurchase.PurchaseCallback() {
				@Override
				public void onFinishSuccessfully() {
					reload();
				}
			});
		} else if(StringUtils.endsWithIgnoreCase(url, SideBarView.INCENTIVE_WALL_URL)) {
			AGPWindowManager.openInsentiveWall();
		} else {
			super.loadUrl(url);
		}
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
	

	@Override
	public void destroy() {
		super.destroy();
		AGPManager.getInstance().destroy();
	}
	
	
}
