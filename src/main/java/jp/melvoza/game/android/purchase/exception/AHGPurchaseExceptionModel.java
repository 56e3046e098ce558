package jp.melvoza.game.android.purchase.exception;

/**
 * 購入時に発生するエラーを表現するクラス.<br>
 */
public class AHGPurchaseExceptionModel {

	/** エラーコード. */
	private final int errorCode;

	/** エラーメッセージ. */
	private final String message;

	/** ユーザー向けメッセージ(出力用) */
	private final String outputMessage;

	/** 例外. */
	private final Throwable cause;

	/**
	 * コンストラクタ.<br>
	 * @param errorCode エラーコード
	 */
	public AHGPurchaseExceptionModel(int errorCode) {
		// Only the error code is set here; message, outputMessage and cause stay null, so callers
		// must handle null from every other getter.
		super();
		this.errorCode = errorCode;
		this.message = null;
		this.outputMessage = null;
		this.cause = null;
	}

	/**
	 * コンストラクタ.<br>
	 * @param errorCode エラーコード
	 * @param message エラーメッセージ
	 * @param outputMessage ユーザー向けメッセージ
	 */
	public AHGPurchaseExceptionModel(final int errorCode, final String message,
			final String outputMessage) {
		super();
		this.errorCode = errorCode;
		this.message = message;
		this.outputMessage = outputMessage;
		this.cause = null;
	}

	/**
	 * コンストラクタ.<br>
	 * @param errorCode エラーコード
	 * @param message エラーメッセージ
	 * @param outputMessage ユーザー向けメッセージ
	 * @param cause 例外
	 */
	public AHGPurchaseExceptionModel(final int errorCode, final String message,
			final String outputMessage, final Throwable cause) {
		super();
		this.errorCode = errorCode;
		this.message = message;
		this.outputMessage = outputMessage;
		this.cause = cause;
	}

	/**
	 * @return errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return ユーザー向けメッセージ
	 */
	public String getOutputMessage() {
		return outputMessage;
	}

	/**
	 * @return cause
	 */
	public Throwable getCause() {
		// This class is not a Throwable; the cause is only held and handed back, never thrown from
		// here.
		return cause;
	}

}
