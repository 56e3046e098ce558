/*
 * Vertical LinearLayout that rebuilds its children from an abstract section and cell model: for
 * each section, its heading view, then each cell view in index order. Subclasses supply the counts
 * and views and call draw when the model changes. The click callback is only stored here for
 * subclasses to fetch and call.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * [AHG] サイドバー. セクションごとに見出しとセルを縦に並べる.
 */
public abstract class BaseSideBarView extends LinearLayout {

	/** セルが押された時のコールバック */
	public interface SideBarEventCallback {
		void clickEvent(int section, int index, View v);
	}

	private SideBarEventCallback sideBarEventCallback;

	public BaseSideBarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setSideBarEventHandler(SideBarEventCallback callback) {
		sideBarEventCallback = callback;
	}

	protected SideBarEventCallback getSideBarEventCallback() {
		return sideBarEventCallback;
	}

	protected abstract int getSectionCount();

	protected abstract int getCellCount(int section);

	protected abstract View getSectionView(int section);

	protected abstract View getCellView(int section, int index);

	/** 各セクションの見出しとセルを並べ直す */
	protected void draw() {
		// Clears the old children first, so repeated draws do not stack duplicates.
		removeAllViews();
		// Counts are asked again on every pass of the loop, so they must not change while draw
		// runs.
		for (int section = 0; section < getSectionCount(); section++) {
			View sectionView = getSectionView(section);
			// A null heading or cell is skipped, so a section can have no heading.
			if (sectionView != null) {
				addView(sectionView);
			}
			for (int index = 0; index < getCellCount(section); index++) {
				View cell = getCellView(section, index);
				if (cell != null) {
					addView(cell);
				}
			}
		}
	}
}
