/*
 * Wraps the download-record table behind a greenDAO DAO. It turns CommonBean items into
 * CollectRecordV2 rows and answers queries on them, mostly filtered on the Download flag (0 or 1)
 * and on RequestType, where GAME_REQUEST_TYPE marks game rows and getPendingList also takes type
 * 16. Writes go through the insert methods of BaseCache, and deletes go through bulk delete
 * queries keyed on Rid or ParentId. The flag-update methods load matching rows, set ExtraTen on
 * each, then save the whole list back in one insert call; of these, only resetByRids also posts a
 * DownloadEvents.Changed on the EventBus.
 */
package com.melnodex.child.story.dbcache;

import com.melnodex.child.story.base.db.greendao.DownDataDao;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.event.DownloadEvents;
import com.melnodex.child.story.shared.core.base.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import org.greenrobot.eventbus.EventBus;

public class DownloadCache extends BaseCache<Long, CollectRecordV2, DownDataDao> {
    /**
     * RequestType value matched by the game queries below; getPendingList matches it together with
     * 16.
     */
    public static final int GAME_REQUEST_TYPE = 25;

    public DownloadCache(DownDataDao dao) {
        super(dao);
    }

    /*-------------db--------------*/
    public void deleteByParentIds(ArrayList<Integer> ids) {
        // The delete runs as one SQL statement; entities already loaded stay in the DAO's identity
        // scope because they are not detached.
        super.dao.queryBuilder()
                .where(DownDataDao.Properties.ParentId.in(ids))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Unlike replaceByRids there is no null or empty check and no CacheKeyHelper entry is removed;
     * beans must be non-null.
     */
    public void deleteByRids(List<CommonBean> beans) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ids.add(beans.get(i).resourceId);
        }

        super.dao.queryBuilder()
                .where(DownDataDao.Properties.Rid.in(ids))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void replaceByRids(List<CommonBean> beans) {
        if (beans == null || beans.size() == 0)
            return;
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            int rId = beans.get(i).resourceId;
            ids.add(rId);
        }
        // Drops the CacheKeyHelper entries for these beans, then deletes their rows; no new rows
        // are written here.
        CacheKeyHelper.getInstance().remove(beans);
        super.dao.queryBuilder()
                .where(DownDataDao.Properties.Rid.in(ids))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }


    /**
     * Returns null when nothing is pending; otherwise count is fixed at 1 and limit carries the
     * pending total, e.g. 4 pending rows give count 1, limit 4.
     */
    public BeanItem buildPendingSummary() {
        List<CollectRecordV2> items = getPendingList();
        if (items != null && items.size() > 0) {
            BeanItem item = new BeanItem();
            item.setCount(1);
            item.setLimit(items.size());
            return item;
        }
        return null;
    }

    /**
     * 已下载游戏类型计数
     */
    public int countDownloaded() {
        QueryBuilder<CollectRecordV2> selBuilder = super.dao.queryBuilder();
        selBuilder.where(DownDataDao.Properties.Download.eq(1), DownDataDao.Properties.RequestType.in(GAME_REQUEST_TYPE));
        // Counts by loading every matching row and taking the list size, not by a SQL count.
        return selBuilder.list().size();
    }

    /**
     * 未下载游戏类型计数
     */
    public int countNotDownloaded() {
        QueryBuilder<CollectRecordV2> selBuilder = super.dao.queryBuilder();
        selBuilder.where(DownDataDao.Properties.Download.eq(0), DownDataDao.Properties.RequestType.in(GAME_REQUEST_TYPE));
        return selBuilder.list().size();
    }


    /**
     * The null check alone cannot catch a missing row, since findByRid returns a new record
     * instead of null; -1 comes back unless the record's type equals rid, otherwise its rank.
     */
    public int getStateByRid(int rid) {
        CollectRecordV2 record = findByRid(rid);
        if (record == null || record.getType() != rid)
            return -1;
        return record.getRank();
    }

    public void insertBeans(List<CommonBean> beans) {
        // Null or empty input writes nothing; otherwise every bean is converted and saved in a
        // single list insert.
        if (beans == null || beans.size() == 0) return;
        List<CollectRecordV2> list = new ArrayList<>();
        for (CommonBean bean : beans) {
            list.add(CollectRecordV2.fromCommonBean(bean));
        }
        insert(list);
    }

    /**
     * 将下载数据保存到数据库
     */
    public void insert(CommonBean bean) {
        // No null check here; insertBeanIfPresent below is the variant that skips a null bean.
        CollectRecordV2 record = CollectRecordV2.fromCommonBean(bean);
        super.insert(record);
    }


    public void insertBeanIfPresent(CommonBean bean) {
        if (bean == null)
            return;
        CollectRecordV2 record = CollectRecordV2.fromCommonBean(bean);
        super.insert(record);
    }

    public List<CollectRecordV2> getPendingList() {
        QueryBuilder<CollectRecordV2> queryBuilder = super.dao.queryBuilder();
        // Pending means Download is 0 with RequestType 16 or 25, newest CreateTime first;
        // buildPendingSummary uses the size of this list.
        queryBuilder.where(DownDataDao.Properties.Download.eq(0), DownDataDao.Properties.RequestType.in(16, DownloadCache.GAME_REQUEST_TYPE));
        queryBuilder.orderDesc(DownDataDao.Properties.CreateTime);
        return queryBuilder.list();
    }

    /**
     * 查询所有下载完毕的游戏
     **/
    public List<CollectRecordV2> getDownloadedGames() {
        QueryBuilder<CollectRecordV2> queryBuilder = super.dao.queryBuilder();
        queryBuilder.where(DownDataDao.Properties.RequestType.eq(DownloadCache.GAME_REQUEST_TYPE), DownDataDao.Properties.Download.eq(1));
        return queryBuilder.list();
    }

    /**
     * Same filter as getDownloadedGames plus Vip greater than zero; markNonVipDownloaded and
     * updateWithExclusions rewrite these rows.
     */
    public List<CollectRecordV2> getDownloadedNonVip() {
        QueryBuilder<CollectRecordV2> queryBuilder = super.dao.queryBuilder();
        queryBuilder.where(
                DownDataDao.Properties.RequestType.eq(DownloadCache.GAME_REQUEST_TYPE),
                DownDataDao.Properties.Download.eq(1),
                DownDataDao.Properties.Vip.gt(0)
        );
        return queryBuilder.list();
    }

    /**
     * 按Rid查询下载记录
     **/
    public CollectRecordV2 findByRid(int rid) {
        CollectRecordV2 item;
        List<CollectRecordV2> list = super.dao.queryBuilder().where(
                DownDataDao.Properties.Rid.eq(rid)
        ).list();
        // Returns the first matching row, or a new empty CollectRecordV2 when none matches, so
        // callers never get null.
        item = (list != null && list.size() != 0) ? list.get(0) : new CollectRecordV2();
        return item;
    }

    /**
     * 获取已下载内容列表
     */
    public List<CollectRecordV2> getDownloaded() {
        QueryBuilder<CollectRecordV2> queryBuilder = super.dao.queryBuilder();
        queryBuilder.where(DownDataDao.Properties.Download.eq(1));
        return queryBuilder.list();
    }

    /**
     * 获取下载成功的相关列表
     */
    public List<CollectRecordV2> getDownloadedByParent(int aId) {
        QueryBuilder<CollectRecordV2> queryBuilder = super.dao.queryBuilder();
        queryBuilder.where(DownDataDao.Properties.ParentId.eq(aId),
                DownDataDao.Properties.Download.eq(1));
        return queryBuilder.list();
    }

    /**
     * 获取下载成功的相关列表, 被隐藏的不显示
     */
    public List<CollectRecordV2> getDownloadedByParentFiltered(int aId) {
        QueryBuilder<CollectRecordV2> queryBuilder = super.dao.queryBuilder();
        // Rows whose Rid is in ContentManager's banned-id set are left out of the result.
        HashSet<Integer> filters = ContentManager.getInstance().getBanDataHelper().getBannedIds();
        queryBuilder.where(DownDataDao.Properties.ParentId.eq(aId),
                DownDataDao.Properties.Download.eq(1),
                DownDataDao.Properties.Rid.notIn(filters)
        );
        return queryBuilder.list();
    }

    /**
     * 重置状态
     */
    public void resetByRids(ArrayList<Integer> ids) {
        List<CollectRecordV2> allData = super.dao.queryBuilder()
                .where(DownDataDao.Properties.Rid.in(ids))
                .list();
        if (allData != null && allData.size() != 0) {
            for (CollectRecordV2 record : allData) {
                // Each matching row has ExtraTen cleared to 0 and is saved back; the change event
                // is posted only when at least one row matched.
                record.setExtraTen(0);
            }
            insert(allData);
            EventBus.getDefault()
                    .post(new DownloadEvents.Changed());
        }
    }

    public boolean markNonVipDownloaded() {
        List<CollectRecordV2> allData = getDownloadedNonVip();
        if (ListUtils.isEmpty(allData))
            return false;

        for (CollectRecordV2 record : allData) {
            // No event is posted here, unlike resetByRids; returns false when no row qualifies.
            record.setExtraTen(1);
        }
        insert(allData);
        return true;
    }

    public boolean updateWithExclusions(List<Integer> exclusions) {
        if (ListUtils.isEmpty(exclusions))
            return false;

        List<CollectRecordV2> allData = getDownloadedNonVip();
        if (ListUtils.isEmpty(allData))
            return false;

        for (CollectRecordV2 record : allData) {
            // Rows whose type is in the exclusion list get ExtraTen 0 and all others 1, e.g.
            // exclusions [7] sets a type-7 row to 0 and a type-9 row to 1; an empty exclusion list
            // returns false before any row is read.
            record.setExtraTen(exclusions.contains(record.getType()) ? 0 : 1);
        }
        insert(allData);
        return true;
    }

    @Override
    public void insert(List<CollectRecordV2> list) {
        super.insert(list);
    }
}
