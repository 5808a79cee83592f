package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.util.FragmentNav;

import lib.common.core.callback.Callback;

/**
 * Once the user's albums are loaded, opens the album picker, or the create page when there is no
 * album yet. The album picked or created becomes the album of the work.
 */
class AlbumPanelListener implements Callback<FilterableList<CommonBean>>, UserAddAlbumFrg.OnAlbumCreatedListener {
    final UploadFrg owner;

    AlbumPanelListener(UploadFrg owner) {
        this.owner = owner;
    }

    @Override
    public FilterableList<CommonBean> call(FilterableList<CommonBean> albums, Object extra) {
        // The page may be detached by the time the albums load.
        if (owner.getHostActivity() == null) {
            return albums;
        }
        if (albums == null || albums.isEmpty()) {
            // A null or empty list goes straight to creating one; otherwise the current albumId is
            // passed as the selection.
            FragmentNav.show(owner.getHostActivity(), R.id.app_child_layout, UserAddAlbumFrg.newInstance(this));
        } else {
            FragmentNav.show(owner.getHostActivity(), R.id.app_child_layout, UserAlbumSelectFrg.newInstance(owner.albumId, this));
        }
        return albums;
    }

    @Override
    public void onAlbumCreated(CommonBean bean) {
        // Both pages report back here, so created and picked albums are handled alike; null
        // changes nothing.
        if (bean == null) {
            return;
        }
        owner.albumId = bean.resourceId;
        owner.albumTitle = bean.title;
        owner.refreshView();
    }
}
