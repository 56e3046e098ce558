package jp.co.cyberagent.base.dto;

/**
 * An ad.
 */
public class AdCrossAd {
}
