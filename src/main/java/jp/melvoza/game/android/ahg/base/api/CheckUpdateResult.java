package jp.melvoza.game.android.ahg.base.api;

import java.util.List;

/**
 * 更新有無・強制更新要否結果の保持モデルクラス
 * 
 */
public class CheckUpdateResult {

    /**
     * 機能制限の可否
     */
    private Boolean function = null;
    /**
     * Stays null unless set. NativeApi sets it only when function is true and the server sends a
     * non-empty list.
     */
    private List<String> restrictedFunction = null;

    /**
     * Both flags are false when the response omits them.
     */
    private boolean showUpdateAlert;
    private boolean forceUpdate;
    private String updateUrl;
    /**
     * The three Boolean fields use null to mean the key was absent, which is distinct from false.
     */
    private Boolean measurement = null;
    private Boolean liveCheck = null;

    /**
     * showUpdateAlertを取得する。
     * @return showUpdateAlert
     */
    public boolean isShowUpdateAlert() {
        return showUpdateAlert;
    }

    /**
     * showUpdateAlertを設定する。
     * @param showUpdateAlert showUpdateAlert
     */
    public void setShowUpdateAlert(boolean showUpdateAlert) {
        this.showUpdateAlert = showUpdateAlert;
    }

    /**
     * @return forceUpdate
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * @param forceUpdate セットする forceUpdate
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * @return updateUrl
     */
    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * @param updateUrl セットする updateUrl
     */
    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
    
    /**
     * 機能制限の可否を取得する
     * @return function
     */
    public Boolean isEnableFunctionRestriction() {
        // Returns a Boolean that may be null, so callers must check for null before unboxing.
        return function;
    }

    /**
     * 機能制限の可否を設定する
     * @param function 機能制限可否
     */
    public void setIsEnableFunctionRestriction(Boolean function) {
        this.function = function;
    }

    /**
     * @return restrictedFunction
     */
    public List<String> getRestrictedFunction() {
        // May be null even after a successful check.
        return restrictedFunction;
    }

    /**
     * @param restrictedFunction セットする restrictedFunction
     */
    public void setRestrictedFunction(List<String> restrictedFunction) {
        this.restrictedFunction = restrictedFunction;
    }
    
    /**
     * 計測停止フラグの可否を取得する
     * @return measurement
     */
    public Boolean isMeasurementDisable() {
        return measurement;
    }

    /**
     * 計測停止フラグの可否を設定する
     * @param isDisable 計測停止フラグ
     */
    public void setIsMeasurementDisable(Boolean isDisable) {
        measurement = isDisable;
    }
    
    /**
     * @return isLiveCheck
     */
    public Boolean isLiveCheck() {
        // Null when the response had no liveCheck key.
        return liveCheck;
    }

    /**
     * @param liveCheck セットする liveCheck
     */
    public void setIsLiveCheck(Boolean liveCheck) {
        this.liveCheck = liveCheck;
    }    

}
