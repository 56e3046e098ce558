package jp.melvoza.game.android.purchase.result;

/**
 * 
 * ambase残高の情報を保持するクラス.<br>
 *
 */
public class BalanceDeka {

	/** アメコイン残高 */
	private Integer balance;

	/** 購入代によるアメコイン残高 */
	private Integer purchasedBalance;

	/** 獲得代によるアメコイン残高 */
	private Integer earnedBalance;

	/** ボーナス代によるアメコイン残高 */
	private Integer bonusBalance;

	/** 有効無効 残高クローズフラグ */
	private boolean closed;
	
	/** 残高無効フラグ */
	private boolean disabled;
	

	/**
	 * コンストラクタ.<br>
	 */
	public BalanceDeka() {
	}	

	/**
	 * コンストラクタ.<br>
	 * @param balance アメコイン残高
	 * @param purchasedBalance 購入によるアメコイン残高
	 * @param earnedBalance 獲得によるアメコイン残高
	 * @param bonusBalance ボーナスによるアメコイン残高
	 * @param closed 有効無効 残高クローズフラグ
	 * @param disabled 残高無効フラグ
	 */
	public BalanceDeka(int balance, int purchasedBalance, int earnedBalance,
			int bonusBalance, boolean closed, boolean disabled) {
		super();
		// balance is stored as given; nothing here checks it against the purchased, earned and
		// bonus parts.
		this.balance = balance;
		this.purchasedBalance = purchasedBalance;
		this.earnedBalance = earnedBalance;
		this.bonusBalance = bonusBalance;
		this.closed = closed;
		this.disabled = disabled;
	}

	/**
	 * @return balance
	 */
	public Integer getBalance() {
		// The four Integer getters return null after the no-argument constructor, while closed and
		// disabled then read false.
		return balance;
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
	 * @return bonusBalance
	 */
	public Integer getBonusBalance() {
		return bonusBalance;
	}

	/**
	 * @return closed
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * @return disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public String toString() {
		// The output starts with "Balance [" like the other balance class, so only the extra
		// fields tell the two apart in logs.
		return "Balance [balance=" + balance + ", purchasedBalance="
				+ purchasedBalance + ", earnedBalance=" + earnedBalance
				+ ", bonusBalance=" + bonusBalance + ", closed=" + closed + ", disabled=" + disabled + "]";
	}
}
