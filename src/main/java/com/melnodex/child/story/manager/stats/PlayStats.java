package com.melnodex.child.story.manager.stats;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.media.player.PlayerLocator;

/**
 * The play statistic of the video player: the current item within its album, as a video play
 * (method 15).
 */
public class PlayStats {

    public static void report() {
        CommonBean item = PlayerLocator.getPlayer().getCurrent();
        CommonBean album = PlayerLocator.getPlayer().getBean();
        // With no current item nothing is reported. A missing album sends 0 for both ids and
        // "unknown" as the frame path.
        if (item == null) {
            return;
        }
        DownloadStats.sendPlayLogWithSource(item.resourceId, album == null ? 0 : album.resourceId,
                album == null ? 0 : album.rootId, 15, album == null ? "unknown" : album.framePath, item.resType);
    }
}
