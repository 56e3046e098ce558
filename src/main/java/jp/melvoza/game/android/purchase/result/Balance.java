/*
 * Holds a coin balance split into a purchased part and an earned part, stored as boxed Integers.
 * The no-argument constructor leaves both fields null, while the two-int constructor autoboxes its
 * arguments. As a result, the getters return null only on an instance built empty.
 */
package jp.melvoza.game.android.purchase.result;

/**
 * 
 * 残高の情報を保持するクラス.<br>
 *
 */
public class Balance {

	/** 購入によるコイン残高 */
	private Integer purchasedBalance;

	/** 獲得によるコイン残高 */
	private Integer earnedBalance;

	/**
	 * コンストラクタ.<br>
	 */
	public Balance() {
	}	

	/**
	 * コンストラクタ.<br>
	 * @param purchasedBalance 購入によるコイン残高
	 * @param earnedBalance 獲得によるコイン残高
	 */
	public Balance(int purchasedBalance,
			int earnedBalance) {
		super();
		this.purchasedBalance = purchasedBalance;
		this.earnedBalance = earnedBalance;
	}

	/**
	 * @return purchasedBalance
	 */
	public Integer getPurchasedBalance() {
		return purchasedBalance;
	}

	/**
	 * @return earnedBalance
	 */
	public Integer getEarnedBalance() {
		return earnedBalance;
	}

	/**
	 * A field left unset prints as "null", for example "Balance [purchasedBalance=null,
	 * earnedBalance=null]".
	 */
	@Override
	public String toString() {
		return "Balance [purchasedBalance=" + purchasedBalance
				+ ", earnedBalance=" + earnedBalance + "]";
	}
}
