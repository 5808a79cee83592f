/*
 * Shows a monthly data-plan page, built from text styled with color and size spans. Both actions
 * open FlowPkgOrderFrg through FragmentNav: the activate link passes "act" 1 and the order button
 * passes "act" 0. A "type" argument of 1 hides every content view built here.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.core.log.LogUtil;
import com.melnodex.ui.utils.ViewUtils;

/**
 * 电信包月
 */

public class FlowPackageFrg extends BaseTitleFrg implements View.OnClickListener {
    private static final String TAG = "FlowPackageFrg";
    /**
     * Read from the "type" argument; 1 hides the title, tips, price, activate and order views.
     */
    private int pageType = 0;
    private String fromSource = "unknown";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt("type");
            // Replaced by the "frm" value, which is null when that key is absent.
            fromSource = args.getString("frm");
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        LogUtil.d(TAG, "onCreateView");
        View contentView = getInflater().inflate(R.layout.frg_flow_package, container, false);
        TextView titleTv = ViewUtils.setText(contentView, R.id.flow_package_title, "电信包月");
        TextView tipsTv = ViewUtils.findView(contentView, R.id.flow_package_tips);
        SpannableString tips = new SpannableString("现在订购，即可享受播放或下载儿歌、故事等内容，流量费全免！");
        // Span offsets are character indices with an exclusive end, so 23 to 29 colors six
        // characters; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
        tips.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")), 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsTv.setText(tips);

        TextView priceTv = ViewUtils.findView(contentView, R.id.flow_package_price);
        SpannableString priceStr = new SpannableString("¥ 10/月");
        // Indices 0 to 4 color "¥ 10", and 2 to 4 enlarge only "10" to 1.73 times the normal size,
        // leaving "/月" plain.
        priceStr.setSpan(new ForegroundColorSpan(Color.parseColor("#e43f38")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceStr.setSpan(new RelativeSizeSpan(1.73f), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceTv.setText(priceStr);

        TextView actvTv = ViewUtils.findView(contentView, R.id.activate_flow_package);
        SpannableString actvText = new SpannableString("如果您已开通畅听包，请立即激活状态 >>");
        // Colors the nine characters from index 11 to 20, and this view opens the activation flow.
        actvText.setSpan(new ForegroundColorSpan(Color.parseColor("#2bc6c8")), 11, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actvTv.setText(actvText);
        actvTv.setOnClickListener(this);

        // The order view is registered with the same click listener as the activate link.
        TextView orderTv = ViewUtils.setTextAndClick(contentView, R.id.order_flow_package_tv, "", this);

        if (pageType == 1) {
            titleTv.setVisibility(View.GONE);
            tipsTv.setVisibility(View.GONE);
            priceTv.setVisibility(View.GONE);
            actvTv.setVisibility(View.GONE);
            orderTv.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activate_flow_package:
                openOrderPage(1);
                break;
            case R.id.order_flow_package_tv:
                openOrderPage(0);
                break;
            default:
                break;
        }
    }

    private void openOrderPage(int action) {
        Bundle args = new Bundle();
        args.putInt("act", action);
        FragmentNav.bindActivity(getActivity());
        // Fragment.instantiate sets args as the fragment's arguments, so "act" is kept with the
        // fragment.
        Fragment frg = Fragment.instantiate(App.getContext(), FlowPkgOrderFrg.class.getName(), args);
        FragmentNav.addFragment(frg, "FlowPkgOrderFrg");
    }

    @Override
    protected String getTitle() {
        return "流量包月";
    }
}
