/*
 * Handles Xiaomi push SDK callbacks, but only two of them do any work. A tapped notification
 * passes its content to the App singleton, or passes null when the message is null. A "register"
 * command that returns result code 0 logs the first command argument under the "pushdev" tag. The
 * pass-through and notification-arrived callbacks are empty.
 */
package com.melnodex.child.story.thirdparty;

import android.content.Context;

import lib.common.base.log.Logger;
import com.melnodex.child.story.App;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 推送消息接收类
 */
public class XMiPushReceiver extends PushMessageReceiver {
	private static final String TAG = "XMiPushReceiver";

	/**
	 * 透传消息
	 */
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		
	}

	/**
	 * 点击显示消息
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        App.getInstance().handlePushContent(null == message ? null : message.getContent());
	}

	/**
	 *  收到通知消息
	 */
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		
	}

	/**
	 * 获取调用小米Push服务接口的结果
	 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Takes the first command argument, or null when the list is missing or empty, so the log
		// never indexes an empty list.
		String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			// A result code of 0 counts as success, and any other code skips the log.
			if (message.getResultCode() == 0) {
                Logger.log("pushdev", "mi regId: " + cmdArg);
			}
		}
	}

	/**
	 * 接收注册结果，注册成功时输出regId
	 */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
                // Logs the bare first argument, without the "mi regId" prefix used in
                // onCommandResult.
                Logger.log("pushdev", cmdArg);
			}
		}
	}
}
