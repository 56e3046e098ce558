/*
 * Holds the auth values AHGPurchase checks, fixed at construction because there are no setters.
 * checkAuthParam needs userToken and packageName, and checkDekaAuthParam needs the other four
 * fields plus packageName.
 */
package jp.melvoza.game.android.purchase;

/**
 * AHGPurchase利用認証に必須となる認証パラメータ
 */
public class AHGPurchaseAuthInfo {

    private String userToken;
    private String packageName;

    private String clientId;
    private String accessToken;
    private String asId;
    private String asUserId;



    /**
     * Leaves every field null, so this object fails both of AHGPurchase's auth checks.
     */
    public AHGPurchaseAuthInfo() {
        super();
    }
    
    public AHGPurchaseAuthInfo(final String userToken, final String packageName, final String clientId,
                                final String accessToken, final String asId, final String asUserId) {
        super();
        this.userToken = userToken;
        this.packageName = packageName;
        this.clientId = clientId;
        this.accessToken = accessToken;
        this.asId = asId;
        this.asUserId = asUserId;
    }

    public String getUserToken() {
        return userToken;
    }


    public String getPackageName() {
        return packageName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAsId() {
        return asId;
    }

    public String getAsUserId() {
        return asUserId;
    }

    @Override
    public String toString() {
        // Prints every field value, the tokens included.
        return "AHGPuchaseAuthInfo [userToken=" + userToken + ", packageName="
                + packageName + ", clientId=" + clientId +
                ", accessToken=" + accessToken + ", asId=" + asId
                + ", asUserId=" + asUserId + "]";
    }
}
