/*
 * Album purchase page built on BaseBuyFrg. The album bean given to newInstance supplies the origin
 * arguments. Through buildUrl it also supplies a javascript:request call that passes the album id,
 * escaped title and image, child count, this user's price and coin balance into the page. That
 * call runs after page loads and on pay, logout and coin events. Pay requests from the page name a
 * goods id, type and channel; the user picks a channel when none matches, must log in for it, and
 * PayHelper.payAlbum then starts the purchase. The page's "buycoin" method opens the coin purchase
 * screen.
 */
package com.melnodex.child.story.ui.frg.buy;

import android.os.Bundle;
import android.text.TextUtils;

import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.buy.PayHelper;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.ui.activity.buy.BuyDuoActivity;
import com.melnodex.child.story.ui.view.dialog.PayChannelPopup;

import lib.common.base.log.Logger;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 专辑购买
 *
 */
public class BuyAlbumWebFrg extends BaseBuyFrg {
    /**
     * Set directly by newInstance rather than through the arguments; buildUrl and buyVip read it.
     */
    private CommonBean bean;

    public static BuyAlbumWebFrg newInstance(CommonBean bean) {
        // Only frm, frmpid and frmRootid are put in the arguments, so fromRid keeps its default of
        // 0.
        BuyAlbumWebFrg fragment = new BuyAlbumWebFrg();
        fragment.bean = bean;
        Bundle bundle = new Bundle();
        bundle.putString("frm", bean.framePath);
        bundle.putInt("frmpid", bean.resourceId);
        bundle.putInt("frmRootid", bean.rootId);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are escaped first so those added before quotes are not doubled: a'b becomes
        // a\'b, and a\b becomes a\\b.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected String buildUrl(DuoUser user) {
        int originPrice = bean.price;
        // The VIP price applies only to users with a privilege: with price 30 and vipPrice 20, a
        // privileged user gets 20 and others get 30.
        int vipPrice = user != null && user.hasAnyPrivilege() ? bean.vipPrice : originPrice;
        int coinAmount = user == null ? 0 : user.getWallet();


        // Uses the small image when present, else the full image.
        String imgUrl = TextUtils.isEmpty(bean.smallImage) ? bean.image : bean.smallImage;

        int sellType = bean.method;
        String value = "javascript:request(" + bean.resourceId + ",'" + escapeJs(bean.title) + "'," + "'"
                + escapeJs(imgUrl) + "'," + bean.childCount + "," + vipPrice + "," + coinAmount
                + "," + sellType + ")";
        Logger.d("TAG", "value: " + value);
        return value;
    }

    private void buyVip(final PayChannel type, final long goodsId,
                        final int goodsType) {
        // MI channels are mapped to their base channel before login and payment.
        final PayChannel channel = convertPayType(type);
        UserManager.getInstance().requireLoginByChannel(getHostActivity(), channel, new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser param, Object extra) {
                ShareHelper.onEventWithKeyValue("buy_vip_info", getSourceTag(), channel.toString() + "_" + goodsId);
                PayHelper.payAlbum(getHostActivity(), channel, goodsId, fromSource, fromRid, fromPid, fromRootId, goodsType, bean.method);
                return null;
            }
        });
    }

    @Override
    protected void refreshUser() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        webView.loadUrl(buildUrl(user));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCoin(BuyEvents.TrackListStart event) {
        // Pushes the album data and coin balance into the page again when this event arrives.
        refreshUser();
        Logger.d("TAG", "onBuyCoin");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the pay observer on every resume, which puts it back after onUnknownMethod
        // removed it for the coin page.
        EventCenter.getInstance().register(EventType.OBSERVER_PAY, payObserver);
    }

    @Override
    protected void payForGoods(String value) {
        try {
            JSONObject json = new JSONObject(value);
            final int goodsId = JsonUtil.getInt(json, "gid", 0);
            // A missing or zero gid stops the purchase.
            if (goodsId == 0)
                return;
            String channel = JsonUtil.getString(json, "channel", "");
            final int goodsType = JsonUtil.getInt(json, "goodstype", 0);
            final PayChannel type = PayChannel.fromCode(channel);
            // When the channel code gives no PayChannel, the user picks one in a popup before
            // buyVip runs.
            if (type == null) {

                PayChannelPopup popup = PayChannelPopup.getInstance(getHostActivity(), new PayChannelPopup.OnPayChannelSelectedListener() {
                    @Override
                    public void onPayChannelSelected(PayChannel channel) {
                        buyVip(channel, goodsId, goodsType);
                    }
                });
                popup.showInCenter(webView);
            } else {
                buyVip(type, goodsId, goodsType);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onUnknownMethod(String method) {
        Logger.d("TAG", "method: " + method);
        if (method.equals("buycoin")) {//打开购买币的页面
            // The pay observer is removed before the coin page opens, so it is not registered
            // while that page is shown; onResume registers it again.
            EventCenter.getInstance().unregister(EventType.OBSERVER_PAY, payObserver);
            BuyDuoActivity.startCoinWebChecked(getActivity(), fromSource, fromRid, fromPid, fromRootId, false);
        }
    }


    @Override
    protected String getVipConfig() {
        // A non-empty value here replaces getUrl as the page address.
        return AppConfig.VIP_CONF.getPayAlbumUrl();
    }

    @Override
    protected String getUrl() {
        // Ends with "?", so onCreate appends "did=" without a leading "&".
        return "https://shop.example/baby/v1/pay/pages/app/buyalbum.php?";
    }


    @Override
    public String getSourceTag() {
        return "album";
    }

    @Override
    protected String getTitle() {
        return "专辑购买";
    }
}
