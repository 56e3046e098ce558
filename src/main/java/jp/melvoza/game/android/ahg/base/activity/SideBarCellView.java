/*
 * One row of the side bar: a RelativeLayout whose child views are looked up by id, so they must be
 * inflated before any setter is called. setCellType records the row kind and reveals the matching
 * children: icon and text for menu and user rows, the sound switch group for sound rows, and the
 * volume seek bar for seek rows. The other setters fill those children, wire click and seek
 * listeners, and store the URL the row leads to.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

public class SideBarCellView extends RelativeLayout {
	private static final String TAG = SideBarCellView.class.getSimpleName();
	
	/**
	 * Stays CELL_TYPE_NOT_INITIALIZE until setCellType runs; that value takes the default branch
	 * and reveals nothing.
	 */
	private SideBarCellType cellType = SideBarCellType.CELL_TYPE_NOT_INITIALIZE;

	public String url = null;

	public SideBarCellView(Context context) {
		super(context);
	}
	public SideBarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBarCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCellType(SideBarCellType type) {
		this.cellType = type;
		switch (type) {
			case CELL_TYPE_MENU:
				findViewById(R.id.sidebarIcon).setVisibility(VISIBLE);
				findViewById(R.id.sidebarText).setVisibility(VISIBLE);
				break;
			case CELL_TYPE_USER:
				findViewById(R.id.sidebarIcon).setVisibility(VISIBLE);
				findViewById(R.id.sidebarText).setVisibility(VISIBLE);
				break;
			case CELL_TYPE_SOUND:
				findViewById(R.id.sidebarSwitchLayout).setVisibility(VISIBLE);
				// Sound rows start with their BGM and SE switches selected according to the stored
				// enable settings.
				setDefaultSwitchMode();
				break;
			case CELL_TYPE_SEEK:
				findViewById(R.id.sidebarSeekLayout).setVisibility(VISIBLE);
				break;
			default:
				break;
		}

	}

	public SideBarCellType getCellType() {
		return this.cellType;
	}

	private void setDefaultSwitchMode() {
		findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBgmSwitch)
			.setSelected(SoundEnableUtil.getSoundEnable(getContext(), SoundEnableUtil.KEY_BGM));
		findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarSeSwitch)
			.setSelected(SoundEnableUtil.getSoundEnable(getContext(), SoundEnableUtil.KEY_SE));
	}

	public void setIcon(int resId) {
		ImageView img = (ImageView)findViewById(R.id.sidebarIcon);
		img.setImageResource(resId);
		img.setVisibility(VISIBLE);
	}
	
	public void setUserIcon(byte[] imgData) {
		ImageView img = (ImageView)findViewById(R.id.sidebarIcon);
		// Decodes the whole byte array into sidebarIcon; unlike the Bitmap overload, it neither
		// scales the image nor changes visibility.
		img.setImageBitmap(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
	}

	public void setUserIcon(Bitmap imgBitmap){
		if(imgBitmap!=null){
			int imgWidth = imgBitmap.getWidth();
			int imgHeight = imgBitmap.getHeight();
			Matrix matrix = new Matrix();
			// Scaling by 1.5 on both axes turns, for example, a 40x40 bitmap into 60x60; the
			// result goes into sidebarUserIcon, not sidebarIcon.
			matrix.postScale(1.5f, 1.5f);
			Bitmap resizedBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgWidth, imgHeight, matrix, true);
			ImageView img = (ImageView)findViewById(R.id.sidebarUserIcon);
			img.setImageBitmap(resizedBitmap);
			img.setVisibility(VISIBLE);
		}
	}

	public void setTitle(String text) {
		SideBarCustomTextView textView = (SideBarCustomTextView)findViewById(R.id.sidebarText);
		textView.setBarText(text);
	}

	public void setUserName(String text){
		SideBarCustomTextView textView = (SideBarCustomTextView)findViewById(R.id.sidebarUserText);
		textView.setBarText(text);
	}

	public String getUrl() {
		return this.url;
	}


	public void setUrl(String url) {
		if (!url.equals(GamePlatformSetting.URL_BUY_COIN) &&
				!url.equals(SideBarView.INCENTIVE_WALL_URL)) {
			this.url = "http://" + GameSetting.GAME_DOMAIN + url;
		} else {
			this.url = url;
		}
	}

	public enum SwitchType {
		USER_BGM, BGM, SE, NOTI_SE
	};

	/**
	 * Picks the switch view for the type and applies the listener, selected state and visibility.
	 * NOTI_SE also applies the visibility to the blank spacer in the group when that spacer
	 * exists, and USER_BGM uses a switch outside the switch group.
	 */
	public void setSwitchAndListener(SwitchType type,
			final OnClickListener onClickListener, boolean defaultValue, int visibility) {
		View v = null;
		switch (type) {
		case USER_BGM :
			v = findViewById(R.id.sidebarBgmSwitch2);
			break;
		case BGM :
			v = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBgmSwitch);
			break;
		case SE :
			v = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarSeSwitch);
			break;
		case NOTI_SE :
			v = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarNotificationSeSwitch);
			View blankView = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBlank);
			if(blankView != null){
				blankView.setVisibility(visibility);
			}
			break;
		default :
			break;
		}

		// A type for which no view is found leaves the row unchanged.
		if(null != v) {
			v.setOnClickListener(onClickListener);
			v.setSelected(defaultValue);
			v.setVisibility(visibility);
		}
	}

	public void setSeekbarAndListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener, int visibility){
		LogUtil.d(TAG, "AHG@ debug SideBarCellView setSeekbarAndListener() visible = "+visibility);

		View seekBarCell = findViewById(R.id.sidebarSeekLayout);
		SeekBar seekBar = (SeekBar)seekBarCell.findViewById(R.id.sidebarSoundVolumeSeekBar);
		// The volume is scaled to the bar's progress and truncated by the cast, so 0.5 gives 50
		// and 0.755 gives 75.
		int seekValue = (int)(BgmVolumeManager.getInstance().getVolume() * 100);
		LogUtil.d(TAG, "AHG@ debug SideBarCellView setSeekbarAndListener() seekValue = "+seekValue);
		seekBar.setProgress(seekValue);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		seekBar.setEnabled(true);
		seekBar.setVisibility(visibility);
		// Both the bar and its surrounding layout get the same visibility, so the whole cell shows
		// or hides together.
		seekBarCell.setVisibility(visibility);
	}


	public enum SideBarCellType {
		CELL_TYPE_NOT_INITIALIZE, CELL_TYPE_MENU, CELL_TYPE_USER, CELL_TYPE_SOUND, CELL_TYPE_SEEK;
	}
}
