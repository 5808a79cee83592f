/*
 * Implements the WeChat payment channel by delegating to a WxPayHelper obtained for the given
 * activity. startPay calls the helper's startPay only when the response exists and its retCode is
 * 200. queryOrder saves the order data through the helper and returns a PayResult whose payload is
 * the server's cid. Unlike the Alipay channel, a missing retCode defaults to 0 and counts as
 * failure.
 */
package com.melnodex.child.story.pay.channel;

import android.app.Activity;

import com.melnodex.child.story.buy.PayHandler;
import com.melnodex.child.story.share.WxPayHelper;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.pay.model.PayResult;
import com.melnodex.child.story.share.ShareHelper;

import com.melnodex.base.utils.ToastUtil;
import lib.common.base.log.Logger;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONObject;

public class WxPayChannel implements PayHandler {
    @Override
    public void reset() {
        ShareHelper.onEventWithLabel("buy_vip_wx_result", "order_network_error");
    }

    @Override
    public void startPay(Activity activity, JSONObject resultJson, boolean userBuy, int payType) {
        WxPayHelper wxPayHelper = WxPayHelper.getInstance(activity);
        if (resultJson == null) {
            ToastUtil.showError("生成订单失败");
            ShareHelper.onEventWithLabel("buy_vip_wx_result", "order_empty_response");
            return;
        }

        // Defaulting to 0 means a response without retCode fails; for example, {} shows the error
        // toast with the label order_errCode_0.
        int retCode = JsonUtil.getInt(resultJson, "retCode", 0);
        if (retCode == 200) {
            Logger.debug("paytag", "wx pay call app");
            wxPayHelper.startPay(resultJson, userBuy, payType);
        } else {
            ToastUtil.showError("生成订单失败");
            ShareHelper.onEventWithLabel("buy_vip_wx_result", "order_errCode_" + JsonUtil.getInt(resultJson, "retCode", 0));
        }
    }

    @Override
    public boolean isPayAvailable(Activity activity) {
        WxPayHelper wxPayHelper = WxPayHelper.getInstance(activity);
        // A null helper and an unsupported client are handled alike: the user gets a toast and
        // payment is refused.
        if (wxPayHelper == null || !wxPayHelper.isSupported()) {
            ToastUtil.showError("您未安装微信客户端或当前微信版本太低");
            ShareHelper.onEventWithLabel("buy_vip_wx_result", "not_install_app");
            return false;
        }
        return true;
    }

    @Override
    public PayResult queryOrder(Activity activity, JSONObject resultJson, boolean userBuy) {
        if (resultJson == null) {
            ToastUtil.showError("生成订单失败");
            ShareHelper.onEventWithLabel("sign_wx_result", "sign_empty_response");
            return null;
        }
        WxPayHelper wxPayHelper = WxPayHelper.getInstance(activity);
        int retCode = JsonUtil.getInt(resultJson, "retCode", 0);
        if (retCode == 200) {
            String orderData = JsonUtil.getString(resultJson, "data", "");
            if (StringUtils.isEmpty(orderData)) {
                ToastUtil.showError("生成订单出错");
                return null;
            }
            // The cid value, or an empty string if absent, becomes the PayResult payload.
            String payload = JsonUtil.getString(resultJson, "cid", "");
            // The order data is handed to the helper before the result is returned to the caller.
            wxPayHelper.saveOrder(orderData);
            return new PayResult.Builder().setChannel(PayChannel.Wx).setPayload(payload).setUserBuy(userBuy).build();
        } else if (retCode == 3009) {
            ToastUtil.showError("您已购买过包月，请解约后重新签约");
        } else {
            ToastUtil.showError("支付下单失败");
        }
        // Both non-200 branches fall through to here, so a second toast follows the first. The
        // event label carries the code, for example sign_errCode_3009.
        ToastUtil.showError("生成订单失败");
        ShareHelper.onEventWithLabel("sign_wx_result", "sign_errCode_" + JsonUtil.getInt(resultJson, "retCode", 0));
        return null;
    }
}
