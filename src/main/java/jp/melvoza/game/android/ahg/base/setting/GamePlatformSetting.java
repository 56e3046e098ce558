/*
 * Loads the game_platform bundle once, when the class is first initialised, and publishes its
 * entries as public static constants for the rest of the app. Text values go through getString, so
 * an absent key becomes an empty string. The domain and URL lists are space-separated, and
 * URL_SCHEMA_MAP is a space-separated run of key:value pairs. If the bundle itself cannot be
 * found, ResourceBundle.getBundle throws during class initialisation and the class fails to load.
 */
package jp.melvoza.game.android.ahg.base.setting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Static fields initialise in textual order, so resourceBundle must stay declared above every
 * constant that reads it; otherwise the readers would call getString on null and class
 * initialisation would fail.
 */
public class GamePlatformSetting extends BaseSetting {
	
	/** ゲームプラットフォームの設定ファイル **/
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("game_platform");
	
	/**
	 * Constants
	 */
	 
    /** 環境名（STG="hoge.stg", DEV="hoge.dev", PRD="hoge.com"など） **/
    public static final String ENVIRONMENT = getString("ENVIRONMENT", resourceBundle);

    /** コインを購入するURL **/
    public static final String URL_BUY_COIN = getString("URL_BUY_COIN", resourceBundle);

    /** ゲームデータAPIのURL **/
    public static final String GAME_NATIVE_API_URL = getString("GAME_NATIVE_API_URL", resourceBundle);

    /**
     * Read from its own key just like GAME_NATIVE_API_URL; neither URL is derived from the other.
     */
    public static final String GAME_NATIVE_API_SSL_URL = getString("GAME_NATIVE_API_SSL_URL", resourceBundle);

    // 以下はパス系
    /** アップデートチェックAPIパス **/
    public static final String VERSION_CHECK_PATH = getString("VERSION_CHECK_PATH", resourceBundle);

    /** 新規ゲームの登録API **/
    public static final String NATIVE_REGISTER_PATH = getString("NATIVE_REGISTER_PATH", resourceBundle);

    /** 移行済みアプリの表示用パス **/
    public static final String NATIVE_MIGRATED_APP_PATH = getString("NATIVE_MIGRATED_APP_PATH", resourceBundle);

    /** ユーザセッションデータ共有用 Game API **/
    public static final String GAME_COMMON_API_USER_SESSION_API_URL = getString("GAME_COMMON_API_USER_SESSION_API_URL", resourceBundle);

    /** UserAgentの末尾に指定する文字列 **/
    public static final String USERAGENT_CONSTANT = getString("USERAGENT_CONSTANT", resourceBundle);

    /** ログイン処理を実行するドメインリスト **/
    public static final List<String> LOGIN_DOMAIN_LIST = getList("LOGIN_DOMAIN_LIST", resourceBundle);

    /** このドメインは子ブラウザ経由で起動するドメインリスト **/
    public static final List<String> BROWSER_START_DOMAIN_LIST = getList("BROWSER_START_DOMAIN_LIST", resourceBundle);

    /** footerのリンクを無効にするドメイン **/
    public static final List<String> FOOTER_LINK_DISABLE_LIST = getList("FOOTER_LINK_DISABLE_LIST", resourceBundle);

    /**
	 * クエリストリングのfrmIdパラメータ名
	 */
	public static final String PARAM_NAME_FRM_ID = getString("PARAM_NAME_FRM_ID", resourceBundle);

    /** DEKAのコイン購入URLリスト **/
    public static final List<String> DEKA_BUY_COIN_URL_LIST = getList("DEKA_BUY_COIN_URL", resourceBundle);

    /** ルールのページ **/
    public static final String RULES_URL = getString("RULES_URL", resourceBundle);

	/** URLスキームと対応アプリ **/
	public static final LinkedHashMap<String, String> URL_SCHEMA_MAP = getMap("URL_SCHEMA_MAP", resourceBundle);

    // GPNoti の通知リクエストを送るAPI
    /** GPNoti Url パス **/
    public static final String GP_NOTI_API_URL = getString("GP_NOTI_API_URL", resourceBundle);

    // game access restriction
    public static final String FUNC_RESTRICTION_URL_PATH = getString("FUNC_RESTRICTION_PATH", resourceBundle);
    /**
     * As with FUNC_RESTRICTION_URL_PATH, the property key drops the _URL part of the field name,
     * so the entry must be named BLACKLIST_PATH.
     */
    public static final String BLACKLIST_URL_PATH = getString("BLACKLIST_PATH", resourceBundle);
}
