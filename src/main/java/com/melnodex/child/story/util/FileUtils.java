/*
 * Static file and storage helpers: listing a directory by suffix, regex or wildcard, copying,
 * moving and deleting files, reading and writing whole files as bytes or strings, and splitting or
 * joining path strings. It also reports free and total space on the data partition and external
 * storage; the free-space values subtract a 5 MiB reserve and use -1 or 0 for failure. Two methods
 * tie into the content layer: one sums cached media files for history records, the other measures
 * the whole cache directory. Most methods report failure through null, false, "" or 0 rather than
 * by throwing.
 */
package com.melnodex.child.story.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.melnodex.child.story.download.CacheFileUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;

import lib.common.base.io.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
	private static final String FILE_SPACE_KEY = "file_space";

	public static File[] listFiles(String filePathString) {
		// Passing null as the suffix list returns the directory's full, unfiltered listing.
		return FileUtils.listFilesWithSuffix(filePathString, null);
	}

	public static File[] listFilesWithSuffix(String filePathString,final String[] suffixes) {
		File file = new File(filePathString);
		if (!file.isDirectory()) {
			return null;
		}
		// Null for a non-directory path. Names are lowercased with the default locale before the
		// endsWith test, so suffixes must be given in lower case: "Song.MP3" matches ".mp3" but
		// not ".MP3".
		return file.listFiles(suffixes != null && suffixes.length > 0 ? new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				if (!TextUtils.isEmpty(filename)) {
					for (String tsuffix : suffixes) {
						if (filename.toLowerCase(Locale.getDefault()).endsWith(tsuffix)) {
							return true;
						}
					}
				}
				return false;
			}
		} : null);
	}

	/**
	 * 根据正则查找文件.
	 * 
	 * @param filePathString
	 *            要查找的路径.
	 * @param regx
	 *            文件名的正则表达式.
	 * @param exclude
	 *            不想包含的正则表达式
	 * @return
	 */
	public static File[] listFilesByRegex(String filePathString, final String regx,
			final String exclude) {
		// Null when the path or the pattern is empty, or when the path is not a directory.
		if (TextUtils.isEmpty(filePathString) || TextUtils.isEmpty(regx)) {
			return null;
		}

		File file = new File(filePathString);
		if (!file.isDirectory()) {
			return null;
		}

		return file.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				boolean bRet = true;

				if (name == null || "".equals(name)) {
					bRet = false;
				} else {
					try {
						// String.matches tests the whole name, not a substring; the exclude
						// pattern is checked only for names that passed the include pattern. A
						// malformed pattern throws inside this try, so the name is simply
						// rejected.
						bRet = name.matches(regx);
						if (bRet && exclude != null && exclude.length() != 0) {
							bRet = !name.matches(exclude);
						}
					} catch (Exception e) {
						bRet = false;
					}
				}

				return bRet;
			}
		});
	}

	/**
	 * 根据通配查找文件.
	 * 
	 * @param filePathString
	 *            要查找的路径.
	 * @param wildString
	 *            通配字符串.
	 * @return
	 */
	public static File[] findFilesByWildcard(String filePathString,
			String wildString) {

		if (TextUtils.isEmpty(filePathString) || TextUtils.isEmpty(wildString)) {
			return null;
		}

		ArrayList<File> arrRet = null;
		// Translates the wildcard into an anchored regex: '?' becomes '.', '*' becomes '.*', and
		// runs of other characters are wrapped in \Q...\E so they match literally.
		StringBuilder sb = new StringBuilder().append('^');
		boolean bQuoting = false;
		for (int i = 0; i < wildString.length(); ++i) {
			final char c = wildString.charAt(i);

			// When a wildcard ends a literal run, the quote is closed here and bQuoting turns
			// false, so the next block handles the same character. Example: "a*.mp3" becomes
			// ^\Qa\E.*\Q.mp3\E$.
			if (bQuoting) {
				if (c == '?' || c == '*') {
					sb.append("\\E");
					bQuoting = false;
				} else
					sb.append(c);
			}

			if (bQuoting == false) {
				if (c == '?') {
					sb.append('.');
				} else if (c == '*') {
					sb.append(".*");
				} else {
					sb.append("\\Q").append(c);
					bQuoting = true;
				}
			}

		}

		if (bQuoting)
			sb.append("\\E");
		sb.append('$');

		Pattern pattern;
		try {
			pattern = Pattern.compile(sb.toString());

			File files = new File(filePathString);

			// Not recursive. If the path is a file, only its own name is tested.
			arrRet = listMatchingFiles(files, pattern);

		} catch (Exception e) {
			return null;
		}


		// An empty match list gives null, the same as a failure, never an empty array.
		if (arrRet != null && arrRet.size() != 0) {
			File[] ret = new File[arrRet.size()];
			arrRet.toArray(ret);
			return ret;
		}
		
		return null;
	}

	/**
	 * 返回文件名
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static String getFileName(final String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}

		String nRet = path;

		int end = nRet.lastIndexOf(File.separator);
		// end > 0 keeps a path with only a leading separator whole, and a trailing separator also
		// returns the input unchanged: "/sdcard/a.mp3" gives "a.mp3", while "dir/" stays "dir/".
		if (end > 0 && end != nRet.length() - 1) {
			nRet = nRet.substring(end + 1, nRet.length());
		}

		return nRet;
	}

	/**
	 * 获取可用数据存储空间容量
	 * 
	 * @return
	 */
	public static long getDataAvailableSize() {
		File file = Environment.getDataDirectory();
		StatFs stat;
		try {
			stat = new StatFs(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Keeps 5 MiB (5242880 bytes) in reserve, so the result is negative when less than that is
		// free; -1 means StatFs could not be created.
		return (blockSize * availableBlocks) - 5242880L;
	}

	/**
	 * 获取数据存储空间容量
	 * 
	 * @return
	 */
	public static long getDataTotalSize() {
		File file = Environment.getDataDirectory();
		StatFs stat;
		try {
			stat = new StatFs(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();
		return (blockSize * availableBlocks);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static boolean fileExists(final String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File p = new File(path);
		return p.exists();
	}

	public static boolean isSdCardSpaceEnough(){
		long sdcardFree = FileUtils.getSdCardAvailableSpace();
		// 32 MiB (33554432 bytes) is measured after the 5 MiB reserve has been taken off, so about
		// 37 MiB must actually be free. An unmounted card gives 0 and so false.
		return sdcardFree > 33554432L;
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean isSdCardMounted() {
		try {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 创建文件夹
	 */
	public static boolean createDir(final String dir) {
		File receiveFile = new File(dir);

		// Also true when the directory already exists; mkdirs creates any missing parents as well.
		if (receiveFile.exists() && receiveFile.isDirectory()) {
			return true;
		}

		return receiveFile.mkdirs();
	}

	/**
	 * 创建一个指定大小的文件
	 * 
	 * @param path
	 *            路径
	 * @param filesize
	 *            大小
	 * @return
	 */
	public static boolean createFileWithLength(String path, long filesize) {
		try {
			// Mode "rw" creates the file if it does not exist; setLength then extends or truncates
			// it to exactly filesize bytes.
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			try {
				file.setLength(filesize);
			} finally {
				file.close();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 如果存在就删除然后创建。
	 * 
	 * @param file
	 * @return
	 */
	public static boolean recreateFile(File file) {
		if (file == null) {
			return false;
		}

		// Returns false only when createNewFile throws.
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 去掉文件名中非法字符
	 * 
	 * @param fileName
	 * @return
	 */
	public static String sanitizeFileName(final String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return fileName;
		}

		// Each listed punctuation mark, the dot and any whitespace becomes "_", so "my song.mp3"
		// becomes "my_song_mp3"; call this on a base name before adding an extension.
		Pattern p = Pattern.compile("[`\\\\~!@#\\$%\\^&\\*+=\\|\\{\\}:;\\,/\\.<>\\?·\\s\"]"); // 去掉这些非法字符
		Matcher m = p.matcher(fileName);

		return m.replaceAll("_").trim();
	}

	/**
	 * 删除文件
	 * <p>
	 * 用于递归删除路径
	 * 
	 * @param filePathString
	 *            要删除的文件路径.
	 * @return
	 */
	public static boolean deleteFile(final String filePathString) {
		// An empty path or a missing file counts as deleted and returns true.
		if (TextUtils.isEmpty(filePathString)) {
			return true;
		}

		boolean bRet = true;

		File file = new File(filePathString);

		if (!file.exists()) {
			return bRet;
		}

		// Children are deleted depth-first before the directory itself. The first failure returns
		// false at once and leaves the remaining entries in place.
		if (file.isDirectory()) {
			String[] subFileArray = file.list();
			for (String subfile : subFileArray) {
				if (deleteFile(filePathString + File.separator + subfile) == false) {
					return false;
				}
			}
		}

		if (bRet) {
			bRet = file.delete();
		}

		return bRet;
	}

	/**
	 * 删除文件夹下所有非正确后缀的文件
	 * 
	 * @param filePath
	 *            要删除的文件路径.
	 * @param suffix
	 *            正确的后缀.
	 * @return
	 */
	public static boolean deleteFilesNotEndingWith(String filePath,
													  String suffix) {
		File[] files = FileUtils.listFiles(filePath);
		if (files != null) {
			for (File file : files) {
				// The test runs on the absolute path and is case-sensitive, and a failed delete is
				// not reported.
				if (!file.getAbsolutePath().endsWith(suffix)) {
					file.delete();
				}
			}
		}
		// Returns true whether or not anything was deleted.
		return true;
	}

	/**
	 * 复制文件
	 * 
	 * @param srcFile
	 *            源文件.
	 * @param dstFile
	 *            目标文件.
	 * @return
	 */
	public static boolean copyFile(final File srcFile, final File dstFile) {

		if (!srcFile.exists()) {
			return false;
		}

		// Removes an existing destination first so the copy never appends to old content.
		if (dstFile.exists()) {
			dstFile.delete();
		}

		byte[] buffer;
		try {
			buffer = new byte[1024];
		} catch (OutOfMemoryError e) {
			return false;
		}

		boolean bRet = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(dstFile);
			int length = 0;
			// Streams in 1 KB chunks until read returns -1, so files of any size are copied
			// without loading them whole.
			while ((length = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		// Deletes a partly written destination after any failure, so a false result leaves no
		// truncated copy behind.
		if (!bRet) {
			dstFile.delete();
		}

		return bRet;
	}

	/**
	 * 复制文件
	 * 
	 * @param srcPath
	 *            源文件路径.
	 * @param dstPath
	 *            目标文件路径.
	 * @return
	 */
	public static boolean copyFile(final String srcPath, final String dstPath) {
		return copyFile(new File(srcPath), new File(dstPath));
	}

	/**
	 * 移动文件(文件全名)
	 * 
	 * @param fromPath
	 *            源文件路径.
	 * @param toPath
	 *            目录文件路径.
	 * @param bCover
	 *            是否覆盖同名文件.
	 * @return
	 */
	public static boolean moveFile(final String fromPath, final String toPath, final boolean bCover) {
		return moveFileOrCopy(fromPath, toPath, bCover, false);
	}

	/**
	 * @param fromPath
	 * @param toPath
	 * @param bCover
	 * @param preferCopy
	 *		是否直接复制，true表示不尝试移动，直接复制后删除源文件
	 * @return
	 */
	public static boolean moveFileOrCopy(final String fromPath, final String toPath, final boolean bCover,
			final boolean preferCopy) {
		boolean bRet = false;

		File file = new File(fromPath);
		if (!file.exists()) {
			return bRet;
		}

		File tofile = new File(toPath);
		// With bCover false an existing target makes the move fail without touching either file.
		if (tofile.exists()) {
			if (bCover) {
				tofile.delete();
			} else {
				return bRet;
			}
		}

		// renameTo is tried first because it is instant on the same filesystem; when it fails, for
		// example across mount points, or when preferCopy is set, the file is copied and the
		// source deleted.
		if (!preferCopy) {
			bRet = file.renameTo(tofile);
		}
		if (!bRet) {
			bRet = copyFile(file, tofile);
			if (bRet) {
				// The source is removed only after a successful copy, so a failed copy keeps the
				// original.
				deleteFile(fromPath);
			}
		}

		return bRet;
	}

	private static ArrayList<File> listMatchingFiles(File directory, Pattern pattern) {
		if (directory == null) {
			return null;
		}

		ArrayList<File> arrRet = null;
		if (directory.isFile()) {
			String name = directory.getName();
			Matcher m = pattern.matcher(name);
			if (m.matches()) {
				arrRet = new ArrayList<File>();
				arrRet.add(directory);
			}
		} else if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			// An existing directory with entries yields a list even when nothing matches, possibly
			// empty; null comes only from a null argument, from a path that is neither file nor
			// directory, or from an empty listing.
			if (files != null && files.length > 0) {
				arrRet = new ArrayList<File>();
				for (File file : files) {
					String name = file.getName();
					Matcher m = pattern.matcher(name);
					if (m.matches()) {
						arrRet.add(file);
					}
				}
			}
		}

		return arrRet;
	}

	public static String readFileAsString(final String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		byte[] data = readFileBytes(new File(path));
		if (data == null) {
			return null;
		}

		// Decodes with the platform default charset; use readFileWithCharset when the encoding is
		// known.
		return new String(data);
	}

	public static String readFileWithCharset(final String path, final String charSet) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(charSet)) {
			return null;
		}

		byte[] data = readFileBytes(new File(path));
		if (data == null) {
			return null;
		}

		try {
			return new String(data, charSet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] readFileBytes(final File file) {
		if (!file.exists()) {
			return null;
		}

		byte[] arrRet = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				// The buffer is sized from available() and filled in one read call. Any Throwable,
				// including OutOfMemoryError on a large file, gives null.
				int size = fis.available();
				arrRet = new byte[size];
				fis.read(arrRet);
			} finally {
				fis.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		return arrRet;
	}

	public static byte[] readFileBytesByPath(final String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		return readFileBytes(new File(path));
	}

	public static boolean writeBytes(final File file, final byte[] bytes) {
		boolean bRet = true;

		try {
			// FileOutputStream truncates an existing file, so its old content is replaced, not
			// appended to.
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			try {
				os.write(bytes);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	public static boolean writeString(final String path, final String data) {
		if (TextUtils.isEmpty(path) || data == null) {
			return false;
		}

		try {
			// Encodes with the platform default charset; an empty string writes an empty file.
			return writeBytes(new File(path), data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 获取SD卡可用容量
	 */
	public static long getSdCardAvailableSpace() {
		try {
			// An unmounted or unreadable card gives 0, while -1 means StatFs failed on a mounted
			// card.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		File file = Environment.getExternalStorageDirectory();
		StatFs stat;
		try {
			stat = new StatFs(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (blockSize * availableBlocks) - 5242880L;// 减去5M容量
	}

	public static String getSdCardAvailableSizeText() {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long availableBlocks = sf.getAvailableBlocks();
				// No 5 MiB reserve is subtracted here, unlike getSdCardAvailableSpace, so the text
				// can exceed that value by 5 MiB.
				long freesize = blockSize * availableBlocks;
				return StorageUtils.formatSize(freesize);
			}
		} catch (Exception e) {
		}

		return "";
	}

	public static ArrayList<File> listSubDirectories(String path) {
		ArrayList<File> dirList = new ArrayList<File>();
		File fdirs = new File(path);
		if (fdirs.isDirectory()) {
			File[] files = fdirs.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory())
						dirList.add(file);
				}
			}
		}
		return dirList;
	}
	
	public static long getCachedFilesSize(){
		// Adds up only the cache files that exist for each history record. The path comes from the
		// record's resourceId with "-0" appended, plus its cache key, so records never cached add
		// nothing.
		List<CollectRecordV2> favlist = ContentManager.getInstance().getHisDataHelper().getAll();
		if (favlist == null || favlist.size() == 0) {
			return 0;
		}
		long totalSize = 0;
		for (CollectRecordV2 favRecord : favlist) {
			CommonBean ibean = CollectRecordV2.toCommonBean(favRecord);
			String cachekey = CacheKeyHelper.getInstance().getCacheKey(ibean);
			String filePathString = CacheFileUtils.getCachePath(ibean.resourceId + "-0", cachekey);
			File cacheFile = new File(filePathString);
			if (cacheFile.exists()) {
				totalSize += cacheFile.length();
			}
		}
		return totalSize;
	}

	public static long getTotalCacheSize(){
		String cacheDir = StoragePaths.getDir(2);
		return StorageUtils.getDirSize(new File(cacheDir));
	}

	/**
	 * 获取给定文件名的后缀，不包括"."
	 * @param filename 文件名
	 * @return 文件后缀
	 */
	public static String getFileExtension(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return "";
		}
		// 筛选出文件名中最后一个"."的位置
		int postion = filename.lastIndexOf(".");
		if (postion == -1) {
			return "";
		}
		String extension = filename.substring(postion + 1, filename.length());
		return TextUtils.isEmpty(extension) ? "" : extension;
	}

	/**
	 * 获取文件的基本名字
	 * @return
	 */
	public static String getFileBaseName(final String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}

		String nRet = path;

		String fileName;
		int end = nRet.lastIndexOf(File.separator);
		// The extension is stripped only when a separator is found before the name, so "/x/a.mp3"
		// gives "a" while "a.mp3" stays "a.mp3".
		if (end > 0 && end != nRet.length() - 1) {
			fileName = removeExtension(nRet.substring(end + 1, nRet.length()));
		} else {
			fileName = nRet;
		}
		return fileName;
	}

	/**
	 * 去除文件后缀
	 */
	public static String removeExtension(String filename) {
		// A name without a dot is returned as it is, e.g. "readme" gives "readme".
		if (TextUtils.isEmpty(filename)) {
			return "";
		}
		String ext = filename;
		// 筛选出文件名中最后一个"."的位置
		int postion = filename.lastIndexOf(".");
		if (postion != -1) {
			ext = filename.substring(0, postion);
		}
		return ext;
	}

	/**
	 * 给定路径，找父路径
	 *
	 * @param path
	 * @return 父路径
	 */
	public static String getParentPath(String path) {
		// 筛选出文件名中最后一个"/"的位置
		int postion = path.lastIndexOf(File.separator);
		if (postion != -1) {
			return path.substring(0, postion);
		}
		return "";
	}

	public static long getFileSize(String fulPath){
		if (TextUtils.isEmpty(fulPath)) {
			return 0;
		}
		File file = new File(fulPath);
		// File.length returns 0 for a missing file, so a missing file and an empty one look the
		// same.
		return file.length();
	}

	/** The parts joined with one separator between each two. */
	public static String joinPath(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// A separator is added only when the text so far does not end with one and the next
			// part does not start with one: "a"+"b" and "a/"+"b" both give "a/b". Separators
			// already on both sides are kept, so "a/"+"/b" gives "a//b".
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar
					&& !part.startsWith(File.separator)) {
				sb.append(File.separatorChar);
			}
			sb.append(part);
		}
		return sb.toString();
	}

}
