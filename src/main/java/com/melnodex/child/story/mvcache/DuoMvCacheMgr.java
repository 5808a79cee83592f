package com.melnodex.child.story.mvcache;

/**
 * The video cache the players use (see MVCacheMgrImpl).
 */
public class DuoMvCacheMgr {

    /**
     * One manager per process; getUriResolver returns this manager's resolver, not a new one.
     */
    private static final MVCacheMgrImpl INSTANCE = new MVCacheMgrImpl();

    public static MVCacheMgrImpl getInstance() {
        return INSTANCE;
    }

    public static MVCacheMgrImpl.UrlResolver getUriResolver() {
        return INSTANCE.urlResolver;
    }
}
