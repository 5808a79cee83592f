/*
 * Acts as a singleton front for image loading that forwards every ImageDisplayer call to one
 * backing displayer. Because mode is fixed, the constructor always picks DefaultImageDisplayer,
 * and setDisplayer can replace it at runtime. Several overloads are plain aliases for the two
 * display calls. Static helpers build DisplayOptions and pick a favourites icon from a bean.
 */
package com.melnodex.child.story.ui.util.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

public class ImageDisplayManager implements ImageDisplayer {

    private static final ImageDisplayManager INSTANCE = new ImageDisplayManager();
    private static final int MODE_SECONDARY = 2;
    private static final int MODE_PRIMARY = 1;

    private ImageDisplayer displayer;
    /**
     * Field initialisers run before the constructor body, and this value is never reassigned, so
     * the switch below always takes the secondary branch.
     */
    private int mode = MODE_SECONDARY;

    private ImageDisplayManager() {
        switch (mode) {
            case MODE_PRIMARY:
                displayer = new UniversalImageDisplayer();
                break;
            case MODE_SECONDARY:
                displayer = new DefaultImageDisplayer();
                break;

        }
    }

    /**
     * Picks the lookup key by flag: when is2ndString is true it compares the idText string,
     * otherwise the integer resourceId. Only 29 and 27 map to icons. Anything else returns 0,
     * which equals RES_NULL, so setResourceOrDisplay falls back to loading the URL.
     */
    public static int getFavoriteIcon(CommonBean bean, boolean is2ndString) {
        if (is2ndString) {
            if (TextUtils.equals(bean.idText, "29")) {
                return R.drawable.ic_erge_coll;
            } else if (TextUtils.equals(bean.idText, "27")) {
                return R.drawable.ic_story_coll;
            } else {
                return 0;
            }
        } else {
            if (bean.resourceId == 29) {
                return R.drawable.ic_erge_coll;
            } else if (bean.resourceId == 27) {
                return R.drawable.ic_story_coll;
            } else {
                return 0;
            }
        }
    }

    public static ImageDisplayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Uses the interface's DEFAUT_CORNER of 2.
     */
    public static DisplayOptions createRoundedOptions(int defaultRes) {
        return createOptions(defaultRes, DEFAUT_CORNER);
    }

    /**
     * A defaultRes of 0 or below leaves the placeholder unset. The corner is always passed on,
     * even when it is 0.
     */
    public static DisplayOptions createOptions(int defaultRes, int corner) {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        if (defaultRes > 0) {
            builder.defaultRes(defaultRes);
        }
        builder.cornerRadius(corner);

        return builder.build();
    }

    @Override
    public void displayWithListener(ImageView imageView, String imageUri, DisplayOptions displayOptions, ImageLoadListener imageLoadListener) {
        displayer.displayWithListener(imageView, imageUri, displayOptions, imageLoadListener);
    }

    @Override
    public void displayWithOptions(ImageView imageView, String imageUri, DisplayOptions displayOptions) {
        displayer.displayWithOptions(imageView, imageUri, displayOptions);
    }

    /**
     * Same as displayWithOptions; it exists only as an alternative name.
     */
    public void display(ImageView imageView, String imageUri, DisplayOptions displayOptions) {
        displayWithOptions(imageView, imageUri, displayOptions);
    }

    /**
     * Same as displayWithListener.
     */
    public void display(ImageView imageView, String imageUri, DisplayOptions displayOptions, ImageLoadListener imageLoadListener) {
        displayWithListener(imageView, imageUri, displayOptions, imageLoadListener);
    }

    /**
     * Same as displayWithOptions; it exists only as an alternative name.
     */
    public void displayImage(ImageView imageView, String imageUri, DisplayOptions displayOptions) {
        displayWithOptions(imageView, imageUri, displayOptions);
    }

    /**
     * Same as displayWithListener; it exists only as an alternative name.
     */
    public void displayImage(ImageView imageView, String imageUri, DisplayOptions displayOptions, ImageLoadListener imageLoadListener) {
        displayWithListener(imageView, imageUri, displayOptions, imageLoadListener);
    }

    /**
     * Same as displayFile, forwarding the local path unchanged.
     */
    public void displayLocal(ImageView view, String filePath, DisplayOptions options) {
        displayFile(view, filePath, options);
    }

    @Override
    public void displayFile(ImageView view, String filePath, DisplayOptions options) {
        displayer.displayFile(view, filePath, options);
    }

    @Override
    public void displayDefault(ImageView imageView, String imageUri) {
        displayer.displayDefault(imageView, imageUri);
    }

    @Override
    public void preloadImage(Context context, String url, ImageLoadListener preloadListener) {
        displayer.preloadImage(context, url, preloadListener);
    }

    /**
     * A non-zero drawable id is set directly with no loading. For example, getFavoriteIcon
     * returning 0 for an unknown id leads here to the default-options load of the URL.
     */
    public void setResourceOrDisplay(int resId, ImageView iv, String url) {
        if (resId != RES_NULL) {
            iv.setImageResource(resId);
        } else {
            displayDefault(iv, url);
        }
    }

    /**
     * A null argument is ignored, so once built the delegate is never null.
     */
    public void setDisplayer(ImageDisplayer displayer) {
        if (displayer != null) {
            this.displayer = displayer;
        }
    }
}
