/*
 * Builds the play bar in code inside the given layout. It keeps the bar in step with
 * MainPlayController and PlayListManager by re-reading their state in refresh on player events.
 * bindView creates the views, so refresh does nothing until bindView has run. Button taps go to
 * the shared controller, and for skips the activity is told afterwards through onPlayNext or
 * onPlayPrevious.
 */
package com.melnodex.child.story.ui.tablet;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.controller.MainPlayController;

/**
 * The tablet's play bar: the playing item's title with previous, play/pause and next. After a
 * skip the current page is told, so its list follows the player.
 */
class TabletPlayControl implements PlayerContracts.StatusListener, View.OnClickListener {
    final TabletMainActivity activity;
    private TextView titleView;
    private Button prevButton;
    private Button playButton;
    private Button nextButton;

    TabletPlayControl(TabletMainActivity activity) {
        this.activity = activity;
    }

    // onPause and onStart may come from the play thread.
    private void refreshOnMain() {
        EventCenter.getInstance().post(new EventCenter.HubTask() {
            @Override
            public void call() {
                refresh();
            }
        });
    }

    void bindView(RelativeLayout layout) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(activity);
        // Zero width with weight 1 lets the title take all the room left after the three buttons.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        prevButton = addButton(bar, "上一首");
        playButton = addButton(bar, "播放");
        nextButton = addButton(bar, "下一首");
        layout.addView(bar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Shows the current title and play state at once instead of waiting for the first player
        // event.
        refresh();
    }

    private Button addButton(LinearLayout bar, String text) {
        Button b = new Button(activity);
        b.setText(text);
        // All three buttons share this one listener; onClick tells them apart by identity.
        b.setOnClickListener(this);
        bar.addView(b);
        return b;
    }

    void refresh() {
        // Player events can arrive before bindView; with no views yet there is nothing to update.
        if (titleView == null) {
            return;
        }
        CommonBean bean = PlayListManager.getPlayingBean();
        // With nothing playing, the title is cleared rather than left over from the last item.
        titleView.setText(bean == null ? "" : bean.title);
        // The label names the action a tap would take: pause while playing, play otherwise.
        playButton.setText(MainPlayController.getInstance().isPlaying() ? "暂停" : "播放");
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            MainPlayController.getInstance().playOrPause();
        } else if (v == nextButton) {
            MainPlayController.getInstance().playNext();
            // The controller is asked first, so the page is told only after the skip has been
            // requested.
            activity.onPlayNext();
        } else if (v == prevButton) {
            MainPlayController.getInstance().playPrev();
            activity.onPlayPrevious();
        }
    }

    @Override
    public void onPrepare(boolean isAd, long duration) {
    }

    @Override
    public void onStop() {
        // Unlike onPause and onStart, this refreshes directly on the calling thread.
        refresh();
    }

    @Override
    public void onPause(boolean isAd) {
        refreshOnMain();
    }

    @Override
    public void onPosition(boolean isAd, long position) {
    }

    @Override
    public void onInfo(boolean isAd, int what, int extra, int adType) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        refresh();
    }

    @Override
    public void onStart(boolean isAd, CommonBean bean, long playedPosition) {
        refreshOnMain();
    }

    @Override
    public void onBeanChanged(boolean isAd, CommonBean bean) {
        refresh();
    }

    @Override
    public void onBuffered(boolean isAd, long bufferedPosition) {
    }

    @Override
    public void onTick(boolean isAd, long playedPosition) {
    }

    @Override
    public void onState(CommonBean bean, long duration, long playedPosition, long prepositon,
                        long bufferedPosition, boolean isPlaying, boolean forceRefresh) {
        // Only the title and play label are shown, so the extra state values are ignored.
        refresh();
    }
}
