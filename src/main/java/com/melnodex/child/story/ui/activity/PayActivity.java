/*
 * Subscription paywall built on Google Play Billing. launch records where the screen was opened
 * from in static fields and starts this class or its grid variant. onCreate binds the plan rows,
 * shows a loading dialog and queries products through BillingManager. The result is posted to the
 * UI thread, where handleProductDetails fills the month and year price rows, stores their offer
 * tokens, works out the yearly saving and preselects a plan. Tapping buy asks for parent
 * confirmation before the purchase launches, and a SubscriptionSuccessEvent on the EventBus closes
 * the screen.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import analytics.PayAnalytics;

import com.android.billingclient.api.ProductDetails;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.SubscriptionSuccessEvent;
import com.melnodex.child.story.ui.activity.game.BaseActivity;
import com.melnodex.child.story.ui.frg.bill.BillingManager;
import com.melnodex.child.story.ui.util.ConfirmDialog2;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.ui.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PayActivity.class.getSimpleName();
    /**
     * These are static, so values from the most recent launch are shared process-wide and
     * overwritten on every launch.
     */
    public static String sFrm = "";
    public static int sFrmRid = 0;
    public static int sFrmPid = 0;
    public static int sFrmRootId = 0;

    /**
     * Set on each buy tap from the selected plan, before the offer token is checked, so it changes
     * even when the purchase can't start.
     */
    public static String sPurchaseType = "";  // 购买类型month/year
    private static final int PLAN_MONTH = 1;
    private static final int PLAN_YEAR = 2;

    private View monthView;
    private TextView monthDetail;
    private View yearView;
    private TextView yearDetail;
    private TextView savedView;
    private TextView buyButton;

    /**
     * Stays 0 until products arrive. onBuyClicked treats any value other than PLAN_MONTH,
     * including 0, as the year plan.
     */
    private int selectedPlan = 0;//1月订阅 2年订阅
    private LoadingDialog loadingDialog = null;

    // GooglePlay 回传的产品信息（含 OfferToken）
    private ProductDetails productDetails;
    /**
     * Filled by handleProductDetails from the matching base plans. Stays null when that plan is
     * absent, and onBuyClicked reports a null token as not connected.
     */
    private String monthOfferToken;
    private String yearOfferToken;

    // 连接 GooglePlay 并查询产品信息
    private void connectBilling() {
        showLoading(this);
        // onProductsQueried re-posts the result with runOnUiThread before any view is touched.
        BillingManager.getInstance().queryProducts((list, purchases) -> {
            return onProductsQueried(list, purchases);
        });
    }

    private void showConnectFailedDialog() {
        ConfirmDialog2.showConfirm(this, "无法连接到google play服务", getResources().getString(R.string.bidlling_dialog_finish), getResources().getString(R.string.game_dialog_retry_confirm), new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Retry shows the loading dialog again and repeats the query. handleProductDetails
                // already dismissed the previous dialog, so only one is on screen.
                connectBilling();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    // 显示 Loading 对话框
    private void showLoading(Activity activity) {
        if (activity == null) {
            return;
        }
        // Cancelling with back closes the whole screen, not just the dialog. Outside touches are
        // ignored, so a stray tap can't cancel the query.
        loadingDialog = new LoadingDialog(activity, 3);
        loadingDialog.setMessageText("");
        loadingDialog.setCancelableFlag(true);
        loadingDialog.setCanceledOnTouchOutsideFlag(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        loadingDialog.show();
    }

    public static void start(Context context, String frm, int rid, int pid, int rootId) {
        launch(context, false, frm, rid, pid, rootId);
    }

    /**
     * p selects PPayActivity over this class. The source fields are logged and stored before
     * startActivity is called.
     */
    public static void launch(Context context, boolean p, String frm, int rid, int pid, int rootId) {
        PayAnalytics.logOpen(frm, rid, pid);
        PayActivity.sFrm = frm;
        PayActivity.sFrmRid = rid;
        PayActivity.sFrmPid = pid;
        PayActivity.sFrmRootId = rootId;
        if (p) {
            context.startActivity(new Intent(context, PPayActivity.class));
        } else {
            context.startActivity(new Intent(context, PayActivity.class));
        }
    }

    private void selectPlan(int plan) {
        selectedPlan = plan;
        monthView.setBackgroundResource(plan == PLAN_MONTH ? R.drawable.bg_pay_choosed : R.drawable.bg_pay_normal);
        yearView.setBackgroundResource(plan == PLAN_YEAR ? R.drawable.bg_pay_choosed : R.drawable.bg_pay_normal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId and initRecycler are the hooks subclasses override, and both run in this
        // method. A subclass layout must contain every id bound below.
        setContentView(getLayoutId());

        monthView = findViewById(R.id.v_month);
        monthDetail = findViewById(R.id.tv_month_detail);
        yearView = findViewById(R.id.v_year);
        yearDetail = findViewById(R.id.tv_year_detail);
        savedView = findViewById(R.id.tv_saved);
        buyButton = findViewById(R.id.tv_buy);

        findViewById(R.id.tv_subscribed).setOnClickListener(this);
        findViewById(R.id.v_month).setOnClickListener(this);
        findViewById(R.id.v_year).setOnClickListener(this);
        findViewById(R.id.tv_buy).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        connectBilling();
        initRecycler();
        EventBus.getDefault().register(this);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the reference makes isLoading return false, which unblocks the buy button.
            loadingDialog = null;
        }
    }

    private void onBuyClicked() {
        // Buy taps are ignored while the product query's loading dialog is showing.
        if (isLoading()) {
            return;
        }

        // If no plan has been selected yet, selectedPlan is 0, so this picks yearOfferToken, and
        // the toast below appears when that token is still null.
        String offerToken = (selectedPlan == PLAN_MONTH) ? monthOfferToken : yearOfferToken;
        sPurchaseType = (selectedPlan == PLAN_MONTH) ? "month" : "year";
        if (TextUtils.isEmpty(offerToken) || productDetails == null) {
            // 未连接成功，给出提示
            ToastUtil.show(getString(R.string.google_play_disconneced));
            return;
        }
        // 显示父母确认对话框
        try {
            ParentDialog.show(this, () -> launchPurchase(offerToken));
        } catch (Exception ignored) {

        }
    }

    private void onProductsReady(ProductDetails p) {
        handleProductDetails(p);
    }

    /**
     * Formats the plan string with the price and colours part of it. The range starts at 3, or at
     * the lowest index of any digit in price if that index is below 3; that index is counted
     * within price. The range ends two characters before the end of txt. For the price "$4.99" the
     * first digit is at 1, so the span runs from 1 to txt.length() - 2.
     */
    private SpannableString buildPriceText(int planTxt, String price) {
        String planStr = getResources().getString(planTxt);
        String txt = String.format(planStr, price);
        SpannableString spStr = new SpannableString(txt);

        int start = 3;
        int end = txt.length() - 2;
        if (!TextUtils.isEmpty(price)) {
            int i;
            String[] arr = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            for (i = 0; i < arr.length; i++) {
                int index = price.indexOf(arr[i]);
                if (index >= 0) {
                    if (index < start) {
                        start = index;
                    }
                }
            }
        }

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff41a1"));
        spStr.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan rss = new RelativeSizeSpan(1.0f);
        spStr.setSpan(rss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    private void handleProductDetails(ProductDetails p) {
        // The loading dialog closes first, so every result, including a failure, unblocks the
        // screen. A null product or one with no subscription offers leads to the retry dialog.
        dismissLoading();
        if (p == null || CollectionUtil.isEmpty(p.getSubscriptionOfferDetails())) {
            showConnectFailedDialog();
            return;
        }
        productDetails = p;
        List<ProductDetails.SubscriptionOfferDetails> offers = p.getSubscriptionOfferDetails();  // SubscriptionOfferDetails列表
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            AppLog.d(TAG, "offer:" + offer + " getBasePlanId:" + offer.getBasePlanId());
        }

        boolean hasMonth = false;
        boolean hasYear = false;

        long monthPriceNum = 0;
        long yearPriceNum = 0;

        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            AppLog.d(TAG, "offer:" + offer + " getBasePlanId:" + offer.getBasePlanId());
            // Offers are told apart only by base plan id: this id fills the month row and the next
            // one fills the year row. Any other offer is skipped, and a repeated id overwrites the
            // earlier one.
            if (TextUtils.equals(offer.getBasePlanId(), "11002011")) {
                hasMonth = true;
                // Only the first pricing phase is read. It supplies both the displayed text and
                // the amount in micros used for the saving.
                String  price = offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                monthPriceNum = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                monthDetail.setText(buildPriceText(R.string.pay_month_price, price));
                AppLog.d(TAG, "mTvMonthDetail：" + monthDetail.getText());
                monthOfferToken = offer.getOfferToken();
            } else if (TextUtils.equals(offer.getBasePlanId(), "11002012")) {
                hasYear = true;
                String  price = offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                yearPriceNum = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                yearDetail.setText(buildPriceText(R.string.pay_year_price, price));
                AppLog.d(TAG, "mTvYearDetail：" + yearDetail.getText());
                yearOfferToken = offer.getOfferToken();
            }
        }

        if (!hasMonth && !hasYear) {
            // finish() only schedules closing, so the code below still runs and ends by hiding
            // both rows.
            finish();

        }
        buyButton.setText(R.string.do_subscribe);

        // Compares the yearly price with twelve monthly payments, all in micros. Example: month
        // 5,000,000 and year 48,000,000 give 60,000,000 for twelve months, so yearPercent is 80
        // and the saving shown is 20. Integer division rounds the percentage down, which rounds
        // the saving up. If either price is missing or the year costs no less, the label is
        // hidden.
        if (yearPriceNum > 0 && monthPriceNum > 0) {
            {
                long twelveMonthPrice = monthPriceNum * 12;
                if (yearPriceNum < twelveMonthPrice) {
                    int yearPercent = (int)(yearPriceNum * 100 / twelveMonthPrice);
                    savedView.setText(String.format(getResources().getString(R.string.pay_save), 100 - yearPercent));
                } else {
                    savedView.setVisibility(View.GONE);
                }
            }

        } else {
            savedView.setVisibility(View.GONE);
        }

        if (hasYear) {
            selectPlan(PLAN_YEAR);    // 有年订阅时默认选中年订阅
        } else {
            selectPlan(PLAN_MONTH);
        }
        // Rows are hidden only after selection, so when a single plan exists, the selected plan is
        // the visible one.
        if (!hasMonth) {
            monthView.setVisibility(View.GONE);
        }
        if (!hasYear) {
            yearView.setVisibility(View.GONE);
        }

    }

    private boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Combines the productDetails stored by handleProductDetails with the chosen plan's token.
     */
    private void launchPurchase(String offerToken) {
        BillingManager.getInstance().launchPurchase(this, productDetails, offerToken);
    }

    private ProductDetails onProductsQueried(ProductDetails p, Object purchases) {
        // Nothing is posted once the screen is finishing or destroyed, so a late result never
        // touches released views. The query callback receives null as its return value.
        if (!isDestroyed() && !isFinishing()) {
            runOnUiThread(() -> onProductsReady(p));
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.v_month:
                selectPlan(PLAN_MONTH);
                break;
            case R.id.v_year:
                selectPlan(PLAN_YEAR);
                break;
            case R.id.tv_buy:
                onBuyClicked();
                break;
            case R.id.tv_subscribed:
                BillingManager.openPurchases(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //订阅成功后关闭页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgSubSuc(SubscriptionSuccessEvent msg) {
        // Delivered on the main thread; any SubscriptionSuccessEvent posted on the default
        // EventBus closes the paywall.
        finish();
    }

    /**
     * The base screen shows three images in a vertical list, and PPayActivity replaces this with a
     * grid.
     */
    protected void initRecycler(){
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        List<Integer> data = new ArrayList<>();
        data.add(R.drawable.ic_pay_item_1);
        data.add(R.drawable.ic_pay_item_2);
        data.add(R.drawable.ic_pay_item_3);
        new Adapter(data).bindToRecyclerView(rv);
    }

    protected int getLayoutId(){
        return R.layout.activity_pay;
    }

    public class Adapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public Adapter(@Nullable List<Integer> data) {
            super(R.layout.item_pay, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Integer item) {
            helper.setImageResource(R.id.iv, item);
        }
    }


}
