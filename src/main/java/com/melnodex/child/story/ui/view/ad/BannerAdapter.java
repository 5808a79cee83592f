/*
 * Feeds a ViewPager with looping banner images. For two or more beans the page count is
 * Integer.MAX_VALUE, and each page position maps by modulo both onto a bean and onto one view in a
 * pool of pre-inflated image views. instantiateItem takes a pooled view, loads the bean's image,
 * wires its click to open the bean and attaches the view to the pager; destroyItem detaches the
 * same pooled view. The pool is sized once in the constructor, so it matches the bean count only
 * as it was then.
 */
package com.melnodex.child.story.ui.view.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.ui.widget.DuoImageView;

import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Stays an empty list when the constructor gets null, which gives an adapter with zero pages.
     */
    private List<CommonBean> beans = new ArrayList<>();
    private List<ImageView> views = new ArrayList<>();
    /**
     * Passed along with every click; it is 0 unless setRootId is called.
     */
    private int rootId;

    // Two views per bean so the pager can hold neighbours of the same bean at once
    private int getRealPosition(int position) {
        // With 3 beans, positions 1 and 4 both show bean 1 but get views 1 and 4, so two adjacent
        // pages never need the same view.
        return position % (getBeans().size() * 2);
    }


    public BannerAdapter(Activity activity, List<CommonBean> beans) {
        if (beans != null) {
            this.beans = beans;
        }
        this.activity = activity;

        // The pool size must be exactly twice the bean count to match the modulo in
        // getRealPosition.
        for (int i = 0; i < this.beans.size() * 2; i++) {
            DuoImageView iv = (DuoImageView) LayoutInflater.from(activity).inflate(R.layout.item_vp_banner, null);
            views.add(iv);
        }
    }

    public List<CommonBean> getBeans() {
        if (beans == null) {
            beans = new ArrayList<>();
        }
        return beans;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Uses the same mapping as instantiateItem; the object argument is not used.
        container.removeView(views.get(getRealPosition(position)));
    }

    @Override
    public int getCount() {
        // Zero beans gives no pages, so instantiateItem never divides by zero; one bean gives a
        // single page that does not loop.
        if (getBeans().size() == 0) {
            return 0;
        }
        if (getBeans().size() == 1) {
            return 1;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == (View) object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int index = position % getBeans().size();
        final ImageView imageView = views.get(getRealPosition(position));
        // The image loads with default_story as the placeholder.
        ImageDisplayManager.getInstance().displayImage(imageView, beans.get(index).image, ImageDisplayManager.createOptions(
                R.drawable.default_story, 10));

        // The listener is replaced each time a pooled view is reused, so a click always opens the
        // bean now shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBean item = beans.get(index);
                Logger.d("TAG", "rootId: " + rootId);
                // Video-list beans open a CartoonlistFrgN in the main area; any other bean goes to
                // the generic item handler. Both paths tag the source as "banner_ad".
                if (item.method == AppConstants.METHOD_VEDIO_LIST) {
                    Fragment f = new CartoonlistFrgN();
                    f.setArguments(item.buildBundle("banner_ad", rootId));
                    FragmentNavigator.showMainFragment(f, "");
                } else {
                    FeedItemActions.openItem(activity, item, "banner_ad", rootId);
                }
            }
        });
        // A pooled view can still be attached under an earlier position that mapped to the same
        // slot (positions 0 and 6 with 3 beans). addView throws if the child already has a parent,
        // so it is detached first.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }
}
