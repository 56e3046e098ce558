/*
 * Counts app launches in a private SharedPreferences file and, once the count reaches the
 * configured trigger, shows a review prompt that the user cannot dismiss without choosing a
 * button. checkBoot is the per-launch entry point: it reads the stored count, increments it, shows
 * the dialog through showReviewDialog when the threshold is met, and writes the new count back.
 * The dialog's three button handlers write to the same file and key. Rating or declining stores
 * -1, so checkBoot stops early from then on, while postponing stores 0, so counting starts over.
 * When the review feature is off in GameSetting, nothing is read or written.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;

/**
 * Has only static members and keeps no instance state; the launch count and the opt-out flag live
 * entirely in SharedPreferences.
 */
public class ReviewDialogManager {
    //===========================================================
    // Constants
    //===========================================================
    
    /** BOOT_PREF ・・アプリケーション起動回数の保持にレビュー画面でのボタン押下状態も兼用.
     *  "-1" の場合は「無視」状態などして、レビュー画面を出さない
     */
    private static final String BOOT_PREF_KEY = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_COUNT";
    /**
     * Name of the preference file that holds the single BOOT_PREF_KEY entry: either a launch count
     * of 0 or more, or IGNORE_COUNT.
     */
    private static final String BOOT_PREF_NAME = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_PREF";
    /** レビュー画面を今後出さない状態を表す値. */
    private static final int IGNORE_COUNT = -1;
    
    
    //===========================================================
    // Hidden Variables
    //===========================================================
    /** レビュー画面を出すかどうか. */
    private static final boolean ENABLE_REVIEW_DIALOG = GameSetting.ENABLE_REVIEW_DIALOG;
    /** レビュー画面をだすタイミングの起動回数. */
    private static final int BOOT_TRIGGER_COUNT = GameSetting.BOOT_TRIGGER_COUNT;

    
    //===========================================================
    // Exposed Methods
    //===========================================================
    public static void checkBoot(final Context context) {
		// The do/while(false) wrapper lets each guard use break as an early exit to the end of the
		// method without a return.
		do {
            if (!ENABLE_REVIEW_DIALOG) {
                break;
            }
            
            // When the key is absent, getInt gives 0, so the very first launch is stored as 1.
            SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
            int bootCount = pref.getInt(BOOT_PREF_KEY, 0);
            // 負の値なら処理済みもしくはお断りしているのでレビューダイアログ表示しない.
            if (bootCount == IGNORE_COUNT) {
                break;
            }

            // 起動回数＋１
            // The prompt shows from the BOOT_TRIGGER_COUNTth launch on, on every launch until a
            // button stores 0 or -1. For example, with a trigger of 5, launches store 1, 2, 3 and
            // so on, and the fifth and every later launch shows the dialog.
            if (++bootCount >= BOOT_TRIGGER_COUNT) {
                // 起動回数が閾値に達したのでレビュー画面を出す.
                showReviewDialog(context);
            }
            // The count is written after showReviewDialog returns, but show() does not wait for a
            // button. A later button click therefore writes over this value with 0 or -1.
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(BOOT_PREF_KEY, bootCount);
            editor.apply();
        } while (false);
	}

	/**
	 * Builds the prompt each time it is needed. Every button handler edits the same key that
	 * checkBoot reads, so the choice decides what the next launches do.
	 */
	private static void showReviewDialog(final Context context) {
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(R.string.reviewDialogTitle);
	    builder.setMessage(R.string.reviewDialogMessage);
	    
	    // ボタン：「今すぐレビューする」
	    builder.setPositiveButton(R.string.reviewGoRateButtonTitle,
	            new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    String marketUrl = "market://details?id=" + BaseConfig.getPackageName(context);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
						// If no activity can handle the market URI, the exception is only logged
						// and execution continues, so -1 is still stored and the prompt will not
						// return.
						try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
						
						// 一度押したら表示しない.
						SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
						editor.apply();
	                }
	            });

	    // ボタン：「後にする」
	    builder.setNeutralButton(R.string.reviewAfterButtonTitle,
	            new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // カウント初期化しておく
						SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// Resetting to 0 makes the next launch store 1. With a trigger of 5, the
						// prompt comes back on the fifth launch after postponing.
						editor.putInt(BOOT_PREF_KEY, 0);
						editor.apply();
	                }
	            });
	    // ボタン「今後しない」
	    builder.setNegativeButton(R.string.reviewIgnoreButtonTitle,
	            new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // マイナスの値を渡しておく.
	                    SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// Storing IGNORE_COUNT makes checkBoot break before counting on every
						// later launch.
						editor.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
						editor.apply();
	                }
	            });
	    
	    // タッチ・バックキーで閉じないようにする
	    builder.setCancelable(false);
	    // Because the dialog is not cancelable, back-key and outside touches do not close it, and
	    // the stored value changes only through one of the buttons.
	    AlertDialog dialog = builder.create();
	    dialog.show();
    }
}
