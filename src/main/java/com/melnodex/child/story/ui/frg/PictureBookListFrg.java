/*
 * A picture-book list for one category. newInstance stores the category bean, and the title is
 * taken from that bean or from a fixed fallback string. A single PictureAdapter is created once
 * and reused, and the list header is turned off.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.PictureAdapter;

public class PictureBookListFrg extends PictureHomeFrg {
	public static PictureBookListFrg newInstance(CommonBean cat) {
		PictureBookListFrg frg = new PictureBookListFrg();
		frg.commonBean = cat;
		return frg;
	}

	@Override
	protected String getTitle() {
		return null != commonBean ? commonBean.title : "\u672a\u77e5\u5206\u7c7b";
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		if (null == adapter) {
			adapter = new PictureAdapter(getHostActivity());
		}
		return adapter;
	}

	@Override
	protected boolean isHeaderEnabled() {
		return false;
	}
}
