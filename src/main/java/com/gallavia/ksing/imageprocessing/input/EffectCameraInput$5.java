/*
 * Runs face detection on one queued camera frame and publishes the landmark points to the face
 * renderer. It takes a frame from the queue without waiting. It rotates and downscales the frame
 * into a reused buffer, detects a face there, and pushes the points onto a stack shared with the
 * renderer under its lock.
 */
package com.gallavia.ksing.imageprocessing.input;

import android.graphics.PointF;

import com.huajiao.jni.LibYuv;
import com.qihoo.faceapi.util.QhFaceInfo;

import java.util.concurrent.TimeUnit;

class EffectCameraInput$5 implements Runnable {
    final EffectCameraInput this$0;
    
    EffectCameraInput$5(EffectCameraInput this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        byte[] frame = null;
        try {
            // A zero timeout returns null at once when the queue is empty; a thrown error also
            // leaves frame null, so the run ends quietly.
            frame = this.this$0.frameQueue.poll(0L, TimeUnit.MILLISECONDS);
        }
        catch(Throwable e) {
        }

        if(frame != null) {
            if(this.this$0.rotatedFrame == null) {
                // Allocated once at 1.5 bytes per pixel with width and height swapped; preview
                // 1280x720 with downscale 2 gives 360*640*3/2 = 345600 bytes.
                this.this$0.rotatedFrame = new byte[this.this$0.previewHeight / this.this$0.downscale * this.this$0.previewWidth / this.this$0.downscale * 3 / 2];
            }

            int rotation = this.this$0.cameraRotation;
            boolean mirrored = false;
            // front camera frames are turned the other way and mirrored horizontally
            if(this.this$0.camera != null && this.this$0.isFrontCamera()) {
                // Front camera adds 180 degrees, so 270 becomes 90, and later flips point x.
                rotation = (rotation + 180) % 360;
                mirrored = true;
            }
            LibYuv.turnAndRotation(frame, this.this$0.previewWidth, this.this$0.previewHeight, this.this$0.rotatedFrame, this.this$0.previewHeight / this.this$0.downscale, this.this$0.previewWidth / this.this$0.downscale, rotation, 0, 1);
            // Detection uses the rotated size, preview height over downscale as width.
            QhFaceInfo faceInfo = this.this$0.faceDetector.detect(this.this$0.rotatedFrame, this.this$0.previewHeight / this.this$0.downscale, this.this$0.previewWidth / this.this$0.downscale);
            synchronized(this.this$0.faceRenderer.pointsLock) {
                if(faceInfo == null) {
                    this.this$0.faceRenderer.facePoints.clear();
                }
                else {
                    int maxQueued = 10;
                    // Once more than 10 point sets are waiting, the stack is emptied before the
                    // push.
                    if(this.this$0.faceRenderer.facePoints.size() > maxQueued) {
                        this.this$0.faceRenderer.facePoints.clear();
                    }

                    PointF[] points = faceInfo.getPointsArray();
                    int index = 0;
                    if(mirrored) {
                        while(index < points.length) {
                            // Mirrors x within the downscaled width: with width 360, x 100 becomes
                            // 260.
                            points[index].x = this.this$0.previewHeight / this.this$0.downscale - points[index].x;
                            ++index;
                        }
                    }

                    this.this$0.faceRenderer.facePoints.push(points);
                }
            }
        }
    }
}
