/*
 * Stores blocked content as FavoriteRecord rows and filters lists against them. Adding a ban and
 * removing bans each report an analytics event and then post a counter event on the default
 * EventBus, so listeners can update their counts. filterBanned and getBannedIds read the full ban
 * table through the ContentManager singleton on every call and keep no in-memory copy.
 */
package com.melnodex.child.story.dbcache;

import android.text.TextUtils;

import com.melnodex.child.story.base.db.greendao.BanDataDao;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.melnodex.base.utils.CollectionUtil;
import org.greenrobot.eventbus.EventBus;

public class BanDataHelper extends  BaseCache<Long, FavoriteRecord, BanDataDao> {

    public BanDataHelper(BanDataDao dao) {
        super(dao);
    }

    public void removeBans(List<CommonBean> beans) {
        if (CollectionUtil.isEmpty(beans)) {
            return;
        }
        // A single bean is reported with its id and title; several beans are reported as one event
        // carrying the count and an empty title.
        if (beans.size() == 1) {
            EventReporter.reportBanVideo("Del", beans.get(0).resourceId, beans.get(0).title);
        } else {
            EventReporter.reportBanVideo("Del", beans.size(), "");
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            ids.add(beans.get(i).resourceId);
        }
        // The delete runs in SQL, and entities already loaded in the session's identity scope are
        // not detached.
        this.dao.queryBuilder().where(BanDataDao.Properties.Rid.in(ids)).buildDelete().executeDeleteWithoutDetachingEntities();
        EventBus.getDefault().post(new CounterEvent.ResetEvent());
    }

    public void filterBanned(List<CommonBean> beans) {
        if (CollectionUtil.isEmpty(beans)) {
            return;
        }
        HashSet<Integer> bannedIds = ContentManager.getInstance().getBanDataHelper().getBannedIds();
        if (bannedIds.isEmpty()) {
            return;
        }
        // Removal happens in place, so the list must be mutable. After a removal i steps back,
        // because the next element shifts into slot i. Example: [5, 7, 9] with 5 and 7 banned
        // removes 5 at i=0, checks i=0 again and removes 7, then keeps 9.
        for (int i = 0; i < beans.size(); i++) {
            Integer resourceId = beans.get(i).resourceId;
            if (bannedIds.contains(resourceId)) {
                beans.remove(i);
                i--;
            }
        }
    }

    public HashSet<Integer> getBannedIds() {
        HashSet<Integer> ids = new HashSet<>();
        // Each call queries every ban row; the set holds each record's getType() value.
        List<FavoriteRecord> bansList = ContentManager.getInstance().getBanDataHelper().getAllBans();
        if (!CollectionUtil.isEmpty(bansList)) {
            for (FavoriteRecord record : bansList) {
                ids.add(record.getType());
            }
        }
        return ids;
    }

    public static boolean isBlockedType(int mType) {
        switch (mType) {
            case 29:
            case 27:
            case 10000048:
            case 10000219:
                return true;
        }
        return false;
    }

    public void addBan(final CommonBean bean) {
        if (bean == null) {
            return;
        }
        EventReporter.reportBanVideo("Video", bean.resourceId, bean.title);
        FavoriteRecord record = FavoriteRecord.fromBean(bean);
        // Resolves to the inherited insert-or-replace, so a record whose key already exists
        // overwrites that row.
        insert(record);
        EventBus.getDefault().post(new CounterEvent.IncrementEvent(bean.resourceId));
    }

    public List<FavoriteRecord> getAllBans() {
        return this.dao.queryBuilder().orderDesc(BanDataDao.Properties.CreateTime).list();
    }
    public List<FavoriteRecord> getBansByRequestType(boolean forAudio) {
        // forAudio true selects request type 15 and false selects 16; results come back newest
        // first by creation time.
        int requestType = forAudio ? 15 : 16;
        return this.dao.queryBuilder().where(BanDataDao.Properties.RequestType.in(requestType)).orderDesc(BanDataDao.Properties.CreateTime).list();
    }

    public void insert(final CommonBean bean) {
        if (bean == null) {
            return;
        }
        EventReporter.reportBanVideo("VideoColl", bean.resourceId, bean.title);
        FavoriteRecord record = FavoriteRecord.fromBean(bean);
        if (!TextUtils.isEmpty(bean.extraData)) {
            record.setUrl(bean.extraData);
        }
        insert(record);
        EventBus.getDefault().post(new CounterEvent.DecrementEvent(bean.resourceId));
    }
}
