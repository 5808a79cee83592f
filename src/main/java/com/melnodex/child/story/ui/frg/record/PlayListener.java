package com.melnodex.child.story.ui.frg.record;

import com.gallavia.base.bean.KBanZou;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.media.EmptyStatusListener;

/**
 * Follows the preview player: marks the row being played and clears the others.
 */
class PlayListener extends EmptyStatusListener {
    final BanzouSelectedFrg owner;
    /**
     * -1 means nothing is playing; a null bean resets to it.
     */
    private int playingId = -1;

    PlayListener(BanzouSelectedFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onBeanChanged(boolean isAd, CommonBean bean) {
        // Only the id is kept; the rows change on the next play-state event.
        playingId = bean == null ? -1 : bean.resourceId;
    }

    @Override
    public void onStart(boolean isAd, CommonBean bean, long playedPosition) {
        // The player's "stopped at" event; it may come from the play thread, so the rows are
        // cleared on the main thread.
        EventCenter.getInstance().post(new EventCenter.HubTask() {
            @Override
            public void call() {
                mark(false);
            }
        });
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        mark(playing);
    }

    @Override
    public void onStop() {
        mark(false);
    }

    private void mark(boolean playing) {
        // Events may arrive before the list's adapter exists.
        if (owner.adapter == null) {
            return;
        }
        for (Object item : owner.adapter.getData()) {
            if (item instanceof KBanZou) {
                KBanZou kbz = (KBanZou) item;
                // Accompaniments are matched by their mid string, so the numeric id is turned into
                // text; story items compare ids directly.
                kbz.isPlaying = playing && String.valueOf(playingId).equals(kbz.getMid());
            } else if (item instanceof CommonBean) {
                CommonBean bean = (CommonBean) item;
                bean.playing = playing && bean.resourceId == playingId;
            }
        }
        // The whole list is redrawn, since any row may have changed.
        owner.adapter.notifyDataSetChanged();
    }
}
