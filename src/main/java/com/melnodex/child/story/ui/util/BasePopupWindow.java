/*
 * Base popup that switches on the main activity's night overlay while it is shown and switches it
 * off on dismiss. Subclasses call setup() once the content view exists; it makes the window
 * focusable and closable by an outside touch, and routes dismissal to onDismissed. showInCenter
 * and the two ...AndNotify methods show the window, call onShown and then lock the main activity.
 * Plain PopupWindow show calls skip the overlay.
 */
package com.melnodex.child.story.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.melnodex.child.story.ui.activity.MainActivity;

public abstract class BasePopupWindow extends PopupWindow {
    private DismissListener dismissListener = null;
    protected Context context;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    public BasePopupWindow(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        this.context = context;
    }

    /**
     * Must run after the content view is set, because initContent is handed getContentView().
     */
    protected void setup() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                BasePopupWindow.this.onDismissed();
            }
        });
        initContent(getContentView());
    }

    protected abstract void initContent(View contentView);

    /**
     * Runs for each dismissal routed through setup's listener. The external listener is notified
     * before the overlay is cleared, and the overlay is touched only when MainActivity.Instance is
     * set.
     */
    protected void onDismissed() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (MainActivity.Instance != null) {
            MainActivity.Instance.updateNightOverlay(false);
        }
    }

    protected void lockMainActivity() {
        if (MainActivity.Instance != null) {
            MainActivity.Instance.updateNightOverlay(true);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected void showAtCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Hook for subclasses, called after the window appears and before the overlay is switched on.
     */
    protected void onShown() {
        // default empty implementation
    }

    public void showInCenter(View parent) {
        showAtCenter(parent);
        onShown();
        lockMainActivity();
    }

    public void showAsDropDownAndNotify(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff);
        onShown();
        lockMainActivity();
    }

    public void showAtLocationAndNotify(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
        onShown();
        lockMainActivity();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
