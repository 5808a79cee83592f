/*
 * Keeps ViewPager pages as fragments in one FragmentManager. instantiateItem attaches a fragment
 * found by tag or adds a new one from getItem, destroyItem detaches it, and finishUpdate commits
 * the batched transaction. Detached fragments stay in the manager, so revisiting a page reuses
 * them. setPrimaryItem makes only the current page menu-visible and user-visible. No page state
 * goes through saveState or restoreState.
 */
package com.melnodex.child.story.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import lib.common.base.log.Logger;

public abstract class FragmentPagerAdapterEx extends PagerAdapter {
	private static final String TAG = "FragmentPagerAdapter";

	private final FragmentManager fragmentManager;
	private FragmentTransaction curTransaction = null;
	private Fragment curFragment = null;
	/**
	 * Id of the last container passed to instantiateItem, used in the fragment tags.
	 */
	private int containerId;

	public FragmentPagerAdapterEx(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * 为指定position的view创建Fragment
	 */
	public abstract Fragment getItem(int position);

	/**
	 * The tag uses the container's view id and the item id, so a page is found again under
	 * the same container id and item id.
	 */
	private String makeFragmentName(long itemId) {
		return "android:switcher:" + containerId + ":" + itemId;
	}

	/**
	 * The default id is the position, so a tag finds the right fragment only while each position
	 * keeps the same page.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	/**
	 * 销毁指定view中的Fragment，使用FragmentTransaction.detach(Fragment object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// One transaction gathers all attaches, adds and detaches of an update pass until
		// finishUpdate.
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		long itemId = getItemId(position);

		Fragment fff = (Fragment) object;
		Logger.print(TAG, "Detaching item #" + itemId + ": f="
				+ object + " v=" + fff.getView());
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// The commit allows state loss and is executed at once, so fragments have their views
			// before the pager calls isViewFromObject.
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	// 每次加载一个view,都会调用此方法
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		long itemId = getItemId(position);
		containerId = container.getId();

		// 根据指定的tag查找Fragment
		String tag = makeFragmentName(itemId);
		Fragment fragment = fragmentManager.findFragmentByTag(tag);

		if (fragment != null) {
			Logger.print(TAG, "Attaching item #" + itemId + ": f="
					+ fragment);
			curTransaction.attach(fragment);
		} else {
			fragment = getItem(position); // 获取外面传入view的Fragment
			Logger.print(TAG, "Adding item #" + itemId + ": f="
					+ fragment);
			curTransaction.add(container.getId(), fragment,
					makeFragmentName(itemId));
		}

		// New or reattached pages start hidden; setPrimaryItem later shows the current one.
		if (fragment != curFragment) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}

		return fragment;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != curFragment) {
			if (curFragment != null) {
				curFragment.setMenuVisibility(false);
				curFragment.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			curFragment = fragment;
		}
	}
}
