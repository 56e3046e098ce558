/*
 * Builds a side-bar menu from the asset "sidebar.json" and answers the section and cell queries of
 * BaseSideBarView. There are up to three sections: a single user cell, one menu cell per entry of
 * the JSON "data" array, and a sound section with a switch cell and a BGM volume seek-bar cell.
 * The constructor reads the subclass's highlight mode and width, loads the JSON flags and array,
 * and then calls draw(). The getCellCount and getCellView methods and the build methods all read
 * the state loaded from the JSON. The user, incentive-wall and switch cells are kept in fields so
 * that callers can reach them after they are built.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.data.UserData;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * JSON
 * {"data": [
 *   {
 *     "title": "twitter",
 *     "icon":  "btn_twitter_link",
 *     "url":   "https://mobile.twitter.com/app"
 *   },
 *   {
 *   },
 *   ...
 * ]}
 */
public abstract class SideBarView extends BaseSideBarView {
	private static final String TAG = SideBarCellView.class.getSimpleName();

	/**
	 * Substring searched for in each menu cell's url; a menu cell whose url contains it is kept as
	 * incentiveCell. The field is public and not final, so code elsewhere can change the marker
	 * before the cells are built.
	 */
	public static String INCENTIVE_WALL_URL = "IncentiveWall";

	/** @see #getContext() */
	private Context context = null;
	/** JSONが読み込めていればtrue */
	private boolean enabledJson = false;
	/** メニュー各セルの情報 */
	private JSONArray cellJsonArray = null;
	/** BGMボタン表示有無 */
	private boolean appIsBgmEnable = false;
	/** SEボタン表示有無 */
	private boolean appIsSeEnable = false;
	/** 通知SEボタン表示有無 */
	private boolean appIsNotifySeEnable = false;
	/** BGMボリュームバー表示有無 */
	private boolean appIsVolumeEnable = false;
	/** セルの色の種類 */
	private CellHighlightMode menuCellHighlightMode = CellHighlightMode.Default;
	/** サイドバーの幅 */
	private int cellWidth = 0;
	/** 縦幅 */
	private int windowHeight = 0;

	/** {@link #setUserCellInfo} で使用 */
	private SideBarCellView userCell = null;
	/** インセンティブウォールのセル */
	private SideBarCellView incentiveCell = null;
	/** スイッチセル */
	private SideBarCellView switchCell = null;

	/** コンストラクタ */
	public SideBarView(Context context) {
		// The abstract getMenuCellHighlightMode and getSideBarWidth are called below, while the
		// superclass is already set up but the subclass is not. Their implementations must
		// therefore not rely on the subclass's own instance fields, because Java has not yet
		// assigned those fields at this point.
		super(context);

		this.context = context;
		// セルのハイライト色
		this.menuCellHighlightMode = this.getMenuCellHighlightMode();
		this.cellWidth = getSideBarWidth();
		this.windowHeight = Util.getAppHeight(context);

		this.setLayoutParams(new LinearLayout.LayoutParams(this.cellWidth, LinearLayout.LayoutParams.FILL_PARENT));

		// The flags and cellJsonArray must be loaded before draw() runs, because getSectionCount,
		// getCellCount and the build methods read them.
		prepareJson(); //< jsonファイル取得

		draw();
	}

	public SideBarCellView getUserCell() {
		return userCell;
	}
	public SideBarCellView getIncentiveCell() {
		return incentiveCell;
	}
	public SideBarCellView getSwitchCell() {
		return switchCell;
	}

	/**
	 * メニューセル ハイライト色パターン
	 */
	public static enum CellHighlightMode {
		Default, // 変更されていない場合
    	Light, // 明るい
    	Dark // 暗い
	}

	/**
	 * メニューセルのハイライト色取得
	 * @return セルのハイライト色
	 */
    protected int getMenuCellHighlightColor() {
    	// Default, Light and Dark all give 0x44000000, so every declared mode tints the cell the
    	// same way. Mode values are passed through unchanged.
    	int color = 0;
    	switch (menuCellHighlightMode) {
    	case Default:
    	case Light:
    		color = 0x44000000;
    		break;
    	case Dark:
    		color = 0x44000000;
    		break;
    	default:
    		color = 0x22FFFFFF;
    		break;
    	}
    	return color;
    }

    /**
     * メニューセルのハイライト色 PorterDuff.Mode取得
     * @return PorterDuff.Mode
     */
    protected PorterDuff.Mode getMenuCellHighlightPorterDuffMode() {
    	// Each declared mode pairs that tint with DARKEN, to match getMenuCellHighlightColor.
    	PorterDuff.Mode mode = null;
    	switch (menuCellHighlightMode) {
    	case Default:
    	case Light:
    		mode = PorterDuff.Mode.DARKEN;
    		break;
    	case Dark:
    		mode = PorterDuff.Mode.DARKEN;
    		break;
    	default:
    		mode = PorterDuff.Mode.LIGHTEN;
    		break;
    	}
    	return mode;
    }

    /**
     * セクション数を返す (サウンド関連のスイッチが無ければサウンドセクションを除く)
     */
    @Override
    protected int getSectionCount() {
    	// Section 2 is dropped whenever all three sound-switch flags are false, even when
    	// appIsVolumeEnable is true. In that case the seek-bar cell is never counted.
    	return (!this.appIsBgmEnable && !this.appIsSeEnable && !this.appIsNotifySeEnable)
			? 2
			: 3;
    }

    /**
     * セクション座を除いたセルの数を返す
     * @see jp.melvoza.game.android.ahg.base.activity.BaseSideBarView#getCellCount(int)
     */
    @Override
    protected int getCellCount(int section) {
    	// Any section outside 0 to 2 has no cells.
    	int cellCount = 0;
    	switch (section) {
		case 0:
			cellCount = 1; // ユーザーセル数
			break;
		case 1:
			cellCount = (this.cellJsonArray != null) ? this.cellJsonArray.length() : 0; // メニュー数
			break;
		case 2:
			// Example: with bgm=true and volume=true, section 2 has 1 + 1 = 2 cells. With only
			// se=true, it has 1 cell, and only index 0 (the switch cell) is asked for.
			cellCount = (this.appIsBgmEnable || this.appIsSeEnable || this.appIsNotifySeEnable) ? 1 : 0;
			cellCount += this.appIsVolumeEnable ? 1 : 0;
			break;
    	}
    	return cellCount;
    }

    /**
     * セクションViewを生成
     */
    @Override
    protected View getSectionView(int section) {
    	// Section 0, the user cell, gets no header view, and neither does any other unlisted
    	// section.
    	View view = null;
    	switch (section) {
    	case 1:
    		view = this.buildSectionCell("アプリメニュー", 0);
    		break;
    	case 2:
    		view = this.buildSectionCell("サウンド設定", 0);
    		break;
    	}
    	return view;
    }

    /**
     * セルViewを生成
     */
	@Override
	protected View getCellView(int section, int index) {
		// In section 2, index 0 is always the switch cell and index 1 the seek-bar cell. This
		// matches the order of the counts in getCellCount. Any other index returns null.
		SideBarCellView cell = null;
		switch (section) {
		case 0:
			cell = this.buildUserCell(); // ユーザーセルを生成
			break;
		case 1:
			cell = this.buildMenuCell(section, index); // メニューセルを生成
			break;
		case 2:
			switch (index) {
			case 0:
				cell = this.buildSwitchCell(); // スイッチセルを生成
				break;
			case 1:
				cell = this.buildSeekbarCell(); // シークバーセルを生成
				break;
			}
			break;
		}
		return cell;
	}

	/**
	 * セクションのテキストViewを生成
	 * @return TextView
	 */
	private TextView buildSectionCell(String sectionTitle, int tag) {
		// The tag is set to the number passed in, which the callers here always give as 0. It does
		// not hold the section index.
		TextView sectionView = new TextView(this.context);
		sectionView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.side_section_bg));
		sectionView.setTextColor(this.context.getResources().getColor(R.color.sidebar_section_text_color));
		sectionView.setTextSize(11);
		sectionView.setTypeface(Typeface.DEFAULT_BOLD);
		sectionView.setGravity(Gravity.CENTER_VERTICAL);
		sectionView.setPadding(10, 0, 0, 0);
		sectionView.setText(sectionTitle);
		sectionView.setTag(tag);
		return sectionView;
	}

	/**
	 * ユーザーセルを生成
	 *
	 * @return SideBarCellView
	 */
	private SideBarCellView buildUserCell() {
		// The user cell is built and filled once, then the same view is returned on later calls.
		// Use reloadUserCell to refresh its contents.
		if (this.userCell == null) { // ユーザーセルを初回生成
			this.userCell = (SideBarCellView) Util.getViewInXML(R.layout.sidebar_cell, 0, context);
			this.userCell.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_USER);
			setUserCellInfo();
			this.userCell.invalidate();
		}
		return this.userCell;
	}

	/** SideBar にセットされているユーザ情報を反映 */
	protected final void setUserCellInfo() {
		// Returns early before buildUserCell has run, so it does nothing until the cell exists.
		if (this.userCell == null) {
			LogUtil.d(TAG, "setUserCellInfo() user cell is null...");
			return;
		}

		UserData userData = UserData.getInstance(this.getContext());
		LogUtil.d(TAG, "setUserCellInfo() USER NAME: " + userData.getName());
		this.userCell.setUserName(userData.getName());
		userData.getUserIcon(userData.getId(), new UserData.UserIconCallback() {
			@Override
			public void userIcon(Bitmap bitmap) {
				// The callback reads the userCell field when it runs, not a captured local, and
				// skips setting the icon if that field is null.
				if (userCell != null) userCell.setUserIcon(bitmap);
			}
		});
	}

	/** {@link #setUserCellInfo} を public にしたもの */
	public final void reloadUserCell() {
		// Does nothing if the user cell has not been built yet.
		if (this.userCell != null) {
			this.setUserCellInfo();
		}
	}

	/**
	 * メニューセルを生成
	 *
	 * @return SideBarCellView
	 */
	private SideBarCellView buildMenuCell(final int section, final int index) {
		SideBarCellView cell = null;

        try {
            // cellJsonArray is non-null here only when prepareJson parsed "data". With no JSON,
            // getCellCount reports 0 menu cells, so this method is not reached for section 1.
            JSONObject json = cellJsonArray.getJSONObject(index);
            cell = (SideBarCellView) Util.getViewInXML(R.layout.sidebar_cell, 0, this.context);
            cell.setSoundEffectsEnabled(false);  //< デフォルトのクリック音を消す
			// The "icon" string is looked up as a drawable resource name in this package. An
			// unknown name gives getIdentifier's result of 0.
			int idIcon = context.getResources().getIdentifier(json.getString("icon"), "drawable", context.getPackageName());
			cell.setIcon(idIcon);
			cell.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_MENU);
            cell.setTitle(json.getString("title"));
            String url = json.getString("url");
            cell.setUrl(url);
            // The url is stored both through setUrl and as the view tag, so click handlers can
            // read it from the view.
            cell.setTag(url);
            cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseSideBarView.SideBarEventCallback eventCallback = getSideBarEventCallback();
					if (eventCallback != null) {
						// The section and index are captured from this build call, so the callback
						// receives the cell's position as it was built.
						eventCallback.clickEvent(section, index, v);
					}
				}
            });
            cell.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    	Drawable drawable = v.getBackground();
	                    	if (drawable != null) {
		                        // The tint comes from the subclass's highlight mode and shows the
		                        // cell as pressed. It is cleared again on up, cancel or outside
		                        // events.
		                        v.getBackground().setColorFilter(getMenuCellHighlightColor(), getMenuCellHighlightPorterDuffMode());
	                    	}
	                        v.invalidate();
	                        break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        	Drawable drawable2 = v.getBackground();
                        	if (drawable2 != null) {
                            	v.getBackground().clearColorFilter();
                        	}
                            v.invalidate();
                            break;
                     }
                     // Returning false leaves the event unconsumed, so the click listener set
                     // above still fires.
                     return false;
                }
            });
        } catch (JSONException e) {
            // A missing key stops the build midway. The cell is then either null (when the entry
            // itself fails) or a partly set up view.
            e.printStackTrace();
        }

        // インセンティブウォールのセルかどうか判定
        if (cell != null && cell.getUrl().contains(INCENTIVE_WALL_URL)) {
			// If several menu urls contain the marker, the one built last is kept.
			incentiveCell = cell;
        }

		return cell;
	}

	/**
	 * スイッチセルを生成
	 *
	 * @return SideBarCellView
	 */
	protected SideBarCellView buildSwitchCell() {
		SideBarCellView cell = null;
		// Returns null when all three switches are hidden, matching getCellCount, which then
		// counts no switch cell.
		if (this.appIsBgmEnable || this.appIsSeEnable || this.appIsNotifySeEnable) {

	        // 表示しないスイッチの設定は off にする
			if (!this.appIsBgmEnable) {
				// The stored settings for switches not shown are forced off, so a sound the user
				// cannot toggle never stays enabled.
				SoundEnableUtil.setSoundEnable(this.context, false, SoundEnableUtil.KEY_BGM);
			}
			if (!this.appIsSeEnable) {
				SoundEnableUtil.setSoundEnable(this.context, false, SoundEnableUtil.KEY_SE);
			}
			if (!this.appIsNotifySeEnable) {
				SoundEnableUtil.setSoundEnable(this.context, false, SoundEnableUtil.KEY_NOTI_SE);
			}

			// Each switch starts in its stored enabled state, and its visibility comes from its
			// JSON flag.
			cell = (SideBarCellView) Util.getViewInXML(R.layout.sidebar_cell, 0, this.context);
			cell.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_SOUND);
			// BGMスイッチ
			cell.setSwitchAndListener(SideBarCellView.SwitchType.BGM, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selected state is flipped and then saved, so the view and the stored
					// setting agree. BGM playback is also switched through the host activity, so
					// the context must be an AbstractMainActivity.
					v.setSelected(!v.isSelected());
					SoundEnableUtil.setSoundEnable(context, v.isSelected(), SoundEnableUtil.KEY_BGM);
					if (v.isSelected()) {
						((AbstractMainActivity)context).enableBGM();
					} else {
						((AbstractMainActivity)context).disableBGM();
					}
				}
			}, SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_BGM), (this.appIsBgmEnable ? View.VISIBLE : View.GONE));
			// SEスイッチ
			cell.setSwitchAndListener(SideBarCellView.SwitchType.SE, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// SE only saves the setting; no playback call is made here.
					v.setSelected(!v.isSelected());
					SoundEnableUtil.setSoundEnable(context, v.isSelected(), SoundEnableUtil.KEY_SE);
				}
			}, SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_SE), (this.appIsSeEnable ? View.VISIBLE : View.GONE));
			// 通知SEスイッチ
			cell.setSwitchAndListener(SideBarCellView.SwitchType.NOTI_SE, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The notification-SE switch also only saves its setting.
					v.setSelected(!v.isSelected());
					SoundEnableUtil.setSoundEnable(context, v.isSelected(), SoundEnableUtil.KEY_NOTI_SE);
				}
			}, SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE), (this.appIsNotifySeEnable ? View.VISIBLE : View.GONE));

			// Kept so that callers can reach the switch cell through getSwitchCell after it is
			// built.
			this.switchCell = cell;
		}

		return cell;
	}

	/**
	 * シークバーセルを生成
	 *
	 * @return SideBarCellView
	 */
	private SideBarCellView buildSeekbarCell() {
		LogUtil.d(TAG, "setSeekbarCell() START. appIsVolumeEnable=" + this.appIsVolumeEnable);

		SideBarCellView cell = null;
		// ボリュームスイッチ
		if (this.appIsVolumeEnable) {
			// The visibility argument below is always VISIBLE, because this branch runs only when
			// appIsVolumeEnable is true.
			cell = (SideBarCellView) Util.getViewInXML(R.layout.sidebar_cell, 0, this.context);
			cell.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_SEEK);
			cell.setSeekbarAndListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The volume is pushed on every progress change as well as when the drag
					// stops, so playback follows the drag as it moves.
					LogUtil.d(TAG, "setSeekbarAndListener() SeekBar.OnSeekBarChangeListener() onProgressChanged() progress = " + progress + ", fromUser = " + fromUser);
					((AbstractMainActivity)context).setBgmVolume(getSeekbarVolume(seekBar));
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					LogUtil.d(TAG, "setSeekbarAndListener() SeekBar.OnSeekBarChangeListener() onStartTrackingTouch()");
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					LogUtil.d(TAG, "setSeekbarAndListener() SeekBar.OnSeekBarChangeListener() onStopTrackingTouch()");
					// The context is cast to AbstractMainActivity, as in the progress handler.
					if (context != null) {
    					((AbstractMainActivity)context).setBgmVolume(getSeekbarVolume(seekBar));
					}
				}
			}, (this.appIsVolumeEnable ? View.VISIBLE : View.GONE));
		}

		return cell;
	}

	/**
	 * シークバーから設定値を取得
	 * @return volume BGM音量
	 */
	private float getSeekbarVolume(SeekBar seekBar) {
		int seekbarValue = -1;
		float volume;
		if (seekBar == null) {
			LogUtil.e(TAG, "getSeekbarVolume() seekBar is null.");
			volume = BgmVolumeManager.getInstance().getVolume();
		} else {
			seekbarValue = seekBar.getProgress();

			// A progress from 0 to 100 maps linearly to a volume from 0.0 to 1.0; for example, 75
			// becomes 75 * 0.01f = 0.75f. A null bar or an out-of-range value keeps the
			// BgmVolumeManager's current volume instead.
			if (seekbarValue >= 0 && seekbarValue <= 100) {
				volume = seekbarValue * 0.01f;
			} else {
				LogUtil.e(TAG, "getSeekbarVolume() seekbarValue is not between 0 and 100. value = " + seekbarValue);
				volume = BgmVolumeManager.getInstance().getVolume();
			}
		}

		return volume;
	}

	/**
	 * JSON準備
	 */
	private void prepareJson() {
		String jsonData = Util.getJsonString(this.context, "sidebar.json");

		// An empty string means there is no menu. The side bar is hidden, cellJsonArray stays null
		// and every flag stays false.
		if (jsonData.equals("")) {
			this.enabledJson = false;
			this.setVisibility(View.GONE); //< メニュー無ければサイドバー非表示
		}
		else {
    		try {
    			JSONObject json = new JSONObject(jsonData);
    			// A missing "data" array throws before any flag is read, so all switches stay
    			// hidden and enabledJson stays false.
    			this.cellJsonArray = json.getJSONArray("data");

    			// JSONによるスイッチ類表示/非表示切替 (JSONに指定なければ非表示)
    			if (json.has("bgm")) this.appIsBgmEnable = json.getBoolean("bgm");
    			if (json.has("se")) this.appIsSeEnable = json.getBoolean("se");
    			if (json.has("notiSe")) this.appIsNotifySeEnable = json.getBoolean("notiSe");
    			if (json.has("volume")) this.appIsVolumeEnable = json.getBoolean("volume");

    			// Reached only when parsing fully succeeds. If a later getBoolean throws,
    			// cellJsonArray may already be set while this flag stays false.
    			this.enabledJson = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
	}

	/** サイドバー空き領域を塗る  (サイドバーの背景Drawableサイズの不整合を防ぐ) */
	public void setSpaceBlankColor(int sideBarHeight, int color){
		 // Each call adds another filler view; nothing here removes an earlier one.
		 ImageView imgView = new ImageView(this.context);
		 imgView.setBackgroundColor(color);
		 imgView.setPadding(10, 0, 0, 0);
		 imgView.setId(999);
		 // The filler height is the window height minus the side-bar content height minus the
		 // status bar height. For example, 1280 - 900 - 50 gives 330 px. The context must be an
		 // AbstractMainActivity.
		 this.addView(imgView, new LinearLayout.LayoutParams(this.cellWidth,  (windowHeight - sideBarHeight - ((AbstractMainActivity)context).getStatusBarHeight())));
	}

	/** サイドバー空き領域を塗る  (サイドバーの背景Drawableサイズの不整合を防ぐ) */
	public void setSpaceBlankDrawable(int sideBarHeight, Drawable drawable){
		 // Works the same as setSpaceBlankColor, with the same id, padding and height, but paints
		 // a drawable instead of a solid colour.
		 ImageView imgView = new ImageView(this.context);
		 imgView.setBackgroundDrawable(drawable);
		 imgView.setPadding(10, 0, 0, 0);
		 imgView.setId(999);
		 // The height is the same as setSpaceBlankColor. Only the background differs.
		 this.addView(imgView, new LinearLayout.LayoutParams(this.cellWidth,  (windowHeight - sideBarHeight - ((AbstractMainActivity)context).getStatusBarHeight())));
	}

    /**
     * メニューセルのハイライト色
     * @return セルのハイライト色パターン (enum)
     */
	protected abstract CellHighlightMode getMenuCellHighlightMode();

    /** SideBarViewとして専用の割り当てPixel数 */
    protected abstract int getSideBarWidth();
}
