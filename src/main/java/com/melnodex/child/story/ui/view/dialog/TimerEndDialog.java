/*
 * Covers the screen with a full-size dialog that back presses and outside taps cannot cancel. Its
 * play and back views both open ParentDialog, and only that dialog's onPass closes it. Every
 * construction logs a timer_end analytics event.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.util.DialogUtils;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.share.ShareHelper;

/**
 * 播放页，倒计时结束后出现的页面
 * 使用新的方法代替
 */
@Deprecated
public class TimerEndDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    public TimerEndDialog(Activity activity) {
        super(activity, R.style.DialogRight);
        this.activity = activity;
        // Together with setCancelable(false), this leaves ParentDialog's onPass as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timer_end, null);
        setContentView(view);
        ShareHelper.onEventWithLabel("timer_end", "video");
    }

    /**
     * Called from onCreate, after the constructor has set the content view, so both views already
     * exist.
     */
    private void bindClicks() {
        findViewById(R.id.v_play).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    public static void show(Activity activity) {
        Dialog dialog = new TimerEndDialog(activity);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The window is anchored right and sized to fill the screen, and immersive mode is applied
        // before show().
        lp.gravity = Gravity.RIGHT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        DialogUtils.setImmersiveMode(mWindow);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_play:
            case R.id.iv_back:
                // Both views lead to the same parental check, and the dialog stays up unless
                // onPass runs.
                ParentDialog.show(activity, new ParentDialog.DismissListener() {
                    @Override
                    public void onPass() {
                        dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindClicks();
    }
}
