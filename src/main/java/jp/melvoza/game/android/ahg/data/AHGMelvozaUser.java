/*
 * Holds one Melvoza account's ids and access token. The constructor turns each null argument into
 * an empty string, so all four fields start non-null, which toString relies on when it calls
 * accessToken.isEmpty().
 */
package jp.melvoza.game.android.ahg.data;

public class AHGMelvozaUser {
	public String asUserId;
	public String asId;				 // as_id
	public String encryptedAsId;		// encrypted_as_id
	public String accessToken;

	/**
	 * The arguments come in the order asUserId, accessToken, asId, encryptedAsId, which is not the
	 * field order.
	 */
	public AHGMelvozaUser(String asUserId, String accessToken, String asId, String encryptedAsId) {
		this.asUserId = "";
		this.asId = "";
		this.encryptedAsId = "";
		this.accessToken = "";

		if (null != asUserId) {
			this.asUserId = asUserId;
		}

		if (null != accessToken) {
			this.accessToken = accessToken;
		}

		if (null != asId) {
			this.asId = asId;
		}

		if (null != encryptedAsId) {
			this.encryptedAsId = encryptedAsId;
		}

	}

	@Override
	public String toString() {
		// アクセストークンはログに出さないようマスクする
		return "AHGMelvozaUser{" +
				"asUserId='" + asUserId + '\'' +
				", asId='" + asId + '\'' +
				", encryptedAsId='" + encryptedAsId + '\'' +
				", accessToken='" + (accessToken.isEmpty() ? "" : "****") + '\'' +
				'}';
	}

}
