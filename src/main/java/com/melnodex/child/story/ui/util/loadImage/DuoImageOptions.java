/*
 * Immutable bundle of image-loading settings, filled in through the nested Builder and read back
 * through getters. The Builder starts from defaults: -1 for the placeholder and error resources,
 * DiskCacheStrategy.DEFAULT, a sample size of 15, no retries and every flag false. Its setters
 * return the builder so calls can be chained. build() hands the builder to the private
 * constructor, which copies each of the eleven fields, so nothing can change an options object
 * once it is built.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;

public class DuoImageOptions {
    private boolean animate = false;
    private boolean centerCrop = false;
    /**
     * Null unless Builder.setSize was called, so a reader of getSize must handle null.
     */
    private ImageSize size;
    private DiskCacheStrategy diskCacheStrategy;
    @DrawableRes
    private int errorRes;
    @DrawableRes
    private int placeholderRes;
    private boolean skipMemoryCache;
    private boolean asCircle;
    private boolean preload;
    private int sampleSize;
    private int retryCount;

    /**
     * Copies the builder's values, so changing or reusing the builder after build() does not
     * affect this instance; only the ImageSize reference is shared, and it has no setters.
     */
    private DuoImageOptions(Builder builder) {
        this.skipMemoryCache = builder.skipMemoryCache;
        this.errorRes = builder.errorRes;
        this.placeholderRes = builder.placeholderRes;
        this.size = builder.size;
        this.animate = builder.animate;
        this.centerCrop = builder.centerCrop;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.asCircle = builder.asCircle;
        this.preload = builder.preload;
        this.sampleSize = builder.sampleSize;
        this.retryCount = builder.retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public boolean isAsCircle() {
        return asCircle;
    }

    public boolean isPreload() {
        return preload;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public ImageSize getSize() {
        return size;
    }

    public enum DiskCacheStrategy {
        All,
        NONE,
        SOURCE,
        RESULT,
        DEFAULT,
    }


    public int getErrorRes() {
        return errorRes;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    /**
     * Holds width and height exactly as given, without validation; the constructor overwrites both
     * zero initialisers.
     */
    public static final class ImageSize {
        private int width = 0;
        private int height = 0;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public static final class Builder {
        @DrawableRes
        private int errorRes = -1;
        @DrawableRes
        private int placeholderRes = -1;

        private boolean skipMemoryCache = false;
        private boolean animate = false;
        private boolean centerCrop = false;
        private boolean asCircle = false;
        private ImageSize size;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
        private int sampleSize = 15;
        private int retryCount = 0;
        private boolean preload = false;

        public Builder setPlaceholderRes(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public Builder setAsCircle(boolean asCircle) {
            this.asCircle = asCircle;
            return this;
        }

        /**
         * One-way switch: the builder has no way to turn preload off again.
         */
        public Builder setPreload() {
            this.preload = true;
            return this;
        }

        public Builder setRetryCount(int count) {
            this.retryCount = count;
            return this;
        }

        public Builder setSampleSize(@IntRange(from = 0) int size) {
            this.sampleSize = size;
            return this;
        }

        public Builder setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        /**
         * Replaces any earlier size with a new ImageSize.
         */
        public Builder setSize(int width, int height) {
            this.size = new ImageSize(width, height);
            return this;
        }

        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCacheStrategy s) {
            this.diskCacheStrategy = s;
            return this;
        }

        /**
         * Each call creates a new, independent options object from the builder's current values.
         */
        public DuoImageOptions build() {
            return new DuoImageOptions(this);
        }

    }
}
