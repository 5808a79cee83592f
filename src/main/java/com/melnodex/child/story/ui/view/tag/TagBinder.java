/*
 * Builds the ordered list of TagType badges for a resource and hands it to a TagView, whose
 * setTags triggers a new layout. Both builders add NEW and REC from the flag bits, then decide the
 * VIP and PAY badges from BuyHelper visibility results. They differ only in how VIP is chosen.
 */
package com.melnodex.child.story.ui.view.tag;

import android.view.View;

import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据资源设置TagView显示的标签
 */
public class TagBinder {

    /**
     * Badges are drawn left to right in list order, so the result reads NEW, REC, VIP, PAY. VIP
     * and PAY come from separate BuyHelper checks, so both can appear at once.
     */
    private static List<TagType> createTags(int tagFlags, CommonBean bean) {
        List<TagType> tags = new ArrayList<>();
        if (TagType.isFlagSet(tagFlags, TagType.NEW)) {
            tags.add(TagType.NEW);
        }
        if (TagType.isFlagSet(tagFlags, TagType.REC)) {
            tags.add(TagType.REC);
        }
        int visibility = BuyHelper.getAlbumTagVisibility(bean);
        if (visibility == View.VISIBLE) {
            tags.add(TagType.VIP);
        }
        visibility = BuyHelper.getBuyTagVisibility(bean);
        if (visibility == View.VISIBLE) {
            tags.add(TagType.PAY);
        }
        return tags;
    }


    private static List<TagType> createTagsWithVip(int tagFlags, boolean hasVip, CommonBean bean) {
        List<TagType> tags = new ArrayList<>();
        if (TagType.isFlagSet(tagFlags, TagType.NEW)) {
            tags.add(TagType.NEW);
        }
        if (TagType.isFlagSet(tagFlags, TagType.REC)) {
            tags.add(TagType.REC);
        }
        // PAY and VIP exclude each other here: VIP is added only when the buy tag is not VISIBLE
        // and hasVip is true.
        int visibility = BuyHelper.getBuyTagVisibility(bean);
        if (visibility == View.VISIBLE) {
            tags.add(TagType.PAY);
        } else if (hasVip) {
            tags.add(TagType.VIP);
        }
        return tags;
    }

    public static void applyTags(TagView tagView, int tagFlags, CommonBean bean) {
        // A null view is ignored; bean is passed through to BuyHelper unchecked.
        if (tagView == null) return;
        tagView.setTags(createTags(tagFlags, bean));
    }

    public static void applyTagsFromBean(TagView tagView, CommonBean bean) {
        if (tagView == null) return;
        // bean is dereferenced here, so it must not be null.
        tagView.setTags(createTagsWithVip(bean.tags, bean.showVip, bean));
    }


}
