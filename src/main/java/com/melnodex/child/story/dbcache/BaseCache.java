/*
 * Generic base for the table helpers, wrapping a greenDAO AbstractDao with entity type H and key
 * type K. Each write catches any exception and only logs a fixed message, so a caller gets no
 * signal that a delete or insert failed. Inserts are insert-or-replace, so a record whose key
 * already exists overwrites that row.
 */
package com.melnodex.child.story.dbcache;

import java.util.List;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;

public abstract class BaseCache<K, H, T extends org.greenrobot.greendao.AbstractDao<H, K>> {
    private static final String LOG_TAG = "DaoDbHelper";
    protected T dao;

    public BaseCache(T dao) {
        this.dao = dao;
    }

    public List<H> getAll() {
        return dao.loadAll();
    }

    protected void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            Logger.d(LOG_TAG, "deleteAll error");
        }
    }

    protected void delete(H key) {
        try {
            dao.delete(key);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "remove error");
        }
    }

    protected void insert(H record) {
        try {
            dao.insertOrReplace(record);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "insert error");
        }
    }

    protected void insert(List<H> records) {
        if (CollectionUtil.isEmpty(records)) {
            return;
        }
        // A non-empty list is written in one transaction.
        try {
            dao.insertOrReplaceInTx(records);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "insert list error");
        }
    }
}
