/*
 * Keeps per-user favorite-sheet rows, keyed by uid and vid, in a greenDAO table reached through
 * the UserFavVideoSheetDao handed to BaseCache. Reads list a user's vids newest first or test one
 * pair, and writes insert single rows, converted beans or a whole replacement set. Deletes remove
 * one pair or all of a user's rows. CommonBean lists become entities through
 * FavVideoSheetEntity.fromBean, which may return null to drop a bean. The query and delete methods
 * catch every exception and give an empty list, false or no effect instead.
 */
package com.melnodex.child.story.dbcache;

import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.collect.FavVideoSheetEntity;

import java.util.ArrayList;
import java.util.List;

import lib.common.core.callback.Callback;
import org.greenrobot.greendao.query.QueryBuilder;

public class FavoriteSheetCache extends BaseCache<Void, FavVideoSheetEntity, UserFavVideoSheetDao> {

    public FavoriteSheetCache(UserFavVideoSheetDao dao) {
        super(dao);
    }

    public List<CommonBean> getBeans(long uid) {
        return null;
    }

    private List<CommonBean> toBeans(List<FavVideoSheetEntity> favVideoSheetEntities) {
        return toBeans(favVideoSheetEntities, null);
    }

    /**
     * Converts entities in order, skipping any whose toBean returns null. The callback sees each
     * kept bean before it is added, and its return value is ignored. entities must be non-null,
     * since the loop does not check it.
     */
    private List<CommonBean> toBeans(List<FavVideoSheetEntity> entities, Callback<CommonBean> action) {
        List<CommonBean> commonBeans = new ArrayList<>();
        for (FavVideoSheetEntity sheet : entities) {
            final CommonBean bean = sheet.toBean();
            if (bean != null) {
                if (action != null) {
                    action.call(bean, null);
                }
                commonBeans.add(bean);
            }
        }
        return commonBeans;
    }

    private List<FavVideoSheetEntity> toEntities(long uid, List<CommonBean> beans) {
        return toEntities(uid, beans, null);
    }

    /**
     * A null bean list gives an empty list, and a null from fromBean drops that bean. When a
     * callback is given, its return value replaces the entity in the output.
     */
    private List<FavVideoSheetEntity> toEntities(long uid, List<CommonBean> beans, Callback<FavVideoSheetEntity> action) {
        List<FavVideoSheetEntity> favoriteSheetEntities = new ArrayList<>();
        if (beans != null) {
            for (CommonBean bean : beans) {
                FavVideoSheetEntity entity = FavVideoSheetEntity.fromBean(uid, bean);
                if (entity != null) {
                    if (action != null) {
                        entity = action.call(entity, null);
                    }
                    favoriteSheetEntities.add(entity);
                }
            }
        }
        return favoriteSheetEntities;
    }

    public UserFavVideoSheetDao getDao() {
        return dao;
    }

    /**
     * Collects one user's rows sorted by CreateAt, newest first, with each vid narrowed to int. If
     * the query throws, the list built so far is returned, which is empty when the failure came
     * before the loop.
     */
    public List<Integer> queryVids(long uid) {
        List<FavVideoSheetEntity> fe = new ArrayList<FavVideoSheetEntity>();
        List<Integer> vids = new ArrayList<>();
        try {
            QueryBuilder<FavVideoSheetEntity> qb = dao.queryBuilder();
            fe = qb.where(UserFavVideoSheetDao.Properties.Uid.eq(uid))
                    .orderDesc(UserFavVideoSheetDao.Properties.CreateAt).list();
            if (null != fe) {
                for (FavVideoSheetEntity info : fe) {
                    vids.add((int) info.getVid());
                }
            }
            return vids;
        } catch (Exception localException) {
        }
        return vids;
    }

    public void addVid(long uid, int vid) {
        FavVideoSheetEntity favoriteSheetEntity = new FavVideoSheetEntity();
        favoriteSheetEntity.setUid(uid);
        favoriteSheetEntity.setVid(vid);
        insert(favoriteSheetEntity);
    }

    public void addBean(long uid, CommonBean bean) {
        FavVideoSheetEntity entity = FavVideoSheetEntity.fromBean(uid, bean);
        if (entity != null) {
            insert(entity);
        }
    }

    public void addBeans(long uid, List<CommonBean> beans) {
        insert(toEntities(uid, beans));
    }

    /**
     * True when at least one non-null row matches both uid and vid; any exception also reads as
     * false.
     */
    public boolean containsVid(long uid, int vid) {
        List<FavVideoSheetEntity> favoriteSheetEntities = null;
        try {
            QueryBuilder<FavVideoSheetEntity> qb = dao.queryBuilder();
            qb.where(qb.and(
                    UserFavVideoSheetDao.Properties.Uid.eq(uid),
                    UserFavVideoSheetDao.Properties.Vid.eq(vid)
            ));
            favoriteSheetEntities = qb.list();
            if (favoriteSheetEntities != null && favoriteSheetEntities.size() > 0
                    && favoriteSheetEntities.get(0) != null) {
                return true;
            }
            return false;
        } catch (Exception localException) {
            return false;
        }
    }

    // Deletes all stored sheets of the user and stores the given ones instead.
    public void replaceBeans(final long uid, List<CommonBean> beans) {
        // The callback sets uid on every entity again, so each stored row belongs to this user
        // whatever fromBean put there.
        List<FavVideoSheetEntity> entities = toEntities(uid, beans, new Callback<FavVideoSheetEntity>() {
            @Override
            public FavVideoSheetEntity call(FavVideoSheetEntity param, Object extra) {
                param.setUid(uid);
                return param;
            }
        });
        try {
            QueryBuilder<FavVideoSheetEntity> qb = dao.queryBuilder();
            // Deletes with SQL without detaching loaded entities from greenDAO's session cache,
            // then inserts. If the insert throws after the delete, the exception is swallowed and
            // the user's old rows are already gone.
            qb.where(UserFavVideoSheetDao.Properties.Uid.eq(uid)
            ).buildDelete().executeDeleteWithoutDetachingEntities();
            insert(entities);
        } catch (Exception localException) {
        }
    }

    /**
     * Deletes every row with this uid and vid. Failures are swallowed, so the caller cannot tell
     * whether anything was removed.
     */
    public void removeVid(long uid, int vid) {
        try {
            QueryBuilder<FavVideoSheetEntity> qb = dao.queryBuilder();
            qb.where(qb.and(
                    UserFavVideoSheetDao.Properties.Uid.eq(uid),
                    UserFavVideoSheetDao.Properties.Vid.eq(vid)
            )).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception localException) {
        }
    }
}
