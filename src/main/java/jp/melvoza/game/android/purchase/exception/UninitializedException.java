/*
 * Unchecked exception whose message is the tag in square brackets, then the text: tag "A" and
 * message "b" give "[A] b".
 */
package jp.melvoza.game.android.purchase.exception;

/**
 * AHGPurchase.create / PurchaseApi.create の前、または destroy の後に使われたことを表す例外.
 */
public class UninitializedException extends RuntimeException {

	public UninitializedException(final String tag, final String message) {
		super("[" + tag + "] " + message);
	}
}
