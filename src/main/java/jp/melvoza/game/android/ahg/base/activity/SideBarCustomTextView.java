/*
 * Side bar cell label; setBarText only forwards to setText, and the two-argument constructor lets
 * layout XML inflate it.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * [AHG] サイドバーのセルの文言.
 */
public class SideBarCustomTextView extends TextView {

	public SideBarCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarText(String text) {
		setText(text);
	}
}
