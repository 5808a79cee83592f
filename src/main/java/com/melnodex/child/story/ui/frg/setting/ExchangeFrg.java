/*
 * Runs the screen where a user redeems an exchange code. A TextWatcher on the input reformats the
 * text as it is typed and switches the submit button's background between enabled and disabled. A
 * submit click passes through submitExchange's checks, UserManager.requireLogin,
 * submitCodeWithUser and then requestExchange. The server's JSON reply is handled by its "type":
 * VIP time, wallet balance with a present dialog, a list of granted items whose ids update the
 * purchase caches, or an unsupported type. Each path then shows a toast or a dialog.
 */
package com.melnodex.child.story.ui.frg.setting;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.core.cache.CacheManager;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.gson.PayResultBean;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.util.MessageDialogs;
import com.melnodex.child.story.ui.util.CodeFormatter;
import com.melnodex.child.story.ui.view.PresentDialog;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ExchangeFrg extends BaseTitleFrg implements View.OnClickListener {
    /**
     * Compared against the normalized text in isValidCode, not against the raw input, so
     * separators added by the formatter do not count toward it.
     */
    private int CODE_LENGTH = 16; // 兑换码长度
    /**
     * These three values are matched against the "type" field of a successful exchange reply; any
     * other value takes the unsupported-type branch.
     */
    private static final int TYPE_CODE_LIST = 5;
    private static final int TYPE_WALLET = 4;
    private static final int TYPE_VIP = 1;
    private EditText codeInput; // 输入框
    private TextView submitView; // 提交


    @Override
    protected String getTitle() {
        return App.getContext().getString(R.string.menu_exchange);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitExchange();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FormatUtils.hideKeyboard(getActivity(), codeInput);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        final View view = getInflater().inflate(R.layout.frg_exchange, container, false);

        codeInput = (EditText) view.findViewById(R.id.et_code);
        submitView = (TextView) view.findViewById(R.id.tv_submit);

        // The watcher records cursor state in beforeTextChanged and uses it in afterTextChanged.
        // This relies on Android calling beforeTextChanged first for every edit.
        codeInput.addTextChangedListener(new TextWatcher() {
            /**
             * 用于记录删除前的光标位置
             */
            private int previousStart = 0;

            /**
             * 用于记录光标是否位于末尾
             */
            private boolean atEnd = true;

            /**
             * 用于记录操作方式，插入或删除
             */
            private boolean inserting = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit that adds text (after > 0) counts as inserting, including a selection
                // replaced by new text; only a pure deletion sets inserting to false.
                Logger.d("TAG", "beforeTextChanged(): " + s + " start:" + start + " count:" + count + " after:" + after);

                // 获取删除前光标位置
                previousStart = start;

                // 获取操作方式
                inserting = after != 0;

                // 获取光标是否位于末尾
                if (TextUtils.isEmpty(s)) {
                    atEnd = true;
                } else {
                    // Typing at the end of "ABCD" gives start 4, which equals the length 4, so
                    // atEnd is true. Deleting its last char gives start 3, which equals 4 - 1, so
                    // atEnd is also true.
                    atEnd = start == s.length() - (inserting ? 0 : 1);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("TAG", "onTextChanged(): " + s + " start:" + start + " before:" + before + " count:" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("TAG", "afterTextChanged(): " + s.toString());
                String code = s.toString();
                // This only changes the look of the button; submitExchange validates the code
                // again, so a click on a "disabled" button still gets feedback.
                if (isValidCode(code)) {
                    submitView.setBackgroundResource(R.drawable.bg_exchange_submit_enable);
                } else {
                    submitView.setBackgroundResource(R.drawable.bg_exchange_submit_disable);
                }
                // The formatter gets the cursor state captured before this edit, along with the
                // watcher itself.
                CodeFormatter.format(s, codeInput, previousStart, atEnd, inserting, this);
            }
        });
        submitView.setOnClickListener(this);
        return view;
    }

    private void requestExchange(long uid, String code) {
        // The server receives the normalized code, while the checks in submitExchange ran on the
        // raw text.
        code = CodeFormatter.normalize(code);
        RequestParams request = BabyApi.exchange(uid, code);
        RequestFactory.newJsonObjectRequest().executePost(request, null, false, new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data) {
                        // A null reply ends the callback silently, with no toast.
                        if (data == null) {
                            return;
                        }
                        // This local int holds the server's retCode and shadows the submitted code
                        // string from here on; 200 and 201 are the only values with their own
                        // branches.
                        int code = JsonUtils.getInt(data, "retCode", 0);
                        int type = JsonUtils.getInt(data, "type", 0);
                        if (code == 200) { // 兑换成功
                            String msg = JsonUtils.getString(data, "name", "");
                            if (type == TYPE_VIP) { // vip兑换码
                                DuoUser user = UserManager.getInstance().getCurrentUser(); // 当前用户信息
                                // If the reply has no "viptime", the user's existing VIP time is
                                // written back unchanged.
                                String endDate = JsonUtils.getString(data, "viptime", user.getVipTime());
                                user.setVipTime(endDate);
                                // 当前用户还不是会员时标记为会员
                                if (!user.isVip()) {
                                    // Level 1 is set only for users who are not VIP yet; existing
                                    // VIP levels are left as they are. In both cases the user is
                                    // saved and a VipUpdateEvent is posted.
                                    user.setVipLevel(1);
                                    UserManager.getInstance().refreshUser(null);
                                }
                                UserManager.getInstance().saveUser();
                                EventBus.getDefault().post(new BuyEvents.VipUpdateEvent());
                            } else if (type == TYPE_WALLET) { // 钱包
                                // The wallet value from the reply replaces the current user's
                                // wallet. It is not added to the old balance.
                                int pigCurrency = JsonUtils.getInt(data, "wallet", 0);
                                UserManager.getInstance().getCurrentUser().setWallet(pigCurrency);
                                EventBus.getDefault().post(new BuyEvents.TrackListStart());

                                // The "name" field is read again, this time as an int for the
                                // dialog count, although msg already holds it as a string.
                                int goldCount = JsonUtils.getInt(data, "name", 0);
                                PayResultBean result = new PayResultBean();
                                result.setCount(goldCount);
                                result.setType(4);
                                // The type passed to the dialog equals TYPE_WALLET's value.
                                // Dismissing the dialog runs the same onLeftButtonClick that the
                                // message dialog uses.
                                PresentDialog.showDialog(getActivity(), result).setOnDismissListener(d -> {
                                            onLeftButtonClick();
                                        }
                                );
                            } else if (type == TYPE_CODE_LIST) {
                                List<CommonBean> exchangeCodes = new ListParser<CommonBean>().parse(data, "data", CommonBeanParser.getInstance(), null, null);
                                // An empty or missing "data" list returns early, so neither the
                                // message dialog nor the analytics event below runs.
                                if (CollectionUtils.isEmpty(exchangeCodes)) {
                                    ToastUtils.show(AppConfig.getStringById(R.string.exchange_code_unvalid));
                                    return;
                                }
                                UserManager.getInstance().refreshUser(null);
                                // Titles are joined with "、". For example, "A" and "B" give "A、B".
                                // If every title is empty, msg keeps the server's "name".
                                String names = "";
                                boolean hasTypeList = false;
                                ArrayList<Integer> sidLst = new ArrayList<>();
                                for (CommonBean codeList : exchangeCodes
                                ) {
                                    int typeS = codeList.method;
                                    // Only items whose method is 27 or 28 have their resourceId
                                    // collected for the purchased caches; all items contribute
                                    // their titles.
                                    if (typeS == 27 || typeS == 28) {
                                        sidLst.add(codeList.resourceId);
                                        hasTypeList = true;
                                    }
                                    if (TextUtils.isEmpty(names)) {
                                        names = codeList.title;
                                    } else {
                                        names += "、" + codeList.title;
                                    }
                                }
                                if (!TextUtils.isEmpty(names)) {
                                    msg = names;
                                }
                                if (hasTypeList) {
                                    saveExchangeResult(sidLst);
                                }
                            } else {
                                // An unknown type still refreshes the user. It then falls through
                                // to the message dialog and the analytics event with the "name"
                                // text.
                                UserManager.getInstance().refreshUser(null);
                                ToastUtils.show(AppConfig.getStringById(R.string.exchange_unsupport_type));
                            }
                            // Wallet results already show their own PresentDialog result, so the
                            // generic message dialog is skipped to avoid two dialogs closing the
                            // page.
                            if (type != TYPE_WALLET) {
                                MessageDialogs.show(getActivity(), msg, () -> {
                                    onLeftButtonClick();
                                });
                            }
                            // The label joins the type and message. For example, type 1 with msg
                            // "Gold" gives "1_Gold". It is sent for every successful type,
                            // including wallet and unsupported ones.
                            ShareHelper.onEventWithLabel("exchange_type", type + "_" + msg);
                        } else if (code == 201) { // 兑换码已被使用
                            ToastUtils.show(AppConfig.getStringById(R.string.exchange_used));
                        } else { // 兑换失败
                            // A server msg "expired" becomes the localized failure text followed
                            // by ":expired"; an empty msg leaves only the failure text.
                            String msg = JsonUtils.getString(data, "msg", "");
                            if (TextUtils.isEmpty(msg)) {
                                msg = AppConfig.getStringById(R.string.exchang_fail);
                            } else {
                                msg = AppConfig.getStringById(R.string.exchang_fail) + ":" + msg;
                            }
                            ToastUtils.show(msg);
                        }
                    }
                },
                error -> {
                    // A transport error only shows a fixed network-failure toast; no state is
                    // changed.
                    Logger.d("TAG", "error");
                    ToastUtils.show("联网失败，请稍后重试");
                },
                true,
                true);
    }

    /**
     * Returns false for null or empty input, otherwise whether the normalized text has exactly
     * CODE_LENGTH characters.
     */
    private boolean isValidCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        code = CodeFormatter.normalize(code);
        return code.length() == CODE_LENGTH;
    }

    /**
     * This is the login callback: it starts the exchange with the logged-in user's uid and always
     * returns null; the token is not used.
     */
    private DuoUser submitCodeWithUser(String code, DuoUser user, Object token) {
        requestExchange(user.getUid(), code);
        return null;
    }

    /**
     * The same id list updates both the resource cache and the list cache before AudioListHolder
     * is posted, so listeners see the updated purchase state.
     */
    private void saveExchangeResult(ArrayList<Integer> ids) {
        CacheManager.getInstance().getResCache().updatePurchased(ids);
        CacheManager.getInstance().getListCache().updatePurchased(ids);
        EventBus.getDefault().post(new BuyEvents.AudioListHolder(null));
    }

    /**
     * The checks run in order: empty input, wrong length, then excluded characters. Only the first
     * failing check shows its toast.
     */
    private void submitExchange() {
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(App.getContext().getString(R.string.exchange_hint));
            return;
        }
        if (!isValidCode(code)) {
            ToastUtils.show(AppConfig.getStringById(R.string.exchange_error_hint));
            return;
        }
        if (code.contains("I") || code.contains("O") || code.contains("1") || code.contains("0")) {
            ToastUtils.show(AppConfig.getStringById(R.string.exchange_unregular_character));
            return;
        }
        FormatUtils.hideKeyboard(getActivity(), codeInput);
        // The keyboard is hidden before the login step. The request starts only when requireLogin
        // invokes the callback with a user.
        UserManager.getInstance().requireLogin(getHostActivity(), (user, token) -> submitCodeWithUser(code, user, token));
    }

}
