/*
 * Keeps FavoriteSong rows, keyed by a String id, in a greenDAO table, with counts, bulk save and
 * clear, a list filtered by media type, and an in-place update of a row's name and image.
 * getByMediaType decides media type by the IsVideo column and falls back to MediaType "v" or "a"
 * only where IsVideo is null, while countByMediaType looks at MediaType alone.
 */
package com.melnodex.child.story.dbcache;

import com.melnodex.child.story.base.db.greendao.MySongSheetDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.collect.FavoriteSong;
import com.melnodex.base.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class SongSheetCache extends BaseCache<String, FavoriteSong, MySongSheetDao> {
    public SongSheetCache(MySongSheetDao dao) {
        super(dao);

    }

    public long countByMediaType(boolean video) {
        // Uses a SQL count on MediaType only, "v" when video is true and "a" otherwise.
        return super.dao.queryBuilder()
                .where(MySongSheetDao.Properties.MediaType.eq(video ? "v" : "a"))
                .count();
    }

    public long count() {
        return super.dao.queryBuilder()
                .count();
    }

    public void saveAll(List<FavoriteSong> items) {
        insert(items);
    }

    public void clearAll() {
        deleteAll();
    }

    /**
     * 获取所有我的收藏列表
     */
    public List<FavoriteSong> getAll() {
        return super.dao.queryBuilder().list();
    }

    public List<FavoriteSong> getByMediaType(boolean video) {
        QueryBuilder<FavoriteSong> queryBuilder = super.dao.queryBuilder();
        Property isVideo = MySongSheetDao.Properties.IsVideo;
        // A row matches when IsVideo equals the flag, or when IsVideo is null and MediaType is "v"
        // for video or "a" otherwise; results come newest CreateAt first.
        queryBuilder.where(
                queryBuilder.or(
                        isVideo.eq(video),
                        queryBuilder.and(
                                MySongSheetDao.Properties.IsVideo.isNull(),
                                MySongSheetDao.Properties.MediaType.eq(video ? "v" : "a")
                        )
                )
        );
        queryBuilder.orderDesc(MySongSheetDao.Properties.CreateAt);
        return queryBuilder.list();
    }

    @Override
    public void delete(FavoriteSong id) {
        super.delete(id);
    }

    /**
     * Loads the single row for this id with unique(), which throws if several rows match; the
     * image is always replaced by bean.image, and the row is then updated in place.
     */
    public void updateSheetInfo(String id, CommonBean bean) {
        // An id that matches no row leaves nothing to update.
        // displayName takes precedence over name.
        FavoriteSong item = super.dao.queryBuilder()
                .where(MySongSheetDao.Properties.Id.eq(id))
                .unique();
        if (item == null) {
            return;
        }
        String tempName = bean.title;
        item.setName(!StringUtils.isEmpty(bean.displayName) ? bean.displayName : tempName);
        item.setOnlineImg(bean.image);
        super.dao.update(item);
    }
}
