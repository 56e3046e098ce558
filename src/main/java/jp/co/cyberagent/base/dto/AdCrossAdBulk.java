package jp.co.cyberagent.base.dto;

import java.util.List;

/**
 * The ads of a bulk request.
 */
public class AdCrossAdBulk {
    public List<AdCrossAd> results;
}
