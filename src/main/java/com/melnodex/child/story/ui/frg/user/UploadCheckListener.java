package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.UserWork;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;

import lib.common.base.log.Logger;
import lib.common.core.callback.Callback;

/**
 * Continues the upload once the user's albums are loaded: an audio work needs an album, then the
 * user must be logged in, and the file goes up to the storage service.
 */
class UploadCheckListener implements Callback<FilterableList<CommonBean>> {
    final UploadFrg owner;

    UploadCheckListener(UploadFrg owner) {
        this.owner = owner;
    }

    @Override
    public FilterableList<CommonBean> call(FilterableList<CommonBean> albums, Object extra) {
        // If the page was left while the albums loaded, the upload stops here and nothing is
        // shown.
        if (owner.getHostActivity() == null) {
            return albums;
        }
        // Only video may go up without an album, and albumId 0 means none is chosen. A null or
        // empty album list means the user has no album to pick yet.
        if (owner.workData.getMediaType() != UserWork.MediaType.Video && owner.albumId == 0) {
            Logger.show(albums == null || albums.isEmpty() ? "请先创建一个专辑" : "请选择一个专辑");
            return albums;
        }
        // A null user stops the upload, so the loading dialog appears only when a file really goes
        // up.
        UserManager.getInstance().requireLogin(owner.getHostActivity(), new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser user, Object extra) {
                if (user != null) {
                    owner.showLoading("正在上传...");
                    owner.uploadToOss(user.getUid());
                }
                return user;
            }
        });
        // The album list is handed back unchanged on every path.
        return albums;
    }
}
