/*
 * Collects the fields of the current playback from PlayerLocator's player and passes them to
 * DownloadStats. It sends either a plain play report when playback ends or a duration report. The
 * identifiers come from the beans returned by getPlayingBean and getBean, and the bean from
 * getCurrent decides link mode.
 */
package com.melnodex.child.story.logs;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.media.player.PlayerLocator;

import lib.common.base.log.Logger;

public class PlayLogReporter {

	/**
	 * 
	 * @param sendTotal
	 *            true 播放总结 false 只是单纯播放此
	 */
	private static void sendPlayLog(boolean sendTotal, int duration_ms, int med_duration_ms) {
		CommonBean currBean = PlayerLocator.getPlayer().getPlayingBean();
		CommonBean parentBean = PlayerLocator.getPlayer().getBean();

		if (null == currBean) {
			return;
		}
		// pc is parentBean.parentId parsed as an int; a missing or unparseable value leaves 0.
		int pc = 0;
		if (null != parentBean) {
			if (!TextUtils.isEmpty(parentBean.parentId)) {
				try {
					pc = Integer.parseInt(parentBean.parentId);
				} catch (Exception e) {
					Logger.debug("TAG", "exception: " + e);
				}
			}
		}
		CommonBean selectBean = PlayerLocator.getPlayer().getCurrent();
		boolean linkMode = false;
		if (null != selectBean) {
			linkMode = selectBean.isLinkOpen();
		}
		int rid = currBean.resourceId;
		int pid = null == parentBean ? 0 : parentBean.resourceId;
		// 联播模式下优先使用当前内容自带的pid
		if (linkMode) {
			int parentPid = currBean.parentPid;
			if (parentPid > 0) {
				pid = parentPid;
			}
		}
		int rootid = null == parentBean ? 0 : parentBean.rootId;
		// from
		String from = null == parentBean ? "unknown" : parentBean.framePath;
		// Link mode replaces the parent's framePath with "fr_link_rec" whether or not a parent
		// bean exists.
		if (linkMode) {
			from = "fr_link_rec";
		}
		// srctype视频来源
		VideoSource srcType = currBean.resType;

		int vq = currBean.getVideoQuality(true);
		int vc = currBean.getVideoType(true);
		int cid = null == parentBean ? 0 : parentBean.episodeId;

		// pc goes into the cid slot and parentBean.episodeId into the epid slot, and method is
		// fixed at 15; with sendTotal true and duration <= 0 nothing is sent.
		if (duration_ms > 0 && sendTotal) {
			DownloadStats.sendPlayDurLog(rid, pid, rootid, 15, from, srcType, vq, vc, pc, duration_ms, med_duration_ms,
					cid);
		} else if (!sendTotal) {
			DownloadStats.sendPlayLogFull(rid, pid, rootid, 15, from, srcType, vq, vc, pc, cid);
		}
	}

	/**
	 * sendPlayLog ：播放完成<br>
	 */
	public static void reportPlayEnd() {
		// The -1 durations are ignored by the !sendTotal branch.
		sendPlayLog(false, -1, -1);
	}

	/**
	 * sendPlayLog ：上报播放时长<br>
	 */
	public static void reportPlayDuration(int duration, int med_duration) {
		// Non-positive durations are dropped here, and sendPlayDurLog also drops values above its
		// 3600 limit.
		if (duration <= 0) {
			return;
		}
		sendPlayLog(true, duration, med_duration);
	}
}
