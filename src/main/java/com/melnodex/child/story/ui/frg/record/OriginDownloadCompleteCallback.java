/*
 * Listens to the original-song download that follows an accompaniment's. Start and progress are
 * ignored, so the row's progress stays where the accompaniment download left it.
 */
package com.melnodex.child.story.ui.frg.record;

import android.text.TextUtils;

import com.gallavia.base.bean.KBanZou;
import com.gallavia.base.utils.FileUtil;

/**
 * Follows the original song's download; when it is saved, the accompaniment is ready to sing.
 */
class OriginDownloadCompleteCallback implements FileUtil.DownloadListener {
    final BanzouSelectedFrg owner;
    final KBanZou kbz;

    OriginDownloadCompleteCallback(BanzouSelectedFrg owner, KBanZou kbz) {
        this.owner = owner;
        this.kbz = kbz;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onResult(String result) {
        // For a non-empty result, the path is stored and the sheet row is saved again so that it
        // includes the path.
        if (!TextUtils.isEmpty(result)) {
            kbz.setOriginLocalPath(result);
            DownloadCompleteCallback.saveSheet(kbz);
        }
        // Set even when the result is empty, so a failed original still leaves the accompaniment
        // ready to sing.
        kbz.isDownload = true;
    }
}
