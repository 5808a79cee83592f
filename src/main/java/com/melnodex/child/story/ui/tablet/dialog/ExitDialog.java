/*
 * Builds a small popup in code with a prompt plus exit and cancel buttons, shown centred over the
 * given parent view. getInstance keeps a single static prompt and rebuilds it when a different
 * activity asks, so the popup is tied to the activity it shows on. Either button closes the popup,
 * but only the exit button calls the listener. The listener is set afterwards through the chaining
 * setListener.
 */
package com.melnodex.child.story.ui.tablet.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The tablet's "leave the app?" prompt, shown over the main screen. One prompt per activity.
 */
public class ExitDialog extends PopupWindow implements View.OnClickListener {
    public interface Listener {
        void onExit();
    }

    /**
     * Shared across calls and replaced when a different activity asks for the prompt.
     */
    private static ExitDialog instance;
    private final Activity activity;
    private final Button exitButton;
    private Listener listener;

    public static ExitDialog getInstance(Activity activity) {
        // Activities are compared by identity, so a recreated activity gets a fresh prompt built
        // on its own context.
        if (instance == null || instance.activity != activity) {
            instance = new ExitDialog(activity);
        }
        return instance;
    }

    private ExitDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(activity);
        text.setText("确定要退出吗？");
        content.addView(text);
        exitButton = new Button(activity);
        exitButton.setText("退出");
        exitButton.setOnClickListener(this);
        content.addView(exitButton);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(this);
        content.addView(cancel);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable so the popup takes key input, such as back, while it is shown.
        setFocusable(true);
    }

    public ExitDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void showAt(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is already closed when onExit finishes the activity.
        dismiss();
        // Any other view, here the cancel button, only closes the popup.
        if (v == exitButton && listener != null) {
            listener.onExit();
        }
    }
}
