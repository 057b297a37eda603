/*
 * Builds a CollectionEntry from values given through the setters and hands it to
 * CollectionDao.fav, so callers set uid and drid before execute.
 */
package com.garrora.daily.data.parcel;

import com.garrora.daily.data.dao.CollectionDao;
import com.garrora.daily.data.entry.CollectionEntry;
import com.garrora.daily.data.kit.DbExecutor;

/***
 * @Description 收藏
 */
public class CollectionStateChange implements DbExecutor {

    /**
     * sync has no setter, so every entry written here carries sync false.
     */
    private boolean fav, sync = false;
    private String drid, uid;
    private long updated;

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public void setDrid(String drid) {
        this.drid = drid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    @Override
    public void execute() {
        CollectionEntry collection = new CollectionEntry();
        // Both ids are parsed with Long.valueOf, and a null or non-numeric string throws before
        // the DAO is called.
        collection.uid = Long.valueOf(uid);
        collection.drid = Long.valueOf(drid);
        collection.fav = fav;
        collection.sync = sync;
        collection.updated = updated;
        CollectionDao.getInstance().fav(collection);
    }
}
