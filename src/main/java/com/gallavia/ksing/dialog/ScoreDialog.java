/*
 * Shows a full-screen score popup for a Song. The constructor inflates the layout, binds its
 * views, derives sizes, margins and a reference rectangle from the screen width, and then wires
 * the close, show and line-score listeners. Callers must use showFromView. It fills in the score
 * and grade badge, sets the content view's pivot to the centre of a given on-screen view relative
 * to that rectangle, and only then shows the dialog. The plain show() is blocked, and the back key
 * goes through the close button's click.
 */
package com.gallavia.ksing.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.Song;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.DensityUtils;
import com.gallavia.ksing.view.GLScoreView;

public class ScoreDialog extends Dialog {
    private View inflatedView;
    private Context context;
    /**
     * Computed once in initViews from the screen width. showFromView reads only its left and top,
     * to turn screen coordinates into a pivot inside the content view.
     */
    private Rect dialogRect;

    public ScoreListener getListener() {
        return listener;
    }

    public void setListener(ScoreListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private holder for the single callback, exposed through the getter and setter above.
     */
    ScoreListener listener;

    public ScoreDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        // initViews must run first, because the listeners attach to views that are assigned during
        // ButterKnife.bind there.
        initViews();
        initListeners();
    }

    /**
     * These fields are not private because ScoreDialog_ViewBinding assigns them directly. Each one
     * stays null until ButterKnife.bind runs in initViews.
     */
    @BindView(R.id.content)
    public View content;
    @BindView(R.id.iv_achievement)
    public ImageView iv_achievement;
    @BindView(R.id.iv_close)
    public ImageView iv_close;
    @BindView(R.id.iv_light)
    public ImageView iv_light;
    @BindView(R.id.tv_score)
    public TextView tv_score;
    @BindView(R.id.v_overlay)
    public View v_overlay;
    @BindView(R.id.tv_line_score)
    public View tv_line_score;

    GLScoreView.AnimatorHelper contentAnimator;

    private void initViews() {
        inflatedView = View.inflate(getContext(), R.layout.layout_score_pop_window, null);
        setContentView(inflatedView);
        // Must follow setContentView so the views exist when they are looked up.
        ButterKnife.bind(this);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Sizes the window to the screen width and the app height, and zeroes the decor view's
        // padding so the layout fills that whole area.
        attributes.width = (DensityUtils.getScreenWidth(context));
        attributes.height = (DensityUtils.getAppHeight(context));
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);


        int screenWidth = attributes.width;
        content.getLayoutParams().height = screenWidth;

        // Measuring with spec 0 (unspecified, size 0) gives tv_score a measured height before any
        // layout pass, and the margin math below needs that height.
        tv_score.measure(0, 0);
        int overlayLineY = (int) (screenWidth * 0.2777778F);
        int contentLineY = (int) (screenWidth * 0.18274854F);
        // Because overlayLineY is the larger value, this reduces to overlayLineY minus the text
        // height. With a 1080 px width, overlayLineY is 300 and contentLineY is 197, so a 60 px
        // text gives 103 - 60 + 197 = 240.
        int contentTop = Math.abs(overlayLineY - contentLineY) - tv_score.getMeasuredHeight() + contentLineY;
        // At density 3 the 15 dp add 45 px, so the example gives a bottom margin of 285.
        int tvMarginBottom = DensityUtils.dip2px(getContext(), 15) + contentTop;
        Logger.log("tv_score.getMeasuredHeight:" + tv_score.getMeasuredHeight());
        RelativeLayout.LayoutParams tv_scoreLP = (RelativeLayout.LayoutParams) tv_score.getLayoutParams();
        tv_scoreLP.setMargins(0, 0, 0, tvMarginBottom);

        RelativeLayout.LayoutParams v_overlayLP = (RelativeLayout.LayoutParams) v_overlay.getLayoutParams();
        // The overlay height is 225/360 of the screen width, which is 675 px on a 1080 px screen.
        v_overlayLP.height = (int) (screenWidth * (225f / 360));

        dialogRect = new Rect();
        // Continuing the example at density 3, top is 300 - 45 = 255 and left is 30.
        dialogRect.top = overlayLineY - DensityUtils.dip2px(context, 15);
        dialogRect.bottom = contentLineY;
        dialogRect.left = DensityUtils.dip2px(context, 10);
        dialogRect.right = dialogRect.left + content.getLayoutParams().width;

        // Sets up a 3000 ms linear rotation of iv_light from 0 to 359 degrees. It restarts at 0
        // each cycle and repeats Integer.MAX_VALUE times.
        lightAnimator = new GLScoreView.AnimatorHelper(iv_light, 3000)
                .setInterpolator(new LinearInterpolator());
        lightAnimator.play2(new GLScoreView.AnimProperty("rotation", 0f, 359f).setRepeatMode(ValueAnimator.RESTART).setRepeatCount(Integer.MAX_VALUE));

        contentAnimator = new GLScoreView.AnimatorHelper(content, 1000);
    }

    private void initListeners() {
        iv_close.setOnClickListener(new CloseClickListener(this));
        setOnShowListener(new ShowListener(this));
        tv_line_score.setOnClickListener(new LineScoreClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is handled by clicking the close button, so both take the same path. Returning true
        // keeps the dialog's default back handling from also running.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iv_close.performClick();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void show() {
        // Blocked so the dialog can only be shown through showFromView, which binds the score and
        // sets the pivot before calling super.show().
        throw new RuntimeException("please use show(View view) method!");
    }

    private GLScoreView.AnimatorHelper lightAnimator;

    public void showFromView(View view, Song song) {
        // A null target is an error, but a null song just returns without showing anything.
        if (view == null)
            throw new RuntimeException("target view can not to be null!");
        if (song == null)
            return;
        bindScore(song);

        Logger.log("appHeight:" + DensityUtils.getAppHeight(context));
        Logger.log("displayHeight:" + DensityUtils.getDisplayHeight(context));
        Logger.log("dailogRect:" + dialogRect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Example: a 100x60 view at (500, 800) has its centre at (550, 830). With the rect's left
        // at 30 and top at 255, the pivot becomes (520, 575).
        int targetCenterX = location[0] + view.getWidth() / 2;
        int targetCenterY = location[1] + view.getHeight() / 2;
        int pivotX = targetCenterX - dialogRect.left;
        int pivotY = targetCenterY - dialogRect.top;

        Logger.log("locationX:" + location[0]);
        Logger.log("locationY:" + location[1]);
        Logger.log("targetCenterX:" + targetCenterX);
        Logger.log("targetCenterY:" + targetCenterY);
        Logger.log("pivotX:" + pivotX);
        Logger.log("pivotY:" + pivotY);

        // Puts the pivot for content's scaling and rotation at the target view's centre, in
        // content's own coordinates as estimated through dialogRect.
        content.setPivotX(pivotX);
        content.setPivotY(pivotY);

        // Calls Dialog.show directly, because this class's own show() throws.
        super.show();
    }

    /**
     * Callback with one method, set by callers through setListener.
     */
    public interface ScoreListener {
        void onDismiss();
    }

    private void bindScore(Song song) {
        // The score is cast to int, so 87.9 shows as 87 followed by the 分 suffix.
        tv_score.setText((int) song.score + "分");
        // Invite songs take precedence: their grade is cleared on the passed Song itself and the
        // empty badge is shown. Otherwise grades match case-insensitively, so "ss" picks the SS
        // icon, and a null or unknown grade falls through to the empty badge.
        if (song.is_invite) {
            song.grade = "";
            iv_achievement.setImageResource(R.drawable.icon_achievement_null);
        } else if ("SSS".equalsIgnoreCase(song.grade)) {
            iv_achievement.setImageResource(R.drawable.icon_achievement_sss);
        } else if ("SS".equalsIgnoreCase(song.grade)) {
            iv_achievement.setImageResource(R.drawable.icon_achievement_ss);
        } else if ("S".equalsIgnoreCase(song.grade)) {
            iv_achievement.setImageResource(R.drawable.icon_achievement_s);
        } else if ("A".equalsIgnoreCase(song.grade)) {
            iv_achievement.setImageResource(R.drawable.icon_achievement_a);
        } else if ("B".equalsIgnoreCase(song.grade)) {
            iv_achievement.setImageResource(R.drawable.icon_achievement_b);
        } else if ("C".equalsIgnoreCase(song.grade)) {
            iv_achievement.setImageResource(R.drawable.icon_achievement_c);
        } else if ("D".equalsIgnoreCase(song.grade)) {
            iv_achievement.setImageResource(R.drawable.icon_achievement_d);
        } else {
            iv_achievement.setImageResource(R.drawable.icon_achievement_null);
        }
    }

}
