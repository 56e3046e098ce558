/*
 * Reduces a bulk ad response to its list of ads, returning null when the parsed result is null;
 * the HTTP response itself is not consulted.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Response;

import java.util.List;

import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.AdCrossAdBulk;

class AdCrossBulkFilter extends ApiFilter<List<AdCrossAd>, AdCrossAdBulk> {

    final AdCross adCross;

    AdCrossBulkFilter(AdCross adCross) {
        this.adCross = adCross;
    }

    @Override
    public List<AdCrossAd> filter(Response response, AdCrossAdBulk result) {
        return extractResults(response, result);
    }

    public List<AdCrossAd> extractResults(Response response, AdCrossAdBulk result) {
        return result == null ? null : result.results;
    }
}
