/*
 * Holds the fixed Japanese texts shown to the user during purchase, each returned by its own
 * static method. The private constructor keeps the class from being instantiated. Every error text
 * ends with a line break followed by "[{0}]", a placeholder in java.text.MessageFormat style, so a
 * filled-in value appears on its own last line. The success text, the dialog title and the
 * close-button label carry no placeholder.
 */
package jp.melvoza.game.android.purchase.res;

/**
 * 文字列リソース 
 *
 */
public class RString {

	/**
	 * コンストラクタ.<br>
	 *
	 */
	private RString() {}
	
	/**
	 * @return コイン購入が完了しました
	 */
	public static String successCoinPurchase() {
		// No placeholder here, so the text can be shown as returned, with no formatting step.
		return "コイン購入が完了しました。";
	}

	/**
	 * @return 入力内容に誤りがあります。
	 */
	public static String errorInvalidParameter() {
		// The javadoc shows only the first sentence, but the returned text still ends with
		// "\n[{0}]" like the other errors.
		return "入力内容に誤りがあります。\n[{0}]";
	}

	/**
	 * @return お使いの端末のGoogleアカウント設定が認識できません。[{0}]
	 */
	public static String errorGoogleSetup() {
		return "お使いの端末のGoogleアカウント設定が認識できません。\n[{0}]";
	}

	/**
	 * @return 保有できるコインの残高の上限を超過しています。[{0}]
	 */
	public static String errorOverflowing() {
		return "保有できるコインの残高の上限を超過しています。\n[{0}]";
	}

	/**
	 * @return 残高が不足しています。[{0}]
	 */
	public static String errorInsufficient() {
		return "残高が不足しています。\n[{0}]";
	}

	/**
	 * @return １ヶ月あたりの購入限度額を超過しています。[{0}]
	 */
	public static String errorPurchaseLimit() {
		return "１ヶ月あたりの購入限度額を超過しています。\n[{0}]";
	}

	/**
	 * @return 現在この口座は無効になっています。[{0}]
	 */
	public static String errorPurchaseAccount() {
		return "現在この口座は無効になっています。\n[{0}]";
	}

	/**
	 * @return Google決済に失敗しました。\nダイアログを閉じて再度お試しください。[{0}]
	 */
	public static String errorGooglePurchase() {
		// Two line breaks give three lines: the failure notice, the retry hint, then the bracketed
		// slot.
		return "Google決済に失敗しました。\nダイアログを閉じて再度お試しください。\n[{0}]";
	}

	/**
	 * @return コイン付与に失敗しました。\nダイアログを閉じて再度お試しください。[{0}]
	 */
	public static String errorGrant() {
		return "コイン付与に失敗しました。\nダイアログを閉じて再度お試しください。\n[{0}]";
	}

	/**
	 * @return 現在メンテナンスによりサービスがご利用できない状態です。しばらく時間を置いてから、再度お試しください。[{0}]
	 */
	public static String errorMaintenance() {
		// There is no line break between the two sentences, only before the slot, so the first two
		// sentences wrap as one paragraph.
		return "現在メンテナンスによりサービスがご利用できない状態です。しばらく時間を置いてから、再度お試しください。\n[{0}]";
	}

	/**
	 * @return 現在のアカウントは使用できません。管理者にお問い合わせください。[{0}]
	 */
	public static String errorForbiddenAccount() {
		return "現在のアカウントは使用できません。管理者にお問い合わせください。\n[{0}]";
	}

	/**
	 * @return 認証に失敗しました。\nダイアログを閉じて再度お試しください。[{0}]
	 */
	public static String errorUnauthorized() {
		return "認証に失敗しました。\nダイアログを閉じて再度お試しください。\n[{0}]";
	}

	/**
	 * @return ネットワークエラーが発生しました。\n通信状態の良いところで、再度お試しください。[{0}]
	 */
	public static String errorNetworkRetry() {
		return "ネットワークエラーが発生しました。\n通信状態の良いところで、再度お試しください。\n[{0}]";
	}
	
	/**
	 * @return 指定されたアカウントはすでにご利用済みです。
	 */
	public static String errorAlreadyExchanged() {
		return "指定されたアカウントはすでにご利用済みです。\n[{0}]";
	}
	
	/**
	 * @return エラーが発生しました。\n購入したユーザと異なります
	 */
	public static String errorUserDiffer() {
		return "エラーが発生しました。\n購入したユーザと異なります\n[{0}]";
	}

	/**
	 * @return 年齢確認が完了しておりません。\n誕生日を登録してください。
	 */
	public static String errorNotExistBirthday() {
		return "年齢確認が完了しておりません。\n誕生日を登録してください。\n[{0}]";
	}
	
	/**
	 * @return エラーが発生しました。\nダイアログを閉じて再度お試しください。[{0}]
	 */
	public static String errorOtherRetry() {
		return "エラーが発生しました。\nダイアログを閉じて再度お試しください。\n[{0}]";
	}

	/**
	 * @return エラーが発生しました。\n管理者にお問い合わせください。[{0}]
	 */
	public static String errorOtherInquiry() {
		return "エラーが発生しました。\n管理者にお問い合わせください。\n[{0}]";
	}

	/**
	 * @return エラー
	 */
	public static String dialogTitleError() {
		// Dialog title, paired with one of the error texts above as its body.
		return "エラー";
	}

	/**
	 * @return 閉じる
	 */
	public static String purchaseDialogCloseButton() {
		// Label for the dialog's close button; plain text with no slot.
		return "閉じる";
	}

}
