package com.melnodex.child.story.mvcache;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import lib.common.base.io.FileUtil;

import java.io.File;

class MVCacheMgrImpl$19 implements Runnable {
    final MVCacheMgrImpl outer;

    MVCacheMgrImpl$19(MVCacheMgrImpl outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Scans cache directory 13 and deletes files whose last modification is more than seven
        // days old.
        String dirPath = DataPathMgr.getDir(13);
        File[] files = FileUtil.listFiles(dirPath);
        // A null or empty listing leaves nothing to do.
        if (files != null && files.length > 0) {
            try {
                int count = 0;
                int index = files.length - 1;

                while (true) {
                    if (index < 0) {
                        AppLog.d("Video_mvcachemgr", "-----autoClearOldCacheFiles--count=" + count);
                        break;
                    }

                    File file = files[index];
                    // cache files older than seven days are removed
                    if (System.currentTimeMillis() - file.lastModified() > 604800000L) {
                        ++count;
                        file.delete();
                    }

                    --index;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
