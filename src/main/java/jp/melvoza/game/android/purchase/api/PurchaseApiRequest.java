/*
 * Holds the fields sent with one in-app purchase API request. The auth-info constructor copies the
 * caller's identity and token values from an AHGPurchaseAuthInfo and fixes the device type.
 * Callers then fill in the purchase-specific values through setters. These are the signature,
 * amount, product, birthday and a list of PurchaseData entries, one per in-app purchase with its
 * data, signature and key. Both toString methods build a bracketed, comma-separated dump for
 * logging. The outer one nests each PurchaseData's own string.
 */
package jp.melvoza.game.android.purchase.api;

import java.util.List;

import jp.melvoza.game.android.purchase.AHGPurchaseAuthInfo;

/**
 * アプリ内課金APIリクエスト情報クラスです。<br>
 */
public class PurchaseApiRequest {

	/**
	 * These seven identity fields have no setters. They are filled only by the auth-info
	 * constructor, and their getters are package-private, so only classes in this package can read
	 * them.
	 */
	private String deviceType;
	private String userToken;
	private String packageName;
	private String clientId;
	private String accessToken;
	private String asId;
	private String asUserId;
	private String signature;
	private String amount;
	private String productId;
	/**
	 * The setter stores the caller's list reference as given, so later changes to that list show
	 * up in this request.
	 */
	private List<PurchaseData> purchaseDataList;
	
	private String birthday;

	/**
	 * Leaves every field null, including deviceType, which only the auth-info constructor sets.
	 */
	public PurchaseApiRequest() {
	}

	/**
	 * 認証情報からリクエストを生成します。
	 */
	public PurchaseApiRequest(AHGPurchaseAuthInfo authInfo) {

		// The device type is always the string "2" for requests built from auth info.
		this.deviceType = "2";
		// authInfo must not be null, or this throws NullPointerException.
		this.userToken = authInfo.getUserToken();
		this.packageName = authInfo.getPackageName();
		this.clientId = authInfo.getClientId();
		this.accessToken = authInfo.getAccessToken();
		this.asId = authInfo.getAsId();
		this.asUserId = authInfo.getAsUserId();
	}

	/**
	 * @return deviceType
	 */
	String getDeviceType() {
		return this.deviceType;
	}

	/**
	 * @return userToken
	 */
	String getUserToken() {
		return this.userToken;
	}

	/**
	 * @return packageName
	 */
	String getPackageName() {
		return this.packageName;
	}

	/**
	 * @return clientId
	 */
	String getClientId() {
		return this.clientId;
	}

	/**
	 * @return accessToken
	 */
	String getAccessToken() {
		return this.accessToken;
	}

	/**
	 * @return asId
	 */
	String getAsId() {
		return this.asId;
	}

	/**
	 * @return asUserId
	 */
	String getAsUserId() {
		return this.asUserId;
	}

	/**
	 * @return signature
	 */
	String getSignature() {
		return signature;
	}

	/**
	 * @param signature
	 *            設定する signature
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * @return amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @param amount
	 *            設定する amount
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * @return productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @param productId
	 *            設定する productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * @return purchaseDataList
	 */
	public List<PurchaseData> getPurchaseDataList() {
		return purchaseDataList;
	}

	/**
	 * @param purchaseDataList
	 *            設定する purchaseDataList
	 */
	public void setPurchaseDataList(List<PurchaseData> purchaseDataList) {
		this.purchaseDataList = purchaseDataList;
	}

	/**
	 * @return  purchaseData
	 */
	public  PurchaseData newPurchaseData() {
		// PurchaseData is a non-static inner class, so it can only be created through an instance
		// like this one. The new entry is bound to this request but is not added to
		// purchaseDataList; the caller must add it to a list and pass that list to
		// setPurchaseDataList.
		return new PurchaseData();
	}
	
	/**
	 * @return birthday
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * @param birthday
	 * 設定する birthday
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * 文字列に変換して返します。<br>
	 * 
	 * @return このPurchaseApiRequestの文字列表現。
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("PurchaseApiRequest [");
		sb.append("deviceType=").append(deviceType);
		sb.append(", userToken=").append(userToken);
		sb.append(", packageName=").append(packageName);
		sb.append(", clientId=").append(clientId);
		sb.append(", accessToken=").append(accessToken);
		sb.append(", asId=").append(asId);
		sb.append(", asUserId=").append(asUserId);
		sb.append(", signature=").append(signature);
		sb.append(", productId=").append(productId);
		sb.append(", birthday=").append(birthday);
		// A null list is skipped, and an empty list adds nothing. Each element is appended as its
		// own entry, so two items yield ", purchaseData=PurchaseData [...],
		// purchaseData=PurchaseData [...]" before the closing bracket.
		if (purchaseDataList != null) {
			for (PurchaseData pd : purchaseDataList) {
				sb.append(", purchaseData=").append(pd.toString());
			}
		}
		sb.append("]");

		return sb.toString();
	}
	/**
	 * アプリ内課金APIリクエスト情報内のPurchaseDataクラスです。<br>
	 */
	public class PurchaseData {
		/**
		 * All four fields stay null until set, and toString then prints them as "null".
		 */
		private String productId;
		private String inappPurchaseData;
		private String inappDataSignature;
		private String securityKey;

		/**
		 * @return productId
		 */
		public String getProductId() {
			return productId;
		}

		/**
		 * @param productId
		 *            設定する productId
		 */
		public void setProductId(String productId) {
			this.productId = productId;
		}

		/**
		 * @return inappPurchaseData
		 */
		public String getInappPurchaseData() {
			return inappPurchaseData;
		}

		/**
		 * @param inappPurchaseData
		 *            設定する inappPurchaseData
		 */
		public void setInappPurchaseData(String inappPurchaseData) {
			this.inappPurchaseData = inappPurchaseData;
		}

		/**
		 * @return inappDataSignature
		 */
		public String getInappDataSignature() {
			return inappDataSignature;
		}

		/**
		 * @param inappDataSignature
		 *            設定する inappDataSignature
		 */
		public void setInappDataSignature(String inappDataSignature) {
			this.inappDataSignature = inappDataSignature;
		}

		/**
		 * @return securityKey
		 */
		public String getSecurityKey() {
			return securityKey;
		}

		/**
		 * @param securityKey
		 *            設定する securityKey
		 */
		public void setSecurityKey(String securityKey) {
			this.securityKey = securityKey;
		}
		
		/**
		 * 文字列に変換して返します。<br>
		 * 
		 * @return このPurchaseApiRequest.PurchaseDataの文字列表現。
		 */
		@Override
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			
			// With only productId set to "p1", the result is "PurchaseData [productId=p1,
			// inappPurchaseData=null, inappDataSignature=null, securityKey=null]".
			sb.append("PurchaseData [");
			sb.append("productId=").append(productId);
			sb.append(", inappPurchaseData=").append(inappPurchaseData);
			sb.append(", inappDataSignature=").append(inappDataSignature);
			sb.append(", securityKey=").append(securityKey);
			sb.append("]");
			
			return sb.toString();
		}
	}
}
