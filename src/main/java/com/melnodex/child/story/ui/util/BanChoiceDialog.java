/*
 * Asks the user to pick the single option, the collection option or cancel, and reports the choice
 * through ChoiceListener. The collection option is hidden when the id of the bean the player holds
 * is in the banned-id set. Every click dismisses the dialog and then forwards to the listener, if
 * there is one.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.media.player.PlayerLocator;

public class BanChoiceDialog extends Dialog implements View.OnClickListener {

    private ChoiceListener listener;

    public BanChoiceDialog(@NonNull Context context, ChoiceListener listener) {
        super(context, R.style.ChooseAgeDialog);
        this.listener = listener;
    }

    public static void show3(Activity content, ChoiceListener listener) {
        new BanChoiceDialog(content, listener).show();
    }

    @Override
    public void onClick(View v) {
        // Runs before the null check, so a click closes the dialog even when no listener was
        // given.
        dismiss();
        if (null == listener) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_single:
                listener.onSingle();
                break;
            case R.id.tv_coll:
                listener.onCollect();
                break;
            case R.id.cancel:
                listener.onCancel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_ban_n);
        UiUtils.applyCutoutMode(getWindow());
        UiUtils.applyImmersiveFlags(getWindow());
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.tv_single).setOnClickListener(this);
        findViewById(R.id.tv_coll).setOnClickListener(this);

        // Checked once, when the dialog is created; the visibility does not follow later changes
        // to the player or to the banned set.
        int pid = PlayerLocator.getPlayer().getBeanId();
        findViewById(R.id.tv_coll).setVisibility(ContentManager.getInstance().getBanDataHelper().getBannedIds().contains(pid) ? View.GONE : View.VISIBLE);
    }

    public interface ChoiceListener {
        void onSingle();

        void onCollect();

        void onCancel();
    }
}
