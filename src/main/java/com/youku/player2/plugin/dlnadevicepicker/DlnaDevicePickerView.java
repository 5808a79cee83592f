/*
 * Shows a panel for picking a DLNA device to cast to. On Wi‑Fi it lists online and recent devices;
 * otherwise it shows no-network or mobile-data tips instead. Inflation wires the widgets, one
 * shared click listener, and the connectivity and device listeners, and show() then rebuilds the
 * list through updateModel(). A tap on a row hands the device to the presenter if the DLNA service
 * still lists it; otherwise the device is stored as pending and a fresh search starts. The refresh
 * UI hides the icon and, 5 seconds later, runs mSearchDevsRunalbe; hide() and onDestroyView()
 * cancel that post and drop the listeners.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.util.AnimationUtil;
import com.youku.player2.widget.DividerItemDecoration;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.bridge.devs.DevsSort;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneReq;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneResp;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.util.ArrayList;
import java.util.List;

public class DlnaDevicePickerView extends LazyInflatedView implements DevicePickerView {
	private View.OnClickListener mOnClickListener = new DlnaDevicePickerView$2(this);
	/**
	 * Rows shown by mAdapter and read by ViewHolder.onClick; onDestroyView() sets this to null and
	 * updateModel() recreates it.
	 */
	List<Client> mDevs = new ArrayList();
	private RecyclerView.Adapter mAdapter = new DlnaDevicePickerView$3(this);
	/**
	 * Device tapped while absent from the DLNA service's device list, kept before a new search
	 * starts; it may be null when the tap had no valid row.
	 */
	Client mPendingDev;
	private Runnable mSearchDevsRunalbe = new DlnaDevicePickerView$5(this);
	private TextView mTitleView;
	private ConnectivityMgr.IConnectivityListener mConnListener = new DlnaDevicePickerView$4(this);
	private TextView mFeedbackView;
	private TextView mProjTipsView;
	private LayerLayout mLayerView;
	private LinearLayout mTipsView;
	private TextView mWifiDeivceView;
	private TextView mWifiSettingView;
	/**
	 * Set true only at the end of initUI(); refreshData() re-registers the connectivity listener,
	 * and ViewHolder reads rows, only once it is true.
	 */
	boolean mIsViewCreated = false;
	private DlnaPublic.IDlnaDevsListener mDevsListener = new DlnaDevicePickerView$6(this);
	DevicePickerPresenter mPresenter;
	ImageView mSearchIconView;
	TextView mSearchTitleView;
	private MtopPublic.IMtopListener<MtopMemberSceneResp> mSenceListener = new DlnaDevicePickerView$7(this);
	FragmentActivity mActivity;
	TextView mProjSenceView;

	/**
	 * The context must be a FragmentActivity, or the cast throws ClassCastException.
	 */
	public DlnaDevicePickerView(Context context, ILMLayerManager<ViewGroup> l, String id) {
		super(context, l, id, R.layout.plugin_dlna_device);
		this.mActivity = ((FragmentActivity) context);
	}

	@Override
	protected void onInflate(View view) {
		this.initUI(view);
	}

	/**
	 * A presenter that is not a DevicePickerPresenter makes the cast throw ClassCastException.
	 */
	@Override
	public void setPresenter(BasePresenter presenter) {
		this.setPresenter((DevicePickerPresenter) presenter);
	}

	/**
	 * Every tappable control, including the outer container, shares mOnClickListener; the
	 * connectivity and device listeners registered here are removed in onDestroyView().
	 */
	private void initUI(View view) {
		this.mTitleView = ((TextView) view.findViewById(R.id.dlna_dev_text));
		this.mLayerView = ((LayerLayout) view.findViewById(R.id.dlna_layerlout));
		this.mFeedbackView = ((TextView) view.findViewById(R.id.dlna_feedback_btn));
		this.mProjTipsView = ((TextView) view.findViewById(R.id.dlna_proj_tips));
		this.mTipsView = ((LinearLayout) view.findViewById(R.id.dlna_tips_view));
		this.mWifiDeivceView = ((TextView) view.findViewById(R.id.wifi_no_device));
		this.mWifiSettingView = ((TextView) view.findViewById(R.id.dlna_wifi_setting));
		this.mSearchTitleView = ((TextView) view.findViewById(R.id.dlna_refresh_title));
		this.mSearchIconView = ((ImageView) view.findViewById(R.id.dlna_refresh_btn));
		this.mProjSenceView = ((TextView) view.findViewById(R.id.dlna_proj_sence));
		this.mProjTipsView.setOnClickListener(this.mOnClickListener);
		this.mFeedbackView.setOnClickListener(this.mOnClickListener);
		this.mWifiSettingView.setOnClickListener(this.mOnClickListener);
		this.mSearchIconView.setOnClickListener(this.mOnClickListener);
		this.mProjSenceView.setOnClickListener(this.mOnClickListener);
		view.findViewById(R.id.device_picker_contaniner).setOnClickListener(this.mOnClickListener);
		RecyclerView listView = (RecyclerView) view.findViewById(R.id.dlna_dev_list);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(this.getContext()));
		listView.setAdapter(this.mAdapter);
		listView.addItemDecoration(new DividerItemDecoration(this.getContext(), 1));
		ConnectivityMgr.getInst().registerConnectivityListener(this.mConnListener);
		DlnaApiBu.api().devs().registerListener(this.mDevsListener);
		this.showDeviceRefresh();
		this.mIsViewCreated = true;
		view.setOnTouchListener(new DlnaDevicePickerView$1(this));
	}

	/**
	 * Shows the searching title (0 is VISIBLE) and hides the refresh icon with INVISIBLE (4) so it
	 * keeps its space. It then starts a DLNA search and posts mSearchDevsRunalbe to run 5000 ms
	 * later.
	 */
	final void handleDeviceRefresh() {
		if (this.mSearchTitleView.getVisibility() == 4) {
			this.mSearchTitleView.setVisibility(0);
		}

		this.mSearchIconView.setVisibility(4);
		DlnaApiBu.api().devs().search();
		LegoApp.handler().postDelayed(this.mSearchDevsRunalbe, 5000L);
	}

	final void handleProjSence() {
		if (StrUtil.isValidStr((String) this.mProjSenceView.getTag())) {
		}

	}

	/**
	 * Gives the same visible state as handleDeviceRefresh() but starts no search; the null check
	 * keeps it from failing when the views are not yet bound.
	 */
	private void showDeviceRefresh() {
		if (this.mSearchIconView != null && this.mSearchTitleView != null) {
			if (this.mSearchTitleView.getVisibility() == 4) {
				this.mSearchTitleView.setVisibility(0);
			}

			this.mSearchIconView.setVisibility(4);
			LegoApp.handler().postDelayed(this.mSearchDevsRunalbe, 5000L);
		}
	}

	/**
	 * hide() unregisters the connectivity listener, so once the view exists this removes and
	 * re-adds it, removing first so it is not added on top of an earlier registration.
	 */
	public void refreshData() {
		if (this.mAdapter != null) {
			this.mAdapter.notifyDataSetChanged();
			if (this.mIsViewCreated) {
				ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnListener);
				ConnectivityMgr.getInst().registerConnectivityListener(this.mConnListener);
			}
		}

		if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.WIFI) {
			// Cancels any pending post before showDeviceRefresh() posts again, so only the newest
			// 5-second timer remains.
			LegoApp.handler().removeCallbacks(this.mSearchDevsRunalbe);
			this.showDeviceRefresh();
		}

	}

	/**
	 * Releases what initUI() and requestScence() set up; mDevs is nulled, which updateModel()
	 * handles by making a new list.
	 */
	public void onDestroyView() {
		ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnListener);
		LegoApp.handler().removeCallbacks(this.mSearchDevsRunalbe);
		DlnaApiBu.api().devs().unregisterListenerIf(this.mDevsListener);
		SupportApiBu.api().mtop().cancelReqIf(this.mSenceListener);
		this.mDevs = null;
	}

	public void onBack(int level) {
		LogEx.i("DevpickerFragment", "onBack:" + level);
	}

	public void setPresenter(DevicePickerPresenter presenter) {
		this.mPresenter = presenter;
	}

	final String tag() {
		return LogEx.tag(this);
	}

	/**
	 * Picks one of three states from the connectivity type. Wi‑Fi lists online devices followed by
	 * recent ones; NONE shows the no-network text with tips and feedback hidden; any other type
	 * shows the mobile text with tips shown. Both non-Wi‑Fi states show Wi‑Fi settings and empty
	 * the list.
	 */
	final void updateModel() {
		ConnectivityMgr.ConnectivityType type = ConnectivityMgr.getInst().getCurrentConnectivity();
		LogEx.i(this.tag(), "conn type: " + type);
		if (this.mDevs == null) {
			this.mDevs = new ArrayList();
		}

		if (ConnectivityMgr.ConnectivityType.WIFI == type) {
			this.mDevs.clear();
			this.mDevs.addAll(DevsSort.getInst().onlineDevs());
			this.mDevs.addAll(DevsSort.getInst().recentDevs());
			// For example, on Wi‑Fi with zero online and zero recent devices, layer 1 shows the
			// no-device text with the SSID plus tips and feedback, and the scene link is hidden (8
			// is GONE).
			if (this.mDevs.isEmpty()) {
				this.mWifiDeivceView.setText(LegoApp.ctx().getString(R.string.devs_title_wifi_nodev,
						WifiUtil.getSSID()));
				this.mLayerView.showOneLayer(1);
				this.mTipsView.setVisibility(0);
				this.mFeedbackView.setVisibility(0);
				this.mProjSenceView.setVisibility(8);
				this.mTitleView.setText(R.string.dlna_not_device_tishi);
			} else {
				this.mWifiDeivceView.setText(LegoApp.ctx().getString(R.string.devs_title_wifi,
						WifiUtil.getSSID()));
				this.mTitleView.setText(R.string.dlna_select_device);
				this.mLayerView.showOneLayer(0);
				this.mAdapter.notifyDataSetChanged();
				this.mProjSenceView.setVisibility(0);
			}

			this.mWifiSettingView.setVisibility(8);
		} else {
			if (ConnectivityMgr.ConnectivityType.NONE == type) {
				this.mWifiDeivceView.setText(R.string.devs_title_no_network);
				this.mLayerView.showOneLayer(1);
				this.mTipsView.setVisibility(8);
				this.mFeedbackView.setVisibility(8);
				this.mProjSenceView.setVisibility(0);
				this.mWifiSettingView.setVisibility(0);
				this.mDevs.clear();
			} else {
				this.mWifiDeivceView.setText(R.string.devs_title_mobile);
				this.mLayerView.showOneLayer(1);
				this.mTipsView.setVisibility(0);
				this.mFeedbackView.setVisibility(8);
				this.mProjSenceView.setVisibility(0);
				this.mWifiSettingView.setVisibility(0);
				this.mDevs.clear();
			}

		}

		// A search runs only on Wi‑Fi, after the list has been filled from the current results.
		if (ConnectivityMgr.ConnectivityType.WIFI == type) {
			DlnaApiBu.api().devs().search();
		}

	}

	/**
	 * Sends a member-scene request built from fixed field values; the reply goes to
	 * mSenceListener, and onDestroyView() cancels it if it is still pending.
	 */
	public void requestScence() {
		MtopMemberSceneReq req = new MtopMemberSceneReq();
		req.scene = "play_tv";
		req.device = "6";
		req.ytid = "0";
		req.videoId = "0";
		req.channel = "0";
		req.psid = "0";
		req.mediaId = "0";
		req.platform = "0";
		req.uid = "0";
		req.mediaType = "0";
		SupportApiBu.api().mtop().sendReq(req, MtopMemberSceneResp.class, this.mSenceListener);
	}

	@Override
	public void show() {
		// Read before super.show() so that updateModel() and the fade-in run only when the panel
		// goes from hidden to shown, not on a repeated show().
		boolean shown = this.isShow();
		super.show();
		if (!shown) {
			this.updateModel();
			AnimationUtil.fadeIn(this.mInflatedView, null);
		}

	}

	@Override
	public void hide() {
		// Does nothing before inflation. Visibility is read before super.hide() so the fade-out
		// plays only if the view was visible (0) when hide began; it also stops connectivity
		// updates and the pending search timer.
		if (this.isInflated) {
			boolean needAnim = this.mInflatedView.getVisibility() == 0;
			super.hide();
			if (needAnim) {
				AnimationUtil.fadeOut(this.mInflatedView, null);
			}

			ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnListener);
			LegoApp.handler().removeCallbacks(this.mSearchDevsRunalbe);
		}

	}

	/**
	 * Row holder whose click either selects the device at its adapter position or starts a new
	 * search.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final DlnaDevicePickerView picker;

		ViewHolder(DlnaDevicePickerView picker, ViewGroup parent) {
			super(parent);
			this.picker = picker;
		}

		@Override
		public void onClick(View v) {
			// A position outside 0..size-1, such as -1 from getAdapterPosition() for a row no
			// longer bound, leaves c null and so triggers a new search instead of a selection.
			Client c = null;
			if (this.picker.mIsViewCreated) {
				int pos = this.getAdapterPosition();
				if (pos >= 0 && pos < this.picker.mDevs.size()) {
					c = (Client) this.picker.mDevs.get(pos);
				}
			}

			// Only a device still present in the DLNA service's list is selected and the panel
			// hidden; otherwise it is kept as mPendingDev and a refresh starts.
			if (c != null && DlnaApiBu.api().devs().devs().contains(c)) {
				this.picker.mPresenter.selectDevice(c);
				this.picker.hide();
			} else {
				this.picker.mPendingDev = c;
				this.picker.handleDeviceRefresh();
			}

		}
	}
}
