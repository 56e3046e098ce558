/*
 * Builds HTTP calls for single and bulk ad requests against a production or staging host chosen by
 * environment. The static factories create a fresh API instance and wrap it in a request builder.
 * The builder's setters collect optional user, amb and device ids. buildAd or buildBulk then hands
 * the builder back to the API, so those ids become query parameters of the URL.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.AdCrossAdBulk;
import jp.co.cyberagent.base.dto.AdCrossFailureResponse;

class AdCrossApi extends ParrotApiBase {

    private AdCrossApi() {
        super();
    }

    @Override
    @NonNull
    protected String domainIdentifier() {
        return "ads.example";
    }

    public static AdCrossApi create() {
        return new AdCrossApi();
    }

    @Override
    @NonNull
    protected String baseUrl(@NonNull Base.Environment env) {
        // Only PRODUCT maps to the production host; every other environment value gets the staging
        // host.
        return env == Base.Environment.PRODUCT
                ? "https://ads.example/"
                : "https://stg.ads.example/";
    }

    private ApiCall<AdCrossAd, AdCrossFailureResponse> buildAdCall(String adId, AdCrossRequestBuilder builder) {
        // The URL is newUri("adc") plus the ad id as a path segment, with os fixed to android_app
        // and du, amb and dvc taken from the builder, or null when no builder is given.
        String url = newUri("adc")
                .appendPath(adId)
                .appendQueryParameter("os", "android_app")
                .appendQueryParameter("du", builder == null ? null : builder.userId)
                .appendQueryParameter("amb", builder == null ? null : builder.ambId)
                .appendQueryParameter("dvc", builder == null ? null : builder.deviceId)
                .toString();

        return newCall(newRequest(url), AdCrossAd.class, AdCrossFailureResponse.class);
    }

    private ApiCall<AdCrossAdBulk, AdCrossFailureResponse> buildBulkCall(List<String> adIds, AdCrossRequestBuilder builder) {
        // The ids are joined with commas into one path segment, e.g. ids a and b give "a,b".
        String ids = TextUtils.join(",", adIds);
        String url = newUri("bulk")
                .appendPath(ids)
                .appendQueryParameter("os", "android_app")
                .appendQueryParameter("du", builder == null ? null : builder.userId)
                .appendQueryParameter("amb", builder == null ? null : builder.ambId)
                .appendQueryParameter("dvc", builder == null ? null : builder.deviceId)
                .toString();

        return newCall(newRequest(url), AdCrossAdBulk.class, AdCrossFailureResponse.class);
    }

    /**
     * Each request creates its own AdCrossApi instance.
     */
    public static AdCrossRequestBuilder requestForAd(String adId) {
        return new AdCrossRequestBuilder(create(), adId);
    }

    public static AdCrossRequestBuilder requestForBulk(List<String> adIds) {
        return new AdCrossRequestBuilder(create(), adIds);
    }

    /**
     * Only one of adId and adIds is set, depending on which factory created the builder.
     */
    public static class AdCrossRequestBuilder {

        private final AdCrossApi adCross;

        /**
         * Optional query values; any that are not set stay null.
         */
        private String userId;
        private String ambId;
        private String deviceId;

        private String adId;
        private List<String> adIds;

        private AdCrossRequestBuilder(AdCrossApi ac, String adId) {
            adCross = ac;
            this.adId = adId;
        }

        private AdCrossRequestBuilder(AdCrossApi ac, List<String> adIds) {
            adCross = ac;
            this.adIds = adIds;
        }

        public AdCrossRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public AdCrossRequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AdCrossRequestBuilder setAmbId(String ambId) {
            this.ambId = ambId;
            return this;
        }

        /**
         * Passes this builder, so the setter values are read at build time and setters must be
         * called before building.
         */
        public ApiCall<AdCrossAd, AdCrossFailureResponse> buildAd() {
            return adCross.buildAdCall(adId, this);
        }

        public ApiCall<AdCrossAdBulk, AdCrossFailureResponse> buildBulk() {
            return adCross.buildBulkCall(adIds, this);
        }
    }
}
