/*
 * Produces a new empty HashMap on each call, which SysLogDao passes to loadOrProduce as the
 * producer for the contents column.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.async.Producer;

class EmptyMapProducer implements Producer {

    final SysLogDao dao;

    EmptyMapProducer(SysLogDao dao) {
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
