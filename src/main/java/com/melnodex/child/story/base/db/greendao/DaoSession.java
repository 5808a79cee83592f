package com.melnodex.child.story.base.db.greendao;

import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.collect.DefaultCoverPicker;
import com.melnodex.child.story.collect.FavoriteItem;
import com.melnodex.child.story.collect.FavoriteRecord;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.model.local.sheet.FavVideoSheetEntity;
import com.melnodex.child.story.model.local.sheet.FavoriteSong;

import java.util.Map;

import l.c.a.c_2;
import l.c.a.n.d_2;

/**
 * Holds one DAO per table, each built on its own per-session config so the identity scope chosen
 * here applies to this session only.
 */
public class DaoSession extends c_2 {

    private final l.c.a.o.a banDataDaoConfig;
    private final l.c.a.o.a childDataDaoConfig;
    private final l.c.a.o.a collDataDaoConfig;
    private final l.c.a.o.a downCollDataDaoConfig;
    private final l.c.a.o.a downDataDaoConfig;
    private final l.c.a.o.a hisDataDaoConfig;
    private final l.c.a.o.a mySongSheetDaoConfig;
    private final l.c.a.o.a userFavVideoSheetDaoConfig;

    private final BanDataDao banDataDao;
    private final ChildDataDao childDataDao;
    private final CollDataDao collDataDao;
    private final DownCollDataDao downCollDataDao;
    private final DownDataDao downDataDao;
    private final HisDataDao hisDataDao;
    private final MySongSheetDao mySongSheetDao;
    private final UserFavVideoSheetDao userFavVideoSheetDao;

    /**
     * Every DAO class used below must be a key in daoConfigMap; a missing key makes get() return
     * null and the constructor fails with a NullPointerException.
     */
    public DaoSession(l.c.a.m.a db, d_2 identityScopeType, Map<Class<? extends l.c.a.a<?, ?>>, l.c.a.o.a>
            daoConfigMap) {
        super(db);

        // The config is cloned rather than used as-is, so that applying identityScopeType below
        // acts on this session's copy of the map entry.
        banDataDaoConfig = daoConfigMap.get(BanDataDao.class).clone();
        banDataDaoConfig.d(identityScopeType);

        childDataDaoConfig = daoConfigMap.get(ChildDataDao.class).clone();
        childDataDaoConfig.d(identityScopeType);

        collDataDaoConfig = daoConfigMap.get(CollDataDao.class).clone();
        collDataDaoConfig.d(identityScopeType);

        downCollDataDaoConfig = daoConfigMap.get(DownCollDataDao.class).clone();
        downCollDataDaoConfig.d(identityScopeType);

        downDataDaoConfig = daoConfigMap.get(DownDataDao.class).clone();
        downDataDaoConfig.d(identityScopeType);

        hisDataDaoConfig = daoConfigMap.get(HisDataDao.class).clone();
        hisDataDaoConfig.d(identityScopeType);

        mySongSheetDaoConfig = daoConfigMap.get(MySongSheetDao.class).clone();
        mySongSheetDaoConfig.d(identityScopeType);

        userFavVideoSheetDaoConfig = daoConfigMap.get(UserFavVideoSheetDao.class).clone();
        userFavVideoSheetDaoConfig.d(identityScopeType);

        // The DAOs are created only after every config has had its identity scope applied, so each
        // DAO starts from a finished config.
        banDataDao = new BanDataDao(banDataDaoConfig, this);
        childDataDao = new ChildDataDao(childDataDaoConfig, this);
        collDataDao = new CollDataDao(collDataDaoConfig, this);
        downCollDataDao = new DownCollDataDao(downCollDataDaoConfig, this);
        downDataDao = new DownDataDao(downDataDaoConfig, this);
        hisDataDao = new HisDataDao(hisDataDaoConfig, this);
        mySongSheetDao = new MySongSheetDao(mySongSheetDaoConfig, this);
        userFavVideoSheetDao = new UserFavVideoSheetDao(userFavVideoSheetDaoConfig, this);

        // Registers each entity class with its DAO. The pairs must stay matched one to one,
        // because each class is tied to the DAO listed beside it.
        m(FavoriteRecord.class, banDataDao);
        m(DefaultCoverPicker.class, childDataDao);
        m(FavoriteItem.class, collDataDao);
        m(CollectRecord.class, downCollDataDao);
        m(CollectRecordV2.class, downDataDao);
        m(PlayHistory.class, hisDataDao);
        m(FavoriteSong.class, mySongSheetDao);
        m(FavVideoSheetEntity.class, userFavVideoSheetDao);
    }

    /**
     * Calls the same method on all eight configs. A new DAO added to this session also needs its
     * config listed here.
     */
    public void clearAllIdentityScopes() {
        banDataDaoConfig.a();
        childDataDaoConfig.a();
        collDataDaoConfig.a();
        downCollDataDaoConfig.a();
        downDataDaoConfig.a();
        hisDataDaoConfig.a();
        mySongSheetDaoConfig.a();
        userFavVideoSheetDaoConfig.a();
    }

    public BanDataDao getBanDataDao() {
        return banDataDao;
    }

    public ChildDataDao getChildDataDao() {
        return childDataDao;
    }

    public CollDataDao getCollDataDao() {
        return collDataDao;
    }

    public DownCollDataDao getDownCollDataDao() {
        return downCollDataDao;
    }

    public DownDataDao getDownDataDao() {
        return downDataDao;
    }

    public HisDataDao getHisDataDao() {
        return hisDataDao;
    }

    public MySongSheetDao getMySongSheetDao() {
        return mySongSheetDao;
    }

    public UserFavVideoSheetDao getUserFavVideoSheetDao() {
        return userFavVideoSheetDao;
    }

}
