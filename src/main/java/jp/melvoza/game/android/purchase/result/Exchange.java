package jp.melvoza.game.android.purchase.result;

/**
 * 
 * 交換による消費と獲得の代を表す値を保持するクラス.<br>
 *
 */
public class Exchange {

	/** 消費された購入代金額 */
	private Integer paidAmount;

	/** 獲得された代 */
	private Integer earnedAmount;

	/**
	 * コンストラクタ.<br>
	 */
	public Exchange() {
	}	

	/**
	 * コンストラクタ.<br>
	 * @param paidAmount 消費された購入代金額
	 * @param earnedAmount 獲得されたコイン代
	 */
	public Exchange(int paidAmount,
			int earnedAmount) {
		super();
		this.paidAmount = paidAmount;
		this.earnedAmount = earnedAmount;
	}

	/**
	 * @return paidAmount
	 */
	public Integer getPaidAmount() {
		// Both getters return null after the no-argument constructor, so unboxing them to int
		// would throw NullPointerException.
		return paidAmount;
	}

	/**
	 * @return earnedAmount
	 */
	public Integer getEarnedAmount() {
		return earnedAmount;
	}

	@Override
	public String toString() {
		return "Exchange [paidAmount=" + paidAmount + ", earnedAmount="
				+ earnedAmount + "]";
	}
}
