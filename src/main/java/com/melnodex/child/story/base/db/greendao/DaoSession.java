/*
 * Builds one greenDAO session over a database for eight DAO types. For each type the constructor
 * clones the shared config found in the given map, starts an identity scope of the requested kind
 * on the clone, creates the DAO on that clone and registers it under an entity class. Callers then
 * reach the DAOs through the getters or, through the base class, by entity class.
 * clearAllIdentityScopes empties every cache this session holds.
 */
package com.melnodex.child.story.base.db.greendao;

import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.collect.DefaultCoverPicker;
import com.melnodex.child.story.collect.FavoriteItem;
import com.melnodex.child.story.collect.FavoriteRecord;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.collect.FavVideoSheetEntity;
import com.melnodex.child.story.collect.FavoriteSong;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies. Each carries the identity scope, the entity cache, that
     * its DAO reads and writes, and they are kept as fields so clearAllIdentityScopes can reach
     * those caches later.
     */
    private final org.greenrobot.greendao.internal.DaoConfig banDataDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig childDataDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig collDataDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig downCollDataDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig downDataDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig hisDataDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig mySongSheetDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig userFavVideoSheetDaoConfig;

    private final BanDataDao banDataDao;
    private final ChildDataDao childDataDao;
    private final CollDataDao collDataDao;
    private final DownCollDataDao downCollDataDao;
    private final DownDataDao downDataDao;
    private final HisDataDao hisDataDao;
    private final MySongSheetDao mySongSheetDao;
    private final UserFavVideoSheetDao userFavVideoSheetDao;

    /**
     * Precondition: daoConfigMap must hold an entry for each of the eight DAO classes. A missing
     * key makes get return null, and the following clone call then throws NullPointerException
     * before any DAO exists.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType identityScopeType, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps caches apart between sessions. If the shared map entry were initialized
        // directly, every session built from the same map would share one identity scope per
        // table.
        banDataDaoConfig = daoConfigMap.get(BanDataDao.class).clone();
        banDataDaoConfig.initIdentityScope(identityScopeType);

        childDataDaoConfig = daoConfigMap.get(ChildDataDao.class).clone();
        childDataDaoConfig.initIdentityScope(identityScopeType);

        collDataDaoConfig = daoConfigMap.get(CollDataDao.class).clone();
        collDataDaoConfig.initIdentityScope(identityScopeType);

        downCollDataDaoConfig = daoConfigMap.get(DownCollDataDao.class).clone();
        downCollDataDaoConfig.initIdentityScope(identityScopeType);

        downDataDaoConfig = daoConfigMap.get(DownDataDao.class).clone();
        downDataDaoConfig.initIdentityScope(identityScopeType);

        hisDataDaoConfig = daoConfigMap.get(HisDataDao.class).clone();
        hisDataDaoConfig.initIdentityScope(identityScopeType);

        mySongSheetDaoConfig = daoConfigMap.get(MySongSheetDao.class).clone();
        mySongSheetDaoConfig.initIdentityScope(identityScopeType);

        userFavVideoSheetDaoConfig = daoConfigMap.get(UserFavVideoSheetDao.class).clone();
        userFavVideoSheetDaoConfig.initIdentityScope(identityScopeType);

        // The DAOs are created only after every config has its scope. Each DAO is given this
        // session so it can reach back to it.
        banDataDao = new BanDataDao(banDataDaoConfig, this);
        childDataDao = new ChildDataDao(childDataDaoConfig, this);
        collDataDao = new CollDataDao(collDataDaoConfig, this);
        downCollDataDao = new DownCollDataDao(downCollDataDaoConfig, this);
        downDataDao = new DownDataDao(downDataDaoConfig, this);
        hisDataDao = new HisDataDao(hisDataDaoConfig, this);
        mySongSheetDao = new MySongSheetDao(mySongSheetDaoConfig, this);
        userFavVideoSheetDao = new UserFavVideoSheetDao(userFavVideoSheetDaoConfig, this);

        // The base class stores these pairs as a map from entity class to DAO. Session-level calls
        // that take an entity pick the DAO by the entity's class, so each entity class is
        // registered once here.
        registerDao(FavoriteRecord.class, banDataDao);
        registerDao(DefaultCoverPicker.class, childDataDao);
        registerDao(FavoriteItem.class, collDataDao);
        registerDao(CollectRecord.class, downCollDataDao);
        registerDao(CollectRecordV2.class, downDataDao);
        registerDao(PlayHistory.class, hisDataDao);
        registerDao(FavoriteSong.class, mySongSheetDao);
        registerDao(FavVideoSheetEntity.class, userFavVideoSheetDao);
    }

    /**
     * Empties the cached entities of all eight DAOs, so later loads read rows from the database
     * again. With the identity scope type None there is no cache, and each call does nothing.
     */
    public void clearAllIdentityScopes() {
        banDataDaoConfig.clearIdentityScope();
        childDataDaoConfig.clearIdentityScope();
        collDataDaoConfig.clearIdentityScope();
        downCollDataDaoConfig.clearIdentityScope();
        downDataDaoConfig.clearIdentityScope();
        hisDataDaoConfig.clearIdentityScope();
        mySongSheetDaoConfig.clearIdentityScope();
        userFavVideoSheetDaoConfig.clearIdentityScope();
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
