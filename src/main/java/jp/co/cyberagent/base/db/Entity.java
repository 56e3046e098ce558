package jp.co.cyberagent.base.db;

/**
 * A stored row: keeps the row id the database gave it, out of JSON.
 */
public abstract class Entity {
    private transient long mId;

    public long getId() {
        return mId;
    }

    void setId(long id) {
        mId = id;
    }
}
