/*
 * Collects the fields of one action log through chained setters, then build() either rejects at
 * once or saves the log and runs it through a fixed chain of filters. build() first checks that
 * the action type and version are set, and on failure returns a rejected Async without touching
 * storage. On success it makes an ActionLog from this builder's fields and the Mine plugin's
 * settings, inserts it with the DAO adapter, and then chains the fetch, upload, error and delete
 * filters in that order. Each filter receives this builder, so its package-visible fields
 * mMineApi, mAsyncDaoAdapter and mSentLogs are reachable from those filters.
 */
package jp.co.cyberagent.base;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.db.AsyncDaoAdapter;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.util.DateUtil;

public class ActionLogBuilder {

  static final String TAG = ActionLogBuilder.class.getCanonicalName();
  static final ActionLog[] EMPTY_LOG = new ActionLog[]{};
  private static final String CLIENT_OS = "Android";
  private static final String PLATFORM = "native";
  /**
   * Joins the collected page ids into the single page_id string.
   */
  private static final String PAGE_IDS_SEPARATOR = "|";
  public static final Integer ACTIVE_USER_TRUE = 1;
  public static final Integer ACTIVE_USER_FALSE = 0;
  private final Mine mine;
  MineApi mMineApi;
  AsyncDaoAdapter<ActionLog> mAsyncDaoAdapter;
  ActionLog[] mSentLogs;
  private String actionType;
  private String version;
  private Map<String, Object> contents;
  /**
   * Starts as true, so a log counts as from an active user unless activeUser(false) is called.
   */
  private boolean activeUser = true;
  private List<String> pageCategories;
  /**
   * Starts as an empty list, so pageId() can append at once and a builder with no ids yields an
   * empty page_id.
   */
  private List<String> pageIds = new ArrayList<String>();
  private String serviceUserId;

  public ActionLogBuilder(Mine mine, AsyncDaoAdapter<ActionLog> asyncDaoAdapter) {
    this.mine = mine;
    this.mAsyncDaoAdapter = asyncDaoAdapter;
    // Each builder gets its own MineApi, so builders share no API object.
    this.mMineApi = new MineApi();
  }

  public ActionLogBuilder version(@NonNull String v) {
    version = v;
    return this;
  }

  public ActionLogBuilder actionType(@NonNull String at) {
    actionType = at;
    return this;
  }

  public ActionLogBuilder serviceUserId(@NonNull String suid) {
    serviceUserId = suid;
    return this;
  }

  public ActionLogBuilder activeUser(@NonNull boolean au) {
    activeUser = au;
    return this;
  }

  /**
   * Stores the caller's list reference as given and replaces any earlier value.
   */
  public ActionLogBuilder pageCategories(@NonNull ArrayList<String> pc) {
    pageCategories = pc;
    return this;
  }

  /**
   * Appends rather than replaces, so repeated calls build up an ordered list of ids.
   */
  public ActionLogBuilder pageId(@NonNull String pid) {
    pageIds.add(pid);
    return this;
  }

  public ActionLogBuilder contents(@NonNull Map<String, Object> c) {
    contents = c;
    return this;
  }

  public Async<Boolean, ApiException> build() {

    final Async<Boolean, ApiException> finish;

    // A null or empty action type or version rejects with ApiException 400
    // "required.argument.empty" and inserts nothing; for example actionType("x") with no version()
    // call is rejected.
    if (actionType == null || actionType.isEmpty() || version == null || version.isEmpty()) {
      final ApiException exception = new ApiException(400, "required.argument.empty", "localhost");
      finish = Async.reject(exception);
    } else {
      ActionLog actionLog = newActionLog(
          this.serviceUserId, this.actionType, this.version, this.contents, this.activeUser,
          this.pageCategories, this.pageIds);

      // The insert comes first, so the new log is stored before the fetch, upload, error and
      // delete steps run on it.
      finish = mAsyncDaoAdapter
          .insert(actionLog)
          .then(new ActionLogFetchFilter(this))
          .then(new ActionLogUploadFilter(this))
          .then(new ActionLogErrorFilter(this))
          .then(new ActionLogDeleteFilter(this));
    }

    return finish;
  }

  private ActionLog newActionLog(String serviceUserId, @NonNull String action_type,
                                 @NonNull String version,
                                 @NonNull Map<String, Object> contents, boolean active_user,
                                 List<String> categories, List<String> pageIds) {
    ActionLog actionLog = new ActionLog();
    actionLog.uuid = UUID.randomUUID().toString();
    // Action type and version joined by a slash, for example "launch_application" and "0-0-1" give
    // "launch_application/0-0-1".
    actionLog.schema = action_type + "/" + version;
    actionLog.time = DateUtil.format(new Date());
    actionLog.mine_id = mine.mMineId;
    actionLog.platform = PLATFORM;
    String as_user_id = mine.getSettings().getLoginDekaUserId();
    List<String> userIdList = new ArrayList<String>();
    // The "np" id space is always listed, and "as" is added only when a login user id exists,
    // giving ["np"] or ["np", "as"].
    userIdList.add(Mine.ID_SPACE_NP);
    if (as_user_id != null) {
      userIdList.add(Mine.ID_SPACE_AS);
    }
    actionLog.id_space = userIdList.toArray(new String[userIdList.size()]);
    actionLog.action_type = action_type;
    actionLog.contents = contents;
    actionLog.client.ip = ClientIpUtil.select(ClientIpUtil.ClientIpType.values());
    actionLog.client.os = CLIENT_OS;
    actionLog.client.os_version = Build.VERSION.RELEASE;
    actionLog.client.device_model = Build.MODEL;
    // Null settings values become empty strings, so these client fields are never null.
    actionLog.client.device_id =
        mine.getSettings().getParrotDeviceId() == null ? "" : mine.getSettings().getParrotDeviceId();
    actionLog.client.ad_id =
        mine.getSettings().mAdvertisingId == null ? "" : mine.getSettings().mAdvertisingId;
    actionLog.client.useragent =
        mine.getSettings().mUserAgent == null ? "" : mine.getSettings().mUserAgent;
    actionLog.user.as_user_id = as_user_id == null ? "" : as_user_id;
    actionLog.user.attribute.service_user_id = serviceUserId == null ? "" : serviceUserId;
    actionLog.user.active_user = active_user;
    actionLog.page.categories = categories == null ? new ArrayList<String>() : categories;
    // Ids ["top", "detail"] become "top|detail", and an empty list gives an empty string.
    actionLog.page.page_id = pageIds == null ? "" : TextUtils.join(PAGE_IDS_SEPARATOR, pageIds);
    return actionLog;
  }

}
