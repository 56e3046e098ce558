/*
 * Application subclass that publishes its single instance through a static field when constructed.
 * On creation it initializes AHGConfig with the application context and then CaBaseApi from
 * CaBaseSetting values.
 */
package jp.melvoza.game.android.ahg.application;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.setting.CaBaseSetting;

/**
 * AhgCustomApplication
 */
public class AHGCustomApplication extends CustomApplication {

    /**
     * Applicationインスタンス。
     */
    public static AHGCustomApplication application;

    /**
     * ログ出力用のTAG。
     */
    @SuppressWarnings("unused")
    private static final String TAG = AHGCustomApplication.class.getSimpleName();

    /**
     * コンストラクタ。
     */
    public AHGCustomApplication() {
        // Assigned in the constructor, before onCreate, so initCaBaseApi and other static callers
        // can reach the instance.
        application = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AHGConfig.initialize(getApplicationContext());

        // Runs after AHGConfig.initialize; initCaBaseApi passes the static application field,
        // which stays null until this class has been constructed.
        initCaBaseApi();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * CaBaseApiを初期化する。
     * 以下の設定値を使用する。
     * CaBaseSetting#CAB_ENVIRONMENT
     * CaBaseSetting#CAB_APP_ID
     * CaBaseSetting#CAB_MINE_ID
     */
    public static void initCaBaseApi() {
        CaBaseApi.initialize(application, CaBaseSetting.CAB_ENVIRONMENT, CaBaseSetting.CAB_APP_ID, CaBaseSetting.CAB_MINE_ID);
    }

}
