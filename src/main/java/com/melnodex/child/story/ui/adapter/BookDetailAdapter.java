/*
 * Pages through book images in a ViewPager, one inflated ImageView per CommonBean. Any page tap is
 * reported through a single OnDetailClickListener with no position. Pages are added to the
 * container in instantiateItem and removed in destroyItem, and the view itself is the page key.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import java.util.ArrayList;
import java.util.List;

public class BookDetailAdapter extends PagerAdapter {
    private Context context;
    private List<CommonBean> beans;
    private OnDetailClickListener listener;

    public BookDetailAdapter(Context context, OnDetailClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Lazily creates an empty list, so getCount and instantiateItem work before setBeans. The
     * returned list is the live backing list.
     */
    public List<CommonBean> getBeans() {
        if (beans == null) {
            beans = new ArrayList<>();
        }
        return beans;
    }

    public void setBeans(List<CommonBean> beans) {
        // Because getItemPosition returns POSITION_NONE, notifying makes the pager destroy and
        // rebuild every existing page from the new list.
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return getBeans().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the XML root's layout params are not applied. The layout
        // root must be an ImageView or the cast fails.
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_book_detail, null);
        ImageDisplayManager.getInstance().display(view, getBeans().get(position).image, ImageDisplayManager.createOptions(0, 0));
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnDetailClickListener {
        void onClick();
    }
}
