/*
 * Handles the result of a delete report. On failure a toast shows the error code. On success the
 * matching bean is removed from the owning fragment's album or song list, and the sections are
 * rebound.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConstants;
import base.lib.app.callback.ErrorCallback;

class DeleteCallback implements ErrorCallback {
    final DeleteClickListener owner;

    @Override
    public void onError(int errorCode) {
        String delete_fail;
        delete_fail = "删除失败,错误码：" + errorCode;
        ToastUtil.show(delete_fail);
    }

    @Override
    public void success() {
        String strSuccess = "删除成功";
        ToastUtil.show(strSuccess);
        // The bean's method picks the list: albums for the user audio list method, songs for
        // anything else.
        if (owner.bean.method == AppConstants.METHOD_USER_AUDIO_LIST) {
            owner.owner.owner.albumList.delete(new AlbumIdMatcher(this));
        } else {
            owner.owner.owner.songList.delete(new SongIdMatcher(this));
        }
        owner.owner.owner.bindLoadedData(true);
    }

    DeleteCallback(DeleteClickListener owner) {

        this.owner = owner;
    }

}
