/*
 * A dialog pinned to the right edge at a fixed width and full height, offering two actions:
 * switching to video and collecting the item currently playing. Each action goes to the
 * VideoBanListener given at construction, if one was given, and then the dialog closes. Each time
 * the dialog is shown, the collect action is hidden if the player's current item is already
 * collected.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.media.player.PlayerLocator;

@Deprecated
public class VideoBanDialog extends Dialog implements View.OnClickListener {
    private VideoBanListener listener;
    private TextView collView;

    public VideoBanDialog(@NonNull Context context, VideoBanListener l) {
        super(context, R.style.DialogRight);
        this.listener = l;
    }

    private void updateCollVisibility(DialogInterface dialogInterface) {
        int id = PlayerLocator.getPlayer().getCurrentId();
        // The current item is read on every show rather than once, so the collect button reflects
        // the latest collection state.
        collView.setVisibility(CacheKeyHelper.getInstance().isCollected(PlayerLocator.getPlayer().getCurrent()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video:
                // The listener may be null; the dialog dismisses either way.
                if (listener != null) {
                    listener.onVideoClicked();
                }
                dismiss();
                break;
            case R.id.tv_coll:
                if (listener != null) {
                    listener.onCollClicked();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_video_ban);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window attributes are changed after setContentView and written back with
        // setAttributes, so the right gravity, fixed width and full height take effect.
        params.gravity = Gravity.RIGHT;

        float width = getContext().getResources().getDimension(R.dimen.ban_dialog_width);
        params.width = (int) width;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        findViewById(R.id.tv_video).setOnClickListener(this);
        findViewById(R.id.tv_coll).setOnClickListener(this);
        collView = findViewById(R.id.tv_coll);

        setOnShowListener(dialogInterface -> updateCollVisibility(dialogInterface));
    }

    public interface VideoBanListener {
        void onVideoClicked();//点击切换到视频

        void onCollClicked();//点击收藏按钮，收藏当前播放的视频

    }
}
