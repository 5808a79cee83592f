/*
 * Builds one DAO for each sheet table from the configs DaoMaster registered, giving each an
 * identity scope of the requested type. It registers each DAO against its entity class so generic
 * session calls find the right DAO for an entity.
 */
package com.gallavia.base.storage.db.greendao;

import com.gallavia.base.storage.db.sheets.BanZouDownloadSheet;
import com.gallavia.base.storage.db.sheets.MySongSheet;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    private final MySongSheetDao mySongSheetDao;

    private final org.greenrobot.greendao.internal.DaoConfig identityScope;
    private final org.greenrobot.greendao.internal.DaoConfig banZouDownloadSheetDaoConfig;
    private final BanZouDownloadSheetDao banZouDownloadSheetDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type
            , Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // Each session clones the registered config before giving it a scope. Map.get returns null
        // for an unregistered class, and the clone call then throws.
        identityScope = daoConfigMap.get(MySongSheetDao.class).clone();
        identityScope.initIdentityScope(type);

        mySongSheetDao = new MySongSheetDao(identityScope, this);

        registerDao(MySongSheet.class, mySongSheetDao);

        banZouDownloadSheetDaoConfig = daoConfigMap.get(BanZouDownloadSheetDao.class).clone();
        banZouDownloadSheetDaoConfig.initIdentityScope(type);
        banZouDownloadSheetDao = new BanZouDownloadSheetDao(banZouDownloadSheetDaoConfig, this);
        registerDao(BanZouDownloadSheet.class, banZouDownloadSheetDao);
    }

    public MySongSheetDao getMySongSheetDao() {
        return mySongSheetDao;
    }

    public BanZouDownloadSheetDao getBanZouDownloadSheetDao() {
        return banZouDownloadSheetDao;
    }

    /**
     * Clears the identity scope of both table configs; identityScope holds the MySongSheetDao
     * config.
     */
    public void clearIdentityScope(){
        identityScope.clearIdentityScope();
        banZouDownloadSheetDaoConfig.clearIdentityScope();
    }

}
