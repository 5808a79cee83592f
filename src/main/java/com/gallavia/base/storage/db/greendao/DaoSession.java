package com.gallavia.base.storage.db.greendao;

import com.gallavia.base.storage.db.sheets.MySongSheet;

import java.util.Map;

import l.c.a.c_2;
import l.c.a.n.d_2;

public class DaoSession extends c_2 {

    /**
     * Each session builds its own DAO from the config kept in identityScope.
     */
    private final MySongSheetDao mySongSheetDao;

    private final l.c.a.o.a identityScope;

    public DaoSession(l.c.a.m.a db, d_2 type
            , Map<Class<? extends l.c.a.a<?, ?>>, l.c.a.o.a> daoConfigMap) {
        super(db);

        // The map must hold an entry for MySongSheetDao, otherwise this line throws
        // NullPointerException.
        identityScope = daoConfigMap.get(MySongSheetDao.class).clone();
        identityScope.d(type);

        mySongSheetDao = new MySongSheetDao(identityScope, this);

        m(MySongSheet.class, mySongSheetDao);
    }

    public MySongSheetDao getMySongSheetDao() {
        return mySongSheetDao;
    }

    public void clearIdentityScope(){
        identityScope.a();
    }

}
