/*
 * Resizes, once, the layout's bitmap background and the bitmaps of its direct ImageView children
 * by the ratio of the first reported width to the background's intrinsic width. All work happens
 * in onSizeChanged, behind a one-shot flag. It returns early unless the background is a
 * BitmapDrawable and the layout width is FILL_PARENT.
 */
package jp.melvoza.game.android.ahg.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.melvoza.game.android.ahg.util.LogUtil;

/**
 * <p>
 * 初回のサイズ確定時に、背景のbitmapと配下のImageViewの画像を
 * レイアウトの幅に合わせてリサイズするLinearLayoutです。
 * </p>
 */
public class ExpandableImageLinearLayout extends LinearLayout {

    /**
     * Filled by addImageView and emptied by removeImageView; onSizeChanged scans child views
     * instead of this list.
     */
    private ArrayList<ImageView> mImageViewList;

	/**
	 * Set on the first size change even when a later check returns early, so no resize is tried
	 * afterwards.
	 */
	private boolean isOnSizeChanged = false;
    /**
     * コンストラクタ
     * @param context
     */
    public ExpandableImageLinearLayout(Context context) {
        super(context);
        mImageViewList = new ArrayList<ImageView>();
    }

    /**
     * コンストラクタ
     * XMLからの生成時に使用される。
     * @param context
     * @param attrs
     */
    public ExpandableImageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageViewList = new ArrayList<ImageView>();
    }

    public void addImageView(ImageView imageView) {
        mImageViewList.add(imageView);
    }

    /**
     * ArrayList.remove drops one match and returns true, so the loop runs until every duplicate is
     * gone.
     */
    public void removeImageView(ImageView imageView) {
        while(mImageViewList.remove(imageView));
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : width=" + w);

		// リサイズは1度のみ実行する。
		if( isOnSizeChanged ) {
			return;
		} else {
			isOnSizeChanged = true;
		}

		Drawable srcBgDrawable = getBackground();
		if( !(srcBgDrawable instanceof BitmapDrawable) ) {
            // 背景画像（bitmap）がない場合は特にサイズ調整は行わない。
			return;
		}

		if( getLayoutParams().width != LayoutParams.FILL_PARENT ) {
            // 幅が親いっぱいに広がっていない場合は処理を中断する。
			return;
		}

		// The background is a BitmapDrawable, checked above.
		Bitmap bitmapSrc = ((BitmapDrawable)srcBgDrawable).getBitmap();

        // ------------------------
		// - 背景を拡大
        // ------------------------
		final int width = srcBgDrawable.getIntrinsicWidth();
		final int height = srcBgDrawable.getIntrinsicHeight();
		// Float division keeps fractions, e.g. w=1080 over an intrinsic width of 540 gives 2.0.
		final float widthScale = (float) w / width;

		final Matrix matrix = new Matrix();
		// Only the vertical axis is scaled, so a 540x300 background becomes 540x600 at a ratio of
		// 2.0.
		matrix.postScale(1f, widthScale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, width, height, matrix, true);

		Drawable resizedBgDrawable = new BitmapDrawable(getResources(), resizedBitmap);
		setBackgroundDrawable(resizedBgDrawable);

        // ------------------------
		// - ImageView に含まれる画像を拡大
        // ------------------------
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are checked; ImageViews nested inside other layouts are not
            // reached.
            View child = getChildAt(i);

            // ImageViewに設定している画像も拡大（bitmapの画像を持つものだけ）
            if( child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable ) {
                ImageView imageView = (ImageView) child;

                LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : ImageView!!!!!!");

                // Only ImageView children holding a BitmapDrawable get here.
                Bitmap imageBitmapSrc = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

                final int widthImg = imageView.getDrawable().getIntrinsicWidth();
                final int heightImg = imageView.getDrawable().getIntrinsicHeight();

                // The view's own image matrix is reused; reset clears earlier transforms so
                // scaling does not compound, e.g. a 200x100 image becomes 400x200 at 2.0.
                Matrix matrixImg = imageView.getImageMatrix();
                matrixImg.reset();
                matrixImg.postScale(widthScale, widthScale);

				LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : imgWidth = " +widthImg+ "px, imgHeight = " +heightImg+ "px");

				LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : widthScale = " + widthScale);

                // With filtering on, the scaled pixels are smoothed before the new bitmap replaces
                // the view's drawable.
                Bitmap resizedBitmapImg = Bitmap.createBitmap(imageBitmapSrc, 0, 0, widthImg, heightImg, matrixImg, true);
                imageView.setImageBitmap(resizedBitmapImg);
                imageView.invalidate();
            }
        }
    }

}
