/*
 * Static reporting helpers for play, download, favourite and feedback events. The GET reports
 * build a query on the log host or the new host, add the shared device and version fields through
 * appendCommonParams, and send it from a pool thread. The play variants narrow through a chain of
 * overloads into sendPlayLogInternal, which picks the playlog or playdur type. Repeated
 * logDownload and logPlayV2 calls for the same rid are throttled with ClickDebouncer, and feedback
 * is posted as form pairs instead of a query.
 */
package com.melnodex.child.story.logs;

import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.http.HttpUtils;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.child.ChildGrade;
import com.melnodex.child.story.util.AppInstallUtils;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.core.thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds report URLs and hands them to HttpUtils.sendGet on the ThreadPool; every public method returns
 * before the request is sent.
 */
public class DownloadStats {
	/**
	 * Used only for the feedback log line.
	 */
	private static final String TAG = "Net_Request";

	/**
	 * Expects a query that is already open with "?type=...", since every field starts with '&'.
	 * grade is "<sex>_<ageIndex>": sex 1 with index 2 gives grade=1_2. imei is left out when it is
	 * empty.
	 */
	private static void appendCommonParams(StringBuilder sb) {
		sb.append("&ver=").append(AppConfig.VERSION_CODE)
				.append("&grade=").append(ChildGrade.getChosenSex())
				.append("_").append(ChildGrade.getChosenAgeIndex())
				.append("&did=").append(AppConfig.ANDROID_ID);
		if (!StringUtils.isEmpty(AppConfig.IMEI)) {
			sb.append("&imei=").append(AppConfig.IMEI);
		}
		sb.append("&protect=1");
	}

	/**
	 * 拼接播放日志（pDuration_ms > 0 时为播放时长日志）地址并在后台上报
	 */
	private static void sendPlayLogInternal(final int rid, final int pid, final int rootid,
			final int method, final String from, final VideoSource srcType,
			final int vq, final int vc, final int cid, final int pDuration_ms,
			final int vDuation_ms, final int epid) {

		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				StringBuilder urlBuilder = new StringBuilder()
						.append(BabyApi.BASE_LOG_HOST)
						.append("/baby/v1/bb.php?type=");
				// A positive play duration makes the report type=playdur and adds both durations;
				// zero, as passed by sendPlayLogFull, gives type=playlog.
				if (pDuration_ms > 0) {
					urlBuilder.append("playdur")
							.append("&playdur=").append(pDuration_ms)
							.append("&vdur=").append(vDuation_ms);
				} else {
					urlBuilder.append("playlog");
				}
				urlBuilder.append("&rid=").append(rid)
						.append("&pid=").append(pid);
				// epid, vq, vc and cid are added only when positive, so callers pass 0 or -1 to
				// leave them out.
				if (epid > 0) {
					urlBuilder.append("&epid=").append(epid);
				}
				urlBuilder.append("&rootid=").append(rootid)
						.append("&method=").append(method)
						.append("&from=").append(from);
				// from is passed to SearchFragment as well; the search key and position are added
				// only when it returns non-empty values.
				String searchKey = SearchFragment.encodeSearchTag(from);
				if (!TextUtils.isEmpty(searchKey)) {
					urlBuilder.append("&searchkey=").append(searchKey);
				}
				String searchSource = SearchFragment.getSearchSource(from);
				if (!TextUtils.isEmpty(searchSource)) {
					urlBuilder.append("&searchPos=").append(searchSource);
				}
				// A null srcType is reported as "melnodex".
				urlBuilder.append("&srctype=").append(srcType == null ? "melnodex" : srcType.getKey())
						.append("&channel=").append(AppConfig.UMENG_CHANNEL)
						.append("&newuser=").append(AppInstallUtils.IS_FIRST_INSTALL ? 1 : 0)
						.append("&fresh=").append(AppInstallUtils.isFresh());

				if (vq > 0) {
					urlBuilder.append("&vq=" + vq);
				}

				if (vc > 0) {
					urlBuilder.append("&vc=" + vc);
				}

				// uid is added only when UserManager has a current user.
				DuoUser user = UserManager.getInstance().getCurrentUser();
				if (null != user) {
					urlBuilder.append("&uid=" + user.getUid());
				}
				if (cid > 0) {
					urlBuilder.append("&cid=" + cid);
				}

				if (!TextUtils.isEmpty(AppConfig.FLAVOR)) {
					urlBuilder.append("&flavor=" + AppConfig.FLAVOR);
				}

				appendCommonParams(urlBuilder);
				Logger.debug("StatLog1", urlBuilder.toString());
				HttpUtils.sendGet(urlBuilder.toString());
			}
		});
	}

	public static void sendDloadLog(int rid, int pid, String from, int rootid,
			int method) {
		// actType is always 1 and srctype always Melnodex on this path.
		logDownloadToggle(rid, pid, true, from, rootid, method,
				VideoSource.Melnodex);
	}

	/**
	 * actFlag true sends actType=1 and false sends 0; method is sent unchanged, unlike in
	 * sendFavLog.
	 */
	public static void logDownloadToggle(final int rid, final int pid,
			final boolean actFlag, final String from, final int rootid,
			final int method, final VideoSource srcType) {
		Logger.debug("StatLog", "send dload log::" + rid);
		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				StringBuilder urlBuilder = new StringBuilder(
						BabyApi.BASE_LOG_HOST);

				urlBuilder.append("/baby/v1/bb.php?type=")
						.append("dloadlog").append("&rid=").append(rid)
						.append("&pid=").append(pid).append("&actType=")
						.append(actFlag ? 1 : 0).append("&from=").append(from)
						.append("&rootid=").append(rootid).append("&method=")
						.append(method)
						.append("&srctype=").append(srcType == null ? "melnodex" : srcType.getKey());

				appendCommonParams(urlBuilder);
				Logger.debug("StatLog", urlBuilder.toString());
				HttpUtils.sendGet(urlBuilder.toString());
			}
		});
	}

	public static void logDownload(final int rid, final int pid) {
		// Throttles per rid: ClickDebouncer checks the key "logdownload"+rid with a 5000 ms
		// window, and a refused call sends nothing.
		if (!ClickDebouncer.isAllowedWithin("logdownload" + rid, 5000L)) {
			return;
		}
		Logger.debug("StatLog", "send logDownload::" + rid);
		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				// Uses BASE_HOST_NEW and bblog.php instead of bb.php on BASE_LOG_HOST; pid is left
				// out unless positive.
				StringBuilder urlBuilder = new StringBuilder(BabyApi.BASE_HOST_NEW);

				urlBuilder.append("/baby/bblog.php?type=").append("logdload")
						.append("&rid=").append(rid);
				if (pid > 0) {
					urlBuilder.append("&pid=").append(pid);
				}
				appendCommonParams(urlBuilder);
				Logger.debug("StatLog", "send log, url:" + urlBuilder);
				HttpUtils.sendGet(urlBuilder.toString());

			}
		});
	}

	/**
	 * Sends the same fields as logDownloadToggle with type favlog, except that method goes through
	 * mapMethodCode, so 21 is sent as 15.
	 */
	public static void sendFavLog(final int rid, final int pid,
			final boolean actFlag, final String from, final int rootid,
			final int method, final VideoSource srcType) {
		Logger.debug("StatLog", "send fav log::" + rid);
		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				StringBuilder urlBuilder = new StringBuilder(
						BabyApi.BASE_LOG_HOST);

				urlBuilder.append("/baby/v1/bb.php?type=")
						.append("favlog").append("&rid=").append(rid)
						.append("&pid=").append(pid).append("&actType=")
						.append(actFlag ? 1 : 0).append("&from=").append(from)
						.append("&rootid=").append(rootid).append("&method=")
						.append(mapMethodCode(method))
						.append("&srctype=").append(srcType == null ? "melnodex" : srcType.getKey());

				appendCommonParams(urlBuilder);
				Logger.debug("StatLog", urlBuilder.toString());
				HttpUtils.sendGet(urlBuilder.toString());
			}
		});
	}

	/**
	 * Start of the play-log chain: srctype is Melnodex, sendPlayLogWithSource sets vq, vc and cid
	 * to -1, and sendPlayLogWithQuality sets epid to 0, and sendPlayLogInternal leaves all four
	 * out.
	 */
	public static void sendPlayLogSimple(final int rid, final int pc,
			final int rootid, final int method, final String from) {
		sendPlayLogWithSource(rid, pc, rootid, method, from, VideoSource.Melnodex);
	}

	public static void sendPlayLogWithSource(int rid, int pid, int rootid,
			int method, String from, VideoSource srcType) {
		sendPlayLogWithQuality(rid, pid, rootid, method, from, srcType, -1, -1,
				-1);
	}

	public static void sendPlayLogWithQuality(final int rid, final int pc,
			final int rootid, final int method, final String from,
			final VideoSource srcType, int vq, int vc,
			final int cid) {
		sendPlayLogFull(rid, pc, rootid, method, from, srcType, vq, vc, cid, 0);
	}

	public static void sendPlayLogFull(int rid, int pc, int rootid, int method,
			String from, VideoSource srcType, int vq, int vc, int cid, int epid) {
		Logger.debug("StatLog1", "send play log::" + rid);
		// Zero play and video durations make sendPlayLogInternal choose type=playlog.
		sendPlayLogInternal(rid, pc, rootid, method, from, srcType, vq, vc, cid, 0, 0, epid);
	}


	/**
	 * Upper limit of 3600 that sendPlayDurLog applies to both durations.
	 */
	private static final int MAX_DURATION_SECONDS = 60 * 60;

	public static void sendPlayDurLog(int rid, int pc, int rootid, int method,
			String from, VideoSource srcType, int vq, int vc, int cid, int pDuration, int vDuration, int epid) {
		Logger.debug("StatLog1", "send playdur log::" + rid);
		// Out-of-range values drop the report without notice: pDuration 4000 or vDuration -1 sends
		// nothing, while pDuration 0 passes and then goes out as a playlog.
		if (pDuration > MAX_DURATION_SECONDS || vDuration > MAX_DURATION_SECONDS || pDuration < 0 || vDuration < 0) {
			return;
		}
		sendPlayLogInternal(rid, pc, rootid, method, from, srcType, vq, vc, cid, pDuration, vDuration, epid);
	}

	public static void emptyStringLog(String from, String api, String tag) {
	}

	public static void emptyIntLog(int entrance, String source, String event) {
	}

	@Deprecated
	public static void emptyLegacyLog(int times, long duration) {
	}


	public static void logPlayV2(final int rid) {
		// Per-rid throttle of 30000 ms on the key "logplay"+rid; a refused call sends nothing.
		if (!ClickDebouncer.isAllowedWithin("logplay" + rid, 30000L)) {
			return;
		}
		Logger.debug("StatLog", "send play logv2::" + rid);
		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				StringBuilder urlBuilder = new StringBuilder(BabyApi.BASE_HOST_NEW);
				urlBuilder.append("/baby/bblog.php?type=").append("logplay")
						.append("&rid=").append(rid);
				appendCommonParams(urlBuilder);
				HttpUtils.sendGet(urlBuilder.toString());
			}
		});
	}


	/**
	 * sendFeedback ：反馈<br>
	 */
	public static void sendFeedback(final String pContent) {
		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				// Posted as form pairs: pl=ar, the app version, the Android ID as uid, act=fb, and
				// the content as data.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("pl", "ar"));
				nameValuePair.add(new BasicNameValuePair("ver",
						AppConfig.VERSION_CODE));
				nameValuePair
						.add(new BasicNameValuePair("uid",
								AppConfig.ANDROID_ID));
				nameValuePair.add(new BasicNameValuePair("act", "fb"));
				nameValuePair.add(new BasicNameValuePair("data", pContent));
				Logger.info(TAG, nameValuePair.toString());
				// The target comes from the story.feedback.url system property, with the built-in
				// address used when that property is not set.
				new HttpClient().post(System.getProperty("story.feedback.url",
						"http://log.storyapp.example/logs/log.php"), nameValuePair);

			}
		});
	}

	/**
	 * Used only by sendFavLog; any code other than 21 is returned unchanged.
	 */
	private static int mapMethodCode(int oldId) {
		// 旧的方法编号21映射为15
		if (oldId == 21) {
			oldId = 15;
		}
		return oldId;
	}
}
