/*
 * Handles the pay request from the coin purchase web page. The page's JSON names the goods, the
 * coin count and, optionally, the channel. When no channel is found, a picker pops up first. The
 * chosen channel then passes a login check before the coin payment starts. The other overrides
 * supply the page address, the config URL, the source tag and the title.
 */
package com.melnodex.child.story.ui.frg.buy;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.buy.PayHelper;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.view.dialog.PayChannelPopup;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 购买币: the page's pay button sends the goods id, the channel and the number of coins.
 */
public class BuyCoinWebFrg extends BaseBuyFrg {

    /**
     * The payment starts only inside the login callback, so it waits until a user suited to the
     * converted channel is logged in.
     */
    private void buyCoin(final PayChannel type, final long goodsId, final int count) {
        final PayChannel channel = convertPayType(type);
        UserManager.getInstance().requireLoginByChannel(getHostActivity(), channel, new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser param, Object extra) {
                // The event value ends with the goods id: goods 42 gives a value ending in "_42".
                ShareHelper.onEventWithKeyValue("buy_vip_info", getSourceTag(), channel.toString() + "_" + goodsId);
                PayHelper.payCoin(getHostActivity(), channel, goodsId, fromSource, fromRid, fromPid, fromRootId, count);
                return null;
            }
        });
    }

    @Override
    protected void payForGoods(String value) {
        // Any failure while reading value, such as text that is not JSON, is caught here, so no
        // payment starts and nothing is reported.
        try {
            JSONObject json = new JSONObject(value);
            final int goodsId = JsonUtil.getInt(json, "gid", 0);
            // A missing gid reads as 0, which means there are no goods, so nothing happens.
            if (goodsId == 0)
                return;
            // The count falls back to 0 when the JSON has none.
            final int count = JsonUtil.getInt(json, "count", 0);
            PayChannel type = PayChannel.fromCode(JsonUtil.getString(json, "channel", ""));
            // When fromCode finds no channel for the code, the user picks one in a popup centred
            // over the web view, and the same buyCoin path follows.
            if (type == null) {
                PayChannelPopup popup = PayChannelPopup.getInstance(getHostActivity(), new PayChannelPopup.OnPayChannelSelectedListener() {
                    @Override
                    public void onPayChannelSelected(PayChannel channel) {
                        buyCoin(channel, goodsId, count);
                    }
                });
                popup.showInCenter(webView);
            } else {
                buyCoin(type, goodsId, count);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected String getVipConfig() {
        return AppConfig.VIP_CONF.getPayCoinUrl();
    }

    @Override
    protected String getUrl() {
        return BabyApi.BUY_COIN_WEB;
    }

    @Override
    public String getSourceTag() {
        return "coin";
    }

    @Override
    protected String getTitle() {
        return "购买";
    }
}
