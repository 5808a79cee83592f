/*
 * An ImageView for the image viewer that handles pinch zoom and single taps. Every touch event
 * goes to a ScaleGestureDetector first. A pinch changes the view's scale and marks the gesture as
 * scaled. When a gesture ends without scaling, it counts as a click, and the click calls the
 * dismiss listener.
 */
package com.melnodex.child.story.community.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A big image of the image viewer: two fingers zoom it (1x to 3x); a tap closes the viewer
 * through the dismiss listener.
 */
public class ScaleImageView extends ImageView {
    private DialogInterface.OnDismissListener dismissListener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The current zoom factor, always kept between 1 and 3.
     */
    private float scale = 1f;
    private boolean scaled;

    public ScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1x–3x. Example: at 2.5x a factor of 1.5 gives 3.75, which is held at
                // 3.
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                scaled = true;
                return true;
            }
        });
    }

    public void setOndismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the switch, so a pinch marks scaled before its ACTION_UP is checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as unscaled.
                scaled = false;
                break;
            case MotionEvent.ACTION_UP:
                // A finger lifted after a zoom does not close the viewer.
                if (!scaled) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Consumes every event, so the detector receives the whole gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (dismissListener != null) {
            // Passes null because there is no DialogInterface to hand over.
            dismissListener.onDismiss(null);
        }
        return true;
    }
}
