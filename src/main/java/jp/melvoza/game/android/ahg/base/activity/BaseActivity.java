/*
 * Base FragmentActivity that builds game URLs from GameSetting domains with an http prefix, opens
 * other apps by URL with a store-page fallback, shows the forced and optional update dialogs and
 * checks push registration. Update dialogs report through DismissCallback, passing false when the
 * user goes to the update and the activity finishes, and true when startup should continue. The
 * optional dialog is throttled by a counter kept in PreferenceUtil: skipped runs raise it, a shown
 * dialog resets it to 0, and setNewestVersionApp sets it to Integer.MAX_VALUE.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.Set;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.analytics.FoxAnalyticsManager;
import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;
import jp.melvoza.game.android.ahg.base.notification.GpNotiApi;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

/**
 * Package-private, so only classes in this package, such as AbstractSplashActivity, can extend it
 * directly.
 */
class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /** ダイアログのdismissを受け取るインターフェース */
    public interface DismissCallback {
        /**
         * コールバック関数。
         *
         * @param isContinue モーダルがdismissされた理由を返却する。処理を継続する場合はtrue。アップデートのためアプリを終了する場合はfalse。
         */
        void dismiss(boolean isContinue);
    }

    /**
     * URLスキーマ先頭文字列。
     */
    protected static final String URL_SCHEMA = "http://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a garbage collection on every activity creation; the runtime may ignore the
        // request.
        System.gc();
    }

    /**
     * パラメータのViewリソースを開放。
     */
    protected static void cleanupView(View view) {
        // Null views are ignored, which lets callers pass the result of findViewById directly even
        // when the id is not in the current layout.
        if (view != null) {

            // Only the image or progress drawable of these types is cleared; other widget content
            // is left as it is.
            if (view instanceof ImageButton) {
                ((ImageButton) view).setImageDrawable(null);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            } else if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(null);
            }

            /*
             * setBackground() : android:api16 - , setBackgroundDrawable() : android:api16 未満
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists only from API 16, so older devices go through the
                // deprecated setBackgroundDrawable.
                view.setBackground(null);
            } else {
                view.setBackgroundDrawable(null);
            }

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int size = vg.getChildCount();
                // Recurses into every child, so one call on a root view clears the whole subtree.
                for (int i = 0; i < size; i++) {
                    cleanupView(vg.getChildAt(i));
                }
            }
        }
    }

    /**
     * ゲーム開始時にロードするURLを取得する。
     *
     * @return URL
     */
    protected String getStartUrl() {
        /* ゲームドメインの設定、及びfrmid付与 */
        String startUrl = getSiteUrl(GameSetting.URL_HOME);
        // The frmId from FrmIdReceiver is appended as a query parameter to the home page URL built
        // by getSiteUrl(String).
        startUrl = Util.addParamToUrl(startUrl, GamePlatformSetting.PARAM_NAME_FRM_ID, getFrmId());

        return startUrl;
    }

    /**
     * マーケティング計測のfrmIdを取得する。
     *
     * @return frmId
     */
    protected String getFrmId() {
        return FrmIdReceiver.getFrmId(this);
    }


    /**
     * 外部認証リダイレクト先URLを取得する。
     *
     * @return 外部認証リダイレクト先URL
     */
    protected String getAuthUrl() {
        // A non-empty AUTH_DOMAIN gives the http prefix plus that domain; otherwise the plain game
        // site URL is used.
        return !GameSetting.AUTH_DOMAIN.equals("") ? URL_SCHEMA + GameSetting.AUTH_DOMAIN : getSiteUrl();
    }

    /**
     * ゲーム画面URLを取得する。
     *
     * @return ゲーム画面URL
     */
    protected String getSiteUrl() {
        return URL_SCHEMA + GameSetting.GAME_DOMAIN;
    }

    /**
     * ファイルへのURLを取得する。
     *
     * @param rootPath ルートパス
     * @return ゲーム配下のファイルへのURL
     */
    protected String getSiteUrl(String rootPath) {
        // Plain concatenation with no separator, so rootPath must supply its own leading slash.
        return getSiteUrl() + rootPath;
    }

    /**
     * 指定された他アプリを起動する。
     *
     * @param url 起動アプリのURL
     */
    protected final void startOtherApp(String url) {

        // Only ActivityNotFoundException is handled; a URL that nothing on the device can open
        // falls into the catch below.
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } catch (ActivityNotFoundException e) {

            /* 対象のアプリがインストールされていない場合 */
            /* 登録済みのURLスキーマに該当するアプリであれば、マーケットの該当ページを開く。 */
            Set<String> schemas = GamePlatformSetting.URL_SCHEMA_MAP.keySet();
            for (String schema : schemas) {
                // A URL matches a registered scheme only when it starts with that scheme followed
                // by a colon, so a scheme that is merely a prefix of the URL's own scheme does not
                // match.
                if (!url.startsWith(schema + ":")) {
                    continue;
                }

                String marketUrl = Util.getMarketUrl(GamePlatformSetting.URL_SCHEMA_MAP.get(schema));
                // Retries with the store URL that Util.getMarketUrl builds from the value mapped
                // to that scheme; the first matching scheme wins, and the toast is skipped.
                startOtherApp(marketUrl);
                return;
            }

            // 該当するURLスキーマがない場合メッセージを表示
            Toast.makeText(this, R.string.messageFailedStartOtherApp,
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * アプリの強制アップデートアラートを表示する。
     *
     * @param updateUrl アップデート対象のアプリＵＲＬ
     * @param callback  ダイアログのdismissを受け取るコールバック
     */
    protected final void showForceUpdateDialog(final String updateUrl, final DismissCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertDialogFourceUpdateTitle);
        builder.setMessage(R.string.alertDialogFourceUpdateMessage);
        // The only button opens the update URL, reports false and finishes this activity; with
        // setCancelable(false), the dialog cannot be dismissed any other way.
        builder.setPositiveButton(R.string.alertDialogFourceUpdateButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startOtherApp(updateUrl);
                callback.dismiss(false);
                finish();
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * アプリの任意アップデートアラートを表示する。
     *
     * @param updateUrl 任意アップデート対象のURL。
     * @param callback  ダイアログのdismissを受け取るコールバック
     */
    protected void showOptionUpdateDialog(final String updateUrl, final DismissCallback callback) {
        LogUtil.d(TAG, "showOptionUpdateDialog() START. updateUrl=" + updateUrl);

        /* ダイアログ表示回数の確認 */
        if (!needsShowOptionalUpdateDialog()) {
            /* ダイアログ表示回数を増やす */
            increaseOptionalUpdateDialogCount();

            // When the stored count is below SHOW_OPTIONAL_DIALOG_COUNT, no dialog is shown: the
            // count is raised by one and startup continues at once. With a threshold of 3, counts
            // 0, 1 and 2 each skip and increment, and at 3 the dialog appears.
            callback.dismiss(true);
        } else {
            /* 任意アップデートダイアログを表示する。 */
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alertDialogOptionUpdateTitle);
            builder.setMessage(R.string.alertDialogOptionUpdateMessage);
            // Going to the update stores Integer.MAX_VALUE as the count, reports false and
            // finishes this activity.
            builder.setPositiveButton(R.string.alertDialogOptionUpdateButtonTextPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    /* アップデート先URLを開く。 */
                    BaseActivity.this.startOtherApp(updateUrl);
                    /* 最新バージョンに更新したとみなし、ダイアログ表示回数を最大値にする。 */
                    setNewestVersionApp();

                    callback.dismiss(false);
                    BaseActivity.this.finish();
                }
            });

            /* ダイアログ表示回数を0にリセット */
            resetOptionalUpdateDialogCount();

            // The count was reset to 0 above when the dialog was built, so the next skipped runs
            // count up from zero; the negative button only reports true.
            builder.setNegativeButton(R.string.alertDialogOptionUpdateButtonTextNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.dismiss(true);
                }
            });

            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * 任意アップデートダイアログを表示するか否かを返却する。
     *
     * @return true：任意アップデートダイアログを表示する。false：任意アップデートダイアログを表示しない。
     */
    private boolean needsShowOptionalUpdateDialog() {
        boolean result = false;

        // Integer.MAX_VALUE, stored by setNewestVersionApp, is always at least the threshold, so
        // after it the dialog is shown on the next optional-update result.
        int count = PreferenceUtil.getOptionalDialogCount(this);
        /* ダイアログ表示回数の超過チェック */
        if (count >= GameSetting.SHOW_OPTIONAL_DIALOG_COUNT) {
            result = true;
        }

        return result;
    }

    /**
     * 任意アップデートダイアログ表示回数を増やす。
     */
    private void increaseOptionalUpdateDialogCount() {
        int count = PreferenceUtil.getOptionalDialogCount(this);
        // Only reached while the count is below the threshold, so the increment cannot overflow
        // from Integer.MAX_VALUE.
        PreferenceUtil.setOptionalDialogCount(count + 1, this);
    }

    /**
     * 任意アップデートダイアログ表示回数を0回にリセットする。
     */
    private void resetOptionalUpdateDialogCount() {
        PreferenceUtil.setOptionalDialogCount(0, this);
    }

    /**
     * 最新バージョンのアプリに更新してあることを記録しておく。
     * （アップデートがかからないようにするための処理）
     */
    protected final void setNewestVersionApp() {
        PreferenceUtil.setOptionalDialogCount(Integer.MAX_VALUE, this);
    }

    /**
     * GCMへの登録状況のチェックを行う。
     * 未登録であれば、登録処理を実行する。
     */
    protected void checkGCMRegistrationId() {
        LogUtil.d(TAG, "checkGCMRegistrationId() START");

        // GCM登録状態の確認
        String registrationId = GpNotiApi.getInstance().getRegistrationId();

        // Registration runs when GpNotiApi has no registration id or FoxAnalyticsManager reports
        // none; otherwise the existing id is passed to setRegisterClient again.
        if (TextUtils.isEmpty(registrationId) || !FoxAnalyticsManager.hasRegistrationId(this)) {
            /* registrationIdがない場合、登録処理を行う。*/
            /* FoxアナリティクスAPISのregistrationIdを取得できない場合も、登録処理を行う。*/
            LogUtil.d(TAG, "checkGCMRegistrationId() call registerInBackground");
            /* GCMへの登録処理を呼び出す。 */
            GpNotiApi.getInstance().registerInBackground();
        } else {

            /* 既にGCMへの登録がされている場合、FoxSetRegisterClientを再呼び出す。*/
            GpNotiApi.getInstance().setRegisterClient(registrationId);
        }
    }

}
