/*
 * Holds one product: its productId, the paid and earned amounts, priceJPY, and a Purchase object
 * from the util package. The five-argument constructor autoboxes the three int amounts. The
 * no-argument constructor leaves every field null.
 */
package jp.melvoza.game.android.purchase.result;

import jp.melvoza.game.android.purchase.util.Purchase;

/**
 * 
 * 商品の情報を保持するクラス.<br>
 *
 */
public class Product {

	/** productId */
	private String productId;

	/** 購入額 */
	private Integer paidAmount;

	/** 獲得額 */
	private Integer earnedAmount;

	/** 購入時の価格 */
	private Integer priceJPY;

	/** 購入情報 */
	private Purchase purchase;

	/**
	 * コンストラクタ.<br>
	 */
	public Product() {
	}	

	/**
	 * コンストラクタ.<br>
	 */
	public Product(String productId,
			int paidAmount, int earnedAmount, int priceJPY, Purchase purchase) {
		super();
		this.productId = productId;
		this.paidAmount = paidAmount;
		this.earnedAmount = earnedAmount;
		this.priceJPY = priceJPY;
		this.purchase = purchase;
	}

	/**
	 * @return productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @return paidAmount
	 */
	public Integer getPaidAmount() {
		return paidAmount;
	}

	/**
	 * @return earnedAmount
	 */
	public Integer getEarnedAmount() {
		return earnedAmount;
	}

	/**
	 * @return priceJPY
	 */
	public Integer getPriceJPY() {
		return priceJPY;
	}

	/**
	 * @return purchase
	 */
	public Purchase getPurchase() {
		return purchase;
	}

	/**
	 * StringBuilder.append(Object) writes "null" for an unset field, so an empty Product prints
	 * "Product [productId=null, paidAmount=null, earnedAmount=null, priceJPY=null,
	 * purchase=null]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Product [");
		builder.append("productId=");
		builder.append(productId);
		builder.append(", paidAmount=");
		builder.append(paidAmount);
		builder.append(", earnedAmount=");
		builder.append(earnedAmount);
		builder.append(", priceJPY=");
		builder.append(priceJPY);
		builder.append(", purchase=");
		// The purchase is appended through String.valueOf, so its own toString supplies the nested
		// text.
		builder.append(purchase);
		builder.append("]");
		return builder.toString();
	}
}
