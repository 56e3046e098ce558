package jp.melvoza.game.android.ahg.base.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * 全画面版のアニメーション用リスナー
 *
 */
class FullScreenAnimationListener implements Animation.AnimationListener {

    private View targetView;
    private boolean isShow;

    /**
     * コンストラクタ。
     *
     * @param view 操作対象のView
     * @param isShow アニメーションリソースの方向 (表示:true 非表示:false)
     */
    public FullScreenAnimationListener(View view, boolean isShow) {
        this.targetView = view;
        this.isShow = isShow;
    }

    /**
     * Show and hide act at opposite ends of the animation: a shown view becomes visible as soon as
     * it starts, and a hidden view disappears only after it ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (!isShow) {
            targetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Showing at the start, so the show animation is seen.
        if (isShow) {
            targetView.setVisibility(View.VISIBLE);
        }
    }

}
