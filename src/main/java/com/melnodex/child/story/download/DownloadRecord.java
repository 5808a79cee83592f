package com.melnodex.child.story.download;

import com.melnodex.child.story.data.CommonBean;

import com.melnodex.base.utils.StringUtils;

/**
 * The state of one DlTask download and the CommonBean it belongs to; the save path is the bean's
 * extraImage and the cache file sits beside it with ".temp" added.
 */
public class DownloadRecord {

    public DlState state = DlState.PREPARING;

    public long downloadedSize = 0;

    public long totalSize = 0;

    private int progress = 0;

    public DlError error;

    public Exception exception;

    private CommonBean bean;

    public DownloadRecord(CommonBean bean) {
        this.bean = bean;
    }

    /**
     * Copies every field except exception; the bean is shared between the copies.
     */
    public DownloadRecord copy() {
        DownloadRecord record = new DownloadRecord(bean);
        record.state = state;
        record.downloadedSize = downloadedSize;
        record.totalSize = totalSize;
        record.progress = progress;
        record.error = error;
        return record;
    }

    public String getSavePath() {
        // Both paths come from the bean, so a change to its extraImage changes where this record
        // points.
        return bean == null ? "" : bean.extraImage;
    }

    public String getCachePath() {
        String target = getSavePath();
        // No save path means no cache path, rather than ".temp" on its own.
        return StringUtils.isEmpty(target) ? "" : target + ".temp";
    }

    public String getName() {
        return bean == null ? "" : bean.title;
    }

    public String getUrl() {
        return bean == null ? "" : bean.getBaseUrl();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
