/*
 * Plain holder for the device, network and OS details of an action log's client.
 */
package jp.co.cyberagent.base.dto.mine;

/**
 * ActionLogのクライアント情報定義
 */
public class ActionLogClient {
    public String ad_id;
    public String useragent;
    public String device_model;
    public String device_id;
    public String ip;
    public String os;
    public String os_version;
}
