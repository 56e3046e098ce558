/*
 * Counts app boots in private SharedPreferences and shows a review prompt once the count reaches
 * BOOT_TRIGGER_COUNT. The dialog's buttons write the next state back to the same key. Rate and
 * Ignore store -1, which turns the prompt off for good. Later stores 0, which starts the count
 * again. For example, with a trigger of 3, four calls store 1, 2, 3 and then show the dialog.
 */
package jp.melvoza.game.android.ahg.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.setting.GameSetting;

public class ReviewDialogManager {
	private static final boolean ENABLE_REVIEW_DIALOG = GameSetting.ENABLE_REVIEW_DIALOG;
	private static final int BOOT_TRIGGER_COUNT = GameSetting.BOOT_TRIGGER_COUNT;

	private static final String BOOT_PREF_NAME = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_PREF";
	private static final String BOOT_PREF_KEY = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_COUNT";
	/**
	 * Sentinel meaning the user has answered. checkBoot does nothing at all while it reads this
	 * value.
	 */
	private static final int IGNORE_COUNT = -1;

	/**
	 * ブート毎にこれを呼び出せばOK
	 * @param context
	 */
	public static void checkBoot(Context context) {
		if (ENABLE_REVIEW_DIALOG) {
			SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
			int bootCount = pref.getInt(BOOT_PREF_KEY, 0);
			if (bootCount != IGNORE_COUNT) {
				// Once the trigger is reached, the count is not raised, so it stays at the
				// trigger. The dialog then appears on every call until one of its buttons
				// overwrites the value.
				if (bootCount >= BOOT_TRIGGER_COUNT) {
					showReviewDialog(context);
				} else {
					bootCount++;
				}
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(BOOT_PREF_KEY, bootCount);
				// commit writes synchronously, so the new count is stored before checkBoot
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * レビュー誘導ダイアログ表示
	 */
	private static void showReviewDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// タイトル
		builder.setTitle(R.string.reviewDialogTitle);
		// メッセージ
		builder.setMessage(R.string.reviewDialogMessage);
		// ボタン
		// 評価する
		builder.setPositiveButton(R.string.reviewGoRateButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store page for this package. If no app handles the market scheme, the
				// exception is only logged and the prompt is still switched off below.
				String marketUrl = "market://details?id=" + context.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
				editor.commit();
			}
		});
		// 後で
		builder.setNeutralButton(R.string.reviewAfterButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Resetting to 0 means the dialog shows again only after BOOT_TRIGGER_COUNT + 1
				// further calls to checkBoot.
				editor.putInt(BOOT_PREF_KEY, 0);
				editor.commit();
			}
		});
		// 評価しない
		builder.setNegativeButton(R.string.reviewIgnoreButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
				editor.commit();
			}
		});
		// バックキャンセル不可にする
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
