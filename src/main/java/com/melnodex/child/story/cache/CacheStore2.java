/*
 * Stores each cached value as a file named after the id's hashCode, inside a directory per
 * category, and keeps expiry times in a SparseArray keyed by that same hash. A write renames any
 * old file away, writes the new one and records an expiry computed from now. saveIndex and
 * loadIndex round-trip that map through a cache file of its own, whose category and id are both
 * "expireTime". Deletion only renames files to random .delay names, and cleanDelayedFiles removes
 * them later. Nothing here locks; CacheStore adds synchronization around its write and read
 * methods.
 */
package com.melnodex.child.story.cache;

import android.util.SparseArray;

import com.melnodex.child.story.data.manager.StoragePaths;

import lib.common.base.log.Logger;
import lib.common.base.io.StorageUtils;
import com.melnodex.base.utils.StringUtils;
import lib.base.common.time.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * <br>
 * <b>路径：</b>缓存根路径 + category + File.separator +
 * id.hashCode()<br>
 * <br>
 * <b>功能：</b><br>
 * 缓存文件读写，过期时间索引的保存与恢复 <br>
 * key 必须 唯一 <br>
 * <br>
 * 
 * 
 */
public class CacheStore2 {
	/**
	 * 缓存根路径
	 */
	private static String cacheDir = StoragePaths.getDir(11) + File.separator;

	/** 文件后缀 */
	private static String DATA_SUFFIX = ".dat";

	/**
	 * Suffix given to renamed files that wait for cleanDelayedFiles; names like "123.delay" fail
	 * Integer.parseInt, so cleanAll skips them.
	 */
	private static String DELAY_SUFFIX = ".delay";

	/** 文件后缀过滤器 */
	private static String[] DATA_FILTER = new String[]
		{ DATA_SUFFIX };
	private static String[] DELAY_FILTER = new String[]
		{ DELAY_SUFFIX };

	/**
	 * Used as both category and id of the index file, which therefore sits in cacheDir/expireTime
	 * under the hash of "expireTime".
	 */
	private static String EXPIRE_KEY = "expireTime";
	private static String INDEX_NAME = "expireTime";

	/**
	 * key hashcode对象存储
	 */
	private SparseArray<DateTime> entries = new SparseArray<>();

	/**
	 * Used only to pick .delay file names that are not already taken.
	 */
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * 返回完整路径，不会判断是否存在
	 */
	private String buildPath(String category, String id) {
		// If either the id or the category is empty, this returns an empty path instead of a file
		// under cacheDir.
		if (StringUtils.isEmpty(id) || StringUtils.isEmpty(category))
			return "";
		// Example: category "HTTP_CACHE" with id "a" gives cacheDir + "HTTP_CACHE" + separator +
		// "97", since "a".hashCode() is 97; two ids with equal hashCodes share one file.
		return new StringBuilder(cacheDir).append(category).append(File.separator).append(id.hashCode()).toString();
	}

	/**
	 * 返回Entry
	 */
	private DateTime getEntryByPath(String path) {
		// The key is the hashCode of the string passed in; callers pass the id, which matches how
		// putBytes and loadIndex key their entries.
		int realkey = path.hashCode();
		return entries.get(realkey);
	}

	/**
	 * Returns null when nothing exists at the built path.
	 */
	private File findFile(String category, String id) {
		File f = new File(buildPath(category, id));
		if (f.exists()) {
			return f;
		}
		return null;
	}

	/**
	 * Directories are walked through all their files and subdirectories, and the directories
	 * themselves stay. Files are renamed, not removed.
	 */
	private void deleteRecursive(String path) {

		StorageUtils.checkPath(path);

		File f = new File(path);
		if (!f.exists()) {
			return;
		}
		if (f.isDirectory()) {
			File[] fns = f.listFiles();
			// listFiles returns null on an I/O error, and the directory is then left as it is.
			if (fns == null) {
				return;
			}
			for (File fn : fns) {
				deleteRecursive(fn.getPath());
			}
		} else {
			// 先改名为.delay文件，之后统一删除
			String dirpath = StorageUtils.getParentPath(path) + File.separator;
			// The name is a random int plus ".delay" in the same directory; while it is taken,
			// another random int is prepended, e.g. "17.delay" becomes "4217.delay".
			String delaypath = random.nextInt() + DELAY_SUFFIX;
			while (StorageUtils.exists(dirpath + delaypath)) {
				delaypath = random.nextInt() + delaypath;
			}

			// The entries map is not touched here, so the id's recorded expiry stays until the
			// next put for it.
			f.renameTo(new File(dirpath + delaypath));
		}
	}

	/**
	 * 存储数据, 如果文件夹不存在则创建, 如果文件存在则删除旧文件
	 * 
	 * @param data
	 *            文件内容
	 */
	public void putString(String category, int timeStep, int timeType,
			String id, String data) {

		try {
			// Encodes with the platform default charset; an OutOfMemoryError thrown while encoding
			// or writing is swallowed and the caller gets no signal.
			putBytes(category, timeStep, timeType, id, data.getBytes());
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * 存储byte数据, 如果文件夹不存在则创建,如果文件存在则删除旧文件
	 */
	public void putBytes(String category, int timeStep, int timeType,
			String id, byte[] data) {
		// Creates the category directory first so that createNewFile has a parent.
		StorageUtils.makeDirs(cacheDir + category);
		File f = findFile(category, id);
		// An existing file is renamed away first, so the new data is written into a fresh file.
		if (f != null && StorageUtils.exists(f.getPath())) {
			deleteRecursive(f.getPath());
		}

		String path = buildPath(category, id);

		File writeFile = new File(path);
		try {
			writeFile.createNewFile();
			FileOutputStream fo = new FileOutputStream(writeFile);
			try {
				fo.write(data);
			} finally {
				fo.close();
			}
			// The expiry is recorded only after the write succeeds, as the current time passed
			// through DateTime.add(timeStep, timeType).
			entries.put(id.hashCode(), new DateTime().add(timeStep, timeType));
		} catch (IOException e) {
			e.printStackTrace();
			// 写入异常需要删除该文件，下次读取的时候才可用重新读取
			deleteRecursive(path);
		}
	}

	/**
	 * 将数据存入缓存文件, 如果文件夹不存在则创建, 如果文件存在则删除旧文件,返回存储路径
	 */
	public String putStringAndGetPath(String category, int timeStep, int timeType,
			String id, String data) {

		// Follows the same replace-then-write steps as putBytes, but writes through
		// StorageUtils.writeFile and records the expiry whatever that write returns.
		StorageUtils.makeDirs(cacheDir + category);
		File f = findFile(category, id);
		if (f != null && StorageUtils.exists(f.getPath())) {
			deleteRecursive(f.getPath());
		}

		String path = buildPath(category, id);
		StorageUtils.writeFile(data, path);
		entries.put(id.hashCode(), new DateTime().add(timeStep, timeType));
		return path;
	}

	/**
	 * 根据category 统一删除，category为空时删除整个缓存目录
	 */
	public void cleanCategory(String category) {
		// With an empty category the whole cache root is processed, including the index file under
		// expireTime; directories stay and only their files are renamed.
		String path = cacheDir;
		if (!StringUtils.isEmpty(category)) {
			path += category;
		}
		deleteRecursive(path);
	}

	public void delete(String category, String id) {
		File f = findFile(category, id);
		if (f == null)
			return;
		if (StorageUtils.exists(f.getPath())) {
			deleteRecursive(f.getPath());
		}
	}

	/** 删除所有延迟删除的文件 */
	public void cleanDelayedFiles() {
		// Deletes the .delay files found in each directory that StorageUtils.listDirs returns for
		// the cache root, finishing the removals that deleteRecursive put off.
		List<File> dirs = StorageUtils.listDirs(cacheDir);
		for (File dir : dirs) {
			File[] fs = StorageUtils.listFiles(dir.getPath(), DELAY_FILTER);
			for (File f : fs) {
				f.delete();
			}
		}

	}

	/**
	 * 删除所有分类中过期的数据
	 */
	public void cleanAll() {
		List<File> dirs = StorageUtils.listDirs(cacheDir);
		for (File dir : dirs) {
			File[] fs = dir.listFiles();
			if (fs == null) {
				continue;
			}
			for (File f : fs) {
				DateTime entry;
				try {
					// File names are id hashes, so they parse back to entry keys; a negative hash
					// such as "-42" parses too.
					entry = entries.get(Integer.parseInt(f.getName()));
				} catch (NumberFormatException e) {
					continue;
				}
				// A file with no known expiry counts as expired, so if loadIndex has not run since
				// a restart, every hash-named file here is renamed away.
				if (entry == null || entry.before(new DateTime())) {
					deleteRecursive(f.getPath());
				}
			}
		}
	}

	public DateTime getEntry(String category, String id) {
		File f = findFile(category, id);
		if (f == null)
			return null;
		if (StorageUtils.exists(f.getPath())) {
			// Looks up by the id hash and returns null when no expiry is recorded.
			return getEntryByPath(id);
		}
		return null;
	}

	public String getPath(String category, String id) {
		File f = findFile(category, id);
		if (f == null)
			return null;
		if (StorageUtils.exists(f.getPath())) {
			return f.getPath();
		}
		return null;
	}

	/**
	 * 读取过期时间索引文件，恢复对应关系
	 */
	public void loadIndex() {
		// The index is read like any other cache file; if that file is missing or empty, entries
		// stays unchanged.
		byte[] content = getBytes2(EXPIRE_KEY, INDEX_NAME);
		if (content == null || content.length == 0)
			return;

		String c = new String(content);
		// Each line has the form "<key>*<date>" as written by saveIndex, and lines are separated
		// by CRLF.
		String[] lines = c.split("\r\n");
		if (lines == null)
			return;
		for (String l : lines) {
			try {
				String[] ele = l.split("\\*");
				// Lines without a '*' are skipped, and a bad number or date drops only that line;
				// loaded keys overwrite any in-memory entry with the same key.
				if (ele.length > 1) {
					int key = Integer.parseInt(ele[0]);
					DateTime date = new DateTime(ele[1]);
					entries.put(key, date);
				}
			} catch (Exception e) {
				// 忽略该行的异常，继续下一行
			}
		}
	}

	public boolean exists(String category, String id) {
		File f = findFile(category, id);
		if (f == null)
			return false;
		return StorageUtils.exists(f.getPath());
	}

	/**
	 * Starts as expired and clears that only when the file exists and its recorded expiry is not
	 * before now.
	 */
	public boolean isExpired(String category, String id) {
		File f = findFile(category, id);
		boolean expired = true;
		if (f != null && f.exists()) {
			DateTime entry = getEntryByPath(id);
			DateTime now = new DateTime();
			if (entry != null && !entry.before(now)) {
				expired = false;
			}
		}
		return expired;
	}

	/**
	 * 保存内存中的entries数据到索引文件
	 */
	public void saveIndex() {
		// An empty map writes nothing, so any older index file on disk keeps its content.
		if (entries.size() == 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < entries.size(); i++) {
			int key = entries.keyAt(i);
			DateTime entry = entries.get(key);
			// Example for key 97: the line is "97*", then entry.format(), then CRLF; loadIndex
			// rebuilds it with new DateTime(String).
			if (entry != null) {
				buffer.append(key).append("*");
				buffer.append(entry.format()).append("\r\n");
			}
		}
		// Writing through putBytes also records an expiry for the index file itself, computed from
		// now with step 31,536,000 and time type 2.
		byte[] byres = buffer.toString().getBytes();
		// 写入索引文件
		putBytes(EXPIRE_KEY, 365 * 24 * 60 * 60, 2, INDEX_NAME, byres);
	}

	public String getString(String category, String id) {
		byte[] bytes = getBytes2(category, id);
		if (bytes == null) {
			return null;
		}
		String ret = null;
		try {
			// Decodes with the platform default charset; an OutOfMemoryError gives a null result.
			ret = new String(bytes);
		} catch (OutOfMemoryError e) {
		}
		return ret;
	}

	public byte[] getBytes2(String category, String id) {
		File f = findFile(category, id);
		if (f == null)
			return null;
		if (StorageUtils.exists(f.getPath())) {
			Logger.debug("TAG", "缓存的文件名是：" + f.getAbsolutePath());
			try {
				FileInputStream in = new FileInputStream(f.getPath());
				try {
					// Sizes the buffer from in.available() and fills it with a single read call.
					final byte[] bytes = new byte[in.available()];
					in.read(bytes);
					return bytes;
				} finally {
					in.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
