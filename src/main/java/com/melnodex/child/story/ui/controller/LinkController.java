package com.melnodex.child.story.ui.controller;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.link.LinkBean;
import com.melnodex.child.story.media.player.PlayerLocator;

/**
 * Shows the current video's linked recommendation over the player while the play time is inside
 * one of the link's windows. A tap plays the linked video (or opens the linked study item); while
 * the linked video plays, a tap on the link goes back to the original video.
 */
public class LinkController implements View.OnClickListener {

    public interface LinkActionListener {
        void seekFromSource(int position, CommonBean bean);

        void onHide();

        void onPlayVideo();
    }

    private final LinkActionListener listener;
    private final ImageView linkView;
    private LinkBean shownLink;
    /**
     * Play time in seconds when the current link first showed; a study tap seeks from here.
     */
    private int shownAt;

    public LinkController(View root, LinkActionListener listener) {
        this.listener = listener;
        linkView = new ImageView(root.getContext());
        linkView.setVisibility(View.GONE);
        linkView.setOnClickListener(this);
        if (root instanceof ViewGroup) {
            // A 120 dp square at the bottom right. A root that is not a ViewGroup never gets the
            // view, so the link is never seen.
            int size = (int) (120 * root.getResources().getDisplayMetrics().density);
            ((ViewGroup) root).addView(linkView, new FrameLayout.LayoutParams(size, size,
                    Gravity.RIGHT | Gravity.BOTTOM));
        }
    }

    /**
     * time is the play position in seconds. While the linked video plays the link stays up as the
     * way back; otherwise it shows inside the link's windows and nothing shows once the video has
     * completed. A popup that ends without a tap counts against the link's limit.
     */
    public void showLink(int time, boolean completed) {
        CommonBean bean = PlayerLocator.getPlayer().getCurrent();
        // While the linked video plays, the link stays up whatever the time, and nothing is
        // counted.
        if (!completed && bean != null && bean.isLinkOpen()) {
            shownLink = bean.link;
            linkView.setVisibility(View.VISIBLE);
            return;
        }
        if (completed || bean == null || !bean.hasLink() || !bean.link.canShow(time)) {
            // Counts only a popup that was up and not opened. Since hide clears shownLink, each
            // popup is counted once.
            if (shownLink != null && !shownLink.isOpen()) {
                LinkLimiter.onShown(shownLink.getRid());
            }
            hide();
            return;
        }
        // The image loads and shownAt is set only when the link changes. Ticks at 30 to 40 s
        // inside one window keep shownAt 30 and load once.
        if (shownLink != bean.link) {
            shownLink = bean.link;
            shownAt = time;
            Glide.with(linkView.getContext()).load(shownLink.getPic()).into(linkView);
        }
        linkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Read before hide, which clears shownLink.
        LinkBean link = shownLink;
        hide();
        if (link == null) {
            return;
        }
        // An open link is the way back; a study link seeks; any other link plays the linked video.
        if (link.isOpen()) {
            listener.onHide();
        } else if (link.getAct() == LinkBean.TYPE_REC_STUDY) {
            listener.seekFromSource(shownAt, link.getBean(PlayerLocator.getPlayer().getCurrent()));
        } else {
            listener.onPlayVideo();
        }
    }

    /** A drag over the player moves the shown link along with the finger. */
    public void moveToView(double dx, double dy, View view) {
        // Only a visible link moves; offsets add up until reset.
        if (linkView.getVisibility() == View.VISIBLE) {
            linkView.setTranslationX(linkView.getTranslationX() + (float) dx);
            linkView.setTranslationY(linkView.getTranslationY() + (float) dy);
        }
    }

    public void reset() {
        hide();
        // Reset also drops the drag offset.
        linkView.setTranslationX(0);
        linkView.setTranslationY(0);
    }

    public void release() {
        reset();
        // Release also takes the view off its parent.
        if (linkView.getParent() instanceof ViewGroup) {
            ((ViewGroup) linkView.getParent()).removeView(linkView);
        }
    }

    private void hide() {
        shownLink = null;
        linkView.setVisibility(View.GONE);
    }
}
