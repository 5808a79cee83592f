/*
 * Shows how much data the carrier flow package has used today and this month, and lets the user
 * unsubscribe from it. createContentView2 builds the layout, and FlowManager's singleton state
 * decides whether the unsubscribe row is clickable and whether the over-limit tip is shown.
 * buildRequest and parseResponse form the load cycle: the status request is built for
 * FlowManager's operator type, and its JSON fills the two usage labels. Tapping the row opens a
 * confirm dialog, and requestStatus sends the unsubscribe request to listeners that hold this
 * fragment.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lib.common.base.log.Logger;
import lib.common.core.utils.JsonUtil;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiRequest;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.data.flow.FlowManager;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.util.Locale;

import org.json.JSONObject;

public class FlowPkgStatusFrg extends LoadableFrg implements View.OnClickListener {
    private TextView dayView = null;
    private TextView monthView = null;
    TextView unsubscribeView = null;

    @Override
    protected String getTitle() {
        return "电信包月";
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_flow_pkg_status, container, false);
        dayView = (TextView) view.findViewById(R.id.flow_package_day);
        monthView = (TextView) view.findViewById(R.id.flow_package_month);

        unsubscribeView = view.findViewById(R.id.unsubscribe_flow_package_tv);
        int flowCheckIsOkResult = FlowManager.getInstance().getCheckResult();
        // When the user is not subscribed, or the check result equals 199, the row only shows the
        // unsubscribed text and gets no click listener, so onClick never fires for it.
        if (!FlowManager.getInstance().isSubscribed() || flowCheckIsOkResult == 199) {
            unsubscribeView.setText("已退订（次月生效）");
        } else {
            unsubscribeView.setOnClickListener(this);
        }

        // The over-limit state replaces the layout's default tip text and mark icon; otherwise
        // those defaults stay.
        if (FlowManager.getInstance().isOverLimit()) {
            ((TextView) view.findViewById(R.id.tips_flow_pkg_open)).setText("已达流量上限，流量包不可用");
            ((ImageView) view.findViewById(R.id.mark_flow_pkg_open)).setImageResource(R.drawable.mark_flow_pkg_overflow);
        }
        return view;
    }

    @Override
    protected ApiRequest buildRequest(boolean forceFlush) {
        return ApiRequestFactory.flowStatus(FlowManager.getInstance().getOperatorType());
    }

    @Override
    protected int parseResponse(JSONObject response, boolean in_cache) {
        // A missing code reads as -1, so a response without it takes the error branch and returns
        // 3.
        int code = JsonUtil.getInt(response, "code", -1);
        if (code == 0) {
            // Missing day or month values fall back to 0 and are shown through FormatUtils
            // rather than left blank.
            int day = JsonUtil.getInt(response, "day", 0);
            int month = JsonUtil.getInt(response, "month", 0);
            String dayStr = String.format(Locale.getDefault(), "今日使用流量： %s", FormatUtils.formatFileSize(day));
            dayView.setText(dayStr);

            String monthStr = String.format(Locale.getDefault(), "本月使用流量（上限为6G）： %s", FormatUtils.formatFileSize(month));
            monthView.setText(monthStr);
        } else {
            Logger.log("服务异常,错误码:" + code);
            return 3;
        }
        // Returns 2 only after both labels are filled; the error branch returns 3 and leaves the
        // labels unchanged.
        return 2;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unsubscribe_flow_package_tv) {
            // The cancel button has a null listener, so only the confirm button acts, and it hands
            // this fragment to UnsubscribeClickListener.
            DuoDialog.with(getHostActivity(), R.id.common_dialog).show("提示", "退订服务当月申请、次月失效，退订当月本服务仍然生效。您确定要退订电信流量包月服务么？", new DialogButton[]{
                    new DialogButton("确定", new UnsubscribeClickListener(FlowPkgStatusFrg.this)),
                    new DialogButton("取消", null)
            });
        }
    }

    final void requestStatus() {
        // Despite the method name, this sends the unsubscribeFlow request for the current operator
        // type, and the success and error listeners both receive this fragment.
        ApiRequest request = ApiRequestFactory.unsubscribeFlow(FlowManager.getInstance().getOperatorType());
        HttpClient.getInstance().send(request, new UnsubscribeSuccessListener(FlowPkgStatusFrg.this), new UnsubscribeErrorListener(FlowPkgStatusFrg.this));
    }
}
