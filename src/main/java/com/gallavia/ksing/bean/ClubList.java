/*
 * An ordered list of clubs plus paging, title and header data, filled from JSON arrays.
 * parseClubList appends parsed clubs to the existing entries rather than replacing them. get and
 * getLast return null instead of throwing, and canDoNext defers to the page.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubList implements Serializable {
	private static final long serialVersionUID = 7015212083496989045L;
	public Page mPage = new Page();
	public List<Club> mClubs = new ArrayList<Club>();
	public String mTitle = "";
	public GuangChang.Item item = null; // 搜索列表的数据
	public GuangChang guangChangHead = null;// 中间界面头部数据
	public String searchName = null;

	private ClubListType mType = ClubListType.Normal;

	public ClubList(ClubListType type) {
		mType = type;
	}

	public void add(Club club) {
		mClubs.add(club);
	}

	public void clear() {
		mClubs.clear();
	}

	public List<Club> getList() {
		return mClubs;
	}

	/**
	 * Any index outside 0..size-1 returns null instead of throwing.
	 */
	public Club get(int index) {
		if (index >= 0 && index < mClubs.size()) {
			return mClubs.get(index);
		}
		return null;
	}

	public Club getLast() {
		if (mClubs.size() > 0) {
			return mClubs.get(mClubs.size() - 1);
		}
		return null;
	}

	public int length() {
		return mClubs.size();
	}

	/**
	 * Appends to the clubs already held; elements that are not JSON objects are skipped, and each
	 * club is parsed with its room.
	 */
	public void parseClubList(JSONArray jArray) {
		if (jArray == null || jArray.length() == 0) {
			return;
		}
		for (int i = 0; i < jArray.length(); ++i) {
			JSONObject item = jArray.optJSONObject(i);
			if (item != null) {
				Club club = new Club();
				club.parseClub(item);
				mClubs.add(club);
			}
		}
	}

	/**
	 * A null page means no further page can be loaded.
	 */
	public boolean canDoNext() {
		if (mPage == null) {
			return false;
		}
		return mPage.hasMore();
	}

	public enum ClubListType {
		Search, TopHot, Normal
	}
}
