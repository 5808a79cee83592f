/*
 * Builds the side menu of the main screen: a set of rows that either open other screens through
 * MainActivity or switch four settings (Wi-Fi override, night mode, welcome sound, personal
 * recommendations). Clicking a settings row only toggles its ToggleButton, and the shared checked
 * listener then applies the change. The recommendation toggle is confirmed by a server request,
 * and updateRecState then sets the final checked state and saved preference. The ban-video and
 * video-time rows first go through ParentDialog.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.ui.activity.BanActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.frg.setting.AccountFrg;
import com.melnodex.child.story.ui.frg.vtime.MenuVideoTimeFragment;
import com.melnodex.child.story.ui.util.FeatureFlags;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.MultiClickDetector;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.ui.view.dialog.LoginPopup;
import com.melnodex.child.story.ui.view.dialog.VipTipDialog;
import com.melnodex.child.story.util.NetworkStateUtil;

import lib.common.app.util.ApkInstaller;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import base.lib.app.callback.ErrorCallback;

public class MainRightMenuFrg extends Fragment implements View.OnClickListener {

	/**
	 * Each toggle stays null when the inflated layout lacks it, so every use of it is
	 * null-checked.
	 */
	private ToggleButton wifiOnlyToggle;
	private ToggleButton nightModeToggle;
	private ToggleButton welcomeSoundToggle;
	private ToggleButton recToggle;
	private View accountButton;
	private TextView cachePathSubtitle;

	/**
	 * One listener serves all four toggles and fires on any checked change, whether from a tap or
	 * from toggle() in onClick. Wi-Fi goes to NetworkStateUtil, night mode to MainActivity,
	 * welcome sound straight to Prefs, and recommendations to a remote request.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.wifi_only_tbtn:
					NetworkStateUtil.setOverrideEnabled(isChecked);
					break;
				case R.id.night_mode_tbtn:
					MainActivity.Instance.setNightMode(isChecked);
					break;
				case R.id.welcome_sound_tbtn: {
					Prefs.putBoolean("key_welcome_sound", isChecked);
					break;
				}
				case R.id.rec_tbtn: {
					applyRecSetting(isChecked);
					break;
				}
			}
		}
	};

	/**
	 * Hands the action to the static MainActivity.Instance, so MainActivity must already exist
	 * when a menu row is clicked.
	 */
	private void runInMainActivity(Callback<Object> onClick) {
		MainActivity.Instance.dispatchCallback(onClick);
	}

	/**
	 * Most rows are optional and null-checked so the same code fits layouts that leave them out.
	 * Each toggle gets its saved state before its listener is attached, so the initial setChecked
	 * does not re-apply the setting or send a request. Saved defaults are off for night mode and
	 * on for welcome sound and recommendations.
	 */
	private void initViews(View root) {
		View v = null;
		v = root.findViewById(R.id.btn_wifi_only);
		if (v != null)
			v.setOnClickListener(this);

		v = root.findViewById(R.id.v_265);
		v.setOnClickListener(this);

		v = root.findViewById(R.id.btn_go_setting);
		if (v != null)
			v.setOnClickListener(this);

		v = root.findViewById(R.id.btn_app_exit);
		if (v != null)
			v.setOnClickListener(this);

		v = root.findViewById(R.id.btn_feed_back);
		if (v != null)
			v.setOnClickListener(this);
		root.findViewById(R.id.btn_video_time).setOnClickListener(this);
		root.findViewById(R.id.btn_ban_video).setOnClickListener(this);
		root.findViewById(R.id.btn_ban_video).setVisibility(View.VISIBLE);

		accountButton = root.findViewById(R.id.btn_account);
		accountButton.setOnClickListener(this);

		v = root.findViewById(R.id.btn_praise);
		if (v != null)
			v.setOnClickListener(this);

		v = root.findViewById(R.id.btn_welcome_sound);
		if (v != null)
			v.setOnClickListener(this);

		v = root.findViewById(R.id.btn_rec);
		if (v != null)
			v.setOnClickListener(this);

		v = root.findViewById(R.id.btn_cache_path);
		if (v != null)
			v.setOnClickListener(this);
		v.setVisibility(View.GONE);

		v = root.findViewById(R.id.btn_night_mode);
		if (v != null)
			v.setOnClickListener(this);

		cachePathSubtitle = (TextView) root.findViewById(R.id.tv_cache_path_subtitle);

		wifiOnlyToggle = (ToggleButton) root.findViewById(R.id.wifi_only_tbtn);
		if (wifiOnlyToggle != null) {
			wifiOnlyToggle.setChecked(NetworkStateUtil.isOverrideEnabled());
			wifiOnlyToggle.setOnCheckedChangeListener(checkedListener);
		}
		nightModeToggle = (ToggleButton) root.findViewById(R.id.night_mode_tbtn);
		if (nightModeToggle != null) {
			nightModeToggle.setChecked(Prefs.getBoolean("sp_night_model", false));
			nightModeToggle.setOnCheckedChangeListener(checkedListener);
		}

		welcomeSoundToggle = (ToggleButton) root.findViewById(R.id.welcome_sound_tbtn);
		if (welcomeSoundToggle != null) {
			welcomeSoundToggle.setChecked(Prefs.getBoolean("key_welcome_sound", true));
			welcomeSoundToggle.setOnCheckedChangeListener(checkedListener);
		}

		recToggle = (ToggleButton) root.findViewById(R.id.rec_tbtn);
		if (recToggle != null) {
			boolean recEnabled = Prefs.getBoolean("KEY_PERSONAL_REC", true);
			recToggle.setChecked(recEnabled);
			recToggle.setOnCheckedChangeListener(checkedListener);
		}
	}

	/**
	 * Has the same parameters as Callback.call, so the callback in showBanVideoDialog can return
	 * its result directly; the arguments are ignored.
	 */
	private Object openBanPage(Object data,Object extra){
		BanActivity.start(getActivity());
		return null;
	}

	/**
	 * Swaps the app_child_layout container's content for the video-time screen through
	 * MainActivity.
	 */
	private void showVideoTimeMenu() {
		runInMainActivity(new Callback<Object>() {
			@Override
			public Object call(Object data, Object extra) {
				FragmentNavigator.replaceMainFragment(R.id.app_child_layout,
						new MenuVideoTimeFragment());
				return null;
			}
		});
	}
	private void showBanVideoDialog(){
		runInMainActivity(new Callback<Object>() {
			@Override
			public Object call(Object data, Object extra) {
				return openBanPage(data,extra);
			}
		});
	}

	/**
	 * The toggle rows call toggle() instead of changing settings here, so checkedListener stays
	 * the single place where a setting change is applied.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_rec:
				if (recToggle != null) {
					recToggle.toggle();
				}
				break;
			case R.id.btn_welcome_sound:
				if (welcomeSoundToggle != null) {
					welcomeSoundToggle.toggle();
				}
				break;
			case R.id.btn_praise:
				runInMainActivity(new Callback<Object>() {
					@Override
					public Object call(Object a, Object b) {
						ApkInstaller.openMarket(getActivity());
						return null;
					}
				});
				break;
			case R.id.btn_feed_back:
				runInMainActivity(new Callback<Object>() {
					@Override
					public Object call(Object a, Object b) {
						FragmentNavigator.showMainFragment(Fragment.instantiate(App.getContext(), FeedbackFrg.class.getName()), "FeedbackFrg");
						return null;
					}
				});
				break;
			case R.id.btn_app_exit:
				MainHeaderController.logout();
				break;
			case R.id.btn_go_setting:
				runInMainActivity(new Callback<Object>() {
					@Override
					public Object call(Object a, Object b) {
						FragmentNavigator.replaceMainFragment(R.id.app_child_layout, new MenuFragment());
						return null;
					}
				});

				break;
			case R.id.btn_account:
				// A logged-in user goes straight to the account screen; anyone else is shown the
				// login popup first.
				if (UserManager.getInstance().getCurrentUser() != null) {
					runInMainActivity(new Callback<Object>() {
						@Override
						public Object call(Object a, Object b) {
							Fragment sf = Fragment.instantiate(App.getContext(), AccountFrg.class.getName());
							FragmentNavigator.showMainFragment(sf, "AccountFrg");
							return null;
						}
					});
				} else {
					LoginPopup loginPopup = LoginPopup.getInstance(getActivity());
					loginPopup.setCallback(new Callback<DuoUser>() {
						@Override
						public DuoUser call(DuoUser data, Object o1) {
							// Runs after login. A VIP account also gets a tip dialog whose success
							// binds the device, and the account screen is opened either way.
							if (UserManager.getInstance().hasVip()) {
								VipTipDialog vipTip = VipTipDialog.getInstance(new ErrorCallback() {
									@Override
									public void onError(int errCode) {

									}

									@Override
									public void success() {
										UserManager.getInstance().bindDevice();
									}
								});
								vipTip.showInCenter(v);
							}
							runInMainActivity(new Callback<Object>() {
								@Override
								public Object call(Object a, Object b) {
									Fragment sf = Fragment.instantiate(App.getContext(), AccountFrg.class.getName());
									FragmentNavigator.showMainFragment(sf, "AccountFrg");
									return null;
								}
							});
							return null;
						}
					});
					loginPopup.showInCenter(v);
				}
				break;
			case R.id.btn_video_time:
				// The menu action is passed to ParentDialog, which decides whether and when it
				// runs.
				ParentDialog.show(getActivity(), this::showVideoTimeMenu);
				break;
			case R.id.btn_ban_video:
				ParentDialog.show(getActivity(), () -> showBanVideoDialog());
				break;
			case R.id.btn_night_mode:
				if (nightModeToggle != null) {
					nightModeToggle.toggle();
				}

				break;
			case R.id.btn_wifi_only:
				if (wifiOnlyToggle != null) {
					wifiOnlyToggle.toggle();
				}
				break;
			case R.id.v_265:
				// Uses the key "h265" and the count 5; the listener shows a toast saying whether
				// FeatureFlags reports H.265 hardware decoding support.
				MultiClickDetector.registerClick(5, "h265", new MultiClickDetector.OnMultiClickListener() {
					@Override
					public void onClick() {
						ToastUtil.show(FeatureFlags.isH265HardDecodeSupported() ? "支持265硬解码" : "不支持265硬解码");
					}
				});
				break;
			default:
				break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.frg_main_right_menu, container, false);
		initViews(root);
		return root;
	}

	/**
	 * The listener is removed around setChecked so that a revert does not call applyRecSetting
	 * again and send another request. The preference is saved only here, after the server's
	 * answer, and nothing is saved if recToggle is null.
	 */
	private void updateRecState(boolean enabled, boolean showToast) {
		if (recToggle != null) {
			recToggle.setOnCheckedChangeListener(null);
			recToggle.setChecked(enabled);
			recToggle.setOnCheckedChangeListener(checkedListener);
			Prefs.putBoolean("KEY_PERSONAL_REC", enabled);
			if (showToast) {
				ToastUtil.show(enabled ? "已开启" : "已关闭");
			}
		}
	}

	/**
	 * Example: switching recommendations off sends personal(0). A reply containing "ok" keeps the
	 * toggle off and shows the off toast. An empty reply, or one without "ok", sets it back on and
	 * shows the on toast.
	 */
	private void applyRecSetting(final boolean enabled) {
		RequestParams requestParams = BabyApi.personal(enabled ? 1 : 0);
		RequestFactory.newStringRequest().executeRemoteOnly(requestParams,
				new RequestCallbacks.EmptyCallback<String>() {
					@Override
					public void onResult(String response) {
						if (TextUtils.isEmpty(response) || !response.contains("ok")) {
							updateRecState(!enabled, true);
						} else {
							updateRecState(enabled, true);
						}
					}
				}, new RequestCallbacks.ErrorCallback() {
					@Override
					public void onError(ApiError error) {
						// On a request error the toggle goes back to its previous state without
						// the on/off toast, since the failure toast has already been shown.
						ToastUtil.show("设置失败");
						updateRecState(!enabled, false);
					}
				});
	}
}
