/*
 * Draws VIP header cells with a partly rounded cover, a name on a tinted background and tags, and
 * opens tapped beans through FeedItemActions with headerBean. The one-argument base constructor
 * leaves parentBean null, so headerBean takes its place when items are opened.
 */
package com.melnodex.child.story.ui.adapter.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.imageloader.PartialRoundedTransform;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;

public class VipHeaderAdapter extends CommHeaderAdapter
{
    private Activity activity;
    private CommonBean headerBean;

    public VipHeaderAdapter(CommonBean headerBean, Activity activity)
    {
        super(R.layout.item_vip_header);
        this.headerBean = headerBean;
        this.activity = activity;
    }

    /**
     * Returning true means the base class never builds fragments for these cells.
     */
    @Override
    protected boolean handleClick(CommonBean bean)
    {
        FeedItemActions.openBean(bean, headerBean, activity);
        return true;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item)
    {
        ImageView iv = (ImageView) helper.getView(R.id.iv_cover);

        // The cover is loaded from extraTagTwo as a bitmap and passed through
        // PartialRoundedTransform with the value 5.
        Glide.with(iv.getContext())
                .asBitmap()
                .load(item.extraTagTwo)
                .apply(new RequestOptions().transform(new PartialRoundedTransform(5)))
                .into(iv);

        helper.setText(R.id.tv_name, item.title);
        // The name's background must be a GradientDrawable, and remark must hold hex color digits
        // without the leading #, since Color.parseColor throws IllegalArgumentException on
        // anything else.
        Drawable drawable = ((TextView) helper.getView(R.id.tv_name)).getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        gradientDrawable.setColor(Color.parseColor("#" + item.remark));
        helper.getView(R.id.tv_name);

        TagView tagView = (TagView) helper.getView(R.id.v_tag);

        TagBinder.applyTagsFromBean(tagView, item);

        // Only v_container reports child clicks, so that area is what reaches onItemChildClick.
        helper.addOnClickListener(R.id.v_container);
    }
}
