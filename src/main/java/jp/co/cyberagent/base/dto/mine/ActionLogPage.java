/*
 * Page id and category list attached to an action log.
 */
package jp.co.cyberagent.base.dto.mine;

import java.util.List;

/**
 * ActionLogのページ情報定義
 */
public class ActionLogPage {
    public List<String> categories;
    public String page_id;
}
