/*
 * Defines the contract every image loader backend follows: loading a URL with options, with or
 * without a listener, loading a local file, loading with the backend's default options, and
 * preloading. It also holds constants shared by callers and implementations.
 */
package com.melnodex.child.story.ui.util.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.melnodex.child.story.R;

public interface ImageDisplayer {

    public static final boolean DEFAULT_SKIP_MEMORY = false;  // 是否跳过内存缓存
    /**
     * Corner radius used by the rounded-options helper; a backend applies rounding only when the
     * radius is positive.
     */
    public static final int DEFAUT_CORNER = 2;
    public static final int RES_NULL = 0;                     // 资源不存在
	/**
	 * Placeholder drawable shared by the image backends.
	 */
	public static final int DEFAULT_RES = R.drawable.default_story;

    public void displayWithListener(ImageView imageView, String imageUri, DisplayOptions displayOptions,
                                    ImageLoadListener imageLoadListener);

    public void displayWithOptions(ImageView imageView, String imageUri, DisplayOptions displayOptions);

    public void displayFile(ImageView view, String filePath, DisplayOptions options);

	public void displayDefault(ImageView imageView, String imageUri);

    public void preloadImage(Context context, String url, ImageLoadListener preloadListener);

}
