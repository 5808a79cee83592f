/*
 * Shows a two-button confirmation dialog with a title, then reports which button was tapped. A
 * static factory builds the dialog, copies the texts, the listener and the fullscreen choice into
 * its fields, and calls show(). The framework then runs onCreate, which inflates the layout,
 * writes those texts into it and wires both buttons to onClick.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;

public class ConfirmDialog2 extends Dialog implements View.OnClickListener {

    /**
     * May be null. In that case a tap only dismisses the dialog.
     */
    private ConfirmListener listener;
    private String title;
    private String confirmText;
    private String cancelText;
    /**
     * Read once in onCreate, so changing it after the first show has no effect.
     */
    private boolean fullscreen;

    public ConfirmDialog2(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    private void bindClickListeners() {
        View confirm = findViewById(R.id.bt_confirm);
        confirm.setOnClickListener(this);
        View cancel = findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(this);
    }

    private void fillTexts() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(title);

        TextView confirmBtn = findViewById(R.id.bt_confirm);
        confirmBtn.setText(confirmText);

        TextView cancelBtn = findViewById(R.id.bt_cancel);
        cancelBtn.setText(cancelText);
    }

    /**
     * Shorthand that always asks for the fullscreen variant.
     */
    public static void showConfirm(Activity activity, String title, String cancelText, String confirmText, ConfirmListener listener) {
        showConfirmFullscreen(activity, title, cancelText, confirmText, true, listener);
    }

    public static void showConfirmFullscreen(Activity activity, String title, String cancelText, String confirmText, boolean fullscreen, ConfirmListener listener) {
        if (activity == null) {
            return;
        }

        // The fields must be set before show(), because show() triggers onCreate, where fillTexts
        // and the fullscreen check read them.
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.listener = listener;
        dialog.title = title;
        dialog.cancelText = cancelText;
        dialog.confirmText = confirmText;
        dialog.fullscreen = fullscreen;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.bt_confirm:
                // Dismissal comes before the callback, so a listener that opens another dialog
                // finds this one already closed.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_close_game);

        fillTexts();

        bindClickListeners();

        // The cutout and immersive settings go to this dialog's own window, not to the activity's
        // window.
        if (fullscreen) {
            UiUtils.applyCutoutMode(getWindow());
            UiUtils.applyImmersiveFlags(getWindow());
        }
    }

    public interface ConfirmListener {
        void onCancel();
        void onConfirm();
    }

}
