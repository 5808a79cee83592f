/*
 * Reacts to the camera input's preview events for the video recording screen. A started preview
 * needs nothing, and a camera that fails to open shows a toast.
 */
package com.melnodex.child.story.ui.frg.record;

import com.gallavia.ksing.video.camera.CameraInput;
import com.melnodex.base.utils.ToastUtil;

/**
 * Tells the singer when the camera can't be opened.
 */
class CameraPreviewListener implements CameraInput.PreviewListener {
    final RecordVideoFragment owner;

    CameraPreviewListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPreviewStarted(int width, int height) {
    }

    @Override
    public void onCameraError() {
        ToastUtil.show("无法打开摄像头");
    }
}
