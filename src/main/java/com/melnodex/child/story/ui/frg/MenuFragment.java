/*
 * Shows the settings screen under a fixed title. A MenuController built on the inflated content
 * view handles that content, and onDestroy releases it.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.MenuController;

public class MenuFragment extends BaseTitleFrg {

	private MenuController controller;

	@Override
	public void onDestroy() {
		// The controller is created in createContentView, so this release assumes the content view
		// was built.
		controller.release();
		super.onDestroy();
	}

	@Override
	protected View createContentView(ViewGroup container) {
		View view = getInflater().inflate(R.layout.menu_fragment, container, false);
		controller = new MenuController(view, getActivity());
		return view;
	}

	@Override
	protected String getTitle() {
		return "设置";
	}
}
