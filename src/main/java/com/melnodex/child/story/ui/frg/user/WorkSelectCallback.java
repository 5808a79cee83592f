package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.SongItem;
import com.melnodex.common.callback.SelectCallback;

/**
 * Takes the song picked on the media page as the work to upload: its name becomes the title and
 * its file the upload source.
 */
class WorkSelectCallback implements SelectCallback<SongItem> {
    final UploadFrg owner;

    WorkSelectCallback(UploadFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected(SongItem item) {
        // A cancelled pick, or a page with no work data, changes nothing.
        if (item == null || owner.workData == null) {
            return;
        }
        // The title is always replaced by the song's name, even when one was already set.
        owner.workData.title = item.name;
        owner.workData.path = item.path;
        owner.refreshView();
    }
}
