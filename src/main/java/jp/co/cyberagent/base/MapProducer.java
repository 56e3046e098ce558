/*
 * Produces a new empty HashMap on each call, which MineLogDao passes to loadOrProduce as the
 * producer for an action log's contents column.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.async.Producer;

class MapProducer implements Producer {

    final MineLogDao dao;

    MapProducer(MineLogDao dao) {
        this.dao = dao;
    }

    @Override
    public Object produce() {
        return createMap();
    }

    @NonNull
    public Map createMap() {
        return new HashMap<String, Object>();
    }
}
