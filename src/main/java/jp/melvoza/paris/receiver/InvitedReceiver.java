/*
 * Takes an invitation code from the Play install referrer broadcast and keeps it in private
 * SharedPreferences, where getCode reads it later. setCode writes to the same store directly. Both
 * paths go through save, which ignores empty codes, so a stored code is only ever replaced by a
 * non-empty one.
 */
package jp.melvoza.paris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

public class InvitedReceiver extends BroadcastReceiver {

  private static String TAG = "InvitedReceiver";

  private static final String SHARED_PREF_NAME = "invitedPref";
  private static final String SHARED_PREF_PARAM_NAME_CODE = "code";

  private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
  private static final String PARAM_NAME_REFERRER = "referrer";

  @Override
  public void onReceive(Context context, Intent intent) {

    LogUtil.d(TAG, "PARIS@ onReceive");

    // Null intents and broadcasts with any other action are dropped, so only the install referrer
    // reaches the parsing below.
    if (intent == null || !INSTALL_REFERRER.equals(intent.getAction())) {
      LogUtil.d(TAG, "PARIS@ onReceive null");
      return;
    }

    String referrer = intent.getStringExtra(PARAM_NAME_REFERRER);
    // A referrer such as "utm_source=x&code=AB12" is also rejected, because the code has to lead
    // the string.
    if (TextUtils.isEmpty(referrer) || !referrer.startsWith("code=")) {
      LogUtil.d(TAG, "PARIS@ onReceive empty code");
      return;
    }

    // The startsWith check above makes this index always 0; "code=AB12&x=1" gives the code
    // "AB12".
    int startIndex = referrer.indexOf("code=");
    String code = referrer.substring(startIndex + "code=".length()).split("&")[0];

    // save
    save(code, context);
  }

  public static void setCode(Context context, String code) {
    InvitedReceiver.save(code, context);
  }

  private static SharedPreferences getStorage(Context context) {
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
  }

  public static String getCode(Context context) {
    SharedPreferences pref = getStorage(context);
    // When nothing has been saved yet, the empty default comes back.
    String code = pref.getString(SHARED_PREF_PARAM_NAME_CODE, "");

    LogUtil.d(TAG, "PARIS@ getCode " + code);
    return code;
  }

  private static void save(String code, Context context) {
    LogUtil.d(TAG, "PARIS@ save " + code);
    if (!TextUtils.isEmpty(code)) {
      SharedPreferences pref = getStorage(context);
      SharedPreferences.Editor edit = pref.edit();
      edit.putString(SHARED_PREF_PARAM_NAME_CODE, code);
      // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
      // later getCode in the same process sees the new code.
      edit.apply();
    }
  }
}
