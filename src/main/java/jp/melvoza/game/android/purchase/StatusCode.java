package jp.melvoza.game.android.purchase;

/**
 * ステータス定数クラスです。<br>
 */
public class StatusCode {
	
	/**
	 * IabResultの不正を表すメッセージ
	 */
	public static final String IAB_RESULT_UNSUPPORTTED_MESSAGE = "Error checking for billing v3 support.";

	/**
	 * HTTPステータスコード：200 OK リクエストが成功した.
	 */
	public static final int HTTP_STATUS_SUCCESS = 200;

	/**
	 * HTTPステータスコード：400 BAD REQUEST リクエストの構文が間違っているため、サーバがリクエストを理解できなかった.
	 */
	public static final int HTTP_BAD_REQUEST_ERROR = 400;

	/**
	 * HTTPステータスコード：401 UNAUTHORIZED アクセスを認証されていないユーザーからのアクセスのためアクセス出来なかった.
	 */
	public static final int HTTP_UNAUTHORIZED_ERROR = 401;

	/**
	 * HTTPステータスコード：403 FORBIDDEN サーバがリクエストを理解したが、実行を拒否した
	 */
	public static final int HTTP_FORBIDDEN_ERROR = 403;

	/**
	 * HTTPステータスコード：404 NOT FOUND サーバが要求されたリソースを発見できなかった.
	 */
	public static final int HTTP_NOT_FOUND_ERROR = 404;

	/**
	 * HTTPステータスコード：405 METHOD NOT ALLOWED 要求されたリソースが許可していない HTTP メソッドを使用するリクエストを受け取った.
	 */
	public static final int HTTP_METHOD_NOT_ALLOW_ERROR = 405;

	/**
	 * HTTPステータスコード：408 REQUEST TIMEOUT サーバがリクエストを受け付けている最中にタイムアウトした.
	 */
	public static final int HTTP_REQUEST_TIMEOUT_ERROR = 408;

	/**
	 * HTTPステータスコード：409 CONFLICT リクエストが既存のリソースとの矛盾が発生したため、処理完了できなかった.
	 */
	public static final int HTTP_CONFLICT_ERROR = 409;

	/**
	 * HTTPステータスコード：423 LOCKED 処理対象のリソースがロックされていたため、処理完了できなかった.
	 */
	public static final int HTTP_LOCKED_ERROR = 423;

	/**
	 * HTTPステータスコード：500 INTERNAL サーバが内部エラーに遭遇したため、リクエストは実行されなかった.
	 */
	public static final int HTTP_INTERNAL_ERROR = 500;

	/**
	 * HTTPステータスコード：503 MAINTENANCE HTTP サーバが一時的な負荷やメンテナンス中のため、リクエストを実行できなかった.
	 */
	public static final int HTTP_MAINTENANCE_ERROR = 503;

	/**
	 * HTTPステータスコード：999 OTHER それ以外のエラー.
	 */
	public static final int HTTP_OTHER_ERROR = 999;

	/**
	 * HTTPステータスコード：900 NETWROK TIMEOUT ネットワークでタイムアウトした.
	 */
	public static final int HTTP_NETWORK_TIMEOUT_ERROR = 900;

	/**
	 * HTTPステータスコード：901 NETWROK ACCESS ネットワークアクセス時にエラー発生(NoRouteToHostException系).
	 */
	public static final int HTTP_NETWORK_ACCESS_ERROR = 901;

	/**
	 * HTTPステータスコード：40000 BAD REQUEST その他のBad Requestエラー.
	 */
	public static final int API_BAD_REQUEST_OTHER_ERROR = 40000;

	/**
	 * HTTPステータスコード：40001 OVERFLOW INT系最大値を越えた.
	 */
	public static final int API_BAD_REQUEST_OVERFLOW_ERROR = 40001;

	/**
	 * HTTPステータスコード：40002 INSUFFICIENT INT系最小値を下回った.
	 */
	public static final int API_BAD_REQUEST_INSUFFICIENT_ERROR = 40002;

	/**
	 * HTTPステータスコード：40003 LIMIT AMOUNT 購入上限を超えた.
	 */
	public static final int API_BAD_REQUEST_LIMIT_AMOUNT_ERROR = 40003;

	/**
	 * HTTPステータスコード：40004 INVALID PARAMETER 不正なパラメータ.
	 */
	public static final int API_BAD_REQUEST_INVALID_PARAMETER_ERROR = 40004;

	/**
	 * HTTPステータスコード：50000 INTERNAL SERVER その他サーバ内部エラー.
	 */
	public static final int API_INTERNAL_ERROR = 50000;

	/**
	 * HTTPステータスコード：50001 INTERNAL SERVER HTTPエラー.
	 */
	public static final int API_INTERNAL_HTTP_ERROR = 50001;

	/**
	 * HTTPステータスコード：50300 MAINTENANCE メンテナンス中エラー.
	 */
	public static final int API_MAINTENANCE_HTTP_ERROR = 50300;

	/**
	 * HTTPステータスコード：その他エラー.
	 */
	public static final int API_OTHER_ERROR = 90000;

	/**
	 * HTTPステータスコード：未初期化エラーです.
	 */
	public static final int API_UNINITIALIZED_ERROR = 90001;

	/**
	 * HTTPステータスコード：処理中エラーです.
	 */
	public static final int API_IN_PROGRESS_ERROR = 90002;

	/**
	 * HTTPステータスコード：Google Play課金の利用可能を確認するチェックです.
	 */
	public static final int API_GOOGLE_STATE_ERROR = 90003;

	/**
	 * HTTPステータスコード：Google Play課金の処理中にエラーが発生しましたエラーです.
	 */
	public static final int API_GOOGLE_RESULT_ERROR = 90004;

	/**
	 * HTTPステータスコード：Google Play課金が非対応端末であることを示すエラーです.
	 */
	public static final int API_GOOGLE_UNSUPPORTED_ERROR = 90005;

	/**
	 * HTTPステータスコード：Google Playアカウントエラーを示すエラーです.
	 */
	public static final int API_GOOGLE_ACCOUNT_ERROR = 42301;

	/**
	 * HTTPステータスコード：401, 40100 UNAUTHORIZED 認証失敗.
	 */
	public static final int API_UNAUTHORIZED_ERROR = 40100;

	/**
	 * HTTPステータスコード：403, 40300 FORBIDDEN 現在のステータスだと内部処理が実行できない.
	 */
	public static final int API_FORBIDDEN_ACCOUNT_STATUS_ERROR = 40300;

	/**
	 * HTTPステータスコード：404, 40400 NOT FOUND その他のNot Foundエラー.
	 */
	public static final int API_NOT_FOUND_OTHER_ERROR = 40400;

	/**
	 * HTTPステータスコード：404, 40401 NOT FOUND データが取得できない.
	 */
	public static final int API_NOT_FOUND_DATA_NOT_FOUND_ERROR = 40401;

	/**
	 * HTTPステータスコード：404, 40402 NOT FOUND アプリに生年月日が登録されていない.
	 */
	public static final int API_NOT_FOUND_USER_DATA_BIRTHDAY_ERROR = 40402;

	/**
	 * HTTPステータスコード：404, 40403 NOT FOUND ユーザトークンが異なる.
	 */
	public static final int API_NOT_FOUND_USER_DIFFER_ERROR = 40403;

	/**
	 * HTTPステータスコード：405, 40500 METHOD NOT ALLOWED その他のMethod Not Allowedエラー.
	 */
	public static final int API_METHOD_NOT_ALLOW_OTHER_ERROR = 40500;

	/**
	 * HTTPステータスコード：405, 40501 METHOD NOT ALLOWED Method not Allowed.
	 */
	public static final int API_METHOD_NOT_ALLOW_ERROR = 40501;

	/**
	 * HTTPステータスコード：405, 40502 METHOD NOT ALLOWED Unsupported Media Type.
	 */
	public static final int API_METHOD_NOT_ALLOW_UNSUPPORTED_MEDIA_ERROR = 40502;

	/**
	 * HTTPステータスコード：408, 40800 TIMEOUT 、すでに内部で処理が始まっている.
	 */
	public static final int API_REQUEST_TIMEOUT_OTHER_ERROR = 40800;

	/**
	 * HTTPステータスコード：408, 40801 TIMEOUT タイムアウト.
	 */
	public static final int API_REQUEST_TIMEOUT_TIMEOUT_ERROR = 40801;

	/**
	 * HTTPステータスコード：409, 40901 CONFILICT 要求されたリソースの現在の状態と矛盾するため、要求を実行することができない.
	 */
	public static final int API_CONFLICT_CONFLICT_ERROR = 40901;

	/**
	 * HTTPステータスコード：409, 40903 CONFILICT UNCONSUMED 未消費.
	 */
	public static final int API_CONFLICT_UNCONSUMED_ERROR = 40903;

	/**
	 * HTTPステータスコード：409, 40900 CONFILICT その他のConflictエラー.
	 */
	public static final int API_CONFLICT_OTHER_ERROR = 40900;

	/**
	 * HTTPステータスコード：404, 40404 NOT FOUND 商品リストが取得できない.
	 */
	public static final int API_NOT_FOUND_PRODUCTLIST_ERROR = 40404;

	/**
	 * 不正なパラメータが返ってきた場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_API_INVALID_PARAMETER_ERROR_CODE = "api.invalidParameter";

	/**
	 * 無効なSignatureが返ってきた場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_INVALID_SIGNATURE_CODE = "purchase.invalidSignature";

	/**
	 * reqデータの不足でエラーが返ってきた場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_PARAM_REQUIRED_ERROR_CODE = "purchase.parameterRequired";

	/**
	 * 購入限度額を超えた場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_LIMITED_AMOUNT_ERROR_CODE = "purchase.exceededLimitAmount";

	/**
	 * HTTPステータスコード：503 Unavailable サービスメンテナンス中のエラーでエラーが返ってきた場合のメッセージコード.
	 */
	public static final String HTTP_SRVMNT_SERVICE_MAINTENANCE_ERROR_CODE = "purchase.maintenance";

	/**
	 * 担当する製品がinvalidの場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_INVALID_PRODUCT_ERROR_CODE = "purchase.invalidProduct";

	/**
	 * 一致しないproductで返ってきた場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_UNMATCHED_PRODUCT_ERROR_CODE = "purchase.unmatchedProduct";

	/**
	 * 一致しない価格で返ってきた場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_UNMATCHED_AMOUNT_ERROR_CODE = "purchase.unmatchedAmount";

	/**
	 * 一致しないDeveloperPayloadで返ってきた場合のメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_UNMATCHED_PAYLOAD_ERROR_CODE = "purchase.unmatchedDeveloperPayload";

	/**
	 * 検証できない署名がかえってきたエラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_UNVELFIABLE_SIGNATURE_ERROR_CODE = "purchase.unvelifiableSignature";

	/**
	 * マスタ情報のオーバーフローによるエラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_OVERFLOWING_ERROR_CODE = "purchase.overflowing";

	/**
	 * マスタ情報のマイナスによるエラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_INSUFFICIENT_ERROR_CODE = "purchase.insufficient";

	/**
	 * 誕生日登録されていないエラーのメッセージコード.
	 */
	public static final String HTTP_NOTFND_USER_DATA_BIRTHDAY_ERROR_CODE = "purchase.userDataBirthday";

	/**
	 * ユーザトークンが異なるエラーのメッセージコード.
	 */
	public static final String HTTP_NOTFND_USER_DIFFER_ERROR_CODE = "purchase.userDiffer";

	/**
	 * データがみつからないエラーのメッセージコード.
	 */
	public static final String HTTP_NOTFND_DATA_NOT_FOUND_ERROR_CODE = "purchase.dataNotFound";

	/**
	 * Method not Allowedエラーのメッセージコード.
	 */
	public static final String HTTP_MTHDNTALW_METHOD_NOT_ALLOW_ERROR_CODE = "purchase.methodNotAllowed";

	/**
	 * Unsupported Media Typeエラーのメッセージコード.
	 */
	public static final String HTTP_MTHDNTALW_UNSUPPORTED_MEDIA_ERROR_CODE = "purchase.unsupportedMediaType";

	/**
	 * タイムアウトエラーのメッセージコード.
	 */
	public static final String HTTP_RQTMOUT_TIMEOUT_ERROR_CODE = "purchase.timeout";

	/**
	 * Conflictエラーのメッセージコード.
	 */
	public static final String HTTP_CONFLCT_CONFLICT_ERROR_CODE = "purchase.conflict";

	/**
	 * 二重登録エラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_DUPLICATE_ORDERID_ERROR_CODE = "purchase.duplicateOrderId";

	/**
	 * 二重登録エラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_DUPLICATE_RECEIPT_ERROR_CODE = "purchase.duplicateReceipt";

	/**
	 * 不正なコードエラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_INVALID_RECEIPT_ERROR_CODE = "purchase.invalidReceipt";

	/**
	 * 二重登録エラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_EXCHANGE_ID_ERROR_CODE = "purchase.exchangeInput.duplicateExchangeId";

	/**
	 * 不正なコードエラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_EXCHANGE_CODE_ERROR_CODE = "purchase.exchangeInput.invalidExchangeCode";

	/**
	 * 登録エラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_EXCHANGE_SETTING_ERROR_CODE = "purchase.exchangeInput.serverSettingError";

	/**
	 * 内部サーバーエラーのメッセージコード.
	 */
	public static final String HTTP_INTNLVSVR_INTERNAL_SERVER_ERROR_CODE = "purchase.internalServerError";

	/**
	 * 無効なPurchaseのエラーのメッセージコード.
	 */
	public static final String HTTP_BADREQ_PURCHASE_INVALID_PURCHASE_ERROR_CODE = "purchase.invalidPurchaseData";

	/**
	 * HTTPステータスコード：900 NETWORK TIMEOUT ネットワークタイムアウトエラーのメッセージコード.
	 */
	public static final String HTTP_OTHER_TIMEOUT_ERROR_CODE = "server.timeout.error";

	/**
	 * ネットワークエラー発生エラーのメッセージコード.
	 */
	public static final String HTTP_OTHER_NETWORK_ERROR_CODE = "network.access.error";

	/**
	 * 制度判定. INPUT 入力した要素の内容も含めて制限をチェック.
	 */
	public static final String API_CONST_PURCHASE_LIMIT_CHECKRESULT_INPUT = "INPUT";

	/**
	 * 制度判定. OK 現在所持品でもOK(購入回数は達していない、額面は達している).
	 */
	public static final String API_CONST_PURCHASE_LIMIT_CHECKRESULT_OK = "OK";

	/**
	 * 制度判定. NG アウト(購入回数達成、額面は達した、どうやっても可も購入できない).
	 */
	public static final String API_CONST_PURCHASE_LIMIT_CHECKRESULT_NG = "NG";
}
