/*
 * Turns one JSON object from the purchase server into a flat response of status, code, message and
 * purchase strings, plus three nested views: a product price list, account balances and limits,
 * and campaign banner data. The constructor reads each key behind an isNull guard, so a missing or
 * JSON-null key leaves its field null. A JSON type mismatch or a status of -1 wipes every field
 * through clear(). Callers test the outcome with isEmpty, which treats a null status as no usable
 * response. Most setters are package-private; setCampaignInfo and the campaign setters are public.
 */
package jp.melvoza.game.android.purchase.api;

import jp.melvoza.game.android.purchase.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseApiResponse {

    /**
     * Boxed so that null can mean absent, unreadable or cleared; isEmpty depends on this, and a
     * parsed -1 never stays here because the constructor clears it.
     */
    private Integer status;
    private String code;
    private String message;
    private String id;
    /**
     * Filled from the top-level "productId" key, which is separate from the "productId" inside
     * each regularAmountList entry that goes to ProductList.
     */
    private String inappPurchaseProductId;// in app purchase productId
    private String inappPurchaseData;
	private String securityKey;
    private String birthday;
    /**
     * After a parse that completes, this is a zero-length array when no products were sent; it is
     * null only after the no-argument constructor, an early return or clear().
     */
    private ProductList[] productLists;
    /**
     * Non-null whenever the constructor's parse completes, even when no banner or campaign keys
     * were present.
     */
    private CampaignInfo campaignInfo;
    /**
     * Like campaignInfo, created on every completed parse, with its own fields left null or false
     * for absent keys.
     */
    private AccountInfo accountInfo;
    
    /**
     * Leaves every field null, so isEmpty reports true until a status is set.
     */
    PurchaseApiResponse() {}

    /**
     * Example: {"status":0,"regularAmountList":[{"productId":"p1","priceJPY":120}]} gives status
     * 0, one ProductList with productId "p1", priceJPY 120 and null amounts, and an accountInfo
     * and campaignInfo holding only nulls and false flags.
     */
    PurchaseApiResponse(JSONObject jsonObjSrc) {
        // A null or key-less object returns before the try, so the finally block does not run and
        // all fields stay null, which makes isEmpty true.
        if(jsonObjSrc == null || jsonObjSrc.length() <= 0) {
            return;
        }

        try {
            // isNull is true for a missing key and for JSON null alike. The -1 default turns a
            // status that cannot be read as a number into -1, so "status":"abc" becomes -1 and the
            // finally block then clears the response.
            if(!jsonObjSrc.isNull("status")) {
                status = jsonObjSrc.optInt("status", -1);
            }
            if(!jsonObjSrc.isNull("code")) {
                // optString converts non-string values to text, so a numeric code of 100 is stored
                // as "100".
                code = jsonObjSrc.optString("code");
            }
            if(!jsonObjSrc.isNull("message")) {
                message = jsonObjSrc.optString("message");
            }

            if(!jsonObjSrc.isNull("id")) {
                id = jsonObjSrc.optString("id");
            }

            if(!jsonObjSrc.isNull("productId")) {
                inappPurchaseProductId = jsonObjSrc.optString("productId");// in app purchase productId
            }

            if(!jsonObjSrc.isNull("inappPurchaseData")) {
                inappPurchaseData = jsonObjSrc.optString("inappPurchaseData");
            }

		    if (!jsonObjSrc.isNull("securityKey")) {
		        securityKey = jsonObjSrc.optString("securityKey");
		    }

            if (!jsonObjSrc.isNull("birthday")) {
                birthday = jsonObjSrc.optString("birthday");
            }

            // Created before any campaign key is checked, so the banner setters below always have
            // a target.
            campaignInfo = new CampaignInfo();
            if (!jsonObjSrc.isNull("bannerUrl")) {
                campaignInfo.setBannerUrl(jsonObjSrc.optString("bannerUrl"));
            }
            if (!jsonObjSrc.isNull("bannerSuppText")) {
                campaignInfo.setBannerSuppText(jsonObjSrc.optString("bannerSuppText"));
            }
            if (!jsonObjSrc.isNull("primaryCampaignMessage")) {
                campaignInfo.setPrimaryCampaignMessage(jsonObjSrc.optString("primaryCampaignMessage"));
            }

            if (!jsonObjSrc.isNull("enabledCampaigns")) {
                // getJSONArray throws JSONException when the value is not an array, and
                // getJSONObject below throws when an element is not an object; either ends in the
                // catch, which discards everything parsed so far.
                JSONArray campaignArray = jsonObjSrc.getJSONArray("enabledCampaigns");
                // An empty array leaves campaigns null rather than zero-length, unlike
                // productLists.
                if (campaignArray.length() > 0) {
                    CampaignInfo.Campaign[] campaigns = new CampaignInfo.Campaign[campaignArray.length()];
                    for(int idx = 0; idx < campaignArray.length(); idx++) {
                        JSONObject jsonObj = campaignArray.getJSONObject(idx);
                        // Campaign is an inner class of CampaignInfo and needs an instance of it,
                        // which getNewCampaign supplies.
                        CampaignInfo.Campaign campaign = campaignInfo.getNewCampaign();
                        if (!jsonObj.isNull("campaignId")) {
                            // With no default given, optInt yields 0 for a value that cannot be
                            // read as a number.
                            campaign.setCampaignId(jsonObj.optInt("campaignId"));
                        }
                        if (!jsonObj.isNull("campaignName")) {
                            campaign.setCampaignName(jsonObj.optString("campaignName"));
                        }
                        if (!jsonObj.isNull("campaignMessage")) {
                            campaign.setCampaignMessage(jsonObj.optString("campaignMessage"));
                        }
                        if (!jsonObj.isNull("bonusAmountMap")) {
                            // Kept as raw text; an object value is stored as its JSON string form.
                            campaign.setBonusAmountMap(jsonObj.optString("bonusAmountMap"));
                        }
                        campaigns[idx] = campaign;
                    }
                    campaignInfo.setCampaigns(campaigns);
                }
            }

            // Starts as an empty array so that a missing or empty regularAmountList still yields a
            // non-null, zero-length result.
            productLists = new ProductList[0];
            if (!jsonObjSrc.isNull("regularAmountList")) {
                JSONArray productArray = jsonObjSrc.getJSONArray("regularAmountList");
                if (productArray.length() > 0) {
                    // Sized to the JSON array and filled slot by slot, so index i holds the i-th
                    // JSON entry.
                    productLists = new ProductList[productArray.length()];
                    for(int idx = 0; idx < productArray.length(); idx++) {
                        JSONObject jsonObj = productArray.getJSONObject(idx);
                        ProductList productList = new ProductList();
                        if(!jsonObj.isNull("productId")) {
                            productList.setProductId(jsonObj.optString("productId"));
                        }
                        if(!jsonObj.isNull("paidAmount")) {
                            // An absent amount stays null; a non-numeric one becomes 0 through
                            // optInt.
                            productList.setPaidAmount(jsonObj.optInt("paidAmount"));
                        }
                        if(!jsonObj.isNull("earnedAmount")) {
                            productList.setEarnedAmount(jsonObj.optInt("earnedAmount"));
                        }
                        if(!jsonObj.isNull("priceJPY")) {
                            productList.setPriceJPY(jsonObj.optInt("priceJPY"));
                        }
                        productLists[idx] = productList;
                    }
                }
            }

            // Account fields come from top-level keys, not a nested object; the top-level
            // paidAmount and earnedAmount land here, apart from the per-product values of the same
            // names.
            accountInfo = new AccountInfo();
            if (!jsonObjSrc.isNull("userId")) {
                accountInfo.setUserId(jsonObjSrc.optString("userId"));
            }
            if (!jsonObjSrc.isNull("closed")) {
                // Accepts a boolean or the strings true and false; any other value gives false,
                // which is also what an absent key leaves.
                accountInfo.setClosed(jsonObjSrc.optBoolean("closed"));
            }
            if (!jsonObjSrc.isNull("disabled")) {
                accountInfo.setDisabled(jsonObjSrc.optBoolean("disabled"));
            }
            if (!jsonObjSrc.isNull("balance")) {
                accountInfo.setBalance(jsonObjSrc.optInt("balance"));
            }
            if (!jsonObjSrc.isNull("purchasedBalance")) {
                accountInfo.setPurchasedBalance(jsonObjSrc.optInt("purchasedBalance"));
            }
            if (!jsonObjSrc.isNull("earnedBalance")) {
                accountInfo.setEarnedBalance(jsonObjSrc.optInt("earnedBalance"));
            }
            if (!jsonObjSrc.isNull("bonusBalance")) {
                accountInfo.setBonusBalance(jsonObjSrc.optInt("bonusBalance"));
            }
            if (!jsonObjSrc.isNull("paidAmount")) {
                accountInfo.setPaidAmount(jsonObjSrc.optInt("paidAmount"));
            }
            if (!jsonObjSrc.isNull("earnedAmount")) {
                accountInfo.setEarnedAmount(jsonObjSrc.optInt("earnedAmount"));
            }
            if (!jsonObjSrc.isNull("limitJpy")) {
                accountInfo.setLimitJpy(jsonObjSrc.optInt("limitJpy"));
            }
            if (!jsonObjSrc.isNull("purchasesJpy")) {
                accountInfo.setPurchasesJpy(jsonObjSrc.optInt("purchasesJpy"));
            }
            if (!jsonObjSrc.isNull("availableJpy")) {
                accountInfo.setAvailableJpy(jsonObjSrc.optInt("availableJpy"));
            }
            if (!jsonObjSrc.isNull("checkResult")) {
                accountInfo.setCheckResult(jsonObjSrc.optString("checkResult"));
            }
        }
        catch(JSONException e) {
            // Clearing after the log means a half-filled response never reaches callers; isEmpty
            // then returns true.
            Logger.e("Constructor Error.", e.getMessage(), e);
            clear();
        }
        finally {
            // Runs after the try or the catch; a status of -1, whether sent by the server or
            // produced by the optInt default, discards the whole response. The null check comes
            // first so that comparing with -1 never unboxes null.
            if(status != null && status == -1) {
                clear();
            }
        }
    }

    /**
     * Nulls every field, including the nested objects and the product array, so a cleared response
     * looks like a default-constructed one and isEmpty returns true.
     */
    public void clear() {
        status = null;
        code = null;
        message = null;
        id = null;
        inappPurchaseProductId = null;
        inappPurchaseData = null;
        securityKey = null;
        birthday = null;
        productLists = null;
        accountInfo = null;
        campaignInfo = null;
    }

    /**
     * Returns true for a null reference and for any response whose status is null: missing status,
     * JSON null, empty input, a JSONException or status -1. Example: a parsed status of 0 gives
     * false.
     */
    public static boolean isEmpty(PurchaseApiResponse obj) {
        return obj == null || obj.getStatus() == null;
    }

    // ========================================
    // Class Getter / Setter.
    // ========================================
    public Integer getStatus() {
        return status;
    }
    void setStatus(Integer status) {
        this.status = status;
    }
    public String getCode() {
        return code;
    }
    void setCode(String code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    void setMessage(String message) {
        this.message = message;
    }
    public String getId() {
        return id;
    }
    void setId(String id) {
        this.id = id;
    }
    public String getInappPurchaseData() {
        return inappPurchaseData;
    }
    void setInappPurchaseData(String inappPurchaseData) {
        this.inappPurchaseData = inappPurchaseData;
    }
	public String getSecurityKey() {
	    return securityKey;
	}
	void setSecurityKey(String securityKey) {
	    this.securityKey = securityKey;
	}
    public String getBirthday() {
        return birthday;
    }
    void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    /**
     * Returns the internal array itself, so changes to its elements are seen through this
     * response.
     */
    public ProductList[] getProductLists() {
        return productLists;
    }
    void setProductLists(ProductList[] productLists) {
        this.productLists = productLists;
    }
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }
    void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }
    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }
    public void setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
    }
    public String getInappPurchaseProductId() {
        return inappPurchaseProductId;
    }
    void setInappPurchaseProductId(String inappPurchaseProductId) {
        this.inappPurchaseProductId = inappPurchaseProductId;
    }

    @Override
	public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("PurchaseApiResponse=[");
        builder.append("status=").append(status);
        builder.append(", code=").append(code);
        builder.append(", message=").append(message);
        builder.append(", id=").append(id);
        builder.append(", inappPurchaseProductId=").append(inappPurchaseProductId);
        builder.append(", inappPurchaseData=").append(inappPurchaseData);
        builder.append(", securityKey=").append(securityKey);
        builder.append(", birthday=").append(birthday);

        // Entries carry no "productLists=" label; each appears as its own "ProductList [...]" text
        // after a comma.
        if (productLists == null) {
            builder.append(", productLists=").append("null");
        } else {
            for (ProductList elm : productLists) {
                builder.append(", ").append(elm.toString());
            }
        }

        if (accountInfo == null) {
            builder.append(", accountInfo=").append("null");
        } else {
            builder.append(", ").append(accountInfo.toString());
        }

        builder.append("]");
        return builder.toString();
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing response; here they are
     * created in the outer constructor, and Integer fields stay null when their key was absent.
     */
    public class ProductList {

        private String productId;
        private Integer paidAmount;
        private Integer earnedAmount;
        private Integer priceJPY;

        public String getProductId() {
            return productId;
        }

        void setProductId(String productId) {
            this.productId = productId;
        }

        public Integer getPaidAmount() {
            return paidAmount;
        }

        void setPaidAmount(Integer paidAmount) {
            this.paidAmount = paidAmount;
        }

        public Integer getEarnedAmount() {
            return earnedAmount;
        }

        void setEarnedAmount(Integer earnedAmount) {
            this.earnedAmount = earnedAmount;
        }

        public Integer getPriceJPY() {
            return priceJPY;
        }

        void setPriceJPY(Integer priceJPY) {
            this.priceJPY = priceJPY;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("ProductList [");
            builder.append("productId=").append(productId);
            builder.append(", paidAmount=").append(paidAmount);
            builder.append(", earnedAmount=").append(earnedAmount);
            builder.append(", priceJPY=").append(priceJPY);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * The two flags are primitives that default to false when closed or disabled is absent, while
     * the numeric fields are Integer so that null marks an absent key.
     */
    public class AccountInfo {

        private String userId;
        private boolean closed;
        private boolean disabled;
        private Integer balance;
        private Integer purchasedBalance;
        private Integer earnedBalance;
        private Integer bonusBalance;
        private Integer paidAmount;
        private Integer earnedAmount;
        private Integer limitJpy;
        private Integer purchasesJpy;
        private Integer availableJpy;
        private String checkResult;

        public String getUserId() {
            return userId;
        }

        void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean isClosed() {
            return closed;
        }

        void setClosed(boolean closed) {
            this.closed = closed;
        }

        public boolean isDisabled() {
            return disabled;
        }

        void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public Integer getBalance() {
            return balance;
        }

        void setBalance(Integer balance) {
            this.balance = balance;
        }

        public Integer getPurchasedBalance() {
            return purchasedBalance;
        }

        void setPurchasedBalance(Integer purchasedBalance) {
            this.purchasedBalance = purchasedBalance;
        }

        public Integer getEarnedBalance() {
            return earnedBalance;
        }

        void setEarnedBalance(Integer earnedBalance) {
            this.earnedBalance = earnedBalance;
        }

        public Integer getBonusBalance() {
            return bonusBalance;
        }

        void setBonusBalance(Integer bonusBalance) {
            this.bonusBalance = bonusBalance;
        }

        public Integer getPaidAmount() {
            return paidAmount;
        }

        void setPaidAmount(Integer paidAmount) {
            this.paidAmount = paidAmount;
        }

        public Integer getEarnedAmount() {
            return earnedAmount;
        }

        void setEarnedAmount(Integer earnedAmount) {
            this.earnedAmount = earnedAmount;
        }

        public Integer getLimitJpy() {
            return limitJpy;
        }

        void setLimitJpy(Integer limitJpy) {
            this.limitJpy = limitJpy;
        }

        public Integer getPurchasesJpy() {
            return purchasesJpy;
        }

        void setPurchasesJpy(Integer purchasesJpy) {
            this.purchasesJpy = purchasesJpy;
        }

        public Integer getAvailableJpy() {
            return availableJpy;
        }

        void setAvailableJpy(Integer availableJpy) {
            this.availableJpy = availableJpy;
        }

        public String getCheckResult() {
            return checkResult;
        }

        void setCheckResult(String checkResult) {
            this.checkResult = checkResult;
        }

        @Override
        public String toString() {
            return "AccountInfo [userId=" + userId + ", closed=" + closed + ", disabled=" + disabled + ", balance="
                    + balance + ", purchasedBalance=" + purchasedBalance + ", earnedBalance=" + earnedBalance
                    + ", paidAmount=" + paidAmount + ", earnedAmount=" + earnedAmount + ", limitJpy=" + limitJpy
                    + ", purchasesJpy=" + purchasesJpy + ", availableJpy=" + availableJpy + ", checkResult="
                    + checkResult + "]";
        }
    }

    /**
     * campaigns stays null when enabledCampaigns is absent or empty, while the three banner
     * strings are set independently of it.
     */
    public class CampaignInfo {

        private String bannerUrl;
        private String bannerSuppText;
        private String primaryCampaignMessage;
        private Campaign[] campaigns;

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public String getBannerSuppText() {
            return bannerSuppText;
        }

        public void setBannerSuppText(String bannerSuppText) {
            this.bannerSuppText = bannerSuppText;
        }

        public String getPrimaryCampaignMessage() {
            return primaryCampaignMessage;
        }

        public void setPrimaryCampaignMessage(String primaryCampaignMessage) {
            this.primaryCampaignMessage = primaryCampaignMessage;
        }

        public Campaign[] getCampaigns() {
            return campaigns;
        }

        public void setCampaigns(Campaign[] campaigns) {
            this.campaigns = campaigns;
        }

        /**
         * Returns a new, empty Campaign bound to this CampaignInfo on each call; the constructor
         * uses it because the inner class cannot be created without that instance.
         */
        public Campaign getNewCampaign() {
            return new Campaign();
        }

        /**
         * campaignId is an Integer, so null means the key was absent and 0 means a non-numeric
         * value.
         */
        public class Campaign {

            private Integer campaignId;
            private String campaignName;
            private String campaignMessage;
            private String bonusAmountMap;

            public Integer getCampaignId() {
                return campaignId;
            }

            public void setCampaignId(Integer campaignId) {
                this.campaignId = campaignId;
            }

            public String getCampaignName() {
                return campaignName;
            }

            public void setCampaignName(String campaignName) {
                this.campaignName = campaignName;
            }

            public String getCampaignMessage() {
                return campaignMessage;
            }

            public void setCampaignMessage(String campaignMessage) {
                this.campaignMessage = campaignMessage;
            }

            public String getBonusAmountMap() {
                return bonusAmountMap;
            }

            public void setBonusAmountMap(String bonusAmountMap) {
                this.bonusAmountMap = bonusAmountMap;
            }

            @Override
            public String toString() {
                return "Campaign [campaignId=" + campaignId + ", campaignName=" + campaignName + ", campaignMessage="
                        + campaignMessage + ", bonusAmountMap=" + bonusAmountMap + "]";
            }
        }

        @Override
        public String toString() {
            // Each piece starts with a comma separator: null campaigns gives ", campaigns=null",
            // and an empty array gives no text.
            StringBuilder campaignsBuilder = new StringBuilder();
            if (campaigns == null) {
                campaignsBuilder.append(", campaigns=").append("null");
            } else {
                for (Campaign elm : campaigns) {
                    campaignsBuilder.append(", ").append(elm.toString());
                }
            }

            return "CampaignInfo ["
                    + "bannerUrl=" + bannerUrl
                    + ", bannerSuppText=" + bannerSuppText
                    + ", primaryCampaignMessage=" + primaryCampaignMessage
                    + ", campaigns=" + campaignsBuilder
                    + "]";
        }
    }
}
