package jp.melvoza.game.android.ahg.base.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * frm_idレシーバ
 * 
 */
public class FrmIdReceiver extends BroadcastReceiver {
    /** INSTALL_REFERRER intent名 */
    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    /** INSTALL_REFERRERのパラメータ名 */
    private static final String PARAM_NAME_REFERRER = "referrer";
    /** frm_id格納先の共有プリファレンス名 */
    private static final String SHARED_PREF_NAME = "ReferrerPref";
    /** frm_id格納先のパラメータ名 */
    private static final String SHARED_PREF_PARAM_NAME_FRM_ID = "frmId";

    /**
     * コンストラクタ。
     */
    public FrmIdReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (INSTALL_REFERRER.equals(intent.getAction())) {
            String frmId = intent.getStringExtra(PARAM_NAME_REFERRER);
            // Paramが取得できなかったりinvalidな形式の場合は何もしない
            if (!TextUtils.isEmpty(frmId) && frmId.startsWith("frm_id=")) {
                // "frm_id=abc" is saved as "abc". A later referrer overwrites the earlier one.
                save(SHARED_PREF_PARAM_NAME_FRM_ID, frmId.substring("frm_id=".length()), context);
            }
        }
    }

    /**
     * 保存先SharedPreferenceを取得する
     *
     * @param context context
     * @return 保存先SharedPreference
     */
    private static SharedPreferences getStorage(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * frmIdを取得する。
     * まだ未取得の場合は空文字が返却される。
     *
     * @param context Context
     * @return frmId
     */
    public static String getFrmId(Context context) {
        SharedPreferences sp = getStorage(context);
        // Returns an empty string, not null, when nothing has been saved.
        return sp.getString(SHARED_PREF_PARAM_NAME_FRM_ID, "");
    }

    /**
     * 指定された文字列を保存する。
     * 
     * @param name 保存時のキー
     * @param value 保存する文字列
     * @param context Context
     */
    private static void save(String name, String value, Context context) {
        SharedPreferences sp = getStorage(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        // apply writes to disk asynchronously, so the value may not be persisted yet when
        // onReceive returns.
        editor.apply();
    }
}
