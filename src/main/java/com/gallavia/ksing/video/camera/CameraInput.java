/*
 * Uses an Android Camera as the source of a GL texture pipeline. openCamera opens the selected id,
 * applies the preview size from setPreviewConfig, starts the preview into a SurfaceTexture and
 * sets the render size from the size the camera reports. onResume opens only when no camera is
 * held, onPause and destroy release it, and switchCamera flips ids and reopens. Config and
 * listener must be set before the camera opens, because openCamera reads them then.
 */
package com.gallavia.ksing.video.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.gallavia.ksing.utils.CameraConfig;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * The camera as the root of the image pipeline: opens the chosen camera with the preview size
 * asked for, and switches between front and back.
 */
public class CameraInput extends GLTextureOutputRenderer {

    public interface PreviewListener {
        void onPreviewStarted(int width, int height);

        void onCameraError();
    }

    private final FastImageProcessingView view;
    private final Activity activity;
    private CameraConfig.PreviewConfig config;
    private PreviewListener listener;
    private Camera camera;
    private SurfaceTexture texture;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public CameraInput(FastImageProcessingView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void setPreviewConfig(CameraConfig.PreviewConfig config) {
        this.config = config;
    }

    public void setPreviewListener(PreviewListener listener) {
        this.listener = listener;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void onResume() {
        if (camera == null) {
            openCamera();
        }
    }

    public void onPause() {
        releaseCamera();
    }

    public void switchCamera() {
        // Any id other than front becomes front; only front becomes back.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        releaseCamera();
        openCamera();
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            if (config != null) {
                params.setPreviewSize(config.width, config.height);
                camera.setParameters(params);
            }
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            camera.startPreview();
            // Parameters are read again so the render size and the listener get the size the
            // camera actually applied; with a null config that is the camera's default preview
            // size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            setRenderSize(size.width, size.height);
            if (listener != null) {
                listener.onPreviewStarted(size.width, size.height);
            }
        } catch (Exception e) {
            // Exceptions from open, parameters or preview all land here. releaseCamera copes with
            // a half-opened state, such as a camera without a texture, and leaves both fields
            // null.
            releaseCamera();
            if (listener != null) {
                listener.onCameraError();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    @Override
    public void destroy() {
        // The camera and texture are freed before the renderer's own teardown.
        releaseCamera();
        super.destroy();
    }
}
