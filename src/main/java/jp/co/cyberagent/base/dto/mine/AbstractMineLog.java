package jp.co.cyberagent.base.dto.mine;

import jp.co.cyberagent.base.db.b;

/**
 * <pre>
 * ログインターフェース。
 * </pre>
 */
public abstract class AbstractMineLog extends b {
    public String mine_id;

    /**
     * Each subclass copies its own fields, including mine_id, into a separate DTO.
     */
    public abstract Object toDto();
}
