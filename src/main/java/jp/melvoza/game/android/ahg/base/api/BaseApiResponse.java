/*
 * Holds the status code and body text of one HTTP response and is visible only within the api
 * package. A status of -1 and a null body mean neither has been set.
 */
package jp.melvoza.game.android.ahg.base.api;

/**
 * 通信レスポンス結果を保持するデータクラス
 * 
 */
class BaseApiResponse {

    /**
     * ステータスコード
     */
    private int statusCode = -1;

    /**
     * レスポンス結果
     */
    private String responseString = null;

    /**
     * コンストラクタ
     */
    BaseApiResponse() {
    }

    int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    String getResponseString() {
        return responseString;
    }

    void setResponseString(String responseString) {
        this.responseString = responseString;
    }
}
