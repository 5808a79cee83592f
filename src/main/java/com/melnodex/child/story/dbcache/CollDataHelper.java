/*
 * Manages the favourites table and keeps an in-memory map of collected ids, so isCollected can
 * answer without a query. The map is filled from every stored row when the helper is constructed.
 * After that, addCollect and both remove methods update it alongside their database writes.
 * getCollectsByType reads the database directly and, for video favourites only, leaves out banned
 * ids.
 */
package com.melnodex.child.story.dbcache;

import android.text.TextUtils;

import com.melnodex.child.story.base.db.greendao.CollDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteItem;
import com.melnodex.child.story.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

//数据库里的是收藏数据
public class CollDataHelper extends BaseCache<Long, FavoriteItem, CollDataDao> {

    public static final int COLL_TYPE_VIDEO_COLL = 6;
    public static final int COLL_TYPE_GAME_COLL = 8;
    public static final int COLL_TYPE_PIC_COLL = 7;
    public static final int COLL_TYPE_PIC = 5;
    public static final int COLL_COLL_OTHER = 3;

    public CollDataHelper(CollDataDao dao) {
        super(dao);
        loadCollectedIds();
    }

    /**
     * Used as a set: only the keys matter, and every value is 1.
     */
    private HashMap<Integer, Integer> collectedIds;

    private void loadCollectedIds() {
        collectedIds = new HashMap<>();
        List<FavoriteItem> records = getAllCollects();
        if (records == null || records.size() == 0) {
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            // Keys come from each record's getType2() value.
            collectedIds.put(records.get(i).getType2(), 1);
        }
    }

    public void clearAll() {
        this.deleteAll();
    }

    public boolean removeCollect(CommonBean huibenContent) {
        if (huibenContent == null) {
            return false;
        }
        collectedIds.remove(huibenContent.resourceId);
        // Deletes every row with that Rid and returns true even when no row matched.
        QueryBuilder<FavoriteItem> collWrapper = this.dao.queryBuilder().where(CollDataDao.Properties.Rid.eq(huibenContent.resourceId));
        collWrapper.buildDelete().executeDeleteWithoutDetachingEntities();
        return true;
    }

    public boolean removeCollects(List<CommonBean> beans) {
        if (beans == null || beans.size() == 0) {
            return false;
        }

        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ids.add(beans.get(i).resourceId);
            collectedIds.remove(beans.get(i).resourceId);
        }

        QueryBuilder<FavoriteItem> collWrapper = this.dao.queryBuilder().where(CollDataDao.Properties.Rid.in(ids));
        collWrapper.buildDelete().executeDeleteWithoutDetachingEntities();
        return true;
    }

    public boolean addCollect(CommonBean bean) {
        if (bean == null) {
            return false;
        }

        //收藏时按媒体类型标记收藏类别
        switch (bean.method) {
            case AppConstants.METHOD_AUDIO_LIST:
                bean.playMode = COLL_COLL_OTHER;
                break;
            case AppConstants.METHOD_VEDIO_LIST:
                bean.playMode = COLL_TYPE_VIDEO_COLL;
                break;
            case AppConstants.METHOD_PICTURE_LIST:
                bean.playMode = COLL_TYPE_PIC_COLL;
                break;
            case AppConstants.METHOD_GAME_COLLECTION:
                bean.playMode = COLL_TYPE_GAME_COLL;
                break;
        }
        // The caller's bean is changed in place. playMode was set above from the method, so a
        // video-list bean gets 6, and a method outside the four cases keeps its playMode.
        collectedIds.put(bean.resourceId, 1);
        FavoriteItem record = FavoriteItem.fromBean(bean);
        if (!TextUtils.isEmpty(bean.extraData)) {
            record.setPlayUrl(bean.extraData);
        }
        insert(record);
        return true;
    }

    public void addCollects(List<FavoriteItem> items) {
        insert(items);
    }

    public boolean isCollected(CommonBean bean) {
        // Also writes the answer into bean.isLocal, which changes the caller's bean; bean must not
        // be null.
        bean.isLocal = collectedIds.containsKey(bean.resourceId);
        return bean.isLocal;
    }

    public List<FavoriteItem> getAllCollects() {
        return this.dao.queryBuilder().orderDesc(CollDataDao.Properties.CreateTime).list();
    }

    public List<FavoriteItem> getCollectsByType(int type) {
        HashSet<Integer> bannedIds = new HashSet<>();
        // Only type 6, the video favourite type, filters out banned ids; for any other type the
        // exclusion set stays empty.
        if (6 == type) {
            bannedIds = ContentManager.getInstance().getBanDataHelper().getBannedIds();
        }
        // The type is matched against the IsMusic column, and rows come back newest first.
        return this.dao.queryBuilder().where(CollDataDao.Properties.IsMusic.in(type), CollDataDao.Properties.Rid.notIn(bannedIds))
                .orderDesc(CollDataDao.Properties.CreateTime).list();
    }
}
