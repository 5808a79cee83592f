/*
 * Picks one header ad from a list and renders it into an inflated header layout, then routes taps
 * to the action that the ad's openType selects. createView must run before showAd, because
 * renderHeader looks up every child view through container. pickAd filters the list by style
 * range, openType range, a click history kept in Prefs as a pipe-separated id string, and for
 * market ads whether the package is already installed. It then rotates through the remaining ads
 * with a static index that is also saved in Prefs. renderHeader chooses one of three layouts from
 * viewStyle and attaches an AdClickListener, which performs the action and, for hide-after-click
 * ads, records the id and tells the listener.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.JsonBundles;
import com.melnodex.child.story.event.OpenActivityEvent;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.activity.buy.BaseBuyActivity;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PageJumpUtils;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.imageloader.RoundCornerTransform;

import lib.common.app.util.ApkInstaller;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HeaderAdView {

    private Activity activity;
    /**
     * Null until createView runs; renderHeader and getContainer rely on it being set.
     */
    private View container;
    /**
     * Optional; every callback site checks it for null first.
     */
    private HeaderAdListener listener = null;

    public HeaderAdView(Activity activity) {
        this.activity = activity;
    }

    public View getContainer() {
        return container;
    }

    /**
     * onAdSelected receives the chosen ad before any view is filled; onAdClosed fires after a tap
     * on an ad marked hideAfterClick.
     */
    public interface HeaderAdListener {
        public void onAdSelected(CommonBean ad);

        public void onClick(View view);

        public void onAdClosed();
    }

    public View createView() {
        // Inflated with no parent, so the caller attaches the returned root; only the inner
        // layout_container is kept.
        View view = activity.getLayoutInflater().inflate(R.layout.view_ad_header_cathome, null);
        container = view.findViewById(R.id.layout_container);
        return view;
    }

    /**
     * 选出一条可展示的广告并显示，没有可展示的广告时返回 false
     */
    public boolean showAd(CommonBean source, FilterableList<CommonBean> ads) {
        // Null comes back for a null list or when no ad survives filtering, and then no view is
        // touched.
        CommonBean ad = pickAd(ads);
        if (ad == null) {
            return false;
        }
        renderHeader(source, ad);
        return true;
    }

    private void renderHeader(CommonBean source, CommonBean ad) {
        if (listener != null) {
            listener.onAdSelected(ad);
        }

        final CommonBean banner = ad;
        final CommonBean head = source;
        // One listener instance serves both the container and, in the product layout, the buy
        // button, so both taps run the same action.
        AdClickListener clickListener = new AdClickListener(head, banner);
        ImageView background = (ImageView) container.findViewById(R.id.item_avater);

        // The avatar image is used only by styles 1 and 2 with a non-empty imageUrl. Views are
        // reused, so this branch shows the avatar when it applies and hides it otherwise.
        if ((AdStyle.Style2.getValue() == banner.viewStyle || AdStyle.Style1.getValue() == banner.viewStyle) && !StringUtils.isEmpty(banner.image)) {
            background.setVisibility(View.VISIBLE);
            ImageDisplayManager.getInstance().display(background, banner.image,
                    ImageDisplayManager.createRoundedOptions(R.drawable.tdd_default_avater));
        } else {
            background.setVisibility(View.GONE);
        }

        // Style 3 hides both text layouts and shows only the image view.
        if (AdStyle.Style3.getValue() == banner.viewStyle) {
            container.findViewById(R.id.ad_type_1_layout).setVisibility(View.GONE);
            container.findViewById(R.id.ad_type_2_layout).setVisibility(View.GONE);
            final ImageView adImage = (ImageView) container.findViewById(R.id.ad_type_3_layout);
            adImage.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .asBitmap()
                    .load(banner.image)
                    .apply(new RequestOptions().transform(new RoundCornerTransform(2)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Height is scaled to the view's measured width to keep the bitmap's
                            // aspect ratio: a 600x200 bitmap in a view measured 300 wide gives h =
                            // 200*300/600 = 100.
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            int w = adImage.getMeasuredWidth();
                            // Before the view is measured, w is 0; the height is then left as it
                            // was, but the bitmap is still set below.
                            if (w > 0) {
                                int h = height * w / width;
                                if (w > 0 && h > 0) {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                                    params.height = h;
                                    adImage.setLayoutParams(params);
                                }
                            }
                            adImage.setImageBitmap(resource);
                        }
                    });
            // Padding is zeroed only on the style 3 path.
            container.setPadding(0, 0, 0, 0);
        } else if (AdStyle.Style2.getValue() == banner.viewStyle) {
            container.findViewById(R.id.ad_type_1_layout).setVisibility(View.GONE);
            container.findViewById(R.id.ad_type_2_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.ad_type_3_layout).setVisibility(View.GONE);
            TextView title = (TextView) container.findViewById(R.id.item_title_2);
            TextView desc = (TextView) container.findViewById(R.id.item_subtitle_2);
            if (!StringUtils.isEmpty(banner.title)) {
                title.setVisibility(View.VISIBLE);
                title.setText(banner.title);
            } else {
                title.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(banner.description)) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(banner.description);
            } else {
                desc.setVisibility(View.GONE);
            }
        } else {
            // Any other viewStyle that got past pickAd's filter uses the product layout.
            container.findViewById(R.id.ad_type_1_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.ad_type_2_layout).setVisibility(View.GONE);
            container.findViewById(R.id.ad_type_3_layout).setVisibility(View.GONE);

            ImageView icon = (ImageView) container.findViewById(R.id.source_icon);
            TextView title = (TextView) container.findViewById(R.id.item_title);
            TextView pay = (TextView) container.findViewById(R.id.item_price);
            TextView price = (TextView) container.findViewById(R.id.item_original_price);
            TextView saleCount = (TextView) container.findViewById(R.id.item_sales);
            Button goToBuy = (Button) container.findViewById(R.id.button_detail);

            title.setText(banner.title);
            // Price gets a currency prefix, and sales get a buyer-count suffix.
            pay.setText("￥" + banner.price);
            saleCount.setText(banner.sales + "人购买");
            // Only shopType "tm" picks the first icon; any other value picks the second.
            if (banner.shopType.equals("tm")) {
                icon.setImageResource(R.drawable.tdd_src_tmall);
            } else {
                icon.setImageResource(R.drawable.tdd_src_tb);
            }
            // Example: price 19.9 with originalPrice 29.9 shows a struck-through "原价:29.9"; an
            // originalPrice of 0 or one equal to price hides the line.
            if (banner.originalPrice == 0 || banner.originalPrice == banner.price) { // 原价不可用
                price.setVisibility(View.GONE);
            } else {
                price.setVisibility(View.VISIBLE);
                String originalPrice = "原价:" + banner.originalPrice;
                SpannableString spannableString = new SpannableString(originalPrice);
                //中划线
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                // The span covers the whole text, label included.
                spannableString.setSpan(strikethroughSpan, 0, originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setText(spannableString);

            }
            goToBuy.setOnClickListener(clickListener);
        }
        // A show event with the resourceId is logged on every render, whatever the style.
        ShareHelper.onEventWithLabel("HeaderAdShow", "" + banner.resourceId);
        container.setOnClickListener(clickListener);
    }

    private CommonBean pickAd(FilterableList<CommonBean> ads) {
        if (ads == null) {
            return null;
        }
        List<CommonBean> availableAdList = new ArrayList<>();
        for (CommonBean ad : ads) {
            // Keeps ads whose viewStyle is below MAX (4) and whose openType is at most the number
            // of AdAction constants (6).
            if (AdStyle.MAX.getValue() > ad.viewStyle && AdAction.values().length >= ad.openType) {
                // Ads marked hideAfterClick drop out once their id is in the stored click list.
                if (!(ad.hideAfterClick && isAdClicked(ad.resourceId))) { // 是否已经点击过
                    // Market ads count only when there is an activity to query and the package is
                    // not installed.
                    if (AdAction.OpenMarket.getValue() == ad.openType) {
                        if (activity != null) {
                            if (!ApkInstaller.isInstalled(activity, ad.packageName)) {
                                availableAdList.add(ad);
                            }
                        }
                    } else {
                        availableAdList.add(ad);
                    }
                }
            }
        }

        if (availableAdList.size() == 0) {
            return null;
        }

        // 上次展示的位置只在首次使用时读取一次
        if (lastShownIndex < 0) {
            lastShownIndex = Prefs.getInt("key_last_showed_ad_pos", 0);
        }
        // Round robin over the filtered list: a stored 2 with 3 ads available gives 3, which wraps
        // to 0. The list is rebuilt on each call, so the index points into the current filtered
        // list, not the full one.
        int showIndex = lastShownIndex + 1;
        if (showIndex >= availableAdList.size()) {
            showIndex = 0;
        }
        lastShownIndex = showIndex;
        // Saved so the rotation carries on across process restarts.
        Prefs.putInt("key_last_showed_ad_pos", showIndex);
        return availableAdList.get(showIndex);
    }

    /**
     * Static, so every HeaderAdView instance in the process shares one rotation; -1 means it has
     * not yet been loaded from Prefs.
     */
    private static int lastShownIndex = -1;

    /**
     * Splits the stored pipe-separated text into ids; tokens that fail to parse are dropped
     * without error.
     */
    private HashSet<Integer> parseClickedIds(String val) {
        HashSet<Integer> idSet = new HashSet<>();
        String[] tmpIds = val.split("\\|");
        if (tmpIds == null || tmpIds.length == 0)
            return idSet;
        for (String id : tmpIds) {
            try {
                int tmpid = Integer.parseInt(id);
                if (!idSet.contains(tmpid)) {
                    idSet.add(tmpid);
                }
            } catch (Exception ex) {
            }
        }
        return idSet;
    }

    /**
     * Appends the id with a pipe separator, for example "12|7" plus 9 becomes "12|7|9"; an id
     * already present leaves the value as it is.
     */
    private void markAdClicked(int adid) {
        String tmp = Prefs.getString("key_already_click_ad_ids", "");
        HashSet<Integer> idSet = parseClickedIds(tmp);

        if (idSet != null && idSet.contains(adid)) { // 广告已点击过，不再重复写入
            return;
        }

        if (!StringUtils.isEmpty(tmp)) {
            tmp = tmp + "|" + adid;
        } else {
            tmp = "" + adid;
        }
        Prefs.putString("key_already_click_ad_ids", tmp);
    }

    /**
     * Reads and parses the stored list again on each call, so pickAd parses it once per
     * hideAfterClick ad.
     */
    private boolean isAdClicked(int adid) {
        String tmp = Prefs.getString("key_already_click_ad_ids", "");
        HashSet<Integer> idSet = parseClickedIds(tmp);

        if (idSet != null && idSet.contains(adid)) {
            return true;
        }

        return false;
    }

    public void setListener(HeaderAdListener listener) {
        this.listener = listener;
    }

    /**
     * Captures the source and ad at render time, so a tap acts on the ad that was shown even if
     * showAd runs again later.
     */
    private class AdClickListener implements View.OnClickListener {
        private CommonBean ad;
        private CommonBean source;

        public AdClickListener(CommonBean source, CommonBean ad) {
            this.ad = ad;
            this.source = source;
        }

        private void startIntent(Intent intent) {
            activity.startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            // For OpenAct, ad.title holds a class name; a name that fails to load ends the tap
            // here, skipping the hide bookkeeping and click event below.
            if (AdAction.OpenAct.getValue() == ad.openType) {
                Class<?> actCls = null;
                try {
                    actCls = Class.forName(ad.title);
                } catch (Exception ex) {
                    return;
                }
                if (actCls == null) {
                    return;
                }
                // The ad's extras go into the intent, and the source's from and rootId are added
                // when a source exists.
                Bundle bundle = ad.extras;
                if (bundle == null) {
                    bundle = new Bundle();
                }
                final Intent intent = new Intent(activity, actCls);
                intent.putExtras(bundle);
                if (source != null) {
                    intent.putExtra("frm", source.from);
                    intent.putExtra("frmRootid", source.rootId);
                }
                try {
                    // Only direct subclasses of BaseBuyActivity are gated by ParentDialog, which
                    // starts the intent from its callback. Returning here skips the hide
                    // bookkeeping and click event at the end.
                    if (actCls.getSuperclass() == BaseBuyActivity.class) {
                        ParentDialog.show(activity, () -> startIntent(intent));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.startActivity(intent);
            } else if (AdAction.OpenMarket.getValue() == ad.openType) {
                NativeInteraction.OpenMarket(ad.packageName);
            } else if (AdAction.Action4.getValue() == ad.openType) { //跳转到指定界面，通过EventBus传递事件
                Class<?> actCls = null;
                try {
                    actCls = Class.forName(ad.title);
                } catch (Exception ex) {
                }
                // Action4 posts an event instead of starting the activity itself; description is
                // parsed as JSON into the extras, and a parse failure leaves an empty bundle.
                if (actCls != null) {
                    Bundle extra = new Bundle();
                    if (ad.description != null) {
                        try {
                            JSONObject object = new JSONObject(ad.description);
                            extra = JsonBundles.toBundle(object);
                        } catch (Exception e) {
                        }
                    }
                    EventBus.getDefault().post(new OpenActivityEvent(actCls, extra));
                }
            } else if (AdAction.Action3.getValue() == ad.openType) {
                // Action3 opens ad.url in the album web view, titled with ad.title.
                PageJumpUtils.openPicAlbumWebView(activity, ad.url, ad.title);
            } else if (AdAction.Action2.getValue() == ad.openType) {
                // Action2 launches the installed app named by packageName.
                ApkInstaller.launchApp(activity, ad.packageName);
            } else {
                // Action1 and any other openType open ad content in a WebViewFrg that replaces the
                // main fragment; rootId falls back to 0 without a source.
                Fragment fragment = new WebViewFrg();
                Bundle args = ad.buildBundle("navad", source == null ? 0 : source.rootId);
                fragment.setArguments(args);
                FragmentNavigator.replaceMainFragment(R.id.app_child_layout, fragment);
            }

            // Recording the id makes pickAd skip this ad from now on, and onAdClosed lets the host
            // react right away.
            if (ad.hideAfterClick) {
                markAdClicked(ad.resourceId);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
            ShareHelper.onEventWithLabel("HeaderAdClick", "" + ad.resourceId);
        }
    }

    /**
     * MAX(4) serves only as the upper bound in pickAd's filter; renderHeader draws styles 1 to 3.
     */
    enum AdStyle {
        Style1(1), Style2(2), Style3(3), MAX(4);
        private int value;

        private AdStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values are compared with CommonBean.openType; the number of constants bounds the openTypes
     * that pickAd accepts.
     */
    enum AdAction {
        Action1(1), Action2(2), Action3(3), Action4(4), OpenMarket(5), OpenAct(6);
        private int value;

        private AdAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
