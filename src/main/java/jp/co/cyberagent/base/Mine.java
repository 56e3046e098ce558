/*
 * A plugin that records action logs and system logs in local storage through DAO adapters created
 * in onCreate. On creation it compares the app version with the stored one and logs any change. It
 * then registers a lifecycle tracker that logs a launch on each activity resume and a stop with
 * seconds active on each pause. addActionLog and addSysLog return builders bound to those
 * adapters, so they depend on onCreate having run first, because the adapters are null before
 * then.
 */
package jp.co.cyberagent.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.db.AsyncDaoAdapter;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.BLog;

public class Mine extends Plugin {
  public static final String ID_SPACE_NP = "np";
  public static final String ID_SPACE_AS = "as";
  public static final int MINE_LOG_MAX_BUFFER = 20;
  private static final String TAG = Mine.class.getCanonicalName();
  /**
   * Copied into every action log as mine_id by ActionLogBuilder.
   */
  protected final String mMineId;
  private AsyncDaoAdapter<ActionLog> mAsyncActionLogDaoAdapter;
  private AsyncDaoAdapter<SysLog> mAsyncSysLogDaoAdapter;
  private MineLogDao mActionLogDao;
  private SysLogDao mSysLogDao;

  protected Mine(@NonNull String mineId) {
    super();
    mMineId = mineId;
  }

  @NonNull
  @Override
  protected Async<Void, AsyncException> onCreate(Context applicationContext, Base base) {
    this.mActionLogDao = new MineLogDao(applicationContext);
    this.mAsyncActionLogDaoAdapter = new AsyncDaoAdapter<ActionLog>(this.mActionLogDao);

    this.mSysLogDao = new SysLogDao(applicationContext);
    this.mAsyncSysLogDaoAdapter = new AsyncDaoAdapter<SysLog>(this.mSysLogDao);

    // Runs before the lifecycle tracker is registered, so the update log is built before any
    // launch log.
    addAppVersionUpdateLog(applicationContext);

    ((Application) applicationContext.getApplicationContext()).registerActivityLifecycleCallbacks(
        new ActivityLifecycleTracker());

    return super.onCreate(applicationContext, base);
  }

  private void addAppVersionUpdateLog(Context applicationContext) {
    final String appVersionName = Util.getVersionName(applicationContext);
    final String storedAppVersionName =
        BasePreferences.getInstance(applicationContext).loadAppVersionName();
    // TextUtils.equals treats two nulls as equal, so any difference, including one side being
    // null, triggers the update log.
    if (!TextUtils.equals(appVersionName, storedAppVersionName)) {
      doAddAppVersionUpdateLog(applicationContext, appVersionName, storedAppVersionName);
    }
  }

  private void doAddAppVersionUpdateLog(Context applicationContext,
                                        String appVersionName, String storedAppVersionName) {
    BLog.v(TAG, "App version updated from %s to %s.", storedAppVersionName, appVersionName);
    // The new version is saved before the log is built, so the next start does not log the same
    // update again.
    BasePreferences.getInstance(applicationContext).saveAppVersionName(appVersionName);
    Map<String, Object> contents = new HashMap<String, Object>();
    contents.put("old_version", storedAppVersionName);
    contents.put("new_version", appVersionName);
    // The returned Async is ended with done() and its outcome is not checked here.
    addActionLog()
        .actionType("update_application")
        .version("0-0-1")
        .contents(contents)
        .build()
        .done();
  }

  /**
   * Create an instance.
   */
  @NonNull
  public static Mine create(@NonNull String mineId) {
    return new Mine(mineId);
  }

  /**
   * Get an instance.
   */
  @NonNull
  public static Mine to() {
    return getPlugin(Mine.class);
  }

  @NonNull
  public ActionLogBuilder addActionLog() {
    return new ActionLogBuilder(this, this.mAsyncActionLogDaoAdapter);
  }

  @NonNull
  public SysLogBuilder addSysLog() {
    // Needs Base to be set up, because Base.to() throws otherwise; the syslog mine id depends on
    // the current environment.
    return new SysLogBuilder(this, syslogMineId(Base.to().getEnvironment()),
        this.mAsyncSysLogDaoAdapter);
  }

  @NonNull
  private String syslogMineId(@NonNull Base.Environment environment) {
    return environment == Base.Environment.PRODUCT ? "YOUR_PRODUCT_SYSLOG_MINE_ID"
        : "YOUR_STAGING_SYSLOG_MINE_ID";
  }

  private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Resume times in milliseconds, keyed by activity.toString(), so each activity instance is
     * timed separately.
     */
    private final Map<String, Long> activeStartTimes = new HashMap<String, Long>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
      final HashMap<String, Object> contents = new HashMap<String, Object>();
      // A later resume of the same activity overwrites the earlier start time.
      this.activeStartTimes.put(activity.toString(), new Date().getTime());

      addActionLog()
          .actionType("launch_application")
          .version("0-0-1")
          .contents(contents)
          .build()
          .done();
    }

    @Override
    public void onActivityPaused(Activity activity) {
      final Map<String, Object> contents = new ConcurrentHashMap<String, Object>();
      final String activityName = activity.toString();
      long currentTimestamp;
      Long elapsedTimeSec;
      // A pause with no recorded resume reports 0 seconds active.
      if (this.activeStartTimes.containsKey(activityName)) {
        long startTimestamp = this.activeStartTimes.get(activityName);
        currentTimestamp = new Date().getTime();
        // Integer division truncates: resumed at 10,000 ms and paused at 73,500 ms gives 63,500 /
        // 1000 = 63 seconds.
        elapsedTimeSec = (currentTimestamp - startTimestamp) / 1000;
        // Removed so the map does not grow and a second pause without a resume reports 0.
        this.activeStartTimes.remove(activityName);
      } else {
        elapsedTimeSec = 0L;
      }
      // The value is never null here, which the ConcurrentHashMap requires.
      contents.put("active_time", elapsedTimeSec);

      addActionLog()
          .actionType("stop_application")
          .version("0-0-1")
          .contents(contents)
          .build()
          .done();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
  }
}
