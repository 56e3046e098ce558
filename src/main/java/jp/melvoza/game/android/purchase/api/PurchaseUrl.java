/*
 * Resolves the server endpoint for each native API call from an environment chosen by create.
 * create stores one EnvironmentUrl subclass in a static field that every caller shares. apiUrl and
 * environment throw UninitializedException until create has run, and destroy returns to that
 * state. Each endpoint is the environment's base URL plus a fixed /native path.
 */
package jp.melvoza.game.android.purchase.api;

import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.exception.UninitializedException;

class PurchaseUrl {
	public static final String TAG = PurchaseApi.class.getSimpleName();
	
	/**
	 * Maps an API constant to its full URL; a constant with no case falls to default and returns
	 * the empty string set first. Example: after create(PRODUCTION), NATIVEAPI_PRODUCT_LIST gives
	 * the production host followed by /native/getProductList.
	 */
	static String apiUrl(PurchaseApi.NativeApi api) {
	    String url = "";

	    if (mEnvInstance == null) {
	        throw new UninitializedException(TAG, "mEnvInstance is null");
        }

        switch(api) {
            case NATIVEAPI_PRODUCT_LIST:
                url = mEnvInstance.productListUrl();
                break;
            case NATIVEAPI_ACCOUNT_INFO:
                url = mEnvInstance.getAccountInfoUrl();
                break;
            case NATIVEAPI_CHECK_PURCHASE_LIMIT:
                url = mEnvInstance.checkPurchaseLimitUrl();
                break;
	        case NATIVEAPI_SECURITY_KEY:
	            url = mEnvInstance.securityKeyUrl();
	            break;
            case NATIVEAPI_GRANT_BILLING_COIN:
                url = mEnvInstance.grantBillingCoinUrl();
                break;
            case NATIVEAPI_DEKA_ACCOUNT_INFO:
                url = mEnvInstance.dekaAccountInfoUrl();
                break;
		    case NATIVEAPI_COIN_EXCHANGE:
		        url = mEnvInstance.exchangeCoinUrl();
		        break;
		    case NATIVEAPI_REGIST_BIRTHDAY:
		        url = mEnvInstance.registBirthdayUrl();
		        break;
            default:
                break;
        }

        return url;
    }

    /**
     * Replaces any earlier instance, so a second call switches environment; constants other than
     * the three listed fall back to development, and a null environment makes the switch throw
     * NullPointerException.
     */
    static void create(AHGPurchase.Environment environment) {
        switch(environment) {
            case DEVELOPMENT:
                mEnvInstance = new DevelopmentUrl();
                break;
            case STAGING:
                mEnvInstance = new StagingUrl();
                break;
            case PRODUCTION:
                mEnvInstance = new ProductionUrl();
                break;
            default:
                mEnvInstance = new DevelopmentUrl();
                break;
        }
    }

    static AHGPurchase.Environment environment() {
        if (mEnvInstance == null) {
            throw new UninitializedException(TAG, "mEnvInstance is null");
        }
        
        return mEnvInstance.environment();
    }

    static void destroy() {
        mEnvInstance = null;
    }

    static boolean isCreated() {
        return (mEnvInstance != null);
    }

    /**
     * Null before create and after destroy; isCreated reports this without throwing.
     */
    private static EnvironmentUrl mEnvInstance;

    /**
     * Subclasses supply only the environment constant and the host, and the paths live here, so a
     * new endpoint needs one method here and a matching case in apiUrl.
     */
    private static abstract class EnvironmentUrl {
        abstract AHGPurchase.Environment environment();
        abstract String serverUrl();

        /** The system property jp.melvoza.game.android.purchase.url, when set, replaces the environment's host. */
        String baseUrl() { return System.getProperty("jp.melvoza.game.android.purchase.url", serverUrl()); }

        /**
         * baseUrl is evaluated on every call, so a change to the system property shows in the next
         * URL built.
         */
        String productListUrl() { return baseUrl() + "/native/getProductList"; }
        String getAccountInfoUrl() { return baseUrl() + "/native/getAccount"; }
        String checkPurchaseLimitUrl() { return baseUrl() + "/native/checkPurchaseLimit"; }
        String securityKeyUrl() { return baseUrl() + "/native/securityKey"; }
        String dekaAccountInfoUrl() { return baseUrl() + "/native/getAccountDetail"; }
        String grantBillingCoinUrl() { return baseUrl() + "/native/grantCoin"; }
        String exchangeCoinUrl() { return baseUrl() + "/native/exchange"; }
        String registBirthdayUrl() { return baseUrl() + "/native/registBirthday"; }
    }

    private static class DevelopmentUrl extends EnvironmentUrl {
        @Override
        AHGPurchase.Environment environment() {
            return AHGPurchase.Environment.DEVELOPMENT;
        }

        @Override
        String serverUrl() {
            return "http://dev.purchase-api.example";
        }
    }

    private static class StagingUrl extends EnvironmentUrl {
        @Override
        AHGPurchase.Environment environment() {
            return AHGPurchase.Environment.STAGING;
        }

        @Override
        String serverUrl() {
            return "https://stg.purchase-api.example";
        }
    }

    private static class ProductionUrl extends EnvironmentUrl {
        @Override
        AHGPurchase.Environment environment() {
            return AHGPurchase.Environment.PRODUCTION;
        }

        @Override
        String serverUrl() {
            return "https://purchase-api.example";
        }
    }
}
