/*
 * Tracks an accompaniment's download by writing progress into the item itself. On success it
 * stores the local path and saves a row to the download sheet. When the item has an original song
 * path, it chains a second download handled by OriginDownloadCompleteCallback. The item is marked
 * downloaded either there, or here when no original is needed or no file for it can be made.
 */
package com.melnodex.child.story.ui.frg.record;

import android.text.TextUtils;

import com.gallavia.base.bean.KBanZou;
import com.gallavia.base.storage.db.sheets.BanZouDownloadSheet;
import com.gallavia.base.storage.helper.DatabaseManager;
import com.gallavia.base.utils.ErrorLogger;
import com.gallavia.base.utils.FileUtil;
import com.gallavia.base.utils.FileUtils;

import java.io.File;

/**
 * Follows an accompaniment's download: keeps its progress, records the file in the download
 * sheet, then fetches the original song if there is one; without one the accompaniment is ready.
 */
class DownloadCompleteCallback implements FileUtil.DownloadListener {
    final BanzouSelectedFrg owner;
    final KBanZou kbz;

    DownloadCompleteCallback(BanzouSelectedFrg owner, KBanZou kbz) {
        this.owner = owner;
        this.kbz = kbz;
    }

    @Override
    public void onStart() {
        // A failed result writes 0, so 1 keeps a started download distinguishable from one that
        // failed.
        kbz.dlProgress = 1;
    }

    @Override
    public void onProgress(int percent) {
        // Clamped to at least 1, so 0 percent still reads as started: 0 becomes 1, and 37 stays
        // 37.
        kbz.dlProgress = Math.max(1, percent);
    }

    @Override
    public void onResult(String result) {
        // An empty result, or a path with no file behind it, counts as failure: progress goes back
        // to 0 and isDownload is left unchanged.
        if (TextUtils.isEmpty(result) || !FileUtils.exists(result)) {
            kbz.dlProgress = 0;
            return;
        }
        kbz.setLocalPath(result);
        saveSheet(kbz);
        // With no original song path, or with the fragment detached so no song directory can be
        // found, the accompaniment alone is ready.
        if (TextUtils.isEmpty(kbz.getSongpath()) || owner.getActivity() == null) {
            kbz.isDownload = true;
            return;
        }
        File originFile = FileUtils.createFile(FileUtils.getSongDir(owner.getActivity()), kbz.getSongpath());
        if (originFile == null) {
            kbz.isDownload = true;
            return;
        }
        FileUtils.download(kbz.getSongpath(), originFile, new OriginDownloadCompleteCallback(owner, kbz));
    }

    /**
     * Keeps the accompaniment's files in the download sheet so they are found next time.
     */
    static void saveSheet(KBanZou kbz) {
        // This is called again after the original song arrives, so the row then also carries
        // originLocalPath. Errors are logged, not thrown, so a failed save does not stop the
        // download flow.
        try {
            BanZouDownloadSheet sheet = new BanZouDownloadSheet();
            sheet.setMid(kbz.getMid());
            sheet.setName(kbz.getName());
            sheet.setSinger(kbz.getSinger());
            sheet.setPath(kbz.getPath());
            sheet.setSongpath(kbz.getSongpath());
            sheet.setLrcpath(kbz.getLrcpath());
            sheet.setLocalPath(kbz.getLocalPath());
            sheet.setOriginLocalPath(kbz.getOriginLocalPath());
            sheet.setCreateAt(System.currentTimeMillis());
            DatabaseManager.getInstance().getBanZouDownloadSheetDao().insertOrReplace(sheet);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
