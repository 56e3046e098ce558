/*
 * Builds the id space array for an action log read by MineLogDao, serving as the loadOrProduce
 * producer for the id_space column.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.dto.mine.ActionLog;

class IdSpaceProducer implements Producer {

    final MineLogDao dao;
    final ActionLog log;

    IdSpaceProducer(MineLogDao dao, ActionLog log) {
        this.dao = dao;
        this.log = log;
    }

    @Override
    public Object produce() {
        return collectIdSpaces();
    }

    @NonNull
    public String[] collectIdSpaces() {
        List<String> ids = new ArrayList<String>();

        // ID_SPACE_NP always comes first, and ID_SPACE_AS is added only for a non-empty AS user
        // id, so there are one or two entries.
        ids.add(Mine.ID_SPACE_NP);

        if (log.user.as_user_id != null && !log.user.as_user_id.isEmpty()) {
            ids.add(Mine.ID_SPACE_AS);
        }

        return ids.toArray(new String[ids.size()]);
    }
}
