/*
 * A WebView that sends every coin-purchase URL to the fixed purchase start page instead of the
 * requested URL, ignores empty URLs, and adds POST helpers that log the request and send the body
 * as bytes.
 */
package jp.melvoza.game.android.ahg.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Map;

import jp.melvoza.game.android.ahg.base.activity.GameWebView;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * Wrapperアプリで扱う独自処理を含む{@link android.webkit.WebView WebView}クラス<br>
 */
public class AHGGameWebView extends GameWebView {

    private static final String TAG = AHGGameWebView.class.getSimpleName();

    public AHGGameWebView(Context context) {
        super(context);
    }

    public AHGGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AHGGameWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadUrl(String url) {
        LogUtil.d(TAG, "loadUrl() : " + url);
        if (!TextUtils.isEmpty(url)) {
            if (AHGGamePurchase.isPurchaseUrl(url)) {
                AHGGamePurchase.loadPurchaseStartPage(this);
            } else {
                super.loadUrl(url);
            }
        }
    }

    /**
     * The form body is built from the map by BaseApi.createBodyFromMap.
     */
    public void postUrl(String url, Map<String, String> paramMap) {
        postUrl(url, BaseApi.createBodyFromMap(paramMap));
    }

    /**
     * A null body is sent as empty, and getBytes uses the default charset, which is UTF-8 on
     * Android.
     */
    public void postUrl(String url, String postBody) {

        if (postBody == null) {
            postBody = "";
        }

        LogUtil.d(TAG, "postUrl() [ URL ] :" + url + ", [ BODY ] : " + postBody);

        super.postUrl(url, postBody.getBytes());
    }

    public enum UrlType {
        BUY_COIN
    }
}
