/*
 * Holds one accompaniment track's id, name, singer and time values, filled from JSON, and
 * classifies tracks without a positive numeric id as local.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.melnodex.core.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Banzou implements Serializable {

	private static final long serialVersionUID = 1L;
	public String bzid = "";
	public String name = "";
	public String singer = "";
	public long bztime = 0;
	public long bzhasTime = 0;

	/**
	 * A null object leaves all fields unchanged; bzhasTime is never set here.
	 */
	public void parseBanzou(JSONObject obj) {
		if (obj == null)
			return;
		bzid = obj.optString("bzid", "");
		name = JsonUtils.getString(obj, "name", "");
		singer = JsonUtils.getString(obj, "singer", "");
		bztime = obj.optLong("bztime", 0);
	}

	/**
	 * An empty bzid or an integer id of 0 or less counts as local. A non-numeric id such as "x12"
	 * is not local, because the parse exception falls through to false.
	 */
	public boolean isLocalSong() {
		if (TextUtils.isEmpty(bzid))
			return true;
		try {
			int id = Integer.parseInt(bzid);
			if (id <= 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

}
