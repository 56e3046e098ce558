/*
 * Produces a new empty ArrayList on each call, which MineLogDao passes to loadOrProduce as the
 * producer for the page categories column.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import jp.co.cyberagent.base.async.Producer;

class ArrayListProducer implements Producer {

    final MineLogDao dao;

    ArrayListProducer(MineLogDao dao) {
        this.dao = dao;
    }

    @Override
    public Object produce() {
        return createList();
    }

    @NonNull
    public ArrayList createList() {
        return new ArrayList<Object>();
    }
}
