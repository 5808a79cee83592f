/*
 * Receives ACTION_VIEW links from outside the app and shows no UI of its own. onCreate hands the
 * Intent to handleViewIntent, which reads the "act" query parameter and then calls finish. A
 * payment return ("alisign" or "zfbsign") goes to handlePayReturn, which clears the pending order,
 * works out success from the query, broadcasts the result through EventCenter and, on success,
 * starts a VIP sync on a network thread. A "buyvip" link reports its source parameters as an event
 * and opens MainActivity.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.listener.StoryLoadListener;
import com.melnodex.child.story.buy.PayHelper;
import com.melnodex.child.story.pay.model.PayChannel;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.core.thread.ThreadPool;

/**
 * 处理从外部打开的链接
 */
public class OuterStartActivity extends Activity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Every path through handleViewIntent ends in finish, so this activity never stays on
        // screen.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        handleViewIntent(intent);
        // 只用来处理url信息，处理完立即finish
    }

    // -------------------------------------- Private Methods -------------------------------------//

    /**
     * 解析url参数并分发处理
     */
    private void handleViewIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        // Intents that are not ACTION_VIEW or have no data Uri are ignored apart from the final
        // finish.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String act = uri.getQueryParameter("act");

                // "alisign" and "zfbsign" are handled the same way; any other "act" value is
                // ignored.
                if ("alisign".equals(act)) {
                    handlePayReturn(uri);
                } else if ("buyvip".equals(act)) {
                    String frm = uri.getQueryParameter("frm");
                    // Both ids default to 0. If frmrid parses but frmrootid is missing,
                    // parseInt(null) throws after rid is set, so frmrid=12 gives rid 12 and rootId
                    // 0.
                    int rid = 0;
                    int rootId = 0;
                    try {
                        rid = Integer.parseInt(uri.getQueryParameter("frmrid"));
                        rootId = Integer.parseInt(uri.getQueryParameter("frmrootid"));
                    } catch (Exception e) {
                    }

                    reportBuyVipFrom(frm, rid, rootId);
                    startActivity(new Intent(this, MainActivity.class));
                } else if (TextUtils.equals("zfbsign", act)) {
                    handlePayReturn(uri);
                }
            }
        }
        finish();
    }

    private void handlePayReturn(Uri uri) {
        if (uri == null) {
            return;
        }

        // 重置待处理的订单
        PayHelper.resetPendingOrder();

        String ret = uri.getQueryParameter("ret");
        boolean success = false;
        // Success needs ret=1 and then either a trade_status of TRADE_SUCCESS or TRADE_FINISHED,
        // or code 10000; for example ret=1&code=10000 succeeds, while ret=0 fails whatever else is
        // present.
        if ("1".equals(ret)) {
            String tradeStatus = uri.getQueryParameter("trade_status");
            if ("TRADE_SUCCESS".equals(tradeStatus) || "TRADE_FINISHED".equals(tradeStatus)) {
                //success
                success = true;
            }

            if (TextUtils.equals(uri.getQueryParameter("code"), "10000")) {
                success = true;
            }
        }

        // Copied into a final local so the anonymous callback can read it.
        final boolean fret = success;
        // Observers are told the outcome on both success and failure, always with PayChannel.Ali.
        EventCenter.getInstance().dispatch(EventType.OBSERVER_PAY, new EventCenter.EventCallback<StoryLoadListener>() {
            @Override
            public void call() {
                observer.onStoryChanged(PayChannel.Ali, fret);
            }
        });

        if (success) {
            final String tradeNo = uri.getQueryParameter("tradeNo");
            final boolean isUser = "1".equals(uri.getQueryParameter("isUser"));
            // Without a trade number the user gets a toast and no sync runs; the payment event has
            // already been dispatched.
            if (StringUtils.isEmpty(tradeNo)) {
                ToastUtil.show("数据同步异常，请稍后重新登录以同步VIP信息");
                return;
            }
            // PayHelper.startSync runs on a NET-priority pool thread, not on the main thread.
            ThreadPool.execute(ThreadPool.ThreadPriority.NET, new Runnable() {
                @Override
                public void run() {
                    PayHelper.startSync(tradeNo, isUser);
                }
            });
        }
        finish();
    }

    private void reportBuyVipFrom(final String frm, final int rid, final int rootId) {
        EventCenter.getInstance().dispatch(EventType.OBSERVER_PAY, new EventCenter.EventCallback<StoryLoadListener>() {
            @Override
            public void call() {
                // The third argument is always 0 here; only the source string, rid and rootId come
                // from the link.
                observer.onStoryDataLoaded(frm, rid, 0, rootId);
            }
        });
    }
}
