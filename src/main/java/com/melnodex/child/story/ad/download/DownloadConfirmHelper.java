package com.melnodex.child.story.ad.download;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * The listener that GDT ads are given while the security check config is open, so that an ad
 * asks before it starts an app download.
 */
public class DownloadConfirmHelper {
    /**
     * One shared listener object is handed to every ad that needs it.
     */
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
    };
}
