/*
 * Offers purchase options for items of a list from a given position: the current item alone,
 * running bundles of the first 10, 20 and 50 purchasable items, all of them, and an extra first
 * option when the triggering bean has payType 1. showBuyDialog() builds the options into buyItems,
 * sets the header and button through updateBuyButton() and shows the dialog; onCreate() runs
 * updateBuyButton() again because the views do not exist before the first show. Each showing hands
 * buyItems to the adapter, tapping an option moves the selection and recomputes the button, and
 * the buy button acts on buyType and then dismisses.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.buy.PayHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.buy.BuyDuoActivity;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.SingleBuyAdapter;
import com.melnodex.child.story.ui.adapter.SingleBuyAdapter.SingleBuyItem;

import lib.common.core.callback.Callback;

import java.util.ArrayList;

public class SingleBuyDialog extends Dialog implements View.OnClickListener {
    private String tag = SingleBuyDialog.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView tipText;
    private TextView buyButton;

    private SingleBuyAdapter buyAdapter;
    private Activity ownerActivity;
    private boolean fromAudio;

    /**
     * vipMode and priceCoins keep the last header arguments so that onCreate() can apply them once
     * the views exist.
     */
    private boolean vipMode;
    private int priceCoins;

    private CommonBean currentBean;
    private CommonBean firstBean;
    /**
     * Number formatted into the subtitle of the non-VIP header.
     */
    private int count;

    /**
     * buyType values set by updateBuyButton(); buyType stays -1 until it has run with views
     * present, and then a buy click only dismisses.
     */
    private final int typeVip = 1;
    private final int typeDuo = 2;
    private final int typeLogin = 3;
    private final int typeBuy = 4;
    private int buyType = -1;

    /**
     * Position of the highlighted option; showBuyDialog() resets it to 0.
     */
    private int selectedIndex = 0;

    private FilterableList<SingleBuyItem> buyItems = new FilterableList<>();

    public SingleBuyDialog(Context context, int themeResId, Activity activity, boolean audio) {
        super(context, themeResId);
        ownerActivity = activity;
        fromAudio = audio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_single_buy_audio);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        titleText = (TextView) findViewById(R.id.tv_title);
        subtitleText = (TextView) findViewById(R.id.tv_title2);
        tipText = (TextView) findViewById(R.id.tv_title3);
        buyButton = (TextView) findViewById(R.id.tv_buy);
        findViewById(R.id.tv_buy).setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        buyAdapter = new SingleBuyAdapter(getContext());
        buyAdapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View holder) {
                // Moves the selection from the old option to the tapped one, redraws the grid, and
                // recomputes the header and button from the option's VIP flag and price, which can
                // change buyType.
                buyItems.get(selectedIndex).setSelected(false);
                selectedIndex = position;
                SingleBuyItem item = buyItems.get(selectedIndex);
                item.setSelected(true);
                buyAdapter.notifyDataSetChanged();
                updateBuyButton(item.isVip(), item.getPrice());
            }
        });
        recyclerView.setAdapter(buyAdapter);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                buyAdapter.clear();
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                refreshBuyList();
            }
        });

        updateBuyButton(vipMode, priceCoins);
    }

    private void onBuyClicked() {
        // Dispatches on the buyType left by the last updateBuyButton() call; typeDuo pays for the
        // ids of the selected option, and the dialog is dismissed whichever branch runs.
        if (buyType == typeVip) {
            BuyWebActivity.start(ownerActivity, currentBean.framePath, 0, currentBean.resourceId, currentBean.rootId);
        } else if (buyType == typeDuo) {
            PayHelper.buySingleAudios(buyItems.get(selectedIndex).getIds(), currentBean.framePath, 0, currentBean.resourceId, currentBean.rootId, 0);
        } else if (buyType == typeLogin) {
            UserManager.getInstance().requireLogin(ownerActivity, new Callback<DuoUser>() {
                @Override
                public DuoUser call(DuoUser user, Object context) {
                    return null;
                }
            });
        } else if (buyType == typeBuy) {
            BuyDuoActivity.start(ownerActivity, currentBean.framePath, 0, currentBean.resourceId, currentBean.rootId);
        }
        dismiss();
    }

    private long[] toLongArray(ArrayList<Long> seq) {

        // Null or empty input gives an empty array.
        if (seq == null || seq.size() == 0) {
            return new long[0];
        }

        long[] result = new long[seq.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = seq.get(i);
        }
        return result;
    }

    private int getPrice(CommonBean bean) {
        // VIP users are charged vipPrice, everyone else price.
        return UserManager.getInstance().isUserVip() ? bean.vipPrice : bean.price;
    }

    private boolean isPurchasable(CommonBean bean) {
        // For audio, only entries with an empty play URL count as purchasable; otherwise
        // BuyHelper.hasNoVideos decides.
        if (fromAudio) {
            return TextUtils.isEmpty(bean.getPlayUrl());
        } else {
            return BuyHelper.hasNoVideos(bean);
        }
    }

    private void updateBuyButton(boolean vip, int price) {
        // Stored before the view check, so a call made before onCreate() still leaves the mode for
        // the replay there.
        vipMode = vip;
        if (titleText == null) {
            return;
        }
        if (vip) {
            String text = App.getContext().getResources().getString(R.string.single_buy_title_all);
            SpannableString ss = new SpannableString(text);
            // Span offsets are fixed: the size span runs from character 4 to the end and the
            // colour covers characters 5 and 6, so the title resource needs at least 7 characters.
            ss.setSpan(new RelativeSizeSpan(0.7f), 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// set size
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7380")), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// set color
            titleText.setText(ss);
            subtitleText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            buyButton.setText(getContext().getResources().getString(R.string.single_buy_bt_vip));
            buyType = typeVip;
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            titleText.setText(App.getContext().getResources().getString(R.string.single_buy_title_item1));
            tipText.setText(App.getContext().getResources().getString(R.string.single_buy_title_item3));
            // The subtitle takes count and the first item's title, and everything from character 2
            // onward is coloured.
            String desc = String.format(App.getContext().getResources().getString(R.string.single_buy_title_item2),
                    count, firstBean.title);
            SpannableString spannableString = new SpannableString(desc);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7380")), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// set color
            subtitleText.setText(spannableString);

            int userLevel = UserManager.getInstance().getUserLevel();

            // With no user the button asks for login; otherwise getUserLevel() is compared with
            // price, so 500 against 300 gives the typeDuo button and 200 against 300 the typeBuy
            // one, both showing the value through centsToYuan.
            if (UserManager.getInstance().getCurrentUser() == null) {
                buyButton.setText(getContext().getResources().getString(R.string.single_buy_bt_login));
                buyType = typeLogin;
            } else if (userLevel >= price) {
                buyButton.setText(String.format(getContext().getResources().getString(R.string.single_buy_bt_duo),
                        BuyHelper.centsToYuan(userLevel)));
                buyType = typeDuo;
            } else {
                buyButton.setText(String.format(getContext().getResources().getString(R.string.single_buy_bt_duo_buy),
                        BuyHelper.centsToYuan(userLevel)));
                buyType = typeBuy;
            }
        }
    }

    public void showBuyDialog(int begin, FilterableList<CommonBean> list, CommonBean commonBean, int alsoPrice) {
        // Returns without showing for a null or empty list, a begin at or past the end, or a null
        // bean.
        if (list == null || list.size() == 0 || begin >= list.size() || commonBean == null) {
            return;
        }

        currentBean = commonBean;
        firstBean = list.get(begin);
        // alsoPrice is used only within 1 to the list size; otherwise count is begin + 1, so begin
        // 4 gives 5.
        if (alsoPrice > 0 && alsoPrice <= list.size()) {
            count = alsoPrice;
        } else {
            count = begin + 1;
        }

        boolean vip = commonBean.payType == 1;

        buyItems.clear();
        buyItems = new FilterableList<>();

        selectedIndex = 0;
        // Non-VIP mode prices the header from firstBean; VIP mode adds the all-items option first,
        // ahead of the current-item one.
        if (!vip) {
            priceCoins = getPrice(firstBean);
            updateBuyButton(false, priceCoins);
        } else {
            updateBuyButton(true, 0);
            buyItems.add(new SingleBuyItem(getContext().getResources()
                    .getString(R.string.single_buy_type_all), true, true));
        }
        // The current-item option always uses firstBean, even when it would not pass
        // isPurchasable(), and is selected only outside VIP mode.
        buyItems.add(new SingleBuyItem(getContext().getResources().getString(R.string.single_buy_type_cur),
                1, getPrice(firstBean), !vip, new long[]{firstBean.resourceId}));
        int step = 3;

        int[] items = {10, 20, 50};

        ArrayList<Long> list1 = new ArrayList<>();
        int step1 = 0;
        int index = 0;
        int price = 0;

        // Non-purchasable entries are skipped; index counts the purchasable ones, price sums their
        // prices and list1 collects their ids, and each time index reaches the next threshold a
        // bundle is added with those running totals, while step1 < step keeps the lookup in range
        // after 50.
        for (int idx = begin; idx < list.size(); ++idx) {
            final CommonBean entry = list.get(idx);
            if (!isPurchasable(entry)) {
                continue;
            }
            index++;
            price += getPrice(entry);
            list1.add((long) entry.resourceId);

            if (step1 < step && index == items[step1]) {
                String name = String.format(getContext().getResources().getString(R.string.single_buy_type_count),
                        items[step1]);
                buyItems.add(new SingleBuyItem(name, items[step1], price, false, toLongArray(list1)));
                step1++;
            }
        }
        // A final bundle of every purchasable item is added unless the total equals a threshold or
        // is 1 or less: 25 items give options for 10, 20 and 25, 20 items give 10 and 20, and 1
        // item adds nothing beyond the current-item option.
        boolean add = true;
        for (int num : items) {
            if (num == index) {
                add = false;
                break;
            }
        }
        if (add && index > 1) {
            String name = String.format(getContext().getResources().getString(R.string.single_buy_type_count), index);
            buyItems.add(new SingleBuyItem(name, index, price, false, toLongArray(list1)));
        }

        // The first show() runs onCreate(); each show then fires the show listener, which hands
        // buyItems to the adapter.
        show();
    }

    protected final void refreshBuyList() {
        // showBuyDialog() replaces buyItems with a new list, so the adapter is given the current
        // list on every showing.
        buyAdapter.setData(buyItems);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_buy) {
            onBuyClicked();
        }
    }
}
