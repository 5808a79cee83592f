/*
 * Holds one list of song and singer results with paging counters, a search key and the kind of
 * list it is, and can pass between Android components as a Parcelable. Separately, two static song
 * lists for downloads and uploads are shared across all instances. Their push methods keep them
 * newest first with matching entries replaced, and lookup methods scan them by uid. writeToParcel
 * and CREATOR must agree on field order and on the integer codes for the two enum types.
 */
package com.gallavia.ksing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @desc 检索结果字段: ret_hit 检索到结果数, ret_rn 每页数量, ret_pn 页码
 */
public class Channel implements Parcelable {
	private static final String TAG = "Channel";

	private static final long serialVersionUID = 6499984804527361853L;
	// 列表头image，search时为空
	public String imageUrl = null;
	// 列表标题title
	public String title = null;
	// 总条数
	public int total = 0;
	// 上一页页码
	public int page_previous = 0;
	public int hot_total = 0;
	public int limit = 20;

	public int ret_hit = 0;
	public int ret_rn = 0;
	public int ret_ret = 0;
	public int ret_pn = 0;
	public boolean hasMore = true;

	public List<Song> mSongList = new ArrayList<Song>();
	List<SingerList.Singer> mSingerList = new ArrayList<SingerList.Singer>();
	public List<String> hotSearchList = new ArrayList<String>();
	public Channel mOtherChannel = null;
	public GuangChang.Item item = null;
	public GuangChang guangChangHead = null;
	public String key = "";
	public int ret_number = 10;
	public int page_number = 0;
	public int page_next = 0;
	public String src = "";
	private SingerList.Singer mSinger = null;
	/**
	 * Shared by every Channel and by the static accessors below. These lists are never written to
	 * a Parcel.
	 */
	private static List<Song> downloadSongs = new ArrayList<Song>();
	private static List<Song> uploadSongs = new ArrayList<Song>();
	public ChannelType type = ChannelType.Search;
	public ChannelSearchType searchType = ChannelSearchType.ByAll;

	public static enum ChannelType {
		Search, Download, Upload, Local
	}

	public static enum ChannelSearchType {
		BySinger, BySong, ByAll, ByPinYin, ByHotBanZou, ByRank
	}

	/**
	 * 默认创建的频道：ByAll search列表
	 */
	public Channel() {

	}

	public Channel(ChannelType type, ChannelSearchType searchType) {
		this.type = type;
		this.searchType = searchType;
	}

	/**
	 * For Download and Upload the shared list is only fetched. It is not copied into mSongList,
	 * which stays empty.
	 */
	public Channel(ChannelType type, ChannelSearchType searchType, String key) {
		this.type = type;
		this.searchType = searchType;
		this.key = key;
		switch (type) {
		case Search:
			break;
		case Download:
			getDownloadSongs();
			break;
		case Upload:
			getUploadSongs();
			break;
		case Local:
			break;
		}
	}

	/**
	 * Type handling matches the three-argument constructor; this one also stores the item.
	 */
	public Channel(ChannelType type, ChannelSearchType searchType, String key,
	               GuangChang.Item item) {
		this.type = type;
		this.searchType = searchType;
		this.key = key;
		this.item = item;
		switch (type) {
		case Search:
			break;
		case Download:
			getDownloadSongs();
			break;
		case Upload:
			getUploadSongs();
			break;
		case Local:
			break;
		}
	}

	public void add(Song song) {
		mSongList.add(song);
	}

	public void addSinger(SingerList.Singer singer) {
		mSingerList.add(singer);
	}

	/**
	 * Clears only this channel's songs and singers; the shared download and upload lists are
	 * untouched.
	 */
	public void clear() {
		mSongList.clear();
		mSingerList.clear();
	}

	public Song get(int index) {
		return mSongList.get(index);
	}

	public int length() {
		return mSongList.size();
	}

	/**
	 * Returns the live list, so changes made by callers affect this channel.
	 */
	public List<Song> getList() {
		return mSongList;
	}

	public List<SingerList.Singer> getSingerList() {
		return mSingerList;
	}

	/**
	 * Empties the shared download list in place. The getter then returns that same, now empty,
	 * list object, so references held elsewhere see the change.
	 */
	public static void updateDownloadSongs() {
		Channel.downloadSongs.clear();
		getDownloadSongs();
	}

	public static void updateUploadSongs() {
		Channel.uploadSongs.clear();
		getUploadSongs();
	}

	public static List<Song> getDownloadSongs() {
		if (downloadSongs.isEmpty()) {
			Song song = new Song(null, null);
			song.uid = "-1";
		}
		return downloadSongs;
	}

	/**
	 * Returns the shared list directly, without the empty-list check in getDownloadSongs.
	 */
	public static List<Song> getDownloadSongsNoInsert() {
		return downloadSongs;
	}

	public static List<Song> getUploadSongsNoInsert() {
		return uploadSongs;
	}

	/**
	 * Scans the list in order and returns the first song with this uid, or null if none matches.
	 * Each stored song's uid must be non-null.
	 */
	public static Song getDownloadSong(String uid) {
		List<Song> list = getDownloadSongs();
		for (Song song : list) {
			if (song.uid.equals(uid)) {
				return song;
			}
		}
		return null;
	}

	/**
	 * Collects every match into a new list in stored order; changing the returned list does not
	 * touch the shared one.
	 */
	public static List<Song> getDownloadSongs(String uid) {
		List<Song> ret = new ArrayList<Song>();
		List<Song> list = getDownloadSongs();
		for (Song song : list) {
			if (song.uid.equals(uid)) {
				ret.add(song);
			}
		}
		return ret;
	}


	/**
	 * Removes every stored song that song.match reports as matching, using the iterator so the
	 * list can change while it is scanned, then puts song first. With [A, B] and a song matching
	 * B, the list becomes [song, A], so the newest entry leads and matches are not duplicated.
	 */
	public static void pushDownloadSong(Song song) {
		List<Song> songs = getDownloadSongs();
		Iterator<Song> i = songs.iterator();
		while (i.hasNext()) {
			Song prev = i.next();
			if (song.match(prev)) {
				i.remove();
			}
		}
		getDownloadSongsNoInsert().add(0, song);
	}

	/**
	 * This getter and pushUploadSong are synchronized on the Channel class; the download
	 * counterparts are not.
	 */
	public static synchronized List<Song> getUploadSongs() {
		if (uploadSongs.isEmpty()) {
			Song song = new Song(null, null);
			song.uid = "-1";
		}
		return uploadSongs;
	}

	public static Song getUploadSong(String uid) {
		List<Song> list = getUploadSongs();
		for (Song song : list) {
			if (song.uid.equals(uid)) {
				return song;
			}
		}
		return null;
	}


	public static List<Song> getUploadSongs(String uid) {
		List<Song> ret = new ArrayList<Song>();
		List<Song> list = getUploadSongs();
		for (Song song : list) {
			if (song.uid.equals(uid)) {
				ret.add(song);
			}
		}
		return ret;
	}

	/**
	 * Follows the same replace-and-prepend rule as pushDownloadSong and logs each entry it
	 * examines.
	 */
	public synchronized static void pushUploadSong(Song song) {
		List<Song> songs = getUploadSongs();
		Iterator<Song> i = songs.iterator();
		while (i.hasNext()) {
			Song prev = i.next();
			Logger.log(TAG, "" + prev);
			if (song.match(prev)) {
				i.remove();
			}
		}
		getUploadSongsNoInsert().add(0, song);
	}

	public ChannelSearchType getSearchType() {
		return searchType;
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}

		// Reads in exactly the order writeToParcel writes: two strings, two serializables, the
		// song and singer lists, key, then the type and search type codes. Fields that are not
		// written, such as the paging counters, hasMore, src and mSinger, keep their defaults.
		@Override
		public Channel createFromParcel(Parcel source) {
			Channel ret = new Channel();
			ret.imageUrl = source.readString();
			ret.title = source.readString();
			ret.guangChangHead = (GuangChang) source.readSerializable();
			ret.item = (GuangChang.Item) source.readSerializable();
			ret.mSongList = source.readArrayList(Song.class.getClassLoader());
			ret.mSingerList = source.readArrayList(SingerList.Singer.class
					.getClassLoader());
			ret.key = source.readString();
			// The integer codes must match the ones writeToParcel writes: type 1 to 4, search type
			// 1 to 6. Unknown codes keep the defaults, Search and ByAll.
			switch (source.readInt()) {
			case 1:
				ret.type = ChannelType.Search;
				break;
			case 2:
				ret.type = ChannelType.Download;
				break;
			case 3:
				ret.type = ChannelType.Upload;
				break;
			case 4:
				ret.type = ChannelType.Local;
				break;
			default:
				break;
			}
			switch (source.readInt()) {
			case 1:
				ret.searchType = ChannelSearchType.BySinger;
				break;
			case 2:
				ret.searchType = ChannelSearchType.BySong;
				break;
			case 3:
				ret.searchType = ChannelSearchType.ByAll;
				break;
			case 4:
				ret.searchType = ChannelSearchType.ByPinYin;
				break;
			case 5:
				ret.searchType = ChannelSearchType.ByHotBanZou;
				break;
			case 6:
				ret.searchType = ChannelSearchType.ByRank;
				break;
			default:
				break;
			}
			return ret;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(title);
		dest.writeSerializable(guangChangHead);
		dest.writeSerializable(item);
		dest.writeList(mSongList);
		dest.writeList(mSingerList);
		dest.writeString(key);

		// Each enum switch covers every constant, so exactly one int is written per switch. This
		// keeps the reader's two readInt calls aligned.
		switch (type) {
		case Search:
			dest.writeInt(1);
			break;
		case Download:
			dest.writeInt(2);
			break;
		case Upload:
			dest.writeInt(3);
			break;
		case Local:
			dest.writeInt(4);
			break;
		}

		switch (searchType) {
		case BySinger:
			dest.writeInt(1);
			break;
		case BySong:
			dest.writeInt(2);
			break;
		case ByAll:
			dest.writeInt(3);
			break;
		case ByPinYin:
			dest.writeInt(4);
			break;
		case ByHotBanZou:
			dest.writeInt(5);
			break;
		case ByRank:
			dest.writeInt(6);
			break;
		}
	}

	public void setSinger(SingerList.Singer singer) {
		mSinger = singer;
	}

	public SingerList.Singer getSinger() {
		return mSinger;
	}
}
