package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.mgr.DataManager;

/**
 * Favourites on the tablet are the items kept for offline use: toggling a favourite starts or
 * removes its download, then the listener redraws.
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
            CacheKeyHelper.getInstance().deleteDownload(bean);
        } else {
            CacheKeyHelper.getInstance().startDownload(App.getContext(), bean);
        }
        listener.onFavorChanged();
    }
}
