/*
 * Holds campaign data converted from a PurchaseApiResponse.CampaignInfo: banner URL, banner
 * supplement text, primary message, and an array of inner CampaignContent objects, one per API
 * campaign entry. The converting constructor copies the scalar fields and wraps each nested API
 * Campaign in a CampaignContent; setters allow every field to be replaced afterwards.
 * CampaignContent is a non-static inner class, so each of its instances belongs to an enclosing
 * Campaign.
 */
package jp.melvoza.game.android.purchase.result;

import jp.melvoza.game.android.purchase.api.PurchaseApiResponse;

/**
 * ＜概要＞<br>
 * キャンペーンの情報を保持するクラス.<br>
 */
public class Campaign{

	/** バナーURL */
	private String bannerUrl;

	/** バナー補足文言 */
	private String bannerSuppText;

	/** 代表するキャンペーンメッセージ */
	private String primaryCampaignMessage;

	/** 全てのキャンペーン */
	private CampaignContent[] campaignContents;

	/**
	 * コンストラクタ.<br>
	 */
	public Campaign() {
	}	

	/**
	 * コンストラクタ.<br>
	 * @param campaignInfo PurchaseApiResponse.CampaignInfo
	 */
	public Campaign(PurchaseApiResponse.CampaignInfo campaignInfo) {
		// A null campaignInfo leaves every field null, the same state the no-argument constructor
		// gives.
		if (campaignInfo != null) {
			bannerUrl = campaignInfo.getBannerUrl();
			bannerSuppText = campaignInfo.getBannerSuppText();
			primaryCampaignMessage = campaignInfo.getPrimaryCampaignMessage();
			// Both an absent and a zero-length campaigns array leave campaignContents null rather
			// than empty, so a response with no campaigns gives getCampaigns() == null.
			if(campaignInfo.getCampaigns() != null && campaignInfo.getCampaigns().length > 0) {
				// The array is sized to the source length and filled in iteration order by
				// counter, so a source of 3 entries fills indexes 0, 1 and 2.
				campaignContents = new CampaignContent[campaignInfo.getCampaigns().length];
				int counter = 0;
				for(PurchaseApiResponse.CampaignInfo.Campaign campaign : campaignInfo.getCampaigns()) {
					// A null entry in the source array still yields a CampaignContent, with all
					// four of its fields null.
					CampaignContent campaignContent = new CampaignContent(campaign);
					campaignContents[counter++] = campaignContent;
				}
			}
		}
	}

	/**
	 * @return bannerUrl
	 */
	public String getBannerUrl() {
		return bannerUrl;
	}

	/**
	 * @param bannerUrl セットする bannerUrl
	 */
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	/**
	 * @return bannerSuppText
	 */
	public String getBannerSuppText() {
		return bannerSuppText;
	}

	/**
	 * @param bannerSuppText セットする bannerSuppText
	 */
	public void setBannerSuppText(String bannerSuppText) {
		this.bannerSuppText = bannerSuppText;
	}

	/**
	 * @return primaryCampaignMessage
	 */
	public String getPrimaryCampaignMessage() {
		return primaryCampaignMessage;
	}

	/**
	 * @param primaryCampaignMessage セットする primaryCampaignMessage
	 */
	public void setPrimaryCampaignMessage(String primaryCampaignMessage) {
		this.primaryCampaignMessage = primaryCampaignMessage;
	}

	/**
	 * @return campaigns
	 */
	public CampaignContent[] getCampaigns() {
		// Returns the stored array reference itself, so writes to its elements change this
		// Campaign.
		return campaignContents;
	}

	/**
	 * @param campaigns セットする campaigns
	 */
	public void setCampaigns(CampaignContent[] campaigns) {
		this.campaignContents = campaigns;
	}

	/**
	 * キャンペーンが設定されてない場合のオブジェクト取得用.<br>
	 * @return 空のキャンペーン
	 */
	public Campaign getNewCampaign() {
		// Ignores this instance's fields and returns a fresh Campaign whose fields are all null.
		return new Campaign();	
	}

	@Override
	public String toString() {
		StringBuilder campaignsBuilder = new StringBuilder();

		// The header below already appends "campaigns=", and this builder then adds its own text.
		// With no contents the result reads "campaigns=, campaigns=null"; with two contents it
		// reads "campaigns=, Campaign [...], Campaign [...]".
		if(campaignContents == null) {
			campaignsBuilder.append(", campaigns=").append("null");
		}else {
			for(CampaignContent elm : campaignContents) {
				campaignsBuilder.append(", ").append(elm.toString());
			}
		}
		return new StringBuilder()
				.append("CampaignInfo [").append("bannerUrl=")
				.append(bannerUrl).append(", bannerSuppText=")
				.append(bannerSuppText).append(", primaryCampaignMessage=")
				.append(primaryCampaignMessage).append(", campaigns=")
				.append(campaignsBuilder).append("]").toString();
	}	

	/**
	 * ＜概要＞<br>
	 * キャンペーン本体のクラス.<br>
	 */
	public class CampaignContent {
	
		/** キャンペーンID */
		private Integer campaignId;

		/** キャンペーン名 */
		private String campaignName;

		/** キャンペーンメッセージ */
		private String campaignMessage;

		/** ボーナス補填割合 */
		private String bonusAmountMap;
		

		/**
		 * コンストラクタ.<br>
		 */
		public CampaignContent() {
		}	

		/**
		 * Copies the four fields from the API entry; a null entry leaves them all null.
		 */
		public CampaignContent(PurchaseApiResponse.CampaignInfo.Campaign campaign) {
			if (campaign != null) {
				campaignId = campaign.getCampaignId();
				campaignName = campaign.getCampaignName();
				campaignMessage = campaign.getCampaignMessage();
				bonusAmountMap = campaign.getBonusAmountMap();
			}
		}

		/**
		 * @return campaignId
		 */
		public Integer getCampaignId() {
			return campaignId;
		}

		/**
		 * @param campaignId セットする campaignId
		 */
		public void setCampaignId(Integer campaignId) {
			this.campaignId = campaignId;
		}

		/**
		 * @return campaignName
		 */
		public String getCampaignName() {
			return campaignName;
		}

		/**
		 * @param campaignName セットする campaignName
		 */
		public void setCampaignName(String campaignName) {
			this.campaignName = campaignName;
		}

		/**
		 * @return campaignMessage
		 */
		public String getCampaignMessage() {
			return campaignMessage;
		}

		/**
		 * @param campaignMessage セットする campaignMessage
		 */
		public void setCampaignMessage(String campaignMessage) {
			this.campaignMessage = campaignMessage;
		}

		/**
		 * @return bonusAmountMap
		 */
		public String getBonusAmountMap() {
			return bonusAmountMap;
		}

		
		/**
		 * @param bonusAmountMap セットする bonusAmountMap
		 */
		public void setBonusAmountMap(String bonusAmountMap) {
			this.bonusAmountMap = bonusAmountMap;
		}
		/**
		 * Prints every field, with unset ones shown as "null".
		 */
		@Override
		public String toString() {
			return "Campaign [campaignId=" + campaignId + ", campaignName="
					+ campaignName + ", campaignMessage=" + campaignMessage
					+ ", bonusAmountMap=" + bonusAmountMap + "]";
		}
	}
}
