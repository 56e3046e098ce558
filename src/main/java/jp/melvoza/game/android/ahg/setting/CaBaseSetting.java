/*
 * Reads the "cabase" resource bundle once, when the class is first initialized, and exposes its
 * entries as static constants through the string and boolean lookups inherited from
 * AbstractSetting; the debug flag passes false as its fallback.
 */
package jp.melvoza.game.android.ahg.setting;

import java.util.ResourceBundle;

import jp.melvoza.game.android.ahg.base.setting.AbstractSetting;

public class CaBaseSetting extends AbstractSetting {
    /**
     * Must stay above the constants, because static fields initialize in textual order and each
     * constant reads this bundle; getBundle throws MissingResourceException if "cabase" cannot be
     * found, and class initialization then fails.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("cabase");

    /**
     * デバグ用オプション
     */
    public static final Boolean IS_DEBUG = getBoolean("IS_DEBUG", resourceBundle, Boolean.valueOf(false));
    /**
     * 開発環境
     */
    public static final String CAB_ENVIRONMENT = getString("ENVIRONMENT", resourceBundle);
    /** CABAPIから割り当てられたアプリケーションID */
    public static final String CAB_APP_ID = getString("APP_ID", resourceBundle);
    /** マインID。CABAPIから割り当てられたアプリのマインID */
    public static final String CAB_MINE_ID = getString("MINE_ID", resourceBundle);
    /** APIKEY。CABAPIから割り当てられたアプリのAPIKEY */
    public static final String CAB_API_KEY = getString("API_KEY", resourceBundle);
    /** cabライブラリを利用する際に定義する自身のユーザーエージェント */
    public static final String CAB_USER_AGENT = getString("USER_AGENT", resourceBundle);
}
