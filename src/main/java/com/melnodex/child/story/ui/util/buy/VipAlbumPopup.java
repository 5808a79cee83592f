/*
 * Keeps one shared bottom popup that offers an album purchase or a VIP purchase. showVipAlbum
 * creates the popup once on the application context, stores the host activity and a copy of the
 * bean in static fields, and returns the popup for the caller to show. Showing it dims the host
 * window to 0.8 alpha, and dismissing it restores full alpha, except when the host is
 * MainActivity. Either button opens a purchase page and then dismisses the popup, which clears the
 * stored activity.
 */
package com.melnodex.child.story.ui.util.buy;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.util.BasePopupWindow;

public class VipAlbumPopup extends BasePopupWindow implements
		View.OnClickListener {

	/**
	 * All three statics are shared by every call, so each showVipAlbum call replaces the activity
	 * and bean used by the single popup.
	 */
	private static VipAlbumPopup instance;
	private static Activity activity;
	private static CommonBean bean;

	public VipAlbumPopup(Context context) {
		super(context, LayoutInflater
				.from(context)
				.inflate(R.layout.popwindow_vip_album, null), WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setup();
	}

	/**
	 * Dereferences the static activity, so it is only usable while one is stored. A MainActivity
	 * host is never dimmed or restored.
	 */
	private void setWindowAlpha(Float alpha) {
		if (activity instanceof MainActivity) {
			return;
		}
		WindowManager.LayoutParams windowManager = activity.getWindow()
				.getAttributes();
		windowManager.alpha = alpha;
		activity.getWindow().setAttributes(windowManager);
	}

	public static VipAlbumPopup showVipAlbum(Activity activity,
											CommonBean bean) {
		if (null == instance) {
			instance = new VipAlbumPopup(App.getContext());
		}
		VipAlbumPopup.activity = activity;
		VipAlbumPopup.bean = CommonBean.copy(bean);
		// The copy's frame path is replaced by its from value, and the album purchase page later
		// receives that value.
		VipAlbumPopup.bean.framePath = VipAlbumPopup.bean.from;
		return instance;
	}

	@Override
	protected void onDismissed() {
		super.onDismissed();
		setWindowAlpha(1f);
	}

	@Override
	protected void initContent(View contentView) {
		contentView.findViewById(R.id.tv_album).setOnClickListener(this);
		contentView.findViewById(R.id.tv_vip).setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The host reference is dropped after every dismiss, so showVipAlbum has to run again
		// before the popup is reused.
		activity = null;
	}

	@Override
	protected void showAtCenter(View contentView) {
		showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		setWindowAlpha(0.8f);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_album:
				BuyWebActivity.startAlbumBuy(activity, bean.framePath, 0, bean.resourceId, bean.rootId, bean);
				break;

			case R.id.tv_vip:
				// The VIP path sends a fixed source tag rather than the bean's frame path.
				BuyWebActivity.startVipBuy(activity, "cartoon_click", 0, bean.resourceId, bean.rootId);
		}
		dismiss();
	}
}
