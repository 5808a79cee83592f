/*
 * Builds a strip offering to resume the last playlist and adds it to the header layout of a given
 * root view. show() gets the panel from inflatePanel(), which reads the last playlist from
 * AudioRepository and wires the close and tap handlers. Every way out, whether the timer, the
 * close button or a tap, ends in slideOutAndHide(). The timer and the last animation offset are
 * static, so all panels this class creates share them.
 */
package com.melnodex.child.story.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.util.AppConstants;

import common.core.base.util.CountdownTimer;

/**
 * 显示首页上方状态栏，显示当前播放节目
 */
public class ContinuePlayPanel {
    /**
     * Last top-margin offset applied by any slide-out animation; the update listener skips frames
     * whose value equals it, so a repeated animated value does not re-set the layout params.
     */
    private static int panelOffset;
    /**
     * Holds only the timer of the most recently shown panel; show() stops the previous one before
     * replacing it.
     */
    private static CountdownTimer countDownTimer;

    /**
     * rootView must contain a RelativeLayout with id header_layout; the panel is added at full
     * width and its own content height.
     */
    public static void show(final Activity activity, LayoutInflater inflater, ViewGroup rootView) {
        final View panel = buildPanel(activity, inflater);
        // With no last playlist, or an empty one, there is no panel and the header layout is left
        // as it was.
        if (panel == null) {
            return;
        }
        RelativeLayout headLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        headLayout.setVisibility(View.VISIBLE);
        headLayout.addView(panel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Stopping the old timer first means an earlier panel no longer gets its automatic
        // slide-out; only the new panel is hidden by a tick.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        countDownTimer = new CountdownTimer(new CountdownTimer.TickListener() {
            @Override
            public void onTick() {
                slideOutAndHide(panel);
                if (countDownTimer != null) {
                    countDownTimer.stop();
                }
            }
        });
        countDownTimer.start(10 * 1000, 0);
    }

    private static View buildPanel(final Activity activity, LayoutInflater inflater) {
        return inflatePanel(activity, inflater);
    }

    @SuppressLint("InflateParams")
    private static View inflatePanel(final Activity activity, LayoutInflater inflater) {
        final Playlist playlist = AudioRepository.Ins.getLastPlaylist();
        if (playlist == null
                || playlist.size() == 0) {
            return null;
        }
        final View panel = inflater.inflate(R.layout.continue_play_panel, null);
        View closeView = panel.findViewById(R.id.btn_close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideOutAndHide(panel);
                }
            });
        }
        TextView textView = (TextView) panel.findViewById(R.id.tips_continue_play);
        // The label depends only on the first item's method: METHOD_AUDIO gives the listening
        // wording and every other method, METHOD_USER_AUDIO included, gives the watching wording,
        // followed by the playlist's current name.
        if (playlist.get(0).method == AppConstants.METHOD_AUDIO) {
            String tip = "继续收听  " + playlist.getCurrentName();
            textView.setText(tip);
        } else {
            String tip = "继续观看  " + playlist.getCurrentName();
            textView.setText(tip);
        }

        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int method = playlist.get(0).method;
                if (method == AppConstants.METHOD_AUDIO || method == AppConstants.METHOD_USER_AUDIO) {
                    PlayLauncher.getInstanceFor(activity).playFromList(playlist, playlist.currentBean, playlist.ensureIndex());
                    MainActivity.Instance.navigateByType(2);
                    CommonBean b = playlist.currentBean;
                    if (b != null) {
                        // A resource id of 0 or below is replaced with -2 before the bean is
                        // handed to AudioBookListFrg; a positive id such as 15 stays as it is.
                        if (b.resourceId <= 0) {
                            b.resourceId = -2;
                        }
                        b.framePath = "history";
                        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, AudioBookListFrg.newInstance(false, b));
                    }
                    slideOutAndHide(panel);
                } else if (method == AppConstants.METHOD_VIDEO) {
                    CommonBean b = playlist.currentBean;
                    if (b != null) {
                        b.framePath = "history";
                        b.rootId = 0;
                    }
                    PlayerLocator.getPlayer().playList(activity, playlist.currentBean, playlist, playlist.ensureIndex());
                    MainActivity.Instance.navigateByType(1);
                    slideOutAndHide(panel);
                } else {
                    slideOutAndHide(panel);
                }
            }
        });
        return panel;
    }

    private static void slideOutAndHide(final View panel) {
        // The value runs from 0 to the panel's current height over 400 ms and is used as a
        // negative top margin, so with a height of 120 the margin goes from 0 to -120 and the
        // panel slides up out of the header.
        final ValueAnimator animator = ValueAnimator.ofInt(0, panel.getHeight());
        animator.setTarget(panel);
        animator.setDuration(400).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int offset = (Integer) valueAnimator.getAnimatedValue();
                if (panelOffset == offset) {
                    return;
                }
                panelOffset = offset;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel.getLayoutParams();
                lp.setMargins(0, -offset, 0, 0);
                panel.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the animation ends the panel is set to GONE; this code does not remove it
                // from the header layout.
                panel.setVisibility(View.GONE);
            }
        });
        animator.start();
    }
}
