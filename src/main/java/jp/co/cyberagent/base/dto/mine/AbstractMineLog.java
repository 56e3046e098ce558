/*
 * Base log entity carrying mine_id; each subclass converts itself into its own outbound DTO.
 */
package jp.co.cyberagent.base.dto.mine;

import jp.co.cyberagent.base.db.Entity;

/**
 * <pre>
 * ログインターフェース。
 * </pre>
 */
public abstract class AbstractMineLog extends Entity {
    public String mine_id;

    public abstract Object toDto();
}
