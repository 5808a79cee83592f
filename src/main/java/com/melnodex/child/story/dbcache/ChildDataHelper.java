/*
 * Saves child records with insert-or-replace and reads back at most the five newest, ordered by
 * creation time in milliseconds, descending.
 */
package com.melnodex.child.story.dbcache;

import com.melnodex.child.story.base.db.greendao.ChildDataDao;
import com.melnodex.child.story.collect.DefaultCoverPicker;

import java.util.List;

/**
 * 宝贝信息管理
 */
public class ChildDataHelper extends BaseCache<Long, DefaultCoverPicker, ChildDataDao> {

    public ChildDataHelper(ChildDataDao dao) {
        super(dao);
    }

    public void saveChild(DefaultCoverPicker record) {
        insert(record);
    }

    public List<DefaultCoverPicker> getRecentChildren() {
        return this.dao.queryBuilder().orderDesc(ChildDataDao.Properties.CreateTimeMil).limit(5).list();
    }
}
