/*
 * Wraps one CacheStore2 behind a process-wide instance that is created lazily, and passes calls
 * through to it; cleanCategory and cleanAll also write a log line first. The write, delete, clean,
 * getString and getBytes methods are synchronized on this instance. getEntry, getPath, exists,
 * isExpired, loadIndex, saveIndex and cleanDelayedFiles are not synchronized, so they can run at
 * the same time as those.
 */
package com.melnodex.child.story.cache;

import android.os.Handler;

import lib.common.base.log.Logger;
import lib.base.common.time.DateTime;

/**
 * 缓存入口，具体实现委托给 CacheStore2 <br>
 */
public class CacheStore {
	private CacheStore2 cache;
	private static CacheStore instance = null;

	private CacheStore() {
		cache = new CacheStore2();
	}

	/**
	 * The first call creates the instance and later calls return the same object, so all callers
	 * share one CacheStore2 and its in-memory expiry index.
	 */
	public static CacheStore getInstance() {
		if (instance == null)
			instance = new CacheStore();
		return instance;
	}

	public synchronized void putString(String category, int timeStep, int timeType, String id, String data) {
		cache.putString(category, timeStep, timeType, id, data);
	}

	public synchronized void putBytes(String category, int timeStep, int timeType, String id, byte[] data) {
		cache.putBytes(category, timeStep, timeType, id, data);
	}

	public synchronized String putStringAndGetPath(String category, int timeStep, int timeType, String id, String data) {
		return cache.putStringAndGetPath(category, timeStep, timeType, id, data);
	}

	public synchronized void delete(String category, String id) {
		cache.delete(category, id);
	}

	public synchronized void cleanCategory(String category) {
		Logger.info("CacheMgr", "[cleanCategory] clean " + category);
		cache.cleanCategory(category);
	}

	/** 删除所有延迟删除的文件 */
	public void cleanDelayedFiles() {
		cache.cleanDelayedFiles();
	}

	/**
	 * CacheStore2.cleanAll only renames away files whose index entry is missing or already past;
	 * files that have not expired stay.
	 */
	public synchronized void cleanAll() {
		Logger.info("CacheMgr", "[cleanCategory] clean all category");
		cache.cleanAll();
	}

	public DateTime getEntry(String category, String id) {
		return cache.getEntry(category, id);
	}

	public String getPath(String category, String id) {
		return cache.getPath(category, id);
	}

	public void loadIndex() {
		cache.loadIndex();
	}

	public boolean exists(String category, String id) {
		return cache.exists(category, id);
	}

	public boolean isExpired(String category, String id) {
		return cache.isExpired(category, id);
	}

	/**
	 * After a restart the in-memory index stays empty until loadIndex runs, and with no entry
	 * isExpired reports true and getEntry returns null.
	 */
	public void saveIndex() {
		cache.saveIndex();
	}

	public synchronized String getString(String category, String id) {
		return cache.getString(category, id);
	}

	/**
	 * Delegates to getBytes2, which returns null when the file is absent or the read throws.
	 */
	public synchronized byte[] getBytes(String category, String id) {
		return cache.getBytes2(category, id);
	}

	public void queryFileSizes(String[] paths, final SizeCallback callback, Handler handler) {
	}

	public interface SizeCallback {
		public void onSizes(String[] paths, long[] sizes);
	}
}
