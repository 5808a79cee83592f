package com.melnodex.child.story.ui.frg.record;

import project.android.imageprocessing.output.YUVOutput;

/**
 * Hands each processed camera frame to the studio, stamped with the time it arrived.
 */
class YuvDataCallback implements YUVOutput.YUVCallback {
    final RecordVideoFragment owner;

    YuvDataCallback(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onYuvData(byte[] data, int width, int height) {
        // The timestamp is arrival time on the wall clock, not a time from the camera.
        owner.pushVideoData(data, width, height, 0, System.currentTimeMillis(), true);
    }
}
