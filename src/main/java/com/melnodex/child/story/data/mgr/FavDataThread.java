/*
 * Runs in the background for the life of the DataManager, taking beans one at a time from its
 * downloadStack and making sure each has a saved file on disk. A bean is marked done without any
 * network use if its saved file already exists, or if it has isMusic 4 and a matching error file
 * can be renamed into place. Otherwise the bean is downloaded to a temporary path, and the file is
 * renamed on success. Each outcome is recorded in downloadStates and posted to the DataManager's
 * handler as PLAY_DOWNLOAD_FINISH or PLAY_DOWNLOAD_ERROR, carrying the bean's resourceId.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.PlayDownloader;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;

import java.io.File;

class FavDataThread extends Thread {
    final DataManager dataManager;

    private CommonBean initDownStack() {
        if (!NetworkStateUtil.isConnected2()) {
        }
        return null;
    }

    private void rename(String srcName, String dstName) {
        try {
            new File(srcName).renameTo(new File(dstName));
        } catch (Exception e) {
        }
    }

    FavDataThread(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public void run() {
        try {
            // Waits ten seconds before the first poll, and an interrupt only cuts this wait short.
            sleep(10000);
        } catch (InterruptedException e1) {
        }
        // The loop has no exit. Any exception is printed, and polling carries on with the next
        // bean.
        while (true) {
            try {
                if (!this.dataManager.downloadStack.empty()) {
                    sleep(300);
                    CommonBean dloadingBean = this.dataManager.downloadStack.pop();
                    String path = this.dataManager.getDownloadDir(dloadingBean);
                    // The flag is cleared first, so each attempt starts without the previous
                    // failure.
                    dloadingBean.mDloadError = false;
                    // All three paths are keyed by resourceId plus "-0". For example, resourceId
                    // 42 gives "42-0" for the temp, saved and error names in the bean's download
                    // directory.
                    String inSnapshotPath = DownloadPaths.getTempPath(dloadingBean.resourceId + "-0", path);
                    String snapshotPath = DownloadPaths.getSavePath(dloadingBean.resourceId + "-0", path);
                    String errorPath = DownloadPaths.getErrorPath(dloadingBean.resourceId + "-0", path);
                    if (new File(snapshotPath).exists()) {
                        this.dataManager.downloadStates.put(dloadingBean.resourceId, 1);
                        dloadingBean.state = 1;
                        this.dataManager.handler.sendMessage(this.dataManager.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_FINISH, 0, dloadingBean.resourceId));
                    } else if (new File(errorPath).exists() && dloadingBean.isMusic == 4) {
                        rename(errorPath, snapshotPath);
                        this.dataManager.downloadStates.put(dloadingBean.resourceId, 1);
                        dloadingBean.state = 1;
                        this.dataManager.handler.sendMessage(this.dataManager.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_FINISH, 0, dloadingBean.resourceId));
                    } else {
                        if (dloadingBean.downloadSize > 0) {
                            // This error file is keyed by the expected size instead of "-0". For
                            // example, resourceId 42 with downloadSize 1024 looks for "42-1024".
                            String specErrorFile = DownloadPaths.getErrorPath(dloadingBean.resourceId + "-" + dloadingBean.downloadSize, path);
                            if (new File(specErrorFile).exists() && dloadingBean.isMusic == 4) {
                                rename(specErrorFile, snapshotPath);
                                this.dataManager.downloadStates.put(dloadingBean.resourceId, 1);
                                dloadingBean.state = 1;
                                this.dataManager.handler.sendMessage(this.dataManager.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_FINISH, 0, dloadingBean.resourceId));
                                // Skips the download and goes back to polling the stack.
                                continue;
                            }
                        }
                        PlayDownloader download = new PlayDownloader(inSnapshotPath, this.dataManager.handler, dloadingBean, true);
                        boolean success = download.doDownload2();
                        // There is at most one retry, and only on Wi-Fi after refreshUrl reports a
                        // new URL.
                        if (!success && NetworkStateUtil.isWifi() && download.refreshUrl()) {
                            success = download.doDownload2();
                        }
                        if (success) {
                            this.dataManager.downloadStates.put(dloadingBean.resourceId, 1);
                            // The state is recorded before the rename, and the finish message is
                            // sent after it.
                            rename(inSnapshotPath, snapshotPath);
                            this.dataManager.handler.sendMessage(this.dataManager.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_FINISH, 0, dloadingBean.resourceId));
                        } else {
                            dloadingBean.mDloadError = true;
                            this.dataManager.handler.sendMessage(this.dataManager.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_ERROR, 0, dloadingBean.resourceId));
                        }
                    }
                } else {
                    // When the stack is empty, the thread checks again every 300 ms.
                    sleep(300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
