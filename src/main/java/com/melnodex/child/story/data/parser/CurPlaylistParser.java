/*
 * Reads and writes the current playlist as JSON through the singleton Ins. parse needs a "list"
 * key and returns null without it. It rebuilds the parent bean, the items through
 * BeanListJsonUtil, hasMore (default true) and curindex (default 0). serialize starts from
 * BeanListJsonUtil's list object and adds back the parent, curindex and hasMore keys that parse
 * reads.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public enum CurPlaylistParser implements JsonParser<CurPlaylist> {
	Ins;

	@Override
	public CurPlaylist parse(JSONObject obj_) throws JSONException {
		CurPlaylist curlist = null;
		if (obj_ != null  && obj_.has("list")) {
			CommonBean parent = BeanCreator.getInstance().fromJson(JsonUtils.getObject(obj_, "parent"));
			DuoList<CommonBean> datalist = BeanListJsonUtil.parseList(obj_, "list", BeanCreator.getInstance());

			// A missing "hasMore" key counts as true, so such a playlist is treated as having more
			// items.
			boolean out = JsonUtils.getBoolean(obj_, "hasMore", true);
			int curindex = JsonUtils.getInt(obj_, "curindex", 0);

			curlist = new CurPlaylist(parent, datalist, curindex);
			curlist.setHasMore(out);
		}
		return curlist;
	}

	@Override
	public JSONObject serialize(CurPlaylist playlist) {
		if (playlist == null)
			return null;

		JSONObject obj = BeanListJsonUtil.serializeList(playlist, BeanCreator.getInstance());
		try {
			// The parent is written only when present, so parse then finds no "parent" key.
			if (playlist.mParentBook != null)
				obj.put("parent", BeanCreator.getInstance().toJson(playlist.mParentBook));
			obj.put("curindex", playlist.getCurIndex());
			obj.put("hasMore", playlist.HasMore());
		} catch (JSONException e) {

		}
		return obj;
	}

}
