/*
 * Holds the changing progress of one download (status, byte position, total size, percent and
 * error) next to the CommonBean being fetched. The bean's extraImage serves as the target path,
 * its title as the name and getBaseUrl as the URL. copy() makes the snapshot that is handed to
 * handlers.
 */
package com.melnodex.child.story.download;

import com.melnodex.child.story.data.CommonBean;

import com.melnodex.base.utils.StringUtils;

public class DownloadInfo {

    public DownloadStatus status = DownloadStatus.PREPARING;

    public long position = 0;

    public long totalSize = 0;

    private int percent = 0;

    public DownloadError error;

    public Exception exception;

    private CommonBean bean;

    public DownloadInfo(CommonBean bean) {
        this.bean = bean;
    }

    public CommonBean getBean() {
        return bean;
    }

    /**
     * The copy shares the same bean and does not carry exception over.
     */
    public DownloadInfo copy() {
        DownloadInfo task = new DownloadInfo(bean);
        task.status = status;
        task.position = position;
        task.totalSize = totalSize;
        task.percent = percent;
        task.error = error;
        return task;
    }

    public String getFilePath() {
        if (bean == null)
            return "";
        return bean.extraImage;
    }

    public String getName() {
        if (bean == null)
            return "";
        return bean.title;
    }

    public String getUrl() {
        if (bean == null)
            return "";
        return bean.getBaseUrl();
    }

    /**
     * The temp file is the target path plus ".temp", for example a.mp3.temp; with no target the
     * temp path is empty too.
     */
    public String getTempPath() {
        String target = getFilePath();
        if (StringUtils.isEmpty(target))
            return "";
        else
            return target + ".temp";
    }

    /**
     * Clamps only on read, so a stored 130 reads as 100 and -5 as 0.
     */
    public int getPercent() {
        if (percent <= 0)
            return 0;
        else if (percent > 100)
            return 100;
        else
            return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
