/*
 * Holds the identifiers returned by a common game API call: status and code, parrot and game user
 * ids, AS id and its encrypted form, a migration passcode and a migrated flag. Code outside this
 * package can only read it, because the constructors and setters are package-private. The full
 * constructor never stores a null or empty string, so those fields keep their empty-string
 * defaults. Status and code are filled only through their setters.
 */
package jp.melvoza.game.android.ahg.api;

import android.text.TextUtils;

public class AHGGameCommonApiResult {

    /**
     * APIから返ってきたステータスコードになるよ。
     */
    private int status = 0;

    /**
     * APIから返ってきたコードになるよ。
     */
    private String code = "";

    /**
     * パロットユーザーIDになるよ。
     */
    private String parrotUserId = "";

    /**
     * ゲームユーザーIDになるよ。
     */
    private String gameUserId = "";

    /**
     * AS IDになるよ。
     */
    private String asId = "";

    /**
     * 暗号化されたAS IDになるよ。
     */
    private String encryptedAsId = "";

    /**
     * マイグレーション用のパスコードになるよ。
     */
    private String migrationPasscode = "";

    /**
     * Amebaの登録済みかになるよ。
     */
    private boolean isMelvozaMigrated = false;

    /**
     * 初期化用のコンストラクタだよ。
     */
    AHGGameCommonApiResult() {
        // do nothing
    }

    /**
     * コンストラクタだよ。
     *
     * @param parrotUserId パロットユーザーID
     * @param gameUserId ゲームユーザーID
     * @param asId AS ID
     * @param encryptedAsId 暗号化されたAS ID
     * @param migrationPasscode マイグレーション用のパスコード
     * @param isMelvozaMigrated Amebaの登録済みか
     */
    AHGGameCommonApiResult(String parrotUserId, String gameUserId, String asId, String encryptedAsId, String migrationPasscode, boolean isMelvozaMigrated) {
        // 空の値は初期値のままにする
        if (!TextUtils.isEmpty(parrotUserId)) {
            this.parrotUserId = parrotUserId;
        }
        if (!TextUtils.isEmpty(gameUserId)) {
            this.gameUserId = gameUserId;
        }
        if (!TextUtils.isEmpty(asId)) {
            this.asId = asId;
        }
        if (!TextUtils.isEmpty(encryptedAsId)) {
            this.encryptedAsId = encryptedAsId;
        }
        if (!TextUtils.isEmpty(migrationPasscode)) {
            this.migrationPasscode = migrationPasscode;
        }

        // The flag has no empty case, so it is copied as given, false included.
        this.isMelvozaMigrated = isMelvozaMigrated;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getParrotUserId() {
        return parrotUserId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getAsId() {
        return asId;
    }

    public String getEncryptedAsId() {
        return encryptedAsId;
    }

    public String getMigrationPasscode() {
        return migrationPasscode;
    }

    public boolean isMelvozaMigrated() {
        return isMelvozaMigrated;
    }


    /**
     * Neither constructor sets status or code, so until setStatus and setCode run they read 0 and
     * an empty string.
     */
    void setStatus(int status) {
        this.status = status;
    }

    void setCode(String code) {
        this.code = code;
    }

    /**
     * Unlike the constructor, the setters do no empty check and store null or empty values as
     * given.
     */
    void setParrotUserId(String parrotUserId) {
        this.parrotUserId = parrotUserId;
    }

    void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    void setAsId(String asId) {
        this.asId = asId;
    }

    void setEncryptedAsId(String encryptedAsId) {
        this.encryptedAsId = encryptedAsId;
    }

    void setMigrationPasscode(String migrationPasscode) {
        this.migrationPasscode = migrationPasscode;
    }

    void setMelvozaMigrated(boolean melvozaMigrated) {
        isMelvozaMigrated = melvozaMigrated;
    }
}
