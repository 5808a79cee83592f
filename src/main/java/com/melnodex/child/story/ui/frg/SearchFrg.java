/*
 * Hosts a search screen made of a text input with a clear button, a floating list of keyword
 * suggestions fetched from the server while the user types, and a child SearchResultFrgN that runs
 * the actual searches and shows results or hot words. Each text change updates the clear button
 * and, if it passes the checks, requests suggestions. On API 19 and up RxBinding debounces these
 * requests; older devices request on every change. The mNeedRequestTips flag lets a text change
 * made by code through setInputText skip one suggestion request. Submitting, tapping a suggestion
 * or pressing the right button passes the keyword to the child fragment, which reports back
 * through mShowStateListener.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.ui.frg.search.SearchResultFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.ui.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchFrg extends BaseTitleFrg implements View.OnClickListener {
    private static final String TAG = SearchFrg.class.getSimpleName();
    private TextView mRightButton;
    private ViewFinder mViewFinder;
    /**
     * Callback from the child result fragment, registered in initResultFragment; until then the
     * right button text and the input are not driven by the child.
     */
    private SearchResultFrgN.SearchStateListener mShowStateListener = new SearchResultFrgN.SearchStateListener() {


        @Override
        public void onStateChanged(boolean isShowResult) {
            // The label depends only on isShowResult; onClick separately asks the child fragment
            // for isResultShowing to decide what a press does.
            mRightButton.setText(isShowResult?"搜索":"取消");

        }

        @Override
        public void onKeywordChanged(String k) {
            // With no adapter attached, the AutoCompleteTextView has nothing to drop down for the
            // new text, and setInputText also suppresses the next suggestion request.
            mSearchInput.setAdapter(null);
            setInputText(k);

        }

    };

    /**
     * 失去焦点时隐藏输入法
     */
    private View.OnFocusChangeListener mOnFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus)
                FormatUtils.hideKeyboard(getActivity(), v);
        }

    };

    private AutoCompleteTextView mSearchInput = null;

    private boolean mNeedInit = true;

    /**
     * A single child instance created together with this fragment; initResultFragment places it in
     * R.id.fragment_container, and every search from this screen goes through it.
     */
    private SearchResultFrgN m_SearchResultFrg = SearchResultFrgN.newInstance();

    public static SearchFrg newInstance() {
        return new SearchFrg();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View v = getInflater().inflate(R.layout.fragment_search, container, false);
        mViewFinder = new ViewFinder(v);
        // 初始化输入框
        initSearchInput();

        mRightButton = (TextView) mViewFinder.find(R.id.iv_right_btn);

        // 给按钮设置监听
        mViewFinder.find(R.id.iv_left_btn).setOnClickListener(SearchFrg.this);

        mRightButton.setOnClickListener(SearchFrg.this);
        mViewFinder.find(R.id.tv_search_hint).setOnClickListener(this);

        // Also registers mShowStateListener on the child, so it has to run before the child can
        // report state changes.
        initResultFragment();

        // The suggestion views must exist before the text listeners are attached, because those
        // listeners hide mTipsView when the text is empty.
        initTipList();
        // The Rx path waits for a 300 ms pause in typing; the TextWatcher fallback below requests
        // suggestions on every change.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setupRxInput();
        }else {
            mSearchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inputStr = s.toString();
                    if (mClearBtn != null) {
                        updateClearButton(inputStr);
                    }

                    Logger.d(TAG, "filter: " + inputStr);
                    // One-shot skip: the change caused by setInputText resets the flag and sends
                    // no request, so filling the field with a chosen keyword does not pop up
                    // suggestions for that keyword.
                    if (!mNeedRequestTips) {//暂停请求一次
                        mNeedRequestTips = true;
                        return ;
                    }
                    // Empty text hides the suggestion overlay instead of sending a request.
                    if (TextUtils.isEmpty(inputStr)) {
                        mTipsView.setVisibility(View.GONE);
                        return;
                    }
                    requestTips(inputStr);
                }
            });
        }

        return v;
    }

    private View mTipsView;
    private TextView mHintTxv;
    private RecyclerView mListView;

    private TipAdapter mTipAdapter;




    /**
     * Order matters: special commands are handled before the network check, so they also work
     * offline. The network, empty-input and test-code checks then each end the submit before any
     * search runs.
     */
    private void onSearchSubmit(View view) {
        FormatUtils.hideKeyboard(getActivity(), view);
        if (checkSpecialCommand()) {
            return;
        }
        // 没有网络时，不要进行搜索了，直接提示没有网络
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtil.show(AppConstants.TIP_SEARCH_NONETWORK);
            return;
        }
        // This check uses the raw text; trimming happens only when the keyword is read below.
        if (mSearchInput.getText() == null || mSearchInput.getText().toString().equals("")) {
            ToastUtil.show(AppConstants.TIP_SEARCH_TIP);
            return;
        }

        if (checkTestCode()){
            return;
        }

        String keyword = mSearchInput.getText().toString().trim();
        // The second argument differs by caller: 32 for a submitted search here, 34 in
        // searchKeyword for a tapped suggestion.
        m_SearchResultFrg.doSearch(keyword, 32);

        mTipsView.setVisibility(View.GONE);
    }

    // 输入测试码时开启 TEST_AD
    private boolean checkTestCode() {
        // A match sets the global AppConfig.TEST_AD flag, shows a toast and returns true, so
        // onSearchSubmit stops without searching.
        String keyword = mSearchInput.getText().toString().trim();
        if (TextUtils.equals(keyword,"**********")){
            AppConfig.TEST_AD = true;
            ToastUtil.show("已开启");
            return true;
        }


        return false;
    }


    /**
     * Used for suggestion taps. Unlike onSearchSubmit it skips the special-command and empty
     * checks, and it writes the keyword into the field through setInputText, so no new suggestion
     * request follows.
     */
    private void searchKeyword(String keyword) {
        FormatUtils.hideKeyboard(getActivity(), mSearchInput);
        // 没有网络时，不要进行搜索了，直接提示没有网络
        if (!NetworkStateUtil.isConnected2()) {
            ToastUtil.show(AppConstants.TIP_SEARCH_NONETWORK);
            return;
        }
        setInputText(keyword);
        m_SearchResultFrg.doSearch(keyword, 34);
        // 隐藏keytips浮层
        mTipsView.setVisibility(View.GONE);

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupRxInput() {

        // textChanges emits the current text as soon as it is subscribed, and then every later
        // change. The filter runs synchronously on each emission, updating the clear button and
        // consuming a pending skip. Debounce then passes on only the last text after a 300 ms
        // pause: typing "abc" quickly gives one request, for "abc".
        RxTextView.textChanges(mSearchInput)
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) throws Exception {
                        if (mClearBtn != null) {
                            updateClearButton(charSequence);
                        }
                        String text = charSequence.toString();
                        Logger.d(TAG, "filter: " + text);
                        if (!mNeedRequestTips) {//暂停请求一次
                            mNeedRequestTips = true;
                            return false;
                        }
                        if (TextUtils.isEmpty(text)) {
                            mTipsView.setVisibility(View.GONE);
                            return false;
                        }
                       return true;
                    }
                })
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        Logger.d(TAG, "rxbinding 搜索了" + charSequence +
                                " mNeedRequestTips: " + mNeedRequestTips );
                        requestTips(charSequence.toString());
                    }
                });
    }


    ///
    /// 搜索和搜索提示处理逻辑
    ///
    private void setInputText(String keyword) {
        // The flag must be cleared before setText, because setText notifies the text listeners
        // synchronously and they read the flag during that call.
        mNeedRequestTips = false;
        mSearchInput.setText(keyword);
    }

    // 为 false 时跳过下一次输入变化的提示请求
    private boolean mNeedRequestTips = true;

    private ImageView mClearBtn;

    /**
     * Backing list of the adapter: handleTipsResponse clears and refills this same instance, and
     * the item click handler reads it by position, so it must not be replaced.
     */
    private ArrayList<String> mTips = new ArrayList<>();

    /**
     * Keyword of the most recent suggestion response that was handled.
     */
    private String mKeyword;

    private void initSearchInput() {
        mSearchInput = (AutoCompleteTextView) mViewFinder.find(R.id.search_input_edit);
        mSearchInput.setOnFocusChangeListener(mOnFocusListener);
        // AutoCompleteTextView treats a threshold of 0 or less as 1.
        mSearchInput.setThreshold(0);

        mSearchInput.setOnClickListener(SearchFrg.this);
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME search action submits; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchSubmit(v);
                    return true;
                }
                return false;
            }
        });


        mClearBtn = ((ImageView) mViewFinder.find(R.id.search_clear_btn));
        mClearBtn.setOnClickListener(this);
        // When opened from a push, the input is prefilled with searchKey through setInputText, so
        // that prefill does not trigger a suggestion request.
        if (commonBean != null && commonBean.framePath.equals("push")) {
            setInputText(commonBean.searchKey);
        } else if (mNeedInit) {
            mNeedInit = false;
        }
    }

    private void initTipList() {
        mTipsView = mViewFinder.find(R.id.v_tips);
        mHintTxv = (TextView)mViewFinder.find(R.id.tv_search_hint);
        mListView = (RecyclerView) mViewFinder.find(R.id.rv_keytips);
        mListView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        mTipAdapter = new TipAdapter(R.layout.item_search_tip, mTips);
        mTipAdapter.bindToRecyclerView(mListView);
        mTipAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view,int position) {
                // Child clicks arrive from the v_item_tip view that TipAdapter.convert registers,
                // and position indexes mTips.
                final String tip = mTips.get(position);
                switch (view.getId()){
                    case R.id.v_item_tip:
                        searchKeyword(tip);
                        break;
                }
            }
        });
    }

    private boolean checkSpecialCommand(){
        // The untrimmed input is compared ignoring case, so "DeviceId" matches and " deviceid"
        // does not. A match replaces the text with the stored ID instead of searching.
        if (mSearchInput.getText() != null &&
                "deviceid".equalsIgnoreCase(mSearchInput.getText().toString())) {
            setInputText(AppConfig.DEVICE_ID);
            return true;
        }else  if (mSearchInput.getText() != null &&
                "androidid".equalsIgnoreCase(mSearchInput.getText().toString())) {
            setInputText(AppConfig.ANDROID_ID);
            return true;
        }
        return false;
    }

    private void requestTips(final String s) {
        // Returns early for null, empty or all-space input; for example "  " trims to "".
        if (TextUtils.isEmpty(s)) return;
        final String keyword = s.trim();
        if (TextUtils.isEmpty(keyword)) return;
        Logger.d(TAG, "真正搜索了");
        RequestParams params = BabyApi.keyTips(keyword);
        // Both result callbacks pass the response and the trimmed keyword to handleTipsResponse. A
        // no-result reply or an error only logs or does nothing, so the overlay keeps its previous
        // state.
        RequestFactory.newJsonObjectRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                handleTipsResponse(jsonObject, keyword);
            }
        }, true, new RequestCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                handleTipsResponse(jsonObject, keyword);
            }

            @Override
            public void onNoResult() {

            }
        },new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError error) {
                Logger.d(TAG, "HttpResult: " + error.message + " ");
            }
        });
    }



    private void handleTipsResponse(JSONObject jsonObject, String requestStr) {
        // A response that arrives after the field was cleared is dropped, so the overlay does not
        // reappear over an empty box.
        if (mSearchInput == null || mSearchInput.getText() == null
                || mSearchInput.getText().toString().equals("")) {
            return;
        }

        // The overlay and hint are shown before "list" is checked, so a reply without it shows the
        // hint over the previous suggestions.
        showTipsHint(requestStr);

        mKeyword = requestStr;
        if (jsonObject != null && jsonObject.has("list")) {
            try {
                String str = jsonObject.getString("list");
                if (TextUtils.isEmpty(str)) return;

                Logger.d(TAG, "搜到的keytips 结果是：" + str);

                // If Gson throws, tips stays the empty list created here, so the old suggestions
                // are cleared and none are shown.
                ArrayList<String> tips = new ArrayList<>();
                try {
                    tips = GsonHelper.getGson().fromJson(
                            str,
                            new TypeToken<List<String>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTips.clear();
                mTips.addAll(tips);
                mTipAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateClearButton(CharSequence inputStr) {
        // Any non-empty text shows the button. Emptying the text hides it, refocuses the input and
        // opens the keyboard, so the user can type again right away.
        setClearVisible(inputStr.length() > 0);
    }

    private void setClearVisible(boolean isVisible) {
        if (isVisible) {
            mClearBtn.setVisibility(View.VISIBLE);
            mClearBtn.setClickable(true);
        } else {
            mClearBtn.setVisibility(View.GONE);
            mClearBtn.setClickable(false);
            mSearchInput.requestFocus();
            FormatUtils.showKeyboard(getHostActivity(), mSearchInput);
        }
    }

    private void initResultFragment() {
        // commitAllowingStateLoss does not throw if the activity state was already saved; the
        // transaction can then be lost when the state is restored.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(
                FragmentTransaction.TRANSIT_NONE);
        if (commonBean != null) {
            // When a bean was passed in, it is forwarded to the child as arguments built with
            // "search" and 0.
            m_SearchResultFrg.setArguments((commonBean.buildBundle("search", 0)));
        }
        fragmentTransaction.replace(R.id.fragment_container, m_SearchResultFrg);
        fragmentTransaction.commitAllowingStateLoss();
        m_SearchResultFrg.setStateListener(mShowStateListener);
    }

    private void showTipsHint(String keyword) {
        mTipsView.setVisibility(View.VISIBLE);
        // The colored span starts at index 3 and covers the keyword's length; for a two-character
        // keyword it colors indexes 3 and 4 of the formatted hint.
        String s1 = String.format(App.getContext().getResources()
                .getString(R.string.search_tips_hint), keyword);
        SpannableString style = new SpannableString(s1);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#00d3de")), 3,
                3 + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHintTxv.setText(style);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                // showHotIfHidden reports whether it switched back to hot words. Only when it did
                // not does the screen pop, so the first back press from results returns to hot
                // words and the second leaves.
                boolean switched = m_SearchResultFrg.showHotIfHidden();
                if (!switched) { // 当前没有显示热词
                    FragmentNavigator.popFragment(getHostActivity());
                }
                // 否则按返回键->显示热词
                break;


            case R.id.iv_right_btn:// 用来区分“搜索”和“取消”
                // 如果当前是在热词界面，那么这里始执行点击“搜索”
                if (m_SearchResultFrg.isResultShowing()) {
                    FragmentNavigator.popFragment(getHostActivity());
                } else {
                    onSearchSubmit(v);
                }
                break;

            case R.id.search_clear_btn:// 点击清楚按钮
                // Setting empty text goes through the text listeners, which hide the clear button
                // and the suggestion overlay.
                mSearchInput.setText("");
                break;

        }
    }

    /**
     * Binds each suggestion string unchanged to tv_hint and registers v_item_tip for the
     * child-click handler set up in initTipList.
     */
    public class TipAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public TipAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            SpannableString style = new SpannableString(item);
            if (!TextUtils.isEmpty(mKeyword))
                mKeyword.length();
            helper.setText(R.id.tv_hint,style);
            helper.addOnClickListener(R.id.v_item_tip);
        }
    }

}
