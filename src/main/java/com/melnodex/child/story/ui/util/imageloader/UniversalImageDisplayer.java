/*
 * Implements ImageDisplayer on top of Universal Image Loader. init2 has to run before any display,
 * because it configures the global ImageLoader and sets defaultOptions, which stays null until
 * then. The interface methods convert DisplayOptions to the library's options and send every
 * display through displayImage2. displayImage2 skips a view whose tag already holds the same URI.
 * Static helpers build or cache option sets and pause or resume the loader.
 */
package com.melnodex.child.story.ui.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnodex.base.utils.StringUtils;

public class UniversalImageDisplayer implements ImageDisplayer {

    /**
     * 10 × 1024 × 1024 bytes.
     */
    private final static int MEMORY_CACHE_SIZE = 10485760;//10M

    private final static int THREAD_POOL_SIZE = 3;

    private static DisplayImageOptions defaultOptions;

    /**
     * Static cache keyed by drawable id and filled by getCachedOptions; each entry is built once
     * and reused.
     */
    private static SparseArray<DisplayImageOptions> optionsCache = new SparseArray<DisplayImageOptions>();

    /**
     * A null input gives null, which displayImage2 then replaces with defaultOptions. For example,
     * skipMemory set, CacheMode.NONE and a radius of 4 give no memory cache, no disk cache and
     * corners of 4.
     */
    private DisplayImageOptions toImageLoaderOptions(DisplayOptions displayOptions) {
        if(displayOptions == null) {
            return null;
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        // Only a positive resource id becomes the placeholder for an empty URI and for loading.
        if (displayOptions.getDefaultRes() > 0) {
            //转换resource
            builder.showImageForEmptyUri(displayOptions.getDefaultRes()).showImageOnLoading(displayOptions.getDefaultRes());
        }

        if (displayOptions.isSkipMemory()) {
            builder.cacheInMemory(false);
        } else {
            builder.cacheInMemory(true);
        }
        if (displayOptions.getCacheMode() == DisplayOptions.CacheMode.NONE) {
            builder.cacheOnDisk(false);
        } else {
            builder.cacheOnDisk(true);
        }

        if (displayOptions.getCornerRadius() > 0) {
            builder.displayer(new RoundedBitmapDisplayer(displayOptions.getCornerRadius()));
        }

        return builder.build();
    }

    /**
     * 显示网络图片。
     */
    public static void display(String uri, ImageView imageView, DisplayImageOptions options, int defaultResID) {
        displayImage2(uri, imageView, options, defaultResID, null);
    }

    /**
     * The view's tag records the last URI handed to the loader. An empty URI or the literal string
     * "null" shows the default drawable and clears the tag, so a later real URI is not skipped.
     */
    public static void displayImage2(String uri, ImageView imageView, DisplayImageOptions options, int defaultResID, ImageLoadingListener listener) {
        if (imageView == null) {
            return;
        }
        if (StringUtils.isEmpty(uri) || "null".equals(uri)) {
            imageView.setImageResource(defaultResID);
            imageView.setTag(null);
            return;
        }

        Object tag = imageView.getTag();
        // A view already tagged with this URI returns here. Because the tag is set as soon as the
        // request is handed off, this happens however the earlier load ended.
        if (tag != null && tag.toString().equals(uri)) {
            return;
        }

        // Before init2 has run, defaultOptions is still null here.
        DisplayImageOptions imageOptions = (options == null) ? defaultOptions : options;

        ImageLoader.getInstance().displayImage(uri, imageView, imageOptions, listener);

        imageView.setTag(uri);
    }

    public static DisplayImageOptions getCachedOptions(int resId) {
        // Every cached entry uses radius 8 and both caches, whatever resId is given.
        DisplayImageOptions data = optionsCache.get(resId) != null ? optionsCache.get(resId) : null;
        if (data != null) {
            return data;
        }
        data = new DisplayImageOptions.Builder().showImageForEmptyUri(resId).showImageOnLoading(resId).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(8)).cacheOnDisk(true).build();
        optionsCache.append(resId, data);

        return data;
    }

    public static DisplayImageOptions createOptions(int resId, int radius) {
        return createOptionsWithFlags(resId, radius, true, true);
    }

    /**
     * @param resId        0表示不显示图片
     */
    public static DisplayImageOptions createOptionsWithFlags(int resId, int radiusPixels, boolean onDisk, boolean inMemory) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnLoading(resId);
        if (radiusPixels > 0) {
            builder.displayer(new RoundedBitmapDisplayer(8));
        }
        builder.cacheOnDisk(onDisk);

        builder.cacheInMemory(inMemory);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        return builder.build();
    }

    /**
     * Sets up the global loader with 3 threads at priority NORM_PRIORITY - 2, which is 3. LIFO
     * order loads the newest requests first. Only one size per URI is kept in the 10 MB memory
     * cache. The default options are set afterwards with radius 6.
     */
    public static void init2(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(THREAD_POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(MEMORY_CACHE_SIZE)
				.denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);

        defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_story)
                .showImageOnLoading(R.drawable.default_story)
                .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(6))
                .cacheOnDisk(true)
                .build();
    }

	/**
	 * @param options 为空，表示采用默认的options
	 */
	public static void loadImage2(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		// An empty URI is dropped silently and the listener is never called.
		if (StringUtils.isEmpty(uri)) {
			return;
		}
		ImageLoader.getInstance().loadImage(uri,options,listener);
	}

    /**
     * Pauses the global loader, which resumeLoading starts again.
     */
    public static void pauseLoading() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoading() {
        ImageLoader.getInstance().resume();
    }

	@Override
	public void displayWithListener(ImageView imageView, String imageUri, DisplayOptions displayOptions, ImageLoadListener imageLoadListener) {
		// This passes an ImageLoadListener where the library expects an ImageLoadingListener, so
		// the project type has to be assignable to it.
		displayImage2(imageUri, imageView, toImageLoaderOptions(displayOptions),  R.drawable.default_story, imageLoadListener);
	}

    @Override
    public void displayWithOptions(ImageView imageView, String imageUri, DisplayOptions displayOptions) {
		display(imageUri, imageView, toImageLoaderOptions(displayOptions), R.drawable.default_story);
    }

	@Override
	public void displayFile(ImageView view, String filePath, DisplayOptions options) {
		// Prefixes the path with the file scheme so the library reads it from local storage.
		display(ImageDownloader.Scheme.FILE.wrap(filePath), view, toImageLoaderOptions(options), R.drawable.default_story);
	}

    @Override
    public void displayDefault(ImageView imageView, String imageUri) {
		// Ignores any caller options and always uses the radius-6 defaults from init2.
		display(imageUri, imageView, defaultOptions, R.drawable.default_story);
    }

    @Override
    public void preloadImage(Context context, String url, final ImageLoadListener preloadListener) {
        // The context is not used. An empty URL returns without calling the listener.
        if(StringUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().loadImage(url, preloadListener);
    }

    /**
     * Returns the cached radius-8 set for the default drawable, not the radius-6 defaultOptions
     * field.
     */
    public DisplayImageOptions getDefaultOptions() {
		return getCachedOptions(R.drawable.default_story);
    }
}
