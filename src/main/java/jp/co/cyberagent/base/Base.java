/*
 * Holds one process-wide instance that configures and starts the library. The constructor copies
 * settings from a BaseBuilderImpl, registers each plugin under its runtime class, and puts plugins
 * that implement the auth or Parrot interfaces into the shared settings. create() stores the
 * instance and starts initialization through BaseExecutor, and completeInitialize later reports
 * the result to the builder's callback. with() returns a no-op builder once an instance exists,
 * to() throws before one exists, and destroy() shuts the executor down and clears the instance so
 * with() can build again.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.plugin.AmebaAuthInterface;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;
import jp.co.cyberagent.base.plugin.ParrotInterface;
import jp.co.cyberagent.base.util.BLog;

/**
 * The starting point of this library. Use this class to configure and initialize this library.
 */
public class Base {

  /**
   * Handler tied to the main looper, used to post work to the UI thread.
   */
  static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  private static final String TAG = Base.class.getSimpleName();
  private static Base sBase;

  final BaseExecutor mBaseExecutor;

  final BaseSettings mSettings;

  /**
   * Keyed by each plugin's concrete class, so a second plugin of the same class replaces the
   * first.
   */
  final Map<Class<? extends Plugin>, Plugin> mPlugins =
      new ConcurrentHashMap<Class<? extends Plugin>, Plugin>();

  private final Context mContext;

  private final Callback<Void, AsyncException> mBaseCreationCallback;

  Base(BaseBuilderImpl baseBuilder) {
    mContext = baseBuilder.context;
    mSettings = new BaseSettings(baseBuilder.debug, baseBuilder.environment);
    mSettings.mAppUserAgent = baseBuilder.appIdentifier;
    for (Plugin plugin : baseBuilder.plugins) {
      mPlugins.put(plugin.getClass(), plugin);

      // These checks are independent, so one plugin can fill several slots, and when several
      // plugins implement one interface the last one in the list wins.
      if (plugin instanceof DekaAuthInterface) {
        mSettings.mDekaAuth = (DekaAuthInterface) plugin;
      }
      if (plugin instanceof AmebaAuthInterface) {
        mSettings.mMelvozaAuth = (AmebaAuthInterface) plugin;
      }
      if (plugin instanceof ParrotInterface) {
        mSettings.mParrot = (ParrotInterface) plugin;
      }
    }

    mBaseExecutor = new BaseExecutor();
    mBaseCreationCallback = baseBuilder.callback;

    BLog.setLoggable(mSettings.mIsDebug);
  }

  /**
   * Configure properties of {@link jp.co.cyberagent.base.Base}.
   *
   * @param applicationContext The {@link Context}.
   * @return A {@link BaseBuilder}.
   */
  public static BaseBuilder with(@NonNull Context applicationContext) {
    // Once set up, further configuration goes to a builder that does nothing, so the first setup
    // stays in place.
    if (isSetup()) {
      return new NoOpBaseBuilder();
    } else {
      return new BaseBuilderImpl(applicationContext);
    }
  }

  public static boolean isSetup() {
    return sBase != null;
  }

  static Base create(BaseBuilderImpl baseBuilder) {
    // sBase is assigned only after initialize returns, so code running synchronously inside
    // initialize still sees isSetup() as false.
    sBase = new Base(baseBuilder).executeInitialize();
    return sBase;
  }

  /**
   * Get initialized instance.
   *
   * @return The {@link Base}.
   */
  @NonNull
  public static Base to() {
    if (isSetup()) {
      return sBase;
    } else {
      throw new IllegalArgumentException("Base is not created.");
    }
  }

  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder(300).append(TAG).append(":{");
    sb.append("settings=").append(mSettings);
    sb.append(", plugins=");
    // With no plugins the list brackets are left out and the text ends as "plugins=}".
    if (!mPlugins.isEmpty()) {
      sb.append("[");
      for (Map.Entry<Class<? extends Plugin>, Plugin> e : mPlugins.entrySet()) {
        sb.append(e.getKey().getCanonicalName()).append(", ");
      }
      sb.append("]");
    }
    sb.append("}");

    return sb.toString();
  }


  private Base executeInitialize() {
    mBaseExecutor.initialize(this);
    return this;
  }

  public void completeInitialize(AsyncException e) {
    if (mBaseCreationCallback != null) {
      // Success passes Async.VOID with a null error, and failure passes a null result together
      // with the exception.
      mBaseCreationCallback.onResult(e != null ? null : Async.VOID, e);
    }
  }

  Context getContext() {
    return mContext;
  }

  BaseSettings getSettings() {
    return mSettings;
  }

  /**
   * Get advertising id.
   *
   * @return advertising id.
   */
  @Nullable
  String getAdvertisingId() {
    return mSettings.mAdvertisingId;
  }

  /**
   * Finalize this instance.
   */
  public static void destroy() {
    // Does nothing when no instance exists, so calling it twice is harmless.
    if (sBase != null) {
      sBase.mBaseExecutor.shutdown(sBase);
      sBase = null;
    }
  }

  public Environment getEnvironment() {
    return mSettings.mEnvironment;
  }

  <T extends Plugin> T getPlugin(@NonNull Class<T> clazz) {
    // The lookup uses the exact class key, so a missing entry (where isInstance(null) is false) or
    // a null class both throw PluginException.
    if (clazz == null) {
      throw new PluginException();
    }
    Plugin p = mPlugins.get(clazz);
    if (clazz.isInstance(p)) {
      return (T) p;
    } else {
      throw new PluginException();
    }
  }

  <T extends Plugin> boolean hasPlugin(@NonNull Class<T> clazz) {
    // Also matches only the exact registered class, not a superclass or interface.
    return mPlugins.containsKey(clazz);
  }


  /**
   * This library's environment state.
   */
  public enum Environment {
    /**
     * Product environment.
     */
    PRODUCT,
    /**
     * Staging environment.
     */
    STAGING,
  }
}
