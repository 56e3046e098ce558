/*
 * Exception built directly or from an AHGPurchaseExceptionModel; every constructor passes through
 * the four-argument one, which sets both fields.
 */
package jp.melvoza.game.android.purchase.exception;

/**
 * AHGPurchaseの処理失敗を表す例外.<br>
 * エラーコード(StatusCode参照)と、ダイアログに出す文言(outputMessage)を保持する。
 * outputMessageが空の場合はダイアログを出さない。
 */
public class AHGPurchaseException extends Exception {

	private final int errorCode;

	private final String outputMessage;

	/**
	 * Leaves the cause null.
	 */
	public AHGPurchaseException(final int errorCode, final String message, final String outputMessage) {
		this(errorCode, message, outputMessage, null);
	}

	public AHGPurchaseException(final int errorCode, final String message, final String outputMessage,
			final Throwable cause) {
		// message becomes the Throwable message, kept apart from outputMessage.
		super(message, cause);
		this.errorCode = errorCode;
		this.outputMessage = outputMessage;
	}

	/**
	 * Reads all four values from the model, so the model must not be null.
	 */
	public AHGPurchaseException(final AHGPurchaseExceptionModel model) {
		this(model.getErrorCode(), model.getMessage(), model.getOutputMessage(), model.getCause());
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getOutputMessage() {
		return outputMessage;
	}
}
