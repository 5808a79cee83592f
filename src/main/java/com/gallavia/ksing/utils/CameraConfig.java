package com.gallavia.ksing.utils;

/**
 * Video recording settings: the size of the recorded frames, the camera preview asked for, and
 * whether face effects are on.
 */
public class CameraConfig {

    /** Size and frame rate the camera preview is opened with. */
    public static class PreviewConfig {
        public final int width;
        public final int height;
        public final int fps;

        PreviewConfig(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }

    /**
     * Portrait: a 640 x 480 preview frame turned a quarter by YuvUtils becomes 480 x 640.
     */
    private static final int VIDEO_WIDTH = 480;
    private static final int VIDEO_HEIGHT = 640;

    /**
     * Kept in memory only, so it is off again in each new process.
     */
    private static boolean faceEnabled = false;

    public static int getVideoWidth() {
        return VIDEO_WIDTH;
    }

    public static int getVideoHeight() {
        return VIDEO_HEIGHT;
    }

    public static boolean isFaceEnabled() {
        return faceEnabled;
    }

    public static void setFaceEnabled(boolean enabled) {
        faceEnabled = enabled;
    }

    public static PreviewConfig getPreviewConfig() {
        // Returns a fresh object each call: 640 x 480 at 25 frames per second.
        return new PreviewConfig(640, 480, 25);
    }
}
