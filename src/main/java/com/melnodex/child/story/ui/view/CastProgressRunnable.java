/*
 * Pushes one progress sample to the player controller and stores the duration and position on the
 * cast controller, where TransportStateRunnable reads them when casting stops.
 */
package com.melnodex.child.story.ui.view;

/**
 * 同步播放进度
 */
class CastProgressRunnable implements Runnable {

    final CastScreenController controller;
    final int duration, progress;

    CastProgressRunnable(CastScreenController controller, int duration, int progress){
        this.controller = controller;
        this.duration = duration;
        this.progress = progress;
    }

    @Override
    public void run() {
        // A zero duration or position is treated as no data and skipped, so the stored values are
        // not reset.
        if (controller.controller == null || duration == 0 || progress == 0) {
            return;
        }
        // 更新播放器进度
        controller.controller.setPosition(progress);
        controller.position = progress;
        controller.duration = duration;
    }

}
