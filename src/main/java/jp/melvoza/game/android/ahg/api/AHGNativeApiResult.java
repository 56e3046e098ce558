/*
 * Holds one native API reply passed to AHGNativeApiCallback.onSuccess, with the user ids kept as
 * text.
 */
package jp.melvoza.game.android.ahg.api;

public class AHGNativeApiResult {

    /**
     * The -1 default never survives, since the only constructor overwrites it, with null if passed
     * null.
     */
    private Integer status = -1;

    private String code = "";

    private String message = "";

    private String gameUserId = "";

    private String parrotUserId = "";

    private boolean isMigrated = false;


    AHGNativeApiResult(Integer status, String code, String message, Long gameUserId, Long parrotUserId, boolean isMigrated) {
        this.status = status;
        this.code = code;
        this.message = message;
        // String.valueOf on a Long picks the Object overload, so 123 becomes "123" and null
        // becomes the text null rather than an empty string.
        this.gameUserId = String.valueOf(gameUserId);
        this.parrotUserId = String.valueOf(parrotUserId);
        this.isMigrated = isMigrated;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getParrotUserId() {
        return parrotUserId;
    }

    public boolean isMigrated() {
        return isMigrated;
    }
}
