/*
 * Runs a confirm callback either at once or only after the user taps the confirm button of a
 * download prompt, depending on the caller's flag and a config switch.
 */
package com.melnodex.child.story.util;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

public class ConfirmDialogs {

    public static void showConfirm(Activity activity, boolean openAppSafeConfig, final ConfirmListener listener) {
        // A null listener makes the call do nothing; no dialog is shown either.
        if (listener == null) {
            return;
        }

        // The prompt appears only when the caller asks for it and the config switch is open;
        // otherwise onConfirm runs synchronously here.
        if (!openAppSafeConfig || !AppConfig.SEC_CHECK_CONF.isOpen()) {
            // 查看开关，如果关闭则无需显示提示
            listener.onConfirm();
            return;
        }

        // The cancel button gets a null click handler, so only the confirm button reaches
        // onConfirm.
        DialogBuilder.create(activity, R.id.common_dialog).show(
                "提示",
                "您确定要下载应用吗？",

                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirm();
                    }
                }),
                new DialogButton("取消", null)
        );
    }


    public interface ConfirmListener {
        void onConfirm();
    }
}
