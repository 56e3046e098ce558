package jp.melvoza.game.android.ahg.base.widget;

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

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * On its first size change, if the width is MATCH_PARENT and the background is a bitmap, this
 * stretches the background bitmap vertically by w / background width and scales the bitmap of
 * each child ImageView that holds one uniformly by the same factor.
 */
public class ExpandableImageLinearLayout extends LinearLayout {
	private static final String TAG = ExpandableImageLinearLayout.class.getSimpleName();
	private ArrayList<ImageView> mImageViewList = new ArrayList<>();
	private boolean isOnSizeChanged = false;

	public ExpandableImageLinearLayout(Context context) {
		super(context);
	}

	public ExpandableImageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addImageView(ImageView imageView) {
		mImageViewList.add(imageView);
	}

	/**
	 * Loops until remove() returns false, so every copy is dropped; addImageView accepts
	 * duplicates.
	 */
	public void removeImageView(ImageView imageView) {
		while (mImageViewList.remove(imageView));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LogUtil.d(TAG, "resizeBitmap() : width=" + String.valueOf(w));
		// The scaling runs only once. The flag is never reset, so later size changes keep the
		// first result.
		if (!isOnSizeChanged) {
			isOnSizeChanged = true;
			Drawable bgDraw = getBackground();
			// Any other background (none, a colour, a shape) is left as it is.
			if ((bgDraw instanceof BitmapDrawable) && ((getLayoutParams().width) == LayoutParams.MATCH_PARENT)) {
				Bitmap bgBitmapSrc = ((BitmapDrawable) bgDraw).getBitmap();
				int bgWidth   = bgDraw.getIntrinsicWidth();
				int bgHeight  = bgDraw.getIntrinsicHeight();

				// The float cast avoids integer division. With w=1080 and background width 720,
				// the factor is 1.5.
				float bgFactor = (float)w / bgWidth;

				Matrix bgMatrix = new Matrix();
				// Only the height is scaled. A 720x400 background at 1.5 becomes 720x600, and the
				// view then stretches it to full width.
				bgMatrix.postScale(1.0f, bgFactor);

				// リサイズ
				Bitmap bgBitmap = Bitmap.createBitmap(bgBitmapSrc, 0, 0, bgWidth, bgHeight, bgMatrix, true);
				setBackgroundDrawable(new BitmapDrawable(getResources(), bgBitmap));

				for (int i=0 ; i<getChildCount() ; i++) {
					View view = getChildAt(i);
					// An ImageView with no picture or another kind of drawable is left as it is.
					if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
						ImageView imgView = (ImageView) view;
						LogUtil.d(TAG, "resizeBitmap() : ImageView!!!!!!");
						Bitmap imgBitmapSrc = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
						int imgWidth  = imgView.getDrawable().getIntrinsicWidth();
						int imgHeight  = imgView.getDrawable().getIntrinsicHeight();

						// Resetting makes the scale start from identity instead of compounding
						// with what the matrix held.
						Matrix imgMatrix = imgView.getImageMatrix();
						imgMatrix.reset();

						imgMatrix.postScale(bgFactor, bgFactor);
						LogUtil.d(TAG, "resizeBitmap() : imgWidth = " + String.valueOf(imgWidth) + "px, imgHeight = " + String.valueOf(imgHeight) + "px");
						LogUtil.d(TAG, "resizeBitmap() : widthScale = " + String.valueOf(bgFactor));

						Bitmap imgBitmap = Bitmap.createBitmap(imgBitmapSrc, 0, 0, imgWidth, imgHeight, imgMatrix, true);
						imgView.setImageBitmap(imgBitmap);
						imgView.invalidate();
					}
				}
			}
		}

	}
}
