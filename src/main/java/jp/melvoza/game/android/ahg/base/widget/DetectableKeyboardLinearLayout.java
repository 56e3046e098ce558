/*
 * Detects soft-keyboard visibility from layout measurement. On each measure it compares the
 * current height with the height offered in the measure spec, and when they differ it posts a
 * callback to the optional listener: shown if the view is shrinking by more than 200 pixels,
 * hidden otherwise.
 */
package jp.melvoza.game.android.ahg.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

public class DetectableKeyboardLinearLayout extends LinearLayout {

	private static final String TAG = DetectableKeyboardLinearLayout.class
			.getSimpleName();
	private static final int MIN_KEYBOARD_HEIGHT = 200;
	private OnKeyboardShownListener listener;

	public interface OnKeyboardShownListener {

		void onKeyboardShown();

		void onKeyboardHidden();
	}

	public DetectableKeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnKeyboardShownListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (listener != null) {
			final int proposedHeight = View.MeasureSpec
					.getSize(heightMeasureSpec);
			final int actualHeight = getHeight();
			// For example, a current height of 1800 and a proposed height of 1100 gives a diff of
			// 700, which means shown; going back from 1100 to 1800 gives -700, which means hidden.
			final int diff = actualHeight - proposedHeight;
			if (diff != 0) {
				LogUtil.d(TAG, "onMeasure diff: " + (diff) + " act:"
						+ actualHeight + " prop:" + proposedHeight);
				// The callback is posted to the view's handler, so the listener runs after the
				// measure pass rather than during it.
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						if (diff > MIN_KEYBOARD_HEIGHT) {
							listener.onKeyboardShown();
						} else {
							listener.onKeyboardHidden();
						}

					}
				});

			}
		}
	}

}
