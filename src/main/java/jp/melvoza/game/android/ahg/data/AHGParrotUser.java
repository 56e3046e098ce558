/*
 * Holds a Parrot login flag and the Parrot and game user ids, with each null id stored as an empty
 * string. AHGGpNotiApi registers only when both ids are non-empty.
 */
package jp.melvoza.game.android.ahg.data;

public class AHGParrotUser {
	public String parrotUserId;		// ParrotユーザID
	public String gameUserId;	  // 該当ゲーム側ユーザID
	public boolean isLogin;		// Login情報

	public AHGParrotUser(boolean isLogin, String parrotUserId, String gameUserId) {
		this.parrotUserId = "";
		this.gameUserId = "";
		this.isLogin = isLogin;

		if (null != parrotUserId) {
			this.parrotUserId = parrotUserId;
		}
		if (null != gameUserId) {
			this.gameUserId = gameUserId;
		}

	}

	/**
	 * Unlike AHGMelvozaUser, nothing here is masked; both ids print in full.
	 */
	@Override
	public String toString() {
		return "AHGParrotUser{" +
				"parrotUserId='" + parrotUserId + '\'' +
				", gameUserId='" + gameUserId + '\'' +
				", isLogin=" + isLogin +
				'}';
	}

}
