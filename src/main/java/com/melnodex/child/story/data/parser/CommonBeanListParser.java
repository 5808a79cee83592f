/*
 * Turns a JSON list response into a DuoList of CommonBean with paging info, in two layouts. V1
 * reads an array whose element 0 holds hasmore and curpage, with the items after it. V2 reads an
 * object that holds hasmore, curpage and a "list" array. In both, BeanCreator builds each item;
 * the filter drops it when it rejects it, and the converter's result, when a converter is given,
 * replaces it. serialize returns null for both constants.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import lib.common.core.callback.Callback;
import com.melnodex.core.callback.Filter;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum CommonBeanListParser {
	V1 {
		@Override
		public DuoList<CommonBean> parse(JSONObject jsonData, String list,
				Filter<CommonBean> check, Callback<CommonBean> convert) {
			if (jsonData == null)
				return null;
			JSONArray listarray = null;
			try {
				listarray = jsonData.getJSONArray(list);
			} catch (Exception e) {
			}
			// A missing key, or a value that is not an array, makes getJSONArray throw; the
			// exception is swallowed and null is returned.
			if (listarray == null)
				return null;

			DuoList<CommonBean> retlist = new DuoList<CommonBean>();
			// Any failure in this block returns null, not a partial list. An empty array fails
			// too, because getJSONObject(0) throws.
			try {
				int n = listarray.length();
				// 第一个元素保存分页信息
				JSONObject arrFrist = listarray.getJSONObject(0);
				int hasmore = arrFrist.getInt("hasmore");
				if (hasmore == 1)
					retlist.setHasMore(true);
				else
					retlist.setHasMore(false);
				// curpage is 1-based in the JSON and stored 0-based, so "curpage": 3 becomes 2. A
				// missing key defaults to 1, which gives page 0.
				int curpage = JsonUtils.getInt(arrFrist, "curpage", 1) - 1;
				retlist.setCurPage(curpage);
				// Starts at 1 because element 0 is the paging header, not an item.
				for (int i = 1; i < n; ++i) {
					JSONObject dataObj = listarray.getJSONObject(i);

					CommonBean data = BeanCreator.getInstance().fromJson(dataObj);
					if (check != null && !check.accept(data))
						continue;
					if (convert != null)
						data = convert.call(data, null);
					retlist.add(data);
				}
			} catch (Exception e) {
				return null;
			}
			return retlist;
		}
	},

	V2 {
		@Override
		public DuoList<CommonBean> parse(JSONObject jsonData, String rootName,
				Filter<CommonBean> check, Callback<CommonBean> convert) {
			if (jsonData == null)
				return null;
			JSONObject listRoot = null;
			try {
				listRoot = jsonData.getJSONObject(rootName);
			} catch (Exception e) {
			}

			if (listRoot == null)
				return null;

			DuoList<CommonBean> retlist = new DuoList<CommonBean>();
			JSONArray listarray = null;
			try {
				// A missing hasmore defaults to 0, so hasMore is false.
				int hasmore = JsonUtils.getInt(listRoot, "hasmore", 0);
				retlist.setHasMore(hasmore == 1);
				int curpage = JsonUtils.getInt(listRoot, "curpage", 1) - 1;
				retlist.setCurPage(curpage);
				// A missing "list" key throws here; the catch below then returns the list with its
				// paging set and no items.
				listarray = listRoot.getJSONArray("list");
				if (listarray != null) {
					int n = listarray.length();
					for (int i = 0; i < n; ++i) {
						JSONObject dataObj = listarray.getJSONObject(i);
						CommonBean data = BeanCreator.getInstance().fromJson(dataObj);
	
						if (check != null && !check.accept(data))
							continue;
						if (convert != null)
							data = convert.call(data, null);
						retlist.add(data);
					}
				}
			} catch (JSONException e) {

			} catch (Exception e) {
			}

			// Unlike V1, V2 never returns null once the root object is found. A bad item ends the
			// loop, and the items added before it are kept.
			return retlist;
		}
	};

	public abstract DuoList<CommonBean> parse(JSONObject jsonData, String list,
			Filter<CommonBean> check, Callback<CommonBean> convert);

	/**
	 * Serialization is not done by this enum; every constant returns null.
	 */
	public JSONObject serialize(DuoList<CommonBean> list) {
		return null;
	}
}
