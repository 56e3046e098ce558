/*
 * Plain holder for one purchase result. The eight-argument constructor fills every field and the
 * no-argument one leaves them all null; only orderId, sku, price and title have getters, while
 * toString prints all eight fields.
 */
package jp.melvoza.game.android.purchase.result;

/**
 * 
 * 購入結果の情報を保持するクラス.<br>
 * 価格は円記号とカンマを除いた数値文字列。
 *
 */
public class PurchaseInfo {

	private String itemType;

	private String orderId;

	private String sku;

	private String type;

	/**
	 * Stored and returned as text exactly as passed in; this class does no formatting or parsing
	 * of it.
	 */
	private String price;

	private String title;

	private String description;

	private String extra;

	/**
	 * コンストラクタ.<br>
	 * SKU詳細が得られなかった購入に使う。
	 */
	public PurchaseInfo() {
	}

	public PurchaseInfo(String itemType, String orderId, String sku, String type,
			String price, String title, String description, String extra) {
		super();
		this.itemType = itemType;
		this.orderId = orderId;
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
		this.extra = extra;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "PurchaseInfo [itemType=" + itemType + ", orderId=" + orderId
				+ ", sku=" + sku + ", type=" + type + ", price=" + price
				+ ", title=" + title + ", description=" + description
				+ ", extra=" + extra + "]";
	}
}
