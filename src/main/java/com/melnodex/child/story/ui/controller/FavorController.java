/*
 * toggle asks DataManager whether the bean is a favourite, then removes it or adds it through
 * CacheKeyHelper; adding also passes the application context.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.mgr.DataManager;

/**
 * Toggles a favourite in the favourites store (the one DataManager.isFavorite reads), then the
 * listener redraws.
 */
public class FavorController {

    public interface Listener {
        void onFavorChanged();
    }

    private final Listener listener;

    public FavorController(Listener listener) {
        this.listener = listener;
    }

    public void toggle(CommonBean bean) {
        if (DataManager.getInstance().isFavorite(bean)) {
            CacheKeyHelper.getInstance().removeCollect(bean);
        } else {
            CacheKeyHelper.getInstance().addCollect(App.getContext(), bean);
        }
        // Called after either branch, so the listener given to the constructor must not be null.
        listener.onFavorChanged();
    }
}
