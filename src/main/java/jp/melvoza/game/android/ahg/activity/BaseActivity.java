/*
 * Base activity with shared helpers: URL building from the game settings, launching external apps
 * with a store fallback, recursive release of view drawables, and forced or optional update
 * dialogs. The optional dialog is throttled by a counter kept in preferences: each skipped call
 * increments it, showing the dialog resets it to zero, and choosing to update sets it to
 * Integer.MAX_VALUE. Both dialogs report their outcome through DismissCallback, passing false when
 * the user went to update and the activity is finishing.
 */
package jp.melvoza.game.android.ahg.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.api.FrmIdReceiver;
import jp.melvoza.game.android.ahg.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.setting.GameSetting;
import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.android.ahg.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.util.Util;

class BaseActivity extends FragmentActivity {
	protected static final String URL_SCHEMA = "http://";



	/**
	 * Walks the view tree depth first, dropping image and background drawables from every view.
	 * The ImageView test matches that exact class only; ImageButton has its own instanceof branch.
	 */
	protected final static void cleanView(View v) {
		if (v.getClass() == ImageView.class) {
			((ImageView) v).setImageDrawable(null);
		} else if (v instanceof ImageButton) {
			((ImageButton) v).setImageDrawable(null);
		}
		v.setBackgroundDrawable(null);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				View child = vg.getChildAt(i);
				cleanView(child);
			}
		}
	}
	
	
	
	/**
	 * Joins the http scheme, game domain and home path, then appends the frm id as a query
	 * parameter through Util.
	 */
	protected String getStartUrl() {
		return Util.addParamToUrl(getSiteUrl(GameSetting.URL_HOME), GamePlatformSetting.PARAM_NAME_FRM_ID, getFrmId());
	}

	protected String getFrmId() {
		return FrmIdReceiver.getFrmId(this);
	}

	/**
	 * Falls back to the game site when AUTH_DOMAIN is the empty string.
	 */
	protected String getAuthUrl() {
		return !GameSetting.AUTH_DOMAIN.equals("") ?
				URL_SCHEMA + GameSetting.AUTH_DOMAIN : getSiteUrl();
	}

	protected String getSiteUrl() {
		return URL_SCHEMA + GameSetting.GAME_DOMAIN;
	}

	protected String getSiteUrl(String rootPath) {
		return getSiteUrl() + rootPath;
	}

	protected final void startOtherApp(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			// When no app handles the URL, the first key whose scheme plus a colon prefixes the
			// URL selects an app id, and that app's store page is opened instead; key order is
			// whatever the map's key set gives. The store URL goes through this same method, so
			// its own failure is handled the same way. Only a URL matching no key shows the toast.
			for (String schema : GamePlatformSetting.URL_SCHEMA_MAP.keySet()) {
				if (! url.startsWith(schema+":")) continue;
				String marketUrl = Util.getMarketUrl(GamePlatformSetting.URL_SCHEMA_MAP.get(schema));
				startOtherApp(marketUrl);
				return;
			}
			
			Toast.makeText(this, R.string.messageFailedStartOtherApp, Toast.LENGTH_LONG).show();
		}
	}

	protected final void showForceUpdateDialog(final String updateUrl, final DismissCallback callback){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alertDialogFourceUpdateTitle);
		builder.setMessage(R.string.alertDialogFourceUpdateMessage);
		builder.setPositiveButton(R.string.alertDialogFourceUpdateButtonText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startOtherApp(updateUrl);
						callback.dismiss(false);
						finish();
					}
				}
				);
		// Not cancelable, so the update button is the only way out, and it also finishes the
		// activity.
		builder.setCancelable(false);
		builder.create().show();
	}

	protected void showOptionUpdateDialog(final String updateUrl, final DismissCallback callback){
		LogUtil.d("ahg@ debug BaseActivity showOptionUpdateDialog START. updateUrl="+updateUrl);

		// Below the threshold the dialog is skipped and counted. For example, with
		// SHOW_OPTIONAL_DIALOG_COUNT 3 and a count of 0, three calls skip and raise the count to
		// 3, and the fourth call shows the dialog.
		if(!needsShowOptionalUpdateDialog()){
			increaseOptionalUpdateDialogCount();
			callback.dismiss(true);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alertDialogOptionUpdateTitle);
			builder.setMessage(R.string.alertDialogOptionUpdateMessage);
			builder.setPositiveButton(R.string.alertDialogOptionUpdateButtonTextPositive,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startOtherApp(updateUrl);
					setNewestVersionApp();
					callback.dismiss(false);
					finish();
				}
			}
					);
			builder.setNegativeButton(R.string.alertDialogOptionUpdateButtonTextNegative,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.dismiss(true);
				}
			}
					);
			builder.setCancelable(true);
			builder.create().show();
			// Runs as soon as the dialog is shown, before any button is pressed, so a later
			// positive click still overwrites the count with MAX_VALUE.
			resetOptionalUpdateDialogCount();
		}
	}

	private boolean needsShowOptionalUpdateDialog(){
		boolean result = false;
		int count = PreferenceUtil.getOptionalDialogCount(this);
		if(count >= GameSetting.SHOW_OPTIONAL_DIALOG_COUNT){
			result = true;
		}
		return result;
	}

	private void increaseOptionalUpdateDialogCount(){
		int count = PreferenceUtil.getOptionalDialogCount(this);
		PreferenceUtil.setOptionalDialogCount(++count, this);
	}

	private void resetOptionalUpdateDialogCount(){
		PreferenceUtil.setOptionalDialogCount(0,this);
	}

	void setNewestVersionApp(){
		// MAX_VALUE is at or above any int threshold, so the next call shows the dialog and resets
		// the count; increment is never reached from this value because it only runs below the
		// threshold.
		PreferenceUtil.setOptionalDialogCount(Integer.MAX_VALUE, this);
	}





	/**
	 * cancel is true when the app carries on without updating, and false when the user chose the
	 * update and the activity finishes.
	 */
	public interface DismissCallback {
		void dismiss(boolean cancel);
	}

}
