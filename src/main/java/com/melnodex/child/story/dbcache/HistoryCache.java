/*
 * Stores and reads play-history rows (PlayHistory) through a greenDAO DAO, with HisType sorting
 * rows into kinds that the reads select on. recordPlay writes type 3, recordCurrentPlay writes
 * type 2 from the bean PlayListManager currently holds, and recordBeanWithFallback writes type 1
 * or 11; the paged and root queries read those same codes back, newest CreateTime first. Many
 * reads also drop Rids in ContentManager's banned-id set, and toCommonBeans turns rows into a
 * FilterableList for callers. The record methods and deleteByRids post ItemEvent messages on the
 * EventBus after writing, while the pageIndex update methods save without posting.
 */
package com.melnodex.child.story.dbcache;

import android.database.Cursor;
import android.text.TextUtils;

import com.melnodex.child.story.base.db.greendao.DaoSession;
import com.melnodex.child.story.base.db.greendao.HisDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.event.ItemEvent;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.shared.core.base.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class HistoryCache extends BaseCache<Long, PlayHistory, HisDataDao> {

    /**
     * Session whose raw database is used only by queryRecentDistinctRaw; every other query goes
     * through dao.
     */
    DaoSession helper;

    public HistoryCache(HisDataDao dao, DaoSession helper) {
        super(dao);
        this.helper = helper;
    }


    /*---------bean-------------*/
    public static FilterableList<CommonBean> toCommonBeans(List<PlayHistory> items) {
        // Null or empty input yields an empty list, never null.
        FilterableList<CommonBean> beans = new FilterableList<>();
        if (items != null && items.size() > 0) {
            for (PlayHistory item : items) {
                beans.add(PlayHistory.toBean(item));
            }
        }
        return beans;
    }


    /*-------------db------------*/

    public void deleteByRids(ArrayList<CommonBean> beans, boolean isRid) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            CommonBean bean = beans.get(i);
            // With isRid the bean's resourceId is the key, otherwise idText is parsed as an int,
            // so a non-numeric idText throws NumberFormatException before anything is deleted.
            ids.add(isRid ? bean.resourceId : Integer.parseInt(bean.idText));
        }
        dao.queryBuilder()
                .where(HisDataDao.Properties.Rid.in(ids))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // Posted after the bulk delete, whether or not any row matched.
        EventBus.getDefault().post(new ItemEvent.NoOpItem());
    }

    public void recordPlay(CommonBean bean) {
        if (bean == null)
            return;
        // Type 3 rows are the ones getRootHistory, getNonVipHistory and the pageIndex methods
        // read, and that getRecentYoukuHistory excludes.
        insert(PlayHistory.fromBeanWithType(bean, 3));
        EventBus.getDefault().post(new ItemEvent.BeanItem(3));
    }

    public void recordCurrentPlay(CommonBean parentBean, CommonBean childBean) {
        // Skips recording when the current bean id is below 3 or the current bean's framePath is
        // "testplay" or "user_home".
        if (PlayListManager.getCurBeanId() < 3)
            return;
        if (TextUtils.equals(PlayListManager.getCurBean().framePath, "testplay"))
            return;
        if (TextUtils.equals(PlayListManager.getCurBean().framePath, "user_home"))
            return;

        // The stored bean is built from the player's current item, not from the arguments; only
        // the item kind, lyric value and parent id come from childBean and parentBean.
        CommonBean temp = new CommonBean();
        temp.resourceId = PlayListManager.getCurBeanId();
        temp.title = PlayListManager.getCurBean().title;
        temp.image = PlayListManager.getCurBean().image;
        temp.description = PlayListManager.getCurBean().description;
        temp.extraInfo = PlayListManager.getCurBean().extraInfo;
        temp.extraData = PlayListManager.getCurBean().extraData;
        temp.extraTag = PlayListManager.getCurBean().extraTag;
        temp.extraType = PlayListManager.getCurBean().extraType;
        temp.extraFlag = PlayListManager.getCurBean().extraFlag;

        String lyricUrl = "";
        // A child of itemType 2 keeps an empty lyric string; in every other case parentBean's
        // title becomes the lyric value with itemType 1. parentBean must be non-null on every
        // path, since its resourceId is read below.
        if (childBean != null && childBean.itemType == 2) {
            temp.itemType = 2;
        } else {
            lyricUrl = parentBean.title;
            temp.itemType = 1;
        }

        // Saved as type 2, the kind queryByTypePaged reads for getRecent and getRecentPage.
        PlayHistory item = PlayHistory
                .fromBeanFull(temp, 2, lyricUrl, parentBean.resourceId);
        insert(item);
        EventBus.getDefault().post(new ItemEvent.BeanItem());
    }

    public void recordBeanWithFallback(CommonBean childBean, CommonBean parentBean) {
        if (childBean == null)
            return;
        int hisItemType = 1;
        CommonBean targetBean = childBean;
        // A child without a positive resourceId is replaced by a copy of parentBean and stored as
        // type 11; otherwise the child itself is stored as type 1. Both types feed
        // getRecentYoukuPaged and getRootHistoryPaged.
        if (childBean.resourceId <= 0) {
            targetBean = CommonBean.copy(parentBean);
            hisItemType = 11;
        }
        if (targetBean == null)
            return;
        PlayHistory item = PlayHistory.fromBeanWithType(targetBean, hisItemType);
        // setLocalPath is called only for a non-empty path, so an empty one never overwrites the
        // record's value.
        if (!TextUtils.isEmpty(targetBean.localPath)) {
            item.setLocalPath(targetBean.localPath);
        }
        insert(item);
        EventBus.getDefault().post(new ItemEvent.BeanItem(targetBean));
    }


    public List<PlayHistory> getRecentYoukuHistory() {
        // Newest 20 rows whose ResType is not "youku", whose type is not 3, and whose Rid is not
        // banned.
        return super.dao.queryBuilder()
                .orderDesc(HisDataDao.Properties.CreateTime)
                .where(HisDataDao.Properties.ResType.notIn("youku"),
                        HisDataDao.Properties.HisType.notIn(3),
                        HisDataDao.Properties.Rid.notIn(ContentManager.getInstance().getBanDataHelper().getBannedIds())
                ).limit(20)
                .list();
    }

    public List<PlayHistory> getRecent(int limitCount) {
        return getRecentPage(0, limitCount);
    }

    public List<PlayHistory> getRecentPage(int pageIndex, int pageSize) {
        return queryByTypePaged(2, pageIndex, pageSize);
    }

    public FilterableList<CommonBean> getRootHistory(int rootId) {
        // A non-positive rootId returns an empty list without querying; otherwise at most the two
        // newest type-3 rows under that root.
        if (rootId <= 0)
            return new FilterableList<>();
        return toCommonBeans(
                dao.queryBuilder()
                        .where(HisDataDao.Properties.RootId.eq(rootId), HisDataDao.Properties.HisType.in(3))
                        .orderDesc(HisDataDao.Properties.CreateTime)
                        .limit(2)
                        .list()
        );
    }

    /**
     * Type 3 rows with Vip above zero, newest first; both mark methods below rewrite these rows.
     */
    public List<PlayHistory> getNonVipHistory() {
        return super.dao.queryBuilder()
                .where(HisDataDao.Properties.HisType.in(3),
                        HisDataDao.Properties.Vip.gt(0)
                )
                .orderDesc(HisDataDao.Properties.CreateTime)
                .list();
    }

    /**
     * Pages start at 0 and the offset is pageIndex times pageSize, e.g. page 2 of size 10 skips 20
     * rows and returns the 21st to 30th newest rows of the type.
     */
    public List<PlayHistory> queryByTypePaged(int itemType, int pageIndex, int pageSize) {
        return super.dao.queryBuilder()
                .where(HisDataDao.Properties.HisType.eq(itemType))
                .orderDesc(HisDataDao.Properties.CreateTime)
                .offset(pageIndex * pageSize).limit(pageSize)
                .list();
    }

    public List<PlayHistory> getRecentByYouku(int limitCount) {
        return getRecentYoukuPaged(0, limitCount);
    }

    public List<PlayHistory> getRecentYoukuPaged(int pageIndex, int pageSize) {
        // Types 1 and 11 only, excluding ResType "youku" and banned Rids; paging works as in
        // queryByTypePaged.
        return super.dao.queryBuilder()
                .where(HisDataDao.Properties.HisType.in(1, 11),
                        HisDataDao.Properties.ResType.notIn("youku"),
                        HisDataDao.Properties.Rid.notIn(ContentManager.getInstance().getBanDataHelper().getBannedIds())
                )
                .orderDesc(HisDataDao.Properties.CreateTime)
                .offset(pageIndex * pageSize).limit(pageSize)
                .list();
    }

    public FilterableList<CommonBean> getRecentTop() {
        return toCommonBeans(getRecentByYouku(50));
    }

    public FilterableList<CommonBean> getByRids(List<Integer> ids) {
        // limit(1) returns at most one bean, the newest row among all the given Rids.
        return toCommonBeans(
                dao.queryBuilder()
                        .where(HisDataDao.Properties.Rid.in(ids))
                        .orderDesc(HisDataDao.Properties.CreateTime)
                        .limit(1)
                        .list()
        );
    }

    public FilterableList<CommonBean> getRootHistoryPaged(int rootId, int limit) {
        if (rootId <= 0)
            return new FilterableList<>();
        // Same root check as getRootHistory, but reads types 1 and 11, skips banned Rids and takes
        // the caller's limit.
        HashSet<Integer> filters = ContentManager.getInstance().getBanDataHelper().getBannedIds();
        return toCommonBeans(
                dao.queryBuilder()
                        .where(
                                HisDataDao.Properties.RootId.eq(rootId),
                                HisDataDao.Properties.HisType.in(1, 11),
                                HisDataDao.Properties.Rid.notIn(filters)
                        )
                        .orderDesc(HisDataDao.Properties.CreateTime)
                        .limit(limit)
                        .list()
        );
    }

    public FilterableList<CommonBean> getRecentDistinct() {
        // Reads the 20 newest rows under root 49 whose parent id is not "-1", "0" or empty and
        // whose PImgUrl is not null.
        List<PlayHistory> list = dao.queryBuilder()
                .where(
                        HisDataDao.Properties.RootId.eq(49),
                        HisDataDao.Properties.ParentId.notIn("-1", "0", ""),
                        HisDataDao.Properties.PImgUrl.isNotNull()

                )
                .orderDesc(HisDataDao.Properties.CreateTime)
                .limit(20)
                .list();
        List<PlayHistory> unique = new ArrayList<>();
        Set<String> seen = new HashSet<>();

        // Keeps the first, which is the newest, row for each contentId and stops at three, e.g.
        // contentIds A, A, B, C, D give A, B, C.
        for (int i = 0; i < list.size(); i++) {
            PlayHistory item = list.get(i);
            if (!seen.contains(item.getContentId())) {
                seen.add(item.getContentId());
                unique.add(item);
                if (unique.size() >= 3)
                    break;
            }
        }
        return toCommonBeans(unique);
    }

    @Deprecated
    public FilterableList<CommonBean> queryRecentDistinctRaw() {
        // Raw SQL over the same root-49 rows, where DISTINCT on the three parent columns does the
        // deduplication and LIMIT 3 sets the cap.
        String sql = "SELECT DISTINCT " + HisDataDao.Properties.ParentId.columnName +
                ", " + HisDataDao.Properties.PImgUrl.columnName +
                ", " + HisDataDao.Properties.PName.columnName +
                " FROM HIS_DATA" +
                " WHERE " + HisDataDao.Properties.RootId.columnName + " = 49" +
                " AND " + HisDataDao.Properties.ParentId.columnName + " NOT IN (-1, 0) " +
                " AND " + HisDataDao.Properties.ParentId.columnName + " IS NOT NULL " +
                " AND " + HisDataDao.Properties.PImgUrl.columnName + " IS NOT NULL " +
                " ORDER BY " + HisDataDao.Properties.CreateTime.columnName + " DESC " +
                " LIMIT " + 3;

        List<PlayHistory> list = new ArrayList<PlayHistory>();
        FilterableList<CommonBean> returnList = new FilterableList<CommonBean>();
        Cursor c = helper.getDatabase().rawQuery(sql, new String[]{});
        try {
            if (c != null && c.moveToFirst()) {
                int imgUrlIndex = c.getColumnIndex(HisDataDao.Properties.PImgUrl.columnName);
                int nameIndex = c.getColumnIndex(HisDataDao.Properties.PName.columnName);
                int contentIdIndex = c.getColumnIndex(HisDataDao.Properties.ParentId.columnName);

                do {
                    PlayHistory play = new PlayHistory();
                    // The parent's image, name and id are carried in the lyrics, lyricsUrl and
                    // contentId fields rather than in fields named for them.
                    play.setLyrics(c.getString(imgUrlIndex));// img url
                    play.setLyricsUrl(c.getString(nameIndex));// name
                    play.setContentId(c.getString(contentIdIndex));// contentId

                    AppLog.d("TAG", "HisData: " + play.getLyrics() + " " + play.getLyricsUrl() + " " + play.getContentId());
                    list.add(play);
                } while (c.moveToNext());
                returnList = toCommonBeans(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return returnList;
    }

    /**
     * 重置播放记录状态
     */
    public void resetProgressByRids(ArrayList<Integer> ids) {
        List<PlayHistory> allData = super.dao.queryBuilder()
                .where(HisDataDao.Properties.Rid.in(ids))
                .list();
        if (allData != null && allData.size() != 0) {
            for (PlayHistory record : allData) {
                // Clears pageIndex to 0 for every row with a listed Rid; no event is posted.
                record.setPageIndex(0);
            }
            insert(allData);
        }
    }

    public boolean markNonVipWatched() {
        List<PlayHistory> allData = getNonVipHistory();
        if (ListUtils.isEmpty(allData))
            return false;

        for (PlayHistory record : allData) {
            // Sets pageIndex to 1 on every type-3 row with Vip above zero; returns false when
            // there are none.
            record.setPageIndex(1);
        }
        insert(allData);
        return true;
    }

    public boolean markNonVipWithExclusions(List<Integer> exclusions) {
        if (ListUtils.isEmpty(exclusions))
            return false;

        List<PlayHistory> allData = getNonVipHistory();
        if (ListUtils.isEmpty(allData))
            return false;

        for (PlayHistory record : allData) {
            // Rows whose itemId is in the exclusion list get pageIndex 0, the rest 1, e.g.
            // exclusions [5] gives item 5 a 0 and item 8 a 1; an empty exclusion list returns
            // false before any row is read.
            record.setPageIndex(exclusions.contains(record.getItemId()) ? 0 : 1);
        }
        insert(allData);
        return true;
    }

}
