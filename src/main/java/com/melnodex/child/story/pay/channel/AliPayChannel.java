/*
 * Implements the Alipay payment channel. startPay checks the server's order response and runs the
 * Alipay SDK call on a new thread. The raw SDK result, together with the trade id, userBuy and
 * payType, is posted back in a Message to a Handler that reads the status code. queryOrder does
 * not use the SDK: it opens the Alipay app through an alipays URI that carries the URL-encoded
 * sign params. isPayAvailable only checks that the Alipay client package is installed. The three
 * bundle key fields tie the worker thread that writes the Message to the handler that reads it.
 */
package com.melnodex.child.story.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.melnodex.child.story.App;
import com.melnodex.child.story.buy.PayHandler;
import com.melnodex.child.story.buy.PayHelper;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.pay.model.PayResult;
import com.melnodex.child.story.share.ShareHelper;

import lib.common.base.log.Logger;
import lib.common.app.util.ApkInstaller;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

// 支付宝支付
public class AliPayChannel implements PayHandler {
    private final String tradeIdKey = "DATA_TRADEID";
    private final String userBuyKey = "DATA_IS_USER_BUY";
    private final String payTypeKey = "DATA_PAY_TYPE";
    private static final int MSG_PAY_RESULT = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this channel, so
     * the result handling below runs on that thread rather than on the payment thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // msg.obj is the Map returned by payV2 in startPay's runnable, so the
                    // unchecked cast matches what is posted there.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // These values come from the Bundle filled in startPay's runnable under
                        // the same key fields, so the keys must stay identical on both sides.
                        String tradeId = msg.getData().getString(tradeIdKey);
                        boolean userBuy = msg.getData().getBoolean(userBuyKey);
                        int payType = msg.getData().getInt(payTypeKey);
                        // Only status 9000 reaches PayHelper, with the success flag set to true.
                        PayHelper.handlePayResult(PayChannel.Ali, tradeId, true, userBuy, payType);
                        ShareHelper.onEventWithLabel("buy_vip_ali_result", "verify_v2_ok");
                    } else {
                        // 判断resultStatus 为6001代表未完成支付
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // Any status other than 9000 or 6001 that comes with an empty result
                            // string gets neither a toast nor an analytics event.
                            ToastUtil.showInfo("支付未完成");
                        } else if (!TextUtils.isEmpty(resultInfo)) {
                            // 其他状态且带有结果信息时视为支付失败
                            ToastUtil.showError("支付失败");
                            ShareHelper.onEventWithLabel("buy_vip_ali_result", "verify_v2_fail");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    
    @Override
    public void reset() {
        // Records a network-failure analytics event and does nothing else.
        ShareHelper.onEventWithLabel("buy_vip_ali_result", "network_failed");
    }

    @Override
    public void startPay(final Activity activity, JSONObject resultJson, final boolean userBuy, final int payType) {
        // The default of 200 means a response with no retCode is treated as success; for example,
        // {"data":"x"} goes on to payment.
        int retCode = JsonUtil.getInt(resultJson, "retCode", 200);
        if (retCode != 200) {
            ToastUtil.showError("支付下单失败");
            ShareHelper.onEventWithLabel("buy_vip_ali_result", "order_" + retCode);
            return;
        }
        // data is the order string handed unchanged to payV2.
        final String data = JsonUtil.getString(resultJson, "data", "");
        if (StringUtils.isEmpty(data)) {
            ToastUtil.showError("支付下单信息获取失败");
            ShareHelper.onEventWithLabel("buy_vip_ali_result", "order_empty_data");
            return;
        }
        // tid defaults to an empty string and is passed to the handler as the trade id.
        final String tid = JsonUtil.getString(resultJson, "tid", "");
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // instead of the caller's.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(data, true);
                Logger.info("msp", result.toString());

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString(tradeIdKey, tid);
                bundle.putBoolean(userBuyKey, userBuy);
                bundle.putInt(payTypeKey, payType);

                msg.setData(bundle);
                // Delivers the result to the handler's thread, where it is interpreted.
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public boolean isPayAvailable(Activity activity) {
        // This is the Alipay client package name; if it is missing, the user sees a toast and
        // payment is refused.
        if (!ApkInstaller.isAppInstalled(App.getContext(), "com.eg.android.AlipayGphone")) {
            ToastUtil.showInfo("您还未安装支付宝客户端");
            return false;
        }
        return true;
    }

    @Override
    public PayResult queryOrder(Activity activity, JSONObject resultJson, boolean userBuy) {
        // As in startPay, a missing retCode defaults to 200. Code 3009 gets its own message about
        // an existing monthly subscription.
        int retCode = JsonUtil.getInt(resultJson, "retCode", 200);
        if (retCode != 200) {
            if (retCode == 3009) {
                ToastUtil.showError("您已购买过包月，请解约后重新签约");
            } else {
                ToastUtil.showError("支付下单失败");
            }
            ShareHelper.onEventWithLabel("buy_vip_ali_result", "order_" + retCode);
            Logger.debug("paytag", "alipay error:" + retCode);
            return null;
        }
        final String data = JsonUtil.getString(resultJson, "data", "");
        if (StringUtils.isEmpty(data)) {
            ToastUtil.showError("支付下单信息获取失败");
            return null;
        }
        try {
            // The order data is URL-encoded into the sign_params query value. If no installed app
            // handles the alipays scheme, startActivity throws, and the catch below reports this
            // as an outdated Alipay version.
            Uri uri = Uri.parse("alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + URLEncoder.encode(data, "utf-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showError("您的支付宝版本过低");
            return null;
        }
        // The payload is always empty here, whereas the WeChat channel returns the server's cid.
        return new PayResult.Builder().setChannel(PayChannel.Ali).setPayload("").setUserBuy(userBuy).build();
    }

    /**
     * Wraps the SDK result map by picking out the resultStatus, result and memo keys. Other keys
     * are ignored. A null map leaves all three fields null, which the handler then treats as a
     * non-success status.
     */
    public class AliPayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public AliPayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            // Used for readable logging of all three parsed fields.
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * @return the memo
         */
        public String getMemo() {
            return memo;
        }

        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }
    }
}
