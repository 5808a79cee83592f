package com.melnodex.child.story.dbcache;

import android.database.Cursor;
import android.text.TextUtils;

import com.melnodex.child.story.base.db.greendao.DaoSession;
import com.melnodex.child.story.base.db.greendao.HisDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.db.local.LocalDb;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.messages.events.HistoryEvents;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.shared.core.base.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Cache over play history. The DaoSession is kept only for the raw SQL query below.
 */
public class HistoryCache extends BaseCache<Long, PlayHistory, HisDataDao> {

    DaoSession helper;

    public HistoryCache(HisDataDao dao, DaoSession helper) {
        super(dao);
        this.helper = helper;
    }


    /*---------bean-------------*/
    public static FilterableList<CommonBean> toCommonBeans(List<PlayHistory> items) {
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
            // With isRid false the id comes from idText, and a value that is not numeric throws
            // NumberFormatException before anything is deleted.
            ids.add(isRid ? bean.rid : Integer.parseInt(bean.idText));
        }
        dao.Z()
                .M(HisDataDao.Properties.Rid.e(ids))
                .h().g();
        // Deleted is posted even when no row matched.
        EventBus.getDefault().post(new HistoryEvents.Deleted());
    }

    public void recordPlay(CommonBean bean) {
        if (bean == null)
            return;
        insert(PlayHistory.fromBeanWithType(bean, 3));
        EventBus.getDefault().post(new HistoryEvents.Added(3));
    }

    public void recordCurrentPlay(CommonBean parentBean, CommonBean childBean) {
        // Returns without recording when the current bean id is below 3 or its source is
        // "testplay" or "user_home".
        if (PlayListManager.getCurBeanId() < 3)
            return;
        // getCurBean is called again for each field, so it is read many times while one record is
        // built.
        if (TextUtils.equals(PlayListManager.getCurBean().source, "testplay"))
            return;
        if (TextUtils.equals(PlayListManager.getCurBean().source, "user_home"))
            return;

        CommonBean temp = new CommonBean();
        temp.rid = PlayListManager.getCurBeanId();
        temp.name = PlayListManager.getCurBean().name;
        temp.imgUrl = PlayListManager.getCurBean().imgUrl;
        temp.summary = PlayListManager.getCurBean().summary;
        temp.extraInfo = PlayListManager.getCurBean().extraInfo;
        temp.extraData = PlayListManager.getCurBean().extraData;
        temp.extraTag = PlayListManager.getCurBean().extraTag;
        temp.extraType = PlayListManager.getCurBean().extraType;
        temp.extraFlag = PlayListManager.getCurBean().extraFlag;

        String lyricUrl = "";
        // A child of itemType 2 keeps an empty lyric URL. Any other case stores the parent name in
        // the lyric URL slot, which means parentBean must not be null on that path.
        if (childBean != null && childBean.itemType == 2) {
            temp.itemType = 2;
        } else {
            lyricUrl = parentBean.name;
            temp.itemType = 1;
        }

        PlayHistory item = PlayHistory
                .fromBeanFull(temp, 2, lyricUrl, parentBean.rid);
        insert(item);
        EventBus.getDefault().post(new HistoryEvents.Added());
    }

    public void recordBeanWithFallback(CommonBean childBean, CommonBean parentBean) {
        if (childBean == null)
            return;
        int hisItemType = 1;
        CommonBean targetBean = childBean;
        // A child rid of 0 or less falls back to a copy of the parent, recorded with type 11
        // instead of 1. If the copy is null, nothing is recorded.
        if (childBean.rid <= 0) {
            targetBean = CommonBean.copyOf(parentBean);
            hisItemType = 11;
        }
        if (targetBean == null)
            return;
        PlayHistory item = PlayHistory.fromBeanWithType(targetBean, hisItemType);
        // The local path is copied only when it is non-empty, so an empty path never overwrites
        // what fromBeanWithType set.
        if (!TextUtils.isEmpty(targetBean.localPath)) {
            item.setLocalPath(targetBean.localPath);
        }
        insert(item);
        EventBus.getDefault().post(new HistoryEvents.Added(targetBean));
    }


    public List<PlayHistory> getRecentYoukuHistory() {
        return super.dao.Z()
                .E(HisDataDao.Properties.CreateTime)
                .M(HisDataDao.Properties.ResType.n("youku"),
                        HisDataDao.Properties.HisType.n(3),
                        HisDataDao.Properties.Rid.m(LocalDb.getInstance().getFilter().getHiddenRids())
                ).u(20)
                .v();
    }

    public List<PlayHistory> getRecent(int limitCount) {
        return getRecentPage(0, limitCount);
    }

    public List<PlayHistory> getRecentPage(int pageIndex, int pageSize) {
        return queryByTypePaged(2, pageIndex, pageSize);
    }

    public FilterableList<CommonBean> getRootHistory(int rootId) {
        // A root id of 0 or less returns an empty list without querying.
        if (rootId <= 0)
            return new FilterableList<>();
        return toCommonBeans(
                dao.Z()
                        .M(HisDataDao.Properties.RootId.b(rootId), HisDataDao.Properties.HisType.f(3))
                        .E(HisDataDao.Properties.CreateTime)
                        .u(2)
                        .v()
        );
    }

    public List<PlayHistory> getNonVipHistory() {
        return super.dao.Z()
                .M(HisDataDao.Properties.HisType.f(3),
                        HisDataDao.Properties.Vip.d(0)
                )
                .E(HisDataDao.Properties.CreateTime)
                .v();
    }

    /**
     * The offset is pageIndex * pageSize, so page 2 of size 20 skips 40 rows. This offset
     * overflows for very large inputs.
     */
    public List<PlayHistory> queryByTypePaged(int itemType, int pageIndex, int pageSize) {
        return super.dao.Z()
                .M(HisDataDao.Properties.HisType.b(itemType))
                .E(HisDataDao.Properties.CreateTime)
                .z(pageIndex * pageSize).u(pageSize)
                .v();
    }

    public List<PlayHistory> getRecentByYouku(int limitCount) {
        return getRecentYoukuPaged(0, limitCount);
    }

    public List<PlayHistory> getRecentYoukuPaged(int pageIndex, int pageSize) {
        return super.dao.Z()
                .M(HisDataDao.Properties.HisType.f(1, 11),
                        HisDataDao.Properties.ResType.n("youku"),
                        HisDataDao.Properties.Rid.m(LocalDb.getInstance().getFilter().getHiddenRids())
                )
                .E(HisDataDao.Properties.CreateTime)
                .z(pageIndex * pageSize).u(pageSize)
                .v();
    }

    public FilterableList<CommonBean> getRecentTop() {
        return toCommonBeans(getRecentByYouku(50));
    }

    public FilterableList<CommonBean> getByRids(List<Integer> ids) {
        return toCommonBeans(
                dao.Z()
                        .M(HisDataDao.Properties.Rid.e(ids))
                        .E(HisDataDao.Properties.CreateTime)
                        .u(1)
                        .v()
        );
    }

    public FilterableList<CommonBean> getRootHistoryPaged(int rootId, int limit) {
        if (rootId <= 0)
            return new FilterableList<>();
        HashSet<Integer> filters = LocalDb.getInstance().getFilter().getHiddenRids();
        return toCommonBeans(
                dao.Z()
                        .M(
                                HisDataDao.Properties.RootId.b(rootId),
                                HisDataDao.Properties.HisType.f(1, 11),
                                HisDataDao.Properties.Rid.m(filters)
                        )
                        .E(HisDataDao.Properties.CreateTime)
                        .u(limit)
                        .v()
        );
    }

    public FilterableList<CommonBean> getRecentDistinct() {
        List<PlayHistory> list = dao.Z()
                .M(
                        HisDataDao.Properties.RootId.b(49),
                        HisDataDao.Properties.ParentId.n("-1", "0", ""),
                        HisDataDao.Properties.PImgUrl.g()

                )
                .E(HisDataDao.Properties.CreateTime)
                .u(20)
                .v();
        List<PlayHistory> unique = new ArrayList<>();
        Set<String> seen = new HashSet<>();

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
        // Built by concatenating column names and constants only, with no user values. LIMIT 3
        // applies to the distinct rows.
        String sql = "SELECT DISTINCT " + HisDataDao.Properties.ParentId.e +
                ", " + HisDataDao.Properties.PImgUrl.e +
                ", " + HisDataDao.Properties.PName.e +
                " FROM HIS_DATA" +
                " WHERE " + HisDataDao.Properties.RootId.e + " = 49" +
                " AND " + HisDataDao.Properties.ParentId.e + " NOT IN (-1, 0) " +
                " AND " + HisDataDao.Properties.ParentId.e + " IS NOT NULL " +
                " AND " + HisDataDao.Properties.PImgUrl.e + " IS NOT NULL " +
                " ORDER BY " + HisDataDao.Properties.CreateTime.e + " DESC " +
                " LIMIT " + 3;

        List<PlayHistory> list = new ArrayList<PlayHistory>();
        FilterableList<CommonBean> returnList = new FilterableList<CommonBean>();
        Cursor c = helper.f().f(sql, new String[]{});
        try {
            if (c != null && c.moveToFirst()) {
                int imgUrlIndex = c.getColumnIndex(HisDataDao.Properties.PImgUrl.e);
                int nameIndex = c.getColumnIndex(HisDataDao.Properties.PName.e);
                int contentIdIndex = c.getColumnIndex(HisDataDao.Properties.ParentId.e);

                do {
                    PlayHistory play = new PlayHistory();
                    // Cursor columns are stored in the lyric fields, which toBean reads as image
                    // URL, name and content id.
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
        List<PlayHistory> allData = super.dao.Z()
                .M(HisDataDao.Properties.Rid.e(ids))
                .v();
        if (allData != null && allData.size() != 0) {
            for (PlayHistory record : allData) {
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
            // Uses itemId for the exclusion match, where the download cache uses type4.
            record.setPageIndex(exclusions.contains(record.getItemId()) ? 0 : 1);
        }
        insert(allData);
        return true;
    }

}
