package jp.melvoza.game.android.purchase.result;

/**
 * 
 * 商品情報の「配列」の集合.<br>
 *
 */
public class ProductInfo {

	/** 商品情報(配列) */
	private Product[] products;

	/** キャンペーン情報 */
	private Campaign campaign;

	/**
	 * 
	 * コンストラクタ.<br>
	 */
	public ProductInfo() {
	}

	/**
	 * 
	 * コンストラクタ.<br>
	 * @param products 商品情報(配列)
	 * @param campaign キャンペーン情報
	 */
	public ProductInfo(Product[] products, Campaign campaign) {
		super();
		// The array is kept by reference, not copied, so changes to the caller's array show here,
		// and getProducts returns that same array.
		this.products = products;
		this.campaign = campaign;
	}

	/**
	 * @return products
	 */
	public Product[] getProducts() {
		return products;
	}

	/**
	 * @param products セットする products
	 */
	public void setProducts(Product[] products) {
		this.products = products;
	}

	/**
	 * @return campaign
	 */
	public Campaign getCampaign() {
		return campaign;
	}

	/**
	 * @param campaign セットする campaign
	 */
	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

}
