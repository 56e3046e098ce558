package jp.melvoza.game.android.ahg.api;

/**
 * Carries the API status, the API code, a string resource ID for the message to show, and a
 * message code such as "512 blocked".
 */
public class AHGApiException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * APIから返ってきたステータスコードになるよ。
     */
    private int status = 0;

    /**
     * APIから返ってきたコードになるよ。
     */
    private String code = "";


    /**
     * 表示するメッセージのIDになるよ。
     */
    private int messageId = 0;

    /**
     * 表示するメッセージのコードになるよ。
     */
    private String messageCode = "";

    /**
     * コンストラクタだよ。
     * @param status ステータスコード
     * @param code エラーコード
     * @param messageId メッセージID
     */
    public AHGApiException(int status, String code, int messageId) {
        // This constructor does not pass the code to super(), so getMessage() returns null and
        // messageCode stays "".
        this.status = status;
        this.code = code;
        this.messageId = messageId;
    }


    /**
     * コンストラクタだよ。
     * @param status ステータスコード
     * @param code エラーコード
     * @param messageId メッセージID
     * @param messageCode メッセージコード
     */
    public AHGApiException(int status, String code, int messageId, String messageCode) {
        super(code);
        this.status = status;
        this.code = code;
        this.messageId = messageId;
        this.messageCode = messageCode;
    }

    /**
     * コンストラクタだよ。
     * @param status ステータスコード
     * @param code エラーコード
     * @param messageId メッセージID
     * @param messageCode メッセージコード
     * @param e 例外
     */
    public AHGApiException(int status, String code, int messageId, String messageCode, Throwable e) {
        // e is kept as the cause, so stack traces show the original failure.
        super(code, e);
        this.status = status;
        this.code = code;
        this.messageId = messageId;
        this.messageCode = messageCode;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessageCode() {
        return messageCode;
    }

}
