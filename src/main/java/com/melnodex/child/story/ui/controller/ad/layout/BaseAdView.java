/*
 * Base for ad renderers that inflate one view holder of type T per ad position into a host layout
 * and then show whichever holder matches a given ad. Subclasses fill viewMap in prepareViews.
 * Later, show, getAdView and getAdViews look holders up through findAdView, so prepareViews must
 * run first or every lookup returns null. bindLogo adapts the shared logo view to the ad network
 * of the ad being shown.
 */
package com.melnodex.child.story.ui.controller.ad.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.BaiduAd;
import com.melnodex.child.story.ad.item.GdtAd;
import com.melnodex.child.story.ad.item.TtAd;
import com.melnodex.child.story.config.bean.PosIdBean;

import java.util.HashMap;
import java.util.List;

/**
 * 内容区域广告
 */
public abstract class BaseAdView<T> {

    protected AdLayoutHost host;
    protected List<PosIdBean> posIds;

    // 对应广告view
    protected HashMap<String, T> viewMap = new HashMap<>();
    /**
     * Shared logo view taken from the host by subclass constructors; it may stay null, which
     * hideLogo tolerates.
     */
    protected ImageView logoView;

    public BaseAdView(AdLayoutHost host, List<PosIdBean> posIds) {
        this.host = host;
        this.posIds = posIds;
    }

    /**
     * Holders are stored under each position's posid, so a hit needs the ad's tag to equal that
     * posid; a null ad or map gives null.
     */
    protected T findAdView(AdData ad) {
        if (viewMap == null || ad == null)
            return null;
        return viewMap.get(ad.getTag());
    }

    /**
     * 准备广告
     */
    public void prepareViews() {
    }

    /**
     * 显示广告
     * @param ad 广告item
     */
    public abstract void show(AdData ad);

    /**
     * 获取广告根view
     * @param ad 广告item
     */
    public abstract View getAdView(AdData ad);

    /**
     * 获取可以点击的广告view
     * @param ad 广告item
     */
    public abstract List<View> getAdViews(AdData ad);

    /**
     * 隐藏广告
     */
    public void hideLogo() {
        if (logoView != null)
            logoView.setVisibility(View.GONE);
    }

    /**
     * 广告logo显示或隐藏
     *
     * @param ad      广告item
     * @param logoImg 要设置logo的view
     */
    protected void bindLogo(AdData ad, ImageView logoImg) {
        if (logoImg == null)
            return;
        // Made visible first so each branch starts from a shown logo; only the GDT branch hides it
        // again, and ads of any other type keep whatever image the view already had.
        logoImg.setVisibility(View.VISIBLE);
        if(ad instanceof BaiduAd) {
            logoImg.setImageResource(R.drawable.ic_logo_baidu);
            // Width and height are written into the view's existing layout params, which must
            // therefore be non-null.
            ViewGroup.LayoutParams params = logoImg.getLayoutParams();
            params.width= (int) App.getContext().getResources().
                    getDimension(R.dimen.baidu_logo_width);
            params.height =(int) App.getContext().getResources().
                    getDimension(R.dimen.baidu_logo_height);
        } else if (ad instanceof GdtAd) {
            logoImg.setVisibility(View.GONE);
        } else if(ad instanceof TtAd) {
            // TT ads supply their own logo bitmap from the SDK object; the width uses the TT
            // dimension while the height reuses the Baidu one.
            logoImg.setImageBitmap(((TtAd) ad).getAd().getAdLogo());
            ViewGroup.LayoutParams params = logoImg.getLayoutParams();
            params.width= (int) App.getContext().getResources().
                    getDimension(R.dimen.tt_logo_width);
            params.height =(int) App.getContext().getResources().
                    getDimension(R.dimen.baidu_logo_height);
        }
    }

    /**
     * 仅显示图片
     */
    public abstract boolean isImageOnly();
}
