/*
 * Glide target that sets the decoded cover bitmap straight on the fragment's cover image. Only
 * onResourceReady is overridden, so a failed load leaves the cover as it was.
 */
package com.melnodex.child.story.ui.frg.record;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the chosen cover once it is loaded.
 */
class CoverLoadTarget extends SimpleTarget<Bitmap> {
    final RecordMakeFragment owner;

    CoverLoadTarget(RecordMakeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        owner.coverImage.setImageBitmap(resource);
    }
}
