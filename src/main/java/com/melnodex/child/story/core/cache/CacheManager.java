package com.melnodex.child.story.core.cache;

import com.melnodex.child.story.util.BuyListCache;
import com.melnodex.child.story.util.VipResCache;

/**
 * The app's caches that hold what a purchase changes: the cached copies of VIP resources and the
 * cached lists of bought albums.
 */
public class CacheManager {
    /**
     * Created eagerly; both caches live as long as the process.
     */
    private static final CacheManager instance = new CacheManager();

    private final VipResCache resCache = new VipResCache();
    private final BuyListCache listCache = new BuyListCache();

    public static CacheManager getInstance() {
        return instance;
    }

    public VipResCache getResCache() {
        return resCache;
    }

    public BuyListCache getListCache() {
        return listCache;
    }
}
