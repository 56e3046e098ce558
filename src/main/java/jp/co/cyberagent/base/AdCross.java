/*
 * A plugin that fetches one ad by key or several ads by a key list through AdCrossApi, returning
 * the result as an Async. Each request carries the device id, login user id and the other login id
 * from settings, unless the opt-out flag read in onCreate is set, in which case all three are sent
 * as null. The bulk path also passes the response through AdCrossBulkFilter. The flag is only set
 * in onCreate, so until then it is false and the ids are sent.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.dto.AdCrossAd;

/**
 * {@link jp.co.cyberagent.base.AdCross} plugin, which provides ads.
 */
public class AdCross extends Plugin {

  private static final String TAG = AdCross.class.getSimpleName();

  private boolean mIsOptOut;

  private AdCross() {
  }

  /**
   * Create an instance.
   */
  @NonNull
  public static AdCross create() {

    return new AdCross();
  }

  /**
   * Get an instance.
   */
  @NonNull
  public static AdCross to() {

    return getPlugin(AdCross.class);
  }

  @NonNull
  @Override
  protected Async<Void, AsyncException> onCreate(Context applicationContext, Base base) {

    // Read once at plugin creation, so a later opt-out change takes effect only when the plugin is
    // created again.
    mIsOptOut = OptOutChecker.isOptedOut(applicationContext);
    return super.onCreate(applicationContext, base);
  }

  /**
   * Get an {@link AdCrossAd} asynchronously.
   */
  public Async<AdCrossAd, ApiException> getAd(@NonNull String key) {

    // Single-ad request that carries the same three ids as the bulk request.
    return ApiAsync.when(AdCrossApi.requestForAd(key)
        .setDeviceId(getParrotDeviceId())
        .setUserId(getLoginDekaUserId())
        .setAmbId(getLoginMelvozaId())
        .buildAd());
  }

  /**
   * Get an {@link AdCrossAd} list asynchronously.
   */
  public Async<List<AdCrossAd>, ApiException> getAds(@NonNull List<String> keyList) {

    return ApiAsync
        .when(AdCrossApi.requestForBulk(keyList)
            .setDeviceId(getParrotDeviceId())
            .setUserId(getLoginDekaUserId())
            .setAmbId(getLoginMelvozaId())
            .buildBulk())
        .then(new AdCrossBulkFilter(this));
  }

  /**
   * This getter and the two below return null under opt-out, which withholds every identifier from
   * ad requests.
   */
  private String getParrotDeviceId() {
    return mIsOptOut ? null : getSettings().getParrotDeviceId();
  }

  private String getLoginDekaUserId() {
    return mIsOptOut ? null : getSettings().getLoginDekaUserId();
  }

  private String getLoginMelvozaId() {
    return mIsOptOut ? null : getSettings().getLoginMelvozaId();
  }
}
