/*
 * Reads this app's install and update times from the package manager to tell whether it has never
 * been updated, and whether the current time is still inside a freshness window that starts at
 * midnight UTC+8 of the install day. It also checks whether the caller runs in the main process,
 * and runs a one-time background copy of song-sheet rows into the favorites table. A preference
 * flag guards that copy and an event announces it. Results are cached in static fields:
 * IS_FIRST_INSTALL when the class loads, IS_FRESH on the first isFresh call.
 */
package com.melnodex.child.story.util;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.gallavia.base.storage.helper.DatabaseManager;
import com.gallavia.base.storage.db.sheets.MySongSheet;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.event.SongListChangedEvent;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteSong;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import lib.common.base.util.Prefs;
import lib.common.core.os.ProcessUtils;
import com.melnodex.core.thread.ThreadPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppInstallUtils {

	/**
	 * Evaluated once at class load, so it needs App.getContext() to be ready by then; equal times
	 * mean no update since install, and if both lookups fail both return 0 and the flag is true.
	 */
	public static boolean IS_FIRST_INSTALL = getFirstInstallTime() == getLastUpdateTime();
	public static boolean IS_FRESH = false;
	public final static int PARENT_ID_DEFAULT_VIDEOS = -1;
	public final static int PARENT_ID_DEFAULT_STORYS = -2;
	public final static int PARENT_ID_DEFAULT_MUSICS = -3;
	public static final String TAG_MOVE_FILE = "TAG_MOVE_FILE";
	/**
	 * Lets isFresh compute IS_FRESH once per process; later calls return the cached value even if
	 * the window has since ended.
	 */
	private static boolean hasCheckedFresh = false;
	/**
	 * Preference key that is set to true only after a migration run finishes without an exception,
	 * so a run that throws is tried again on the next call.
	 */
	private static final String MOVE_DB_SONG_KEY = "MOVE_DB_SONG";

	/**
	 * 获取对应保鲜期。
	 * @param installTime
	 * @return
     */
	public static long getFreshDeadlineMillis(long installTime){
		// Works in epoch seconds: adding 8 hours before the modulo gives the seconds elapsed since
		// local midnight in UTC+8. Subtracting that from the unshifted value gives that midnight
		// as an epoch value. Example: 864000 + 3600 s (01:00 UTC) becomes 896400, offset 32400,
		// midnight 835200 (16:00 UTC the day before, i.e. 00:00 UTC+8).
		long installSeconds = installTime / 1000;
		long installDaySeconds = installSeconds;
		//中国为东八区，时差为8小时8*60*60
		installDaySeconds = installDaySeconds + 8 * 60 * 60;
		//天差秒数
		long dayOffset = installDaySeconds % (60 * 60 * 24);
		//新装时间的，0点
		installDaySeconds = installSeconds - dayOffset;

		//最近应该住得，保鲜期结束时间
		long endFreshSecond = installDaySeconds + AppConfig.FRESH_DAY * (60 * 60 * 24L);
		// Converted back to milliseconds so it compares directly with System.currentTimeMillis().
		return endFreshSecond * 1000;
	}

	/**
	 * 获取首次安装时间
	 * @return
	 */
	public static long getFirstInstallTime() {
		String appPkName = App.getContext().getPackageName();
		// Stays 0 if the lookup throws, which is what callers then receive.
		long firstInstallTime = 0;
		try {
			PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(appPkName, 0);
			firstInstallTime = packageInfo.firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
			reportMissingField("firstInstallTime");
		}

		Logger.d("TAG", "第一次安装的时间: " + new Date(firstInstallTime));
		return firstInstallTime;
	}

	/**
	 * 获取上次安装时间
	 * @return
	 */
	public static long getLastUpdateTime() {
		String appPkName = App.getContext().getPackageName();
		long lastUpdateTime = 0;
		try {
			PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(appPkName, 0);
			lastUpdateTime = packageInfo.lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
			reportMissingField("lastUpdateTime");
		}

		Logger.d("TAG", "上一次安装的时间: " + new Date(lastUpdateTime));
		return lastUpdateTime;
	}

	/**
	 * Returns the value computed at class load, not a fresh lookup.
	 */
	public static boolean isFirstInstall() {
		return IS_FIRST_INSTALL;
	}

	public static boolean isFresh() {
		if (!hasCheckedFresh) {
			hasCheckedFresh = true;
			// The deadline is FRESH_DAY whole days after the install day's UTC+8 midnight, not
			// after the exact install instant.
			long installDate = getFreshDeadlineMillis(AppInstallUtils.getFirstInstallTime());
			AppInstallUtils.IS_FRESH = (System.currentTimeMillis() < installDate);
		}
		return IS_FRESH;
	}

    /**
     * 判断当前进程是否是主进程
     *
     * @return
     */
    public static boolean isMainProcess() {
        String currentProcName = ProcessUtils.getProcessName(App.getContext());
        // The main process carries the package name as its process name; secondary processes have
        // a suffix, so they fail this comparison.
        return TextUtils.equals(currentProcName, App.getContext().getPackageName());
    }

	/**
	 * 将歌单歌曲歌单拷贝到fav表中去
	 */
	public static void migrateSongSheetsToDb() {
		// Checked on the caller's thread, before the task is queued.
		if (Prefs.getBoolean(MOVE_DB_SONG_KEY, false)) {
			return;
		}
		ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
			@Override
			public void run() {
				try {
					Logger.d(TAG_MOVE_FILE, "开始拷贝fav数据库");
					// Clears the target first so that a retried run does not leave duplicate rows
					// next to those from an earlier partial run.
					ContentManager.getInstance().getMySongSheetHelper().clearAll();

					List<MySongSheet> songs = DatabaseManager.getInstance().getMySongSheetDao().loadAll();
					// With no source rows nothing is saved, but the flag is still set and the
					// event still posted.
					if (!CollectionUtil.isEmpty(songs)) {
						List<FavoriteSong> list = new ArrayList<FavoriteSong>();
						for (MySongSheet song : songs) {
							FavoriteSong fv = new FavoriteSong();
							fv.setId(song.getId());
							fv.setSinger(song.getSinger());
							fv.setSingerpic(song.getSingerpic());
							fv.setName(song.getName());
							fv.setLocalPath(song.getLocalPath());
							fv.setLocalIconPath(song.getLocalIconPath());
							fv.setSize(song.getSize());
							fv.setMediaType(song.getMediaType());
							fv.setGrade(song.getGrade());
							fv.setScore(song.getScore());
							fv.setIsAddedVideo(song.getIsAddedVideo());
							fv.setDuration(song.getDuration());
							fv.setCreateAt(song.getCreateAt());
							fv.setMBzId(song.getMBzId());
							fv.setMEffectId(song.getMEffectId());
							fv.setMRecordType(song.getMRecordType());
							fv.setIsVideo(song.getIsVideo());
							fv.setFirstFrameImagePath(song.getFirstFrameImagePath());
							fv.setMOnlineId(song.getMOnlineId());
							fv.setOnlineDesc(song.getOnlineDesc());
							fv.setOnlineImg(song.getOnlineImg());
							list.add(fv);
						}


						ContentManager.getInstance().getMySongSheetHelper().saveAll(list);
					}
					// Set only after saveAll returns, so an exception earlier skips both the flag
					// and the event.
					Prefs.putBoolean(MOVE_DB_SONG_KEY, true);

					// Tells listeners that the favorites table has changed, once the copy is done.
					EventBus.getDefault().post(new SongListChangedEvent());
					Logger.d(TAG_MOVE_FILE, "拷贝数据库结束");
				} catch (Exception e) {

				}
			}
		});

	}

	public static void reportMissingField(String fieldName) {
	}
}
