package com.melnodex.child.story.ui.util.imageloader;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Load callbacks of ImageDisplayer; callers override only the steps they need.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {
}
