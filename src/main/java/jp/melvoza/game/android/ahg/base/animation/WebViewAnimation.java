/*
 * Slides a WebView, found by resource ID in the given RelativeLayout, in from one side while an
 * ImageView slides out the other way, both over 500 ms. The WebView is then raised above the
 * image. The alpha type does nothing. The WebView is looked up on each call, so the layout must
 * already hold it and have measured its width.
 */
package jp.melvoza.game.android.ahg.base.animation;

import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * WebViewのアニメーションを行うクラス
 *
 */
public class WebViewAnimation {
    public static enum AnimationType {
        ANIM_TRANSRATE_FOWARD,
        ANIM_TRANSRATE_BACK,
        ANIM_ALPHA
    }
    private RelativeLayout mLayout;
    private int webViewId;

    /**
     * コンストラクタ。
     *
     * @param layout RelativeLayoutのオブジェクト
     * @param resId WebViewのリソースID
     */
    public WebViewAnimation(RelativeLayout layout, int resId) {
        mLayout = layout;
        webViewId = resId;
    }

    /**
     * アニメーション処理を開始する。
     *
     * @param type アニメーションの種類 (ANIM_TRANSRATE_FOWARD / ANIM_TRANSRATE_BACK:スライド)
     * @param dummyImg アニメーションさせるImageViewオブジェクト
     */
    public void startAnimation(AnimationType type, ImageView dummyImg) {
        // アニメーションの種類と方向はここに追加
        switch (type) {
            case ANIM_TRANSRATE_FOWARD:
            case ANIM_TRANSRATE_BACK:
                translateAnim(type == AnimationType.ANIM_TRANSRATE_FOWARD, dummyImg);
                break;
            case ANIM_ALPHA:
            default:
                // nothing
                break;
        }
    }

    private void translateAnim(boolean forward, ImageView dummyImg) {

        WebView web = (WebView)mLayout.findViewById(webViewId);
        // Forward moves the image left by one WebView width and brings the WebView in from the
        // right; back mirrors this. For a 1080-pixel WebView, forward gives -1080: the image goes
        // from 0 to -1080 and the WebView from +1080 to 0.
        int offset;
        if (forward) {
            offset = web.getWidth() * -1;
        } else {
            offset = web.getWidth();
        }

        TranslateAnimation dummyAnim = new TranslateAnimation(0f, offset, 0f, 0f);
        dummyAnim.setDuration(500);
        dummyImg.startAnimation(dummyAnim);

        TranslateAnimation anim = new TranslateAnimation(offset * -1, 0f, 0f, 0f);
        anim.setDuration(500);
        web.startAnimation(anim);
        // Raised so the WebView is drawn above the image once the slide ends.
        web.bringToFront();
    }

}
