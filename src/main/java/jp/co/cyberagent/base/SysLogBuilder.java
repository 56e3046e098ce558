/*
 * Builds a SysLog record from chained setters and sends it to the Mine API. build inserts the
 * record through the DAO adapter, then runs the load, send, error and delete filters in that
 * order, each given this builder. The package-private fields mMineApi, mAsyncDaoAdapter and
 * mSentLogs are reachable from those filters in this package. actionType is the only value build
 * checks.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.db.AsyncDaoAdapter;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.DateUtil;

/**
 * SysLog を Mine のAPIにリクエストするためのビルダー
 */
public class SysLogBuilder {

    static final String TAG = SysLogBuilder.class.getCanonicalName();
    static final SysLog[] EMPTY_LOG = new SysLog[0];
    private static final String LEVEL = "info";

    private String applicationId;
    private String actionType;
    private String userToken;
    private Map<String, Object> contents;

    private Mine mine;
    MineApi mMineApi;
    private String mineId;
    AsyncDaoAdapter<SysLog> mAsyncDaoAdapter;
    SysLog[] mSentLogs;

    /**
     * Only mine, mineId and the adapter come from here; the other values must be set through the
     * chained setters before build.
     */
    public SysLogBuilder(final Mine mine, final String mineId, final AsyncDaoAdapter<SysLog> daoAdapter) {
        this.mine = mine;
        this.mineId = mineId;
        this.mAsyncDaoAdapter = daoAdapter;
        this.mMineApi = new MineApi();
    }

    /**
     * 行動種別
     *
     * @param actionType 行動種別
     * @return SysLogBuilder
     */
    public SysLogBuilder actionType(@NonNull final String actionType) {
        this.actionType = actionType;
        return this;
    }

    /**
     * ユーザートークン
     *
     * @param userToken ユーザートークン
     * @return SysLogBuilder
     */
    public SysLogBuilder userToken(@NonNull final String userToken) {
        this.userToken = userToken;
        return this;
    }

    /**
     * アプリケーションID
     *
     * @param applicationId ISV毎に割り当てられるアプリケーションID
     * @return SysLogBuilder
     */
    public SysLogBuilder applicationId(@NonNull final String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    /**
     * ログのコンテンツ
     *
     * @param contents 任意のログ情報
     * @return SysLogBuilder
     */
    public SysLogBuilder contents(@NonNull final Map<String, Object> contents) {
        this.contents = contents;
        return this;
    }

    /**
     * SysLogをMine APIにリクエストする
     *
     * @return true if request is successful, otherwise false.
     */
    public Async<Boolean, ApiException> build() {
        // Null and empty both reject at once with 400 required.argument.empty, before anything is
        // stored; the other setters' values are not checked.
        if (actionType == null || actionType.isEmpty()) {
            return Async.<Boolean, ApiException>reject(new ApiException(400, "required.argument.empty", "localhost"));
        }
        SysLog sysLog = this.newSysLog(this.applicationId, this.actionType, this.userToken, this.contents);
        // The record is inserted first, and each filter runs on the previous step's result, ending
        // with SysLogDeleteFilter; the Async resolves to a Boolean.
        return mAsyncDaoAdapter.insert(sysLog).
                then(new SysLogLoadFilter(this)).
                then(new SysLogSendFilter(this)).
                then(new SysLogErrorFilter(this)).
                then(new SysLogDeleteFilter(this));
    }

    private SysLog newSysLog(
            @NonNull final String application_id,
            @NonNull final String action_type,
            @NonNull final String user_token,
            @NonNull final Map<String, Object> contents) {
        SysLog sysLog = new SysLog();
        // Each record gets a random UUID, and its time is taken by DateUtil when build runs, not
        // when the request is sent.
        sysLog.uuid = UUID.randomUUID().toString();
        sysLog.time = DateUtil.format(new Date());
        sysLog.level = LEVEL;
        sysLog.application_id = application_id;
        sysLog.mine_id = mineId;
        sysLog.action_type = action_type;
        // A missing Parrot device ID becomes an empty string; the getter is called twice.
        sysLog.device_id = mine.getSettings().getParrotDeviceId() == null ? "" : mine.getSettings().getParrotDeviceId();
        sysLog.user_token = user_token;
        sysLog.client_ip = ClientIpUtil.select(ClientIpUtil.ClientIpType.values());
        sysLog.contents = contents;
        return sysLog;
    }

}
