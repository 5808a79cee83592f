/*
 * Shows the first entry of a banner list as one image sized to the bitmap's aspect ratio, and
 * opens that entry through FeedItemActions on tap. createView must run before bindBanner, which
 * looks up the image inside container. The shared HeaderAdListener type is reused, and only
 * onAdSelected is called, with null, because no single ad object is chosen.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.imageloader.RoundCornerTransform;

/**
 * 用于显示一个banner图片
 */

public class SimpleBannerView {
    private Activity activity;
    private View container;
    /**
     * Passed to openItem as the source tag for taps on this banner.
     */
    public final static String FR_SINGLE_REC = "single_rec";
    private ImageView bannerImage;
    private HeaderAdView.HeaderAdListener listener = null;

    public SimpleBannerView(Activity activity) {
        this.activity = activity;
    }

    public View getContainer() {
        return container;
    }

    public View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.item_simple_banner, null);
        container = view.findViewById(R.id.v_container);

        return view;
    }

    /**
     * bannerList must hold at least one entry, since get(0) is read without a check; item may be
     * null, and rootId then falls back to 0.
     */
    public void bindBanner(CommonBean item, FilterableList<CommonBean> bannerList) {
        bannerImage = container.findViewById(R.id.iv);
        if (listener != null) {
            // Null is passed because this view shows a plain banner, not a picked ad.
            listener.onAdSelected(null);
        }

        final CommonBean banner = bannerList.get(0);
        // An exception thrown while the load is set up is swallowed; the click listener below is
        // attached either way.
        try {
            Glide.with(bannerImage.getContext())
                    .asBitmap()
                    .load(banner.coverUrl)
                    .apply(new RequestOptions().transform(new RoundCornerTransform(2)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerImage.getLayoutParams();
                            // Setting the ratio to "width:height" (a 750x300 bitmap gives
                            // "750:300") lets the constraint layout derive the view's height from
                            // its width.
                            params.dimensionRatio = width + ":" + height;
                            bannerImage.setLayoutParams(params);
                            bannerImage.setImageBitmap(resource);
                        }
                    });
        } catch (Exception ex) {

        }

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap logs an event and then opens the banner with the enclosing item's
                // rootId.
                ShareHelper.onEventWithLabel("ev_math_click", "rec");
                FeedItemActions.openItem(activity, banner, FR_SINGLE_REC, item != null ? item.rootId : 0);
            }
        });


    }

    public void setListener(HeaderAdView.HeaderAdListener listener) {
        this.listener = listener;
    }
}
