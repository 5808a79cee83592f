/*
 * Holds the image settings a caller picks through Builder. Each field's default asks for no
 * change: defaultRes 0 falls back to the displayer's default image, cornerRadius 0 adds no
 * rounding, and CacheMode.DEFAULT keeps the backend's disk cache.
 */
package com.melnodex.child.story.ui.util.imageloader;

/**
 * Backend-neutral display options; each ImageDisplayer turns them into its library's options.
 */
public class DisplayOptions {

    public enum CacheMode {
        DEFAULT, NONE
    }

    private int defaultRes;
    private int cornerRadius;
    private boolean skipMemory = ImageDisplayer.DEFAULT_SKIP_MEMORY;
    private CacheMode cacheMode = CacheMode.DEFAULT;

    public int getDefaultRes() {
        return defaultRes;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public static class Builder {
        /**
         * build returns this very instance, so calls on the builder after build still change the
         * options already handed out.
         */
        private final DisplayOptions options = new DisplayOptions();

        public Builder defaultRes(int res) {
            options.defaultRes = res;
            return this;
        }

        public Builder cornerRadius(int radius) {
            options.cornerRadius = radius;
            return this;
        }

        public Builder cacheInMemory(boolean inMemory) {
            // Stored inverted: cacheInMemory(true) sets skipMemory to false.
            options.skipMemory = !inMemory;
            return this;
        }

        public Builder cacheMode(CacheMode mode) {
            options.cacheMode = mode;
            return this;
        }

        public DisplayOptions build() {
            return options;
        }
    }
}
