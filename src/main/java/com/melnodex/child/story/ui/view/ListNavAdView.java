/*
 * Inflates a header view and fills it with the first usable ad from a list. createHeaderView must
 * run before bindAd, because it sets the container in which renderAd looks up every child view.
 * bindAd drops one-shot ads that were already clicked, using ids kept as a pipe-separated
 * preference string. It also drops app-install ads whose package is already installed. renderAd
 * picks one of three layouts from viewStyle. The click listener acts by openType, then records
 * one-shot clicks and notifies the AdListener.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.AppUtils;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser2.JsonBundles;
import com.melnodex.child.story.event.OpenActivityEvent;
import com.melnodex.child.story.thirdparty.analytics.AnalyticsTracker;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.SearchUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.base.utils.StringUtils;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ListNavAdView {
    /**
     * onAdBound is called before the views are filled, and onAdClicked only after a one-shot ad
     * has been recorded as clicked.
     */
    public interface AdListener {
        void onAdClicked();

        void onAdViewReady(View view);

        void onAdBound(CommonBean ad);
    }

    /**
     * Codes are compared with CommonBean.viewStyle. MAX is only the upper bound used by
     * findFirstValidAd, and any accepted code other than 2 or 3 gets the product layout.
     */
    enum AdViewStyle {
        Style1(1), Style2(2), Style3(3), MAX(4);
        private int mCode;

        AdViewStyle(int code) {
            mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    /**
     * Codes are compared with CommonBean.openType. MAX is only an upper bound, and any accepted
     * code other than 2 to 5 opens the web fragment.
     */
    enum AdActionType {
        Action1(1), Action2(2), Action3(3), Action4(4), Action5(5), MAX(6);
        private int mCode;

        AdActionType(int code) {
            mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    private Activity activity;
    /**
     * Null until createHeaderView runs; renderAd depends on it.
     */
    private View container;
    private AdListener listener = null;

    public ListNavAdView(Activity activity) {
        this.activity = activity;
    }

    public View createHeaderView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View headerView = inflater.inflate(R.layout.view_ad_header_cathome, null);
        container = headerView.findViewById(R.id.layout_container);
        return headerView;
    }

    public View getContainer() {
        return container;
    }

    /**
     * When nothing passes the filters, the method returns without touching the container, which
     * keeps whatever it showed before.
     */
    public void bindAd(CommonBean root, DuoList<CommonBean> ads) {
        CommonBean ad = findFirstValidAd(ads);
        if (ad == null) {
            return;
        }

        if (ad.clickOnce) {
            if (isClicked(ad.resourceId)) {
                //不显示了
                return;
            }
        }

        if (AdActionType.Action5.code() == ad.openType) //自动判断本地是否已经安装
        {
            // A null activity also suppresses the ad, since the install check needs a context.
            if (activity == null || AppUtils.isAppInstalled(activity, ad.packageName)) {
                return;
            }
        }

        renderAd(root, ad);
    }

    private void renderAd(CommonBean root, CommonBean ad) {
        if (listener != null) {
            listener.onAdBound(ad);
        }
        // This local shadows the AdListener field, so later uses of listener in this method mean
        // the click listener.
        AdClickListener listener = new AdClickListener(root, ad);

        ImageView iv = (ImageView) container.findViewById(R.id.item_avater);
        // The avatar is shown only for styles 1 and 2 with a non-empty image. Every other style,
        // such as code 0 accepted by findFirstValidAd, hides it.
        if ((AdViewStyle.Style2.code() == ad.viewStyle || AdViewStyle.Style1.code() == ad.viewStyle)
                && !StringUtils.isEmpty(ad.image)) {
            ImageDisplayManager.getInstance().display(iv, ad.image, ImageDisplayManager.createRoundedOptions(R.drawable.tdd_default_avater));
        } else {
            iv.setVisibility(View.GONE);
        }

        // Style 3 shows only the full image and clears the container's padding; the other branches
        // do not set padding back.
        if (AdViewStyle.Style3.code() == ad.viewStyle) {
            container.findViewById(R.id.ad_type_1_layout).setVisibility(View.GONE);
            container.findViewById(R.id.ad_type_2_layout).setVisibility(View.GONE);

            ImageView type3 = (ImageView) container.findViewById(R.id.ad_type_3_layout);
            type3.setVisibility(View.VISIBLE);
            ImageDisplayManager.getInstance().displayDefault(type3, ad.image);

            container.setPadding(0, 0, 0, 0);
        } else if (AdViewStyle.Style2.code() == ad.viewStyle) {
            container.findViewById(R.id.ad_type_1_layout).setVisibility(View.GONE);
            container.findViewById(R.id.ad_type_2_layout).setVisibility(View.VISIBLE);

            TextView titleTv = (TextView) container.findViewById(R.id.item_title_2);
            TextView subtitleTv = (TextView) container.findViewById(R.id.item_subtitle_2);
            if (!StringUtils.isEmpty(ad.title)) {
                titleTv.setText(ad.title);
            } else {
                titleTv.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ad.description)) {
                subtitleTv.setText(ad.description);
            } else {
                subtitleTv.setVisibility(View.GONE);
            }
        } else {
            container.findViewById(R.id.ad_type_1_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.ad_type_2_layout).setVisibility(View.GONE);

            ImageView sortIv = (ImageView) container.findViewById(R.id.source_icon);
            TextView titleTv = (TextView) container.findViewById(R.id.item_title);
            TextView priceTv = (TextView) container.findViewById(R.id.item_price);
            TextView originalPriceTv = (TextView) container.findViewById(R.id.item_original_price);
            TextView salesTv = (TextView) container.findViewById(R.id.item_sales);
            Button btn = (Button) container.findViewById(R.id.button_detail);

            // Product layout: the price is prefixed with the yuan sign and the sales count is
            // followed by the purchase suffix.
            titleTv.setText(ad.title);
            priceTv.setText("￥" + ad.price);
            salesTv.setText(ad.sales + "人购买");
            // adSource must be non-null here or equals throws. "tm" selects one source icon and
            // any other value selects the other.
            if (ad.adSource.equals("tm")) {
                sortIv.setImageResource(R.drawable.tdd_src_tmall);
            } else {
                sortIv.setImageResource(R.drawable.tdd_src_tb);
            }
            // The struck-through original price appears only when it is non-zero and differs from
            // the price. With price 59 and originalPrice 99 it shows "原价:99"; with originalPrice 0
            // or 59 it is hidden.
            if (ad.originalPrice != 0 && ad.originalPrice != ad.price) {
                originalPriceTv.setVisibility(View.VISIBLE);
                String str = "原价:" + ad.originalPrice;
                SpannableString spanStr = new SpannableString(str);
                StrikethroughSpan span = new StrikethroughSpan();
                spanStr.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPriceTv.setText(spanStr);
            } else {
                originalPriceTv.setVisibility(View.GONE);
            }

            // Only the product layout has a detail button; the container gets the same listener in
            // every layout below.
            btn.setOnClickListener(listener);
        }
        AnalyticsTracker.onEvent("HeaderAdShow", "" + ad.resourceId);

        container.setOnClickListener(listener);
    }

    /**
     * Splits on a literal pipe, escaped because split takes a regex, and silently skips pieces
     * that are not integers. "12|x|7" gives {12, 7}, and an empty string gives an empty set. The
     * result is never null.
     */
    private HashSet<Integer> parseClickedIds(String content) {
        HashSet<Integer> clickIds = new HashSet<Integer>();
        String[] ids = content.split("\\|");
        if (ids != null && ids.length != 0) {
            for (String id : ids) {
                try {
                    int nID = Integer.parseInt(id);
                    if (!clickIds.contains(nID)) {
                        clickIds.add(nID);
                    }
                } catch (Exception e) {
                }
            }
        }
        return clickIds;
    }

    /**
     * Appends the id only when it is not stored yet: with "12|7" stored, id 5 gives "12|7|5", and
     * an empty value gives "5".
     */
    private void markClicked(int rId) {
        String key = "key_already_click_ad_ids";
        String content = PreferenceUtils.getString(key, "");
        HashSet<Integer> clickedIds = parseClickedIds(content);
        if (clickedIds == null || !clickedIds.contains(rId)) {
            PreferenceUtils.putString(key, StringUtils.isEmpty(content) ? String.valueOf(rId) : (content + "|" + String.valueOf(rId)));
        }
    }

    /**
     * Re-reads and re-parses the stored string on every call, so ids recorded by markClicked are
     * seen at once.
     */
    private boolean isClicked(int rId) {
        String key = "key_already_click_ad_ids";
        String content = PreferenceUtils.getString(key, "");
        HashSet<Integer> clickedIds = parseClickedIds(content);
        if (clickedIds != null && clickedIds.contains(rId)) {
            return true;
        }
        return false;
    }

    private CommonBean findFirstValidAd(DuoList<CommonBean> ads) {
        if (ads == null) {
            return null;
        } else {
            for (CommonBean ad : ads) {
                // Returns the first ad whose style and action codes are below MAX. Zero and
                // negative codes also pass this check.
                if (ad.viewStyle < AdViewStyle.MAX.code() && ad.openType < AdActionType.MAX.code()) {
                    return ad;
                }
            }
        }
        return null;
    }

    private class AdClickListener implements View.OnClickListener {
        private CommonBean ad;
        private CommonBean rootBean;

        public AdClickListener(CommonBean root, CommonBean ad) {
            this.ad = ad;
            rootBean = root;
        }

        @Override
        public void onClick(View v) {
            // Action 5 opens the app market for the ad's package.
            if (AdActionType.Action5.code() == ad.openType) //打开应用市场
            {
                NativeInteraction.OpenMarket(
                        ad.packageName);
            } else if (AdActionType.Action4.code() == ad.openType) //启动新的Activity
            {
                // Action 4 reads title as a class name and description as JSON extras. If the
                // class cannot be loaded nothing opens, and bad JSON leaves the empty Bundle in
                // place.
                Class<?> cls = null;
                try {
                    cls = Class.forName(ad.title);
                } catch (Exception e) {
                }
                if (cls != null) {
                    Bundle bundle = new Bundle();
                    if (ad.description != null) {
                        try {
                            bundle = JsonBundles.toBundle(new JSONObject(ad.description));
                        } catch (Exception e) {
                        }
                    }
                    // The activity is not started here; an EventBus subscriber to
                    // OpenActivityEvent is expected to open it.
                    EventBus.getDefault().post(new OpenActivityEvent(cls, bundle));
                }
            } else if (AdActionType.Action3.code() == ad.openType) //search
            {
                SearchUtils.search(activity, ad.searchKey, ad.title);
            } else if (AdActionType.Action2.code() == ad.openType) //web url
            {
                AppUtils.openUrl(activity, ad.webUrl);
            } else {
                // Any other openType opens the ad in a web fragment, tagged with the root bean's
                // id or 0 when there is no root.
                WebViewFrg frg = new WebViewFrg();
                frg.setArguments(ad.buildBundle("navad", rootBean == null ? 0 : rootBean.rootId));
                NavigationUtils.replaceFragment(R.id.app_child_layout, frg);
            }

            // Once a one-shot ad is recorded, later bindAd calls skip it, and the AdListener is
            // told so the host can react.
            if (ad.clickOnce) {
                markClicked(ad.resourceId);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
            // Every click is reported, including clicks on one-shot ads.
            AnalyticsTracker.onEvent("HeaderAdClick", "" + ad.resourceId);
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
