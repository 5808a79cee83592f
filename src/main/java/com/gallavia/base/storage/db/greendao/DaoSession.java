package com.gallavia.base.storage.db.greendao;

import com.gallavia.base.storage.db.sheets.MySongSheet;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each session builds its own DAO from the config kept in identityScope.
     */
    private final MySongSheetDao mySongSheetDao;

    private final org.greenrobot.greendao.internal.DaoConfig identityScope;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type
            , Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for MySongSheetDao, otherwise this line throws
        // NullPointerException.
        identityScope = daoConfigMap.get(MySongSheetDao.class).clone();
        identityScope.initIdentityScope(type);

        mySongSheetDao = new MySongSheetDao(identityScope, this);

        registerDao(MySongSheet.class, mySongSheetDao);
    }

    public MySongSheetDao getMySongSheetDao() {
        return mySongSheetDao;
    }

    public void clearIdentityScope(){
        identityScope.clearIdentityScope();
    }

}
