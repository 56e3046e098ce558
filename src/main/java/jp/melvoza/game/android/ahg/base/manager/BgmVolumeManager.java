/*
 * Eagerly created singleton that keeps the BGM volume under one float key in a private
 * SharedPreferences file. initialize stores the context and, for a value that is not negative,
 * replaces the built-in default of 0.4. The preferences handle is opened lazily on the first read
 * or write. Without a context, reads return the default and writes are dropped. destroy returns to
 * that state until initialize runs again, and since the context, handle and default are static,
 * all callers share them.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * BGMの音量の制御クラス
 * BGM音量の保持、読み込みなど
 */
public class BgmVolumeManager {
    private static final String TAG = BgmVolumeManager.class.getSimpleName();

    /**
     * Created when the class loads; nothing shown reassigns it.
     */
    private static BgmVolumeManager _instance = new BgmVolumeManager();

    /** 設定保存に使うSharedPreferencesのname */
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.manager.BgmVolumeManager";
    private static final int PREF_MODE = Context.MODE_PRIVATE;
    /** PREF_NAMEで利用可能な設定値のKey */
    private static final String PREF_KEY_VOLUME = "currentVolume";

    /** アプリケーションのContext */
    private static Context mContext;
    /** BGM音量の設定値のデータ保存先 */
    private static SharedPreferences mPrefVolumeData;

    /** デフォルトの音量 (JSONで指定があればその値) */
    private static float mDefaultVolume = 0.4f;


    private BgmVolumeManager() {

    }

    public static BgmVolumeManager getInstance() {
        if (_instance == null) {
            throw new IllegalArgumentException("_instance is NULL!");
        }
        return _instance;
    }

    /**
     * mDefaultVolume is not reset, so a default taken from JSON earlier still applies after a
     * later initialize with a negative volume.
     */
    public static void destroy() {
        mPrefVolumeData = null;
        mContext = null;
    }

    /**
     * 初期化を行う。
     * @param context    音量設定のシェアドプリファレンス操作に使うContext
     * @param volume JSONから取得された、デフォルトの音量(負の値の場合は無効値とされ、既定の音量が適用される)
     */
    public void initialize(Context context, float volume) {

        // Throws before anything is stored, so an earlier context stays in place.
        if (context == null) {
            throw new IllegalArgumentException("Context is NULL!");
        }

        mContext = context;

        //音量取得
        if (volume >= 0) {
            LogUtil.d(TAG, "AHG@ debug BgmVolumeManager initialize() : JSON Volume=" + volume);
            // Zero is accepted and means silent. For example, -1 (BgmJsonManager's value for an
            // unset volume) keeps 0.4, while 0.7 makes 0.7 the default.
            mDefaultVolume = volume;
        } else {
            LogUtil.d(TAG, "AHG@ debug BgmVolumeManager initialize() : JSON Volume is not setted : DefaultVolume" + mDefaultVolume);
        }

    }

    /**
     * 現在保持しているボリュームを返す
     *
     * @return 現在保持しているボリューム
     */
    public float getVolume() {
        // Returns the saved value, or the default if nothing has been saved yet or no context is
        // set.
        return getPrefVolume();
    }


    /**
     * ボリュームの値を設定
     *
     * @param volume ボリューム
     */
    public void setVolume(float volume) {

        setPrefVolume(volume);

    }

    /*
     * 保存している音量を返す。
     * 保存値がない場合や Context が未設定の場合はデフォルトの音量を返す。
     */
    private float getPrefVolume() {

        if (mContext == null) {
            return mDefaultVolume;
        }

        // SharedPreferencesからの読み込み
        if (mPrefVolumeData == null) {
            // SharedPreferences のインスタンスを生成
            LogUtil.e(TAG, "AHG@ debug BgmVolumeManager getPrefVolume() mPrefVolumeData is null");
            // Opened with the stored context on first use, including the first use after destroy
            // and a new initialize.
            mPrefVolumeData = mContext.getSharedPreferences(PREF_NAME, PREF_MODE);
        }

        // A saved value wins over a later default. After setVolume(0.2), a new initialize with 0.7
        // still reads 0.2.
        return mPrefVolumeData.getFloat(PREF_KEY_VOLUME, mDefaultVolume);

    }

    /*
     * 保存している音量を書きかえる。
     */
    private void setPrefVolume(float volumeData) {

        if (mContext == null) {
            // Ignored before initialize and after destroy.
            return;
        }

        // SharedPreferencesからの読み込み
        if (mPrefVolumeData == null) {
            // SharedPreferences のインスタンスを生成
            LogUtil.e(TAG, "AHG@ debug BgmVolumeManager setPrefVolume() mPrefVolumeData is null");
            mPrefVolumeData = mContext.getSharedPreferences(PREF_NAME, PREF_MODE);
        }

        SharedPreferences.Editor editor = mPrefVolumeData.edit();
        editor.putFloat(PREF_KEY_VOLUME, volumeData);

        // apply updates the in-memory value at once and writes to disk in the background, so an
        // immediate getVolume already returns the new value.
        editor.apply();
    }

}
