/*
 * Backs the settings screen. It binds the push switch to the stored push-enabled flag and hides
 * the message-setting section when no real push implementation is registered. It also starts the
 * gallery picker for a new avatar; the result goes to the host activity with request code 0, where
 * SettingActivity crops the image and calls back into uploadAvatar.
 */
package com.melnodex.child.story.community.view;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;

import com.umeng.comm.core.push.NullPushImpl;
import com.umeng.comm.core.push.Pushable;
import com.umeng.comm.core.sdkmanager.PushSDKManager;
import com.umeng.comm.core.utils.ResFinder;

/**
 * 设置界面的frg
 */
public class SettingFrg extends BaseSettingFrg implements View.OnClickListener {

	@Override
	protected void initPushSetting() {
		// 有的SDK不需要设置接口，把设置页设置成不可见
		hidePushSettingIfUnsupported();

		// The switch starts from the saved flag, and each toggle writes straight back to that
		// flag.
		pushSwitch.setChecked(commConfig.isPushEnable(getActivity()));
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				commConfig.setPushEnable(getActivity(), isChecked);
			}
		});
		extraView.setVisibility(View.GONE);
	}

	/**
	 * 如果使用的是默认的NullPushImpl，表明不需要设置，隐藏消息设置页
	 */
	private void hidePushSettingIfUnsupported() {
		Pushable currentPush = PushSDKManager.getInstance().getCurrentSDK();
		// A missing SDK and the NullPushImpl placeholder are handled the same way.
		if (currentPush == null || (currentPush instanceof NullPushImpl)) {
			viewFinder.findView(ResFinder.getId("umeng_comm_msg_setting")).setVisibility(View.GONE);
		}
	}

	@Override
	protected void pickAvatar() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Started on the activity rather than the fragment, so the result reaches
		// SettingActivity.onActivityResult with request code 0.
		getActivity().startActivityForResult(intent, 0);
	}

	@Override
	protected boolean isTitleVisible() {
		return true;
	}

	@Override
	protected String getTitle() {
		return "编辑个人信息";
	}

}
