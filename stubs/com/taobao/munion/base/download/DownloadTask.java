// Stand-in for the Munion ad SDK's download task (com.taobao.munion.base.download): downloads a
// file through the system DownloadManager; the report URLs are kept, no ad server is told.
package com.taobao.munion.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class DownloadTask {

    private final Context context;
    private final String url;
    private String title;
    private boolean notify;
    String[] successReports, cancelReports, failedReports, progressReports;

    public DownloadTask(Context context, String folder, String url) {
        this.context = context;
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setSuccessReports(String[] reports) {
        successReports = reports;
    }

    public void setCancelReports(String[] reports) {
        cancelReports = reports;
    }

    public void setFailedReports(String[] reports) {
        failedReports = reports;
    }

    public void setProgressReports(String[] reports) {
        progressReports = reports;
    }

    public long start() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(notify ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(request);
    }
}
