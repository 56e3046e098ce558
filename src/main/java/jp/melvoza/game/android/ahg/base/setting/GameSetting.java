/*
 * Loads the game bundle once at class initialisation and exposes its entries as public static
 * constants: domains, page URLs, API paths, keys, flags, counters and lists for one game. Each
 * value is read once and stays fixed while the class is loaded. An absent key gives an empty
 * string, an empty list, false, or the default passed at the call, so "" marks an unset text
 * value. Most lists are split on spaces, but DISABLE_HWA_BUILD_MODEL_LIST is split on commas so
 * that model names containing spaces stay whole.
 */
package jp.melvoza.game.android.ahg.base.setting;

import java.util.List;
import java.util.ResourceBundle;

/**
 * resourceBundle is declared first because static fields initialise in textual order; moving it
 * below a constant would hand that reader a null bundle and fail class initialisation. The
 * defaults differ by field: ENABLE_REVIEW_DIALOG falls back to true, BOOT_TRIGGER_COUNT and
 * SHOW_OPTIONAL_DIALOG_COUNT to 10, FORCE_GC_INTERVAL_SECOND to 0, and the other flags to false. A
 * model list of "Model A, Model B 2" yields the two entries "Model A" and "Model B 2".
 */
public class GameSetting extends BaseSetting {
	
	/**
	 * プロパティファイルを読み込み
	 */

    /** ゲーム案件の設定ファイル **/
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("game");
	
	/**
	 * Constants
	 */
	 
    /** ゲームのドメイン名（STG="hoge.stg", DEV="hoge.dev", PRD="hoge.com"など） **/
    public static final String GAME_DOMAIN = getString("GAME_DOMAIN", resourceBundle);

    /** ホーム画面のURL **/
    public static final String URL_HOME = getString("URL_HOME", resourceBundle);

    /** ログインを行うドメイン **/
    public static final String AUTH_DOMAIN = getString("AUTH_DOMAIN", resourceBundle);

    /** コイン購入画面のURL **/
    public static final String GAME_COIN_PURCHASE_PAGE_URL = getString("GAME_COIN_PURCHASE_PAGE_URL", resourceBundle);

    /** 生年月日入力画面のURL **/
    public static final String GAME_BIRTHDAY_INPUT_PAGE_URL = getString("GAME_BIRTHDAY_INPUT_PAGE_URL", resourceBundle);

    /** コイン購入用RSA **/
    public static final String GAME_COIN_PURCHASE_RSA = getString("GAME_COIN_PURCHASE_RSA", resourceBundle);

    /** ゲームデータAPIのプロトコル **/
    public static final String GAME_API_SCHEME = getString("GAME_API_SCHEME", resourceBundle);

    /** ゲームデータAPIのドメイン **/
    public static final String GAME_API_DOMAIN = getString("GAME_API_DOMAIN", resourceBundle);

    // 以下はパス系
    /** エラーなど再開時のゲーム開始用API **/
    public static final String GAME_ERROR_RESTART_PATH = getString("GAME_ERROR_RESTART_PATH", resourceBundle);

    /** 新規ゲームの登録API **/
    public static final String GAME_API_REGISTER_PATH = getString("GAME_API_REGISTER_PATH", resourceBundle);

    /** ゲーム開始API **/
    public static final String GAME_API_ENTRY_PATH = getString("GAME_API_ENTRY_PATH", resourceBundle);

    /** ゲーム継続API **/
    public static final String GAME_API_CONTINUE_PATH = getString("GAME_API_CONTINUE_PATH", resourceBundle);

    /** ログインAPI パス **/
    public static final String GAME_API_LOGIN_PATH = getString("GAME_API_LOGIN_PATH", resourceBundle);

    /** 登録情報読み込みAPI パス **/
    public static final String GAME_API_USER_PATH = getString("GAME_API_USER_PATH", resourceBundle);

    /**
     * Read with no default, so an absent GAME_API_PUBLISH_PATH key leaves an empty string rather
     * than stopping class loading; the same holds for every string path in this class.
     */
    public static final String GAME_API_PUBLISH_PATH = getString("GAME_API_PUBLISH_PATH", resourceBundle);

    /** セーブデータ保存API **/
    public static final String GAME_API_BACKUP_PATH = getString("GAME_API_BACKUP_PATH", resourceBundle);

    /** セーブデータ確認API **/
    public static final String GAME_API_BACKUP_CHECK_PATH = getString("GAME_API_BACKUP_CHECK_PATH", resourceBundle);

    /** Melvoza id移行API **/
    public static final String GAME_API_MIGRATION_PATH = getString("GAME_API_MIGRATION_PATH", resourceBundle);

    /** ゲームデータAPIのcode用パス **/
    public static final String GAME_API_CODE_PATH = getString("GAME_API_CODE_PATH", resourceBundle);

    /** ゲームデータAPIのapi key **/
    public static final String GAME_API_KEY = getString("GAME_API_KEY", resourceBundle);

    /** Melvoza id移行時のコイン交換フラグ **/
    public static final Boolean GAME_MELVOZA_MIGRATION_EXCHANGE_COIN = getBoolean("GAME_MELVOZA_MIGRATION_EXCHANGE_COIN", resourceBundle, false);

    /** ベーシック認証のユーザ名 **/
    public static final String BASICAUTH_USERNAME = getString("BASICAUTH_USERNAME", resourceBundle);

    /** ベーシック認証のパス **/
    public static final String BASICAUTH_PASS = getString("BASICAUTH_PASS", resourceBundle);

    /** ゲームコード **/
    public static final String GAME_CODE = getString("GAME_CODE", resourceBundle);

    /** ゲームセッションクッキー名 **/
    public static final String COOKIE_NAME_SESSION = getString("COOKIE_NAME_SESSION", resourceBundle);

    /** BundleID **/
    public static final String BUNDLE_ID = getString("BUNDLE_ID", resourceBundle);

    /** ヘッダー透過 **/
    public static final Boolean HEADER_TRANSPARENT = getBoolean("HEADER_TRANSPARENT", resourceBundle, false);

    /** フッタ透過 **/
    public static final Boolean FOOTER_TRANSPARENT = getBoolean("FOOTER_TRANSPARENT", resourceBundle, false);

    /** FOOTERリンクURL1 **/
    public static final String FOOTER_LINK_URL1 = getString("FOOTER_LINK_URL1", resourceBundle);

    /** FOOTERリンクURL2 **/
    public static final String FOOTER_LINK_URL2 = getString("FOOTER_LINK_URL2", resourceBundle);

    /** FOOTERリンクURL3 **/
    public static final String FOOTER_LINK_URL3 = getString("FOOTER_LINK_URL3", resourceBundle);

    /** FOOTERリンクURL4 **/
    public static final String FOOTER_LINK_URL4 = getString("FOOTER_LINK_URL4", resourceBundle);

    /** FOOTERリンクURL5 **/
    public static final String FOOTER_LINK_URL5 = getString("FOOTER_LINK_URL5", resourceBundle);

    /** footerのリンクを無効にするドメイン **/
    public static final List<String> FOOTER_LINK_DISABLE_LIST = getList("FOOTER_LINK_DISABLE_LIST", resourceBundle);

    /** このドメインは子ブラウザ経由で起動するドメインリスト **/
    public static final List<String> BROWSER_START_DOMAIN_LIST = getList("BROWSER_START_DOMAIN_LIST", resourceBundle);

    /** 履歴をクリアするURLのリスト **/
    public static final List<String> GAME_CLEAR_HISTORY_URL_LIST = getList("GAME_CLEAR_HISTORY_URL_LIST", resourceBundle);

    /** ボタンにテキストを表示するかどうかのフラグ **/
    public static final boolean BUTTON_TEXT = getBoolean("BUTTON_TEXT", resourceBundle);

    /** 簡単ログインを無効にするフラグ */
    public static final boolean DISABLE_EASY_LOGIN = getBoolean("DISABLE_EASY_LOGIN", resourceBundle);

	/** ハードウェアアクセラレーション無効のビルドモデルリスト（カンマ区切りで入力） */
	public static final List<String> DISABLE_HWA_BUILD_MODEL_LIST = getListSplitComma("DISABLE_HWA_BUILD_MODEL_LIST", resourceBundle);
    // GPNoti の項目
    /** GPNoti通知用ゲームコード **/
    public static final String GP_NOTI_GAME_CODE = getString("GP_NOTI_GAME_CODE", resourceBundle);
    /** GPNoti通知用ゲームAPIキー **/
    public static final String GP_NOTI_GAME_KEY = getString("GP_NOTI_GAME_KEY", resourceBundle);
    /** GPNoti通知用ゲームAPIシークレット **/
    public static final String GP_NOTI_GAME_SECRET = getString("GP_NOTI_GAME_SECRET", resourceBundle);

    /** プッシュ通知用設定(SenderID) **/
    public static final String GOOGLE_SENDER_ID = getString("GOOGLE_SENDER_ID", resourceBundle);

    /** ブートストラップ画面のURL */
    public static final String BOOT_STRAP_URL = getString("BOOT_STRAP_URL", resourceBundle);
    /** チュートリアル終了後に遷移するURL */
    public static final String TUTORIAL_FINISH_URL = getString("TUTORIAL_FINISH_URL", resourceBundle);
    /** AGPウィンドウのURL */
    public static final String AGP_WINDOW_URL = getString("AGP_WINDOW_URL", resourceBundle);
    /** インセンティブウォールURL */
    public static final String INCENTIVE_WALL_URL = getString("INCENTIVE_WALL_URL", resourceBundle);

    /** GAのキャンペーン計測 遷移対象のURL */
    public static final List<String> CAMP_TRACKING_URL = getList("CAMP_TRACKING_URL", resourceBundle);

    /** GAのキャンペーン計測 遷移対象のトラッキングNumber */
    public static final List<String> CAMP_TRACKING_NUMBERS = getList("CAMP_TRACKING_NUMBERS", resourceBundle);

    /** レビューダイアログを有効にするかどうかのフラグ */
    public static final boolean ENABLE_REVIEW_DIALOG = getBoolean("ENABLE_REVIEW_DIALOG", resourceBundle, true);

    /* 起動回数のトリガー設定 */
    public static final int BOOT_TRIGGER_COUNT = getInt("BOOT_TRIGGER_COUNT", resourceBundle, 10);
    /* ゲストプレイを利用するかのフラグ */
    public static final Boolean USE_GUEST_PLAY = getBoolean("USE_GUEST_PLAY", resourceBundle);

    /* 何回起動した時に、オプトインダイアログの表示を試みるか */
    public static final int SHOW_OPTIONAL_DIALOG_COUNT = getInt("SHOW_OPTIONAL_DIALOG_COUNT", resourceBundle, 10);

    /**
     * The boxed Boolean is autoboxed from getBoolean's primitive result, so it is never null. It
     * is true only when the value reads "true" in any letter case; a blank or missing key uses the
     * false default, and a value such as "1" or "yes" is also false. The int counters behave
     * alike: "abc" or "" keeps their default, so FORCE_GC_INTERVAL_SECOND stays 0.
     */
    public static final Boolean USE_GOOGLE_ANALYTICS = getBoolean("USE_GOOGLE_ANALYTICS", resourceBundle, false);

    /* コンバージョン送信先 */
    public static final String FOX_START_UP_CONVERSION_URL = getString("FOX_START_UP_CONVERSION_URL", resourceBundle);

    // メモリ管理定期処理用パラメータ
    public static final int FORCE_GC_INTERVAL_SECOND = getInt("FORCE_GC_INTERVAL_SECOND", resourceBundle, 0);
}
