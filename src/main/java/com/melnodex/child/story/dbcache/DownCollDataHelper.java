/*
 * Keeps the download-collection table, with one row per parent item carrying two counters read
 * through getProgress and getPlayCount, plus a default row selected by CollType 4. An in-memory
 * map of pending child ids per key stops a child from being counted twice. saveChildRelation and
 * addChildren register children and raise progress, and addChildToDefault uses up one registration
 * to move one unit from progress to play count. delete(int) and resetDownloadingNums drop rows
 * whose DownloadingNums is zero or less and zero the play count of the rows that remain. The list
 * and count queries show only rows with ChildNum above zero and fetch banned ids again on every
 * call to leave them out.
 */
package com.melnodex.child.story.dbcache;

import android.text.TextUtils;

import com.melnodex.child.story.base.db.greendao.DownCollDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DownCollDataHelper extends BaseCache<Long, CollectRecord, DownCollDataDao> {
  private static final int DEFAULT_PAGE_SIZE = 20;
  /**
   * Pending child resource ids, grouped by the int key the callers pass. The map lives only in
   * memory and starts empty with each helper; it is never rebuilt from the table.
   */
  private HashMap<Integer, HashSet<Integer>> idsByType = new HashMap<>();

  public static final int REQUEST_TYPE_VIDEO = 16;

  public DownCollDataHelper(DownCollDataDao dao) {
    super(dao);
  }

  private void addPending(int typeKey, int rid) {
    HashSet<Integer> ids = idsByType.get(typeKey);
    if (ids == null) {
      ids = new HashSet<>();
      idsByType.put(typeKey, ids);
    }
    ids.add(rid);
  }

  /**
   * Returns true only when the id was pending and removes it, so a second call for the same pair
   * returns false.
   */
  private boolean tryRemovePending(int typeKey, int rid) {
    if (!hasPending(typeKey, rid)) {
      return false;
    }
    removePending(typeKey, rid);
    return true;
  }

  private boolean hasPending(int typeKey, int rid) {
    HashSet<Integer> ids = idsByType.get(typeKey);
    if (ids != null) {
      return ids.contains(rid);
    }
    return false;
  }

  private void removePending(int typeKey, int rid) {
    HashSet<Integer> ids = idsByType.get(typeKey);
    if (ids != null) {
      ids.remove(rid);
    }
  }

  /**
   * Returns false when the id is already pending, so each child counts at most once per key while
   * it stays pending.
   */
  public boolean addPendingIfAbsent(int type, int rid) {
    if (hasPending(type, rid)) {
      return false;
    }
    addPending(type, rid);
    return true;
  }

  public void delete(int rid) {
    // The first step deletes the row only when DownloadingNums is zero or less; the second zeroes
    // the play count of a row that survived. unique() throws if more than one row shares the Rid.
    this.dao.queryBuilder()
            .where(DownCollDataDao.Properties.Rid.eq(rid),
                    DownCollDataDao.Properties.DownloadingNums.le(0)).buildDelete().executeDeleteWithoutDetachingEntities();
    CollectRecord record =
            this.dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(rid)).unique();
    if (record == null) {
      return;
    }
    record.setPlayCount(0);
    insert(record);
  }

  public void clearAll() {
    super.deleteAll();
  }

  /**
   * The same two steps as delete(int), applied to a list of ids; the surviving rows are rewritten
   * in one transaction.
   */
  public void resetDownloadingNums(ArrayList<Integer> rids) {
    QueryBuilder<CollectRecord> wrapper =
            this.dao.queryBuilder()
                    .where(DownCollDataDao.Properties.Rid.in(rids), DownCollDataDao.Properties.DownloadingNums.le(0));
    wrapper.buildDelete().executeDeleteWithoutDetachingEntities();

    List<CollectRecord> records =
            this.dao.queryBuilder().where(DownCollDataDao.Properties.Rid.in(rids)).list();
    if (records == null || records.size() <= 0) {
      return;
    }
    for (int i = 0; i < records.size(); i++) {
      records.get(i).setPlayCount(0);
    }
    insert(records);
  }

  public void removeDownloaded(List<CommonBean> beans) {
    ArrayList<Integer> intIds = new ArrayList<>();
    for (int i = 0; i < beans.size(); i++) {
      intIds.add(beans.get(i).resourceId);
    }
    ContentManager.getInstance().getHisDataHelper().deleteByParentIds(intIds);
    resetDownloadingNums(intIds);
  }

  public void reduceDownloadCount(int reduceCount) {
    CollectRecord record =
            this.dao.queryBuilder().where(DownCollDataDao.Properties.CollType.eq(4)).unique();
    if (record == null) {
      return;
    }
    // Example: play count 5 with reduceCount 2 stores 3; a reduceCount of 5 or more reaches zero
    // or below and deletes the default row instead.
    int downCount = record.getPlayCount() - reduceCount;
    if (downCount <= 0) {
      removeDefaultCollection();
    } else {
      record.setPlayCount(downCount);
      record.setCollectTime(System.currentTimeMillis());
      insert(record);
    }
  }

  public void removeDefaultCollection() {
    QueryBuilder<CollectRecord> wrapper =
            this.dao.queryBuilder().where(DownCollDataDao.Properties.CollType.eq(4));
    wrapper.buildDelete().executeDeleteWithoutDetachingEntities();
  }

  public void addChildToDefault(CommonBean bean) {
    if (bean == null) {
      return;
    }
    CollectRecord record =
            this.dao.queryBuilder()
                    .where(DownCollDataDao.Properties.Rid.eq(bean.parentId)).unique();
    if (record == null) {
      return;
    }
    // The pending check is keyed by the parent row's getType(); a child that was not pending, or
    // was already used up, leaves the counters untouched.
    if (!tryRemovePending(record.getType(), bean.resourceId)) {
      return;
    }
    // Moves one unit from progress to play count, so progress 3 and play count 0 become 2 and 1.
    record.setPlayCount(record.getPlayCount() + 1);
    record.setProgress(record.getProgress() - 1);
    record.setCollectTime(System.currentTimeMillis());
    insert(record);
  }

  public void resetDefaultCollection(CommonBean bean) {
    if (bean == null) {
      return;
    }
    CollectRecord defCollRecord =
            this.dao.queryBuilder().where(DownCollDataDao.Properties.CollType.eq(4))
                    .unique();
    if (defCollRecord == null) {
      return;
    }
    // Both counters are recomputed from the DownloadCache rather than adjusted; the bean is only
    // checked for null.
    defCollRecord.setPlayCount(ContentManager.getInstance().getHisDataHelper().countDownloaded());
    defCollRecord.setProgress(ContentManager.getInstance().getHisDataHelper().countNotDownloaded());
    defCollRecord.setCollectTime(System.currentTimeMillis());
    insert(defCollRecord);
  }

  public long countByType(int mediaType) {
    HashSet<Integer> blocked = ContentManager.getInstance().getBanDataHelper().getBannedIds();
    QueryBuilder<CollectRecord> wrapper =
            this.dao.queryBuilder().where(DownCollDataDao.Properties.CollType.eq(mediaType),
                    DownCollDataDao.Properties.ChildNum.gt(0), DownCollDataDao.Properties.Rid.notIn(blocked));
    return wrapper.count();
  }

  public void saveChildRelation(CommonBean parent, CommonBean child) {
    if (parent == null || child == null) {
      return;
    }
    // Keyed by the parent's resource id; a child that is already pending returns early, so the
    // same relation never raises progress twice.
    if (!addPendingIfAbsent(parent.resourceId, child.resourceId)) {
      return;
    }
    CollectRecord record =
            this.dao.queryBuilder()
                    .where(DownCollDataDao.Properties.Rid.eq(parent.resourceId)).unique();
    if (record != null) {
      record.setProgress(record.getProgress() + 1);
      insert(record);
    } else {
      // A new parent row gets type 2 when the child's method equals REQUEST_TYPE_VIDEO (16) and 3
      // otherwise. It starts with play count 0 and progress 1, and takes its cover from extraData
      // when present.
      int type = child.method == REQUEST_TYPE_VIDEO ? 2 : 3;
      record = CollectRecord.fromCommonBean(parent, type);
      record.setPlayCount(0);
      record.setProgress(1);
      if (!TextUtils.isEmpty(parent.extraData)) {
        record.setCoverUrl(parent.extraData);
      }
      insert(record);
    }
  }

  public void addChildren(CommonBean parent, List<CommonBean> beans) {
    if (parent == null || beans == null || beans.size() == 0) {
      return;
    }
    int count = 0;
    for (CommonBean bean : beans) {
      if (addPendingIfAbsent(parent.resourceId, bean.resourceId)) {
        count++;
      }
    }
    // count holds the newly registered children; five beans with two already pending add 3 to
    // progress. A new parent row made here is always type 2 and takes no cover.
    if (count == 0) {
      return;
    }

    CollectRecord record =
            this.dao.queryBuilder()
                    .where(DownCollDataDao.Properties.Rid.eq(parent.resourceId)).unique();
    if (record != null) {
      record.setProgress(record.getProgress() + count);
      insert(record);
    } else {
      int type = 2;
      record = CollectRecord.fromCommonBean(parent, type);
      record.setPlayCount(0);
      record.setProgress(count);
      insert(record);
    }
  }

  public void saveWithType(CommonBean bean, int type, int subRidSize) {
    if (bean == null) {
      return;
    }
    CollectRecord record = CollectRecord.fromCommonBean(bean, type);
    // Only type 2 records take subRidSize as their progress, and the write replaces any row with
    // the same key.
    if (type == 2) {
      record.setProgress(subRidSize);
    }
    insert(record);
  }

  public void saveBabyCollection(CommonBean bean) {
    if (bean == null) {
      return;
    }
    CollectRecord defCollRecord =
            this.dao.queryBuilder().where(DownCollDataDao.Properties.CollType.eq(4))
                    .unique();
    // An existing default row gets its progress recomputed from the DownloadCache and its cover
    // replaced. Otherwise a new row is made with position 4, a fixed thumbnail text, play count 0
    // and progress 1.
    if (defCollRecord != null) {
      defCollRecord.setProgress(ContentManager.getInstance().getHisDataHelper().countNotDownloaded());
      defCollRecord.setCoverUrl(bean.image);
      insert(defCollRecord);
    } else {
      defCollRecord = new CollectRecord();
      defCollRecord.setPosition(4);
      defCollRecord.setCoverUrl(bean.image);
      defCollRecord.setThumbnail("宝宝学");
      defCollRecord.setPlayCount(0);
      defCollRecord.setProgress(1);
      insert(defCollRecord);
    }
  }

  public List<CollectRecord> getStandaloneCollects() {
    HashSet<Integer> blocked = ContentManager.getInstance().getBanDataHelper().getBannedIds();
    return this.dao.queryBuilder().where(DownCollDataDao.Properties.ChildNum.gt(0), DownCollDataDao.Properties.Rid.notIn(blocked))
            .orderDesc(DownCollDataDao.Properties.CreateTime).list();
  }

  public List<CollectRecord> getFirstPage(int type, int pageSize) {
    return getPagedColls(type, 0, pageSize);
  }

  /**
   * page is zero-based: page 2 with pageSize 20 skips 40 rows and returns up to the next 20.
   */
  public List<CollectRecord> getPagedColls(int type, int page, int pageSize) {
    HashSet<Integer> blocked = ContentManager.getInstance().getBanDataHelper().getBannedIds();
    return this.dao.queryBuilder().where(DownCollDataDao.Properties.CollType.eq(type),
            DownCollDataDao.Properties.ChildNum.gt(0), DownCollDataDao.Properties.Rid.notIn(blocked))
            .orderDesc(DownCollDataDao.Properties.CreateTime)
            .offset(page * pageSize).limit(pageSize).list();
  }

  /**
   * 修改下载列表数量
   */
  public void updateCount(CommonBean bean, int reduceCount, int type) {
    if (bean == null) {
      return;
    }

    CollectRecord record =
            this.dao.queryBuilder()
                    .where(DownCollDataDao.Properties.Rid.eq(bean.resourceId)).unique();
    if (record != null) {
      // reduceCount is added, so callers pass a negative number to reduce: play count 5 with -2
      // gives 3, which is also written into bean.childCount.
      int count = record.getPlayCount() + reduceCount;
      bean.childCount = count;
      // At zero or below the row goes through resetDownloadingNums. Otherwise it is replaced by a
      // record rebuilt from the bean and type, not edited in place. When no row exists, nothing
      // changes.
      if (count <= 0) {
        ArrayList<Integer> rids = new ArrayList<Integer>();
        rids.add(bean.resourceId);
        resetDownloadingNums(rids);
      } else {
        insert(CollectRecord.fromCommonBean(bean, type));
      }
    }
  }
}
