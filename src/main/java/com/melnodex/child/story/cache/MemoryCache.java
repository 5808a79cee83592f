/*
 * Keeps byte arrays in a HashMap on a shared instance and tracks their total length. When the
 * total passes 20 MB (20,971,520 bytes), values are evicted in insertion order through a FIFO key
 * queue. put replaces a key's value and queues the key again; get never changes the order.
 */
package com.melnodex.child.story.cache;

import com.melnodex.base.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 内存缓存
 * 
 */
public class MemoryCache {

	private static MemoryCache instance = null;

	/**
	 * A key is queued again on each put, so it can appear more than once, and its oldest position
	 * is the one that removes its current value.
	 */
	private Queue<String> keys = new LinkedList<String>();

	private HashMap<String, byte[]> map = new HashMap<String, byte[]>();

	private static long currentSize = 0;

	private static long MAX_SIZE = 20 * 1024 * 1024; // 缓存最大20M

	private MemoryCache() {
	}

	public static MemoryCache getInstance() {
		if (instance == null)
			instance = new MemoryCache();

		return instance;
	}

	private void evict() {
		while (currentSize > MAX_SIZE) {
			// If the size is still over the limit but the queue or map is empty, everything is
			// cleared and the counter reset to 0.
			if (!keys.isEmpty() && !map.isEmpty()) {
				String key = keys.poll();
				if (!StringUtils.isEmpty(key)) {
					byte[] removed = map.remove(key);
					if (removed != null)
						currentSize -= removed.length;
					continue;
				}
			}
			clear();
			break;
		}
	}

	private void clear() {
		map.clear();
		keys.clear();
		currentSize = 0;
	}

	/**
	 * return null 不存在
	 */
	public byte[] get(String key) {
		return StringUtils.isEmpty(key) ? null : map.get(key);
	}

	public void put(String key, byte[] data) {
		if (data == null || StringUtils.isEmpty(key)) {
			return;
		}

		// Subtracting the old length first keeps currentSize equal to the sum of the stored
		// lengths when a key is overwritten.
		byte[] old = map.remove(key);
		if (old != null)
			currentSize -= old.length;

		map.put(key, data);
		keys.offer(key);
		currentSize += data.length;
		evict();

	}

}
