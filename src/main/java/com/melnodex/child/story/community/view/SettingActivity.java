/*
 * Hosts either a registration fragment or the settings fragment, chosen by whether the intent
 * extras hold a "user_setting" key. The intent's "type_class" string is passed to both fragments
 * before one of them is shown. The activity also receives the gallery result that
 * SettingFrg.pickAvatar starts with request code 0. It opens a crop dialog on the picked image and
 * hands the cropped Uri back to settingFrg.uploadAvatar.
 */
package com.melnodex.child.story.community.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melnodex.child.story.R;
import com.melnodex.child.story.community.dialog.AvatarCropDialog;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.utils.ResFinder;

/**
 * 设置界面
 */
public class SettingActivity extends BaseFragmentActivity {

	/**
	 * Both fragments are created with the activity, so onCreate can configure them before
	 * initContent shows one.
	 */
	SettingFrg settingFrg = new SettingFrg();
	private RegisterFrg registerFrg = new RegisterFrg();
	public boolean usernameInvalid = false;
	private String typeClass = null;

	private CommUser user;
	private Bundle extras;
	private AvatarCropDialog cropDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_setting_activity);


		typeClass = getIntent().getStringExtra("type_class");
		settingFrg.setTypeClass(typeClass);
		registerFrg.setTypeClass(typeClass);
		init();
	}

	private void init() {
		initContent();
	}

	private void initContent() {
		setContainerId(R.id.umeng_comm_setting_content);
		extras = getIntent().getExtras();
		// Only the presence of the key is checked; its value is never read.
		if (extras != null && extras.containsKey("user_setting")) {
			user = extras.getParcelable("user");
			usernameInvalid = extras
					.getBoolean("register_username_invalid");
			registerFrg.setUser(user);
			registerFrg.setUsernameInvalid(usernameInvalid);
			showFragment(registerFrg);
		} else {
			settingFrg.setUser(user);
			showFragment(settingFrg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// With null data, neither the crop dialog nor the base handler runs.
		if (data != null) {
			switch (requestCode) {
				case 0:
					// The fullscreen dialog style is looked up by resource name at run time.
					int style = ResFinder.getStyle("umeng_comm_dialog_fullscreen");
					cropDialog = new AvatarCropDialog(this, data.getData(), style);
					cropDialog.setOnCropListener(cropListener);
					cropDialog.show();
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 头像裁剪完成后交给设置页处理
	private AvatarCropDialog.OnCropListener cropListener = new AvatarCropDialog.OnCropListener() {

		@Override
		public void onCropped(Uri uri) {
			settingFrg.uploadAvatar(uri);
		}
	};

}
