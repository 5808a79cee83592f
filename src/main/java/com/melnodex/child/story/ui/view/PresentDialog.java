/*
 * Full-screen dialog that presents a payment result. showDialog builds it, widens its window to
 * fill the screen and shows it. onCreate then fills the layout. When the result is a duo reward,
 * the image, the hint (the count converted by centsToYuan and formatted into a string resource)
 * and the button text are replaced. Otherwise the layout's own defaults stay. Both the obtain
 * button and the close icon simply dismiss the dialog.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.gson.PayResultBean;
import com.melnodex.child.story.ui.util.DialogUtils;

public class PresentDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be non-null: onCreate calls isDuo on it without a check.
     */
    private PayResultBean payResult;

    public PresentDialog(Context context, PayResultBean payResult) {
        super(context, R.style.PresentDialog);
        this.payResult = payResult;
    }

    /**
     * Returns the dialog already showing, so the caller can dismiss it later.
     */
    public static Dialog showDialog(Activity activity, PayResultBean payResult) {
        Dialog dialog = new PresentDialog(activity, payResult);
        // The window is set to full screen and MATCH_PARENT in both directions before show(),
        // so the first layout already covers the whole screen.
        DialogUtils.setImmersiveMode(dialog.getWindow());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_present);
        ImageView imageView = findViewById(R.id.iv);
        TextView hintTv = findViewById(R.id.tv_hint);
        TextView buttonTv = findViewById(R.id.tv_obtain);
        findViewById(R.id.tv_obtain).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // A non-duo result keeps the image and texts that the layout defines.
        if (payResult.isDuo()) {
            imageView.setImageResource(R.drawable.ic_present_duo);
            String value = DuoUser.centsToYuan(payResult.getCount());
            hintTv.setText(String.format(getContext().getResources().getString(R.string.present_duo_count), value));
            buttonTv.setText(R.string.present_duo_bt);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids only dismiss; the obtain button triggers no other action here.
        switch (v.getId()) {
            case R.id.tv_obtain:
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
