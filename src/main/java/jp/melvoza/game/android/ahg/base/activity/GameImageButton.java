/*
 * Image button that draws its image at alpha 128 of 255 while disabled and at full opacity when
 * enabled again.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * [AHG] フッター等の画像ボタン. 無効の間は画像を薄く表示する.
 */
public class GameImageButton extends ImageButton {

	public GameImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setImageAlpha(enabled ? 255 : 128);
	}
}
