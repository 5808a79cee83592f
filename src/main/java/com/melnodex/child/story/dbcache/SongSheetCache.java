package com.melnodex.child.story.dbcache;

import com.melnodex.child.story.base.db.greendao.MySongSheetDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.db.local.sheet.FavoriteSong;
import com.melnodex.base.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class SongSheetCache extends BaseCache<String, FavoriteSong, MySongSheetDao> {
    public SongSheetCache(MySongSheetDao dao) {
        super(dao);

    }

    /**
     * The media type is stored as "v" for video and "a" for audio.
     */
    public long countByMediaType(boolean video) {
        return super.dao.Z()
                .M(MySongSheetDao.Properties.MediaType.b(video ? "v" : "a"))
                .m();
    }

    public long count() {
        return super.dao.Z()
                .m();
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
        return super.dao.Z().v();
    }

    public List<FavoriteSong> getByMediaType(boolean video) {
        QueryBuilder<FavoriteSong> queryBuilder = super.dao.Z();
        Property isVideo = MySongSheetDao.Properties.IsVideo;
        // Matches rows whose IsVideo flag equals the argument. A row with a null flag falls back
        // to a MediaType match instead.
        queryBuilder.M(
                queryBuilder.A(
                        isVideo.b(video),
                        queryBuilder.b(
                                MySongSheetDao.Properties.IsVideo.h(),
                                MySongSheetDao.Properties.MediaType.b(video ? "v" : "a")
                        )
                )
        );
        queryBuilder.E(MySongSheetDao.Properties.CreateAt);
        return queryBuilder.v();
    }

    @Override
    public void delete(FavoriteSong id) {
        super.delete(id);
    }

    public void updateSheetInfo(String id, CommonBean bean) {
        // This query is not null-checked, so an id that matches no row fails at setName.
        // displayName takes precedence over name.
        FavoriteSong item = super.dao.Z()
                .M(MySongSheetDao.Properties.Id.b(id))
                .K();
        String tempName = bean.name;
        item.setName(!StringUtils.isEmpty(bean.displayName) ? bean.displayName : tempName);
        item.setCover(bean.imgUrl);
        super.dao.update(item);
    }
}
