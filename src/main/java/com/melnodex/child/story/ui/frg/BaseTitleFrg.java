/*
 * Wraps a subclass's content view in a shared layout with an optional title bar, edge shadows and
 * a status-bar spacer. onCreate reads the bean and the showstatus flag from the arguments.
 * onCreateView inflates the frame and shows the header only when getTitle returns text. It then
 * inserts createContentView's view beneath everything else, adds shadows when the header exists,
 * and sizes the spacer from the host. Subclasses override the title, content and button hooks.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.ActivityHost;
import com.melnodex.child.story.ui.activity.buy.BaseBuyActivity;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.base.utils.StringUtils;

public abstract class BaseTitleFrg extends BaseFragment {

    /**
     * Argument key; when it is false, applyStatusLayout leaves the spacer untouched.
     */
    public static final String KEY_BUNDLE_SHOW_STATUS = "showstatus";
    protected CommonBean commonBean;
    protected boolean showStatus = true;
    protected View rootView;
    protected View headerLayout;
    protected View statusLayout;
    protected DuoImageView leftButton;
    protected DuoImageView rightButton;
    protected TextView titleView;

    /**
     * Routes taps on the two header buttons to the overridable click hooks. initHeader attaches
     * this listener only to buttons it finds.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left_btn:
                    onLeftButtonClick();
                    break;
                case R.id.iv_right_btn:
                    onRightButtonClick();
                    break;
                default:
                    break;
            }
        }
    };
    private LayoutInflater inflater = null;

    private RelativeLayout contentPanel = null;

    /**
     * Each shadow is a full-width strip 20 pixels high, one pinned to the panel's bottom and one
     * to its top. They are added after the content, so they draw over it.
     */
    private void addShadows() {
        if (hasBottomShadow()) {
            View shadowTop = new View(getHostActivity());
            shadowTop.setBackgroundResource(R.drawable.shadow_upward);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            contentPanel.addView(shadowTop, params);
        }
        if (hasTopShadow()) {
            View shadowUpward = new View(getHostActivity());
            shadowUpward.setBackgroundResource(R.drawable.shadow_downward);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            contentPanel.addView(shadowUpward, params);
        }
    }

    private void addContent() {
        View contentView = createContentView(contentPanel);
        // Index 0 keeps the content as the bottom-most child, beneath the shadows added later.
        contentPanel.addView(contentView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 得到布局填充器
     */
    protected LayoutInflater getInflater() {
        // Created once from the host activity and reused after that.
        if (inflater == null) {
            inflater = LayoutInflater.from(getHostActivity());
        }

        return inflater;
    }

    /**
     * With no title, the ViewStub stays uninflated and headerLayout stays null, which also turns
     * off both default shadows. Otherwise the stub and its placeholder are shown and the title is
     * set. Each button that is found gets the shared listener and its ready hook.
     */
    protected void initHeader(View rootView) {
        String title = getTitle();
        if (StringUtils.isEmpty(title)) {
            return;
        }

        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.header_layout_panel);
        viewStub.inflate();
        rootView.findViewById(R.id.header_layout_panel_fake)
                .setVisibility(View.VISIBLE);

        headerLayout = rootView.findViewById(R.id.header_layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        titleView.setText(title);

        leftButton = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);
        if (leftButton != null) {
            leftButton.setOnClickListener(clickListener);
            onLeftButtonReady();
        }

        rightButton = (DuoImageView) rootView.findViewById(R.id.iv_right_btn);
        if (rightButton != null) {
            rightButton.setOnClickListener(clickListener);
            onRightButtonReady();
        }
    }

    /**
     * 创建内容View.
     */
    protected abstract View createContentView(ViewGroup container);

    /**
     * The default of null means no header; subclasses return text to get one.
     */
    protected String getTitle() {
        return null;
    }

    /***************************************************************
     * 1. Fragment life cycle
     ****************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A bean is rebuilt only when the arguments hold "Rid". showStatus stays true unless the
        // flag is present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Rid")) {
                commonBean = CommonBean
                        .fromBundle(bundle);
            }
            if (bundle.containsKey(KEY_BUNDLE_SHOW_STATUS)) {

                showStatus = bundle.getBoolean(KEY_BUNDLE_SHOW_STATUS);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // Order matters here. initHeader sets headerLayout, which the shadow checks read, so
        // addShadows must follow it. statusLayout must be found before applyStatusBarHeight sizes
        // it.
        rootView = inflater.inflate(R.layout.base_title_fragment, container, false);
        contentPanel = (RelativeLayout) rootView.findViewById(R.id.content_panel);
        statusLayout = rootView.findViewById(R.id.status_layout);

        initHeader(rootView);
        addContent();
        addShadows();
        applyStatusBarHeight();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /***************************************************************
     * 2. UI response
     ****************************************************************/

    protected boolean isStatusBarAdjustable() {
        return true;
    }

    protected boolean hasTopShadow() {
        return headerLayout != null;
    }

    protected boolean hasBottomShadow() {
        return headerLayout != null;
    }

    protected void onRightButtonReady() {
    }

    protected void onLeftButtonReady() {
    }

    protected void onRightButtonClick() {
    }

    /**
     * Closes the whole activity when hosted in ContainerActivity or BaseBuyActivity; in any other
     * host only this fragment is popped.
     */
    protected void onLeftButtonClick() {
        if (getActivity() instanceof ContainerActivity || getActivity() instanceof BaseBuyActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popFragment(getHostActivity());
        }
    }

    /**
     * The null checks let this run before onCreateView has built the views.
     */
    protected void clearBackground() {
        if (contentPanel != null) {
            contentPanel.setBackgroundColor(Color.TRANSPARENT);
        }

        if (rootView != null) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The height is taken from getRequestCode() of an ActivityHost. Other hosts leave
     * the spacer as inflated.
     */
    protected void applyStatusBarHeight() {
        //获取Status Bar Height
        FragmentActivity activity = getHostActivity();
        // Returns early when there is no host, before the instanceof check and cast.
        if (activity == null) {
            return;
        }

        if (activity instanceof ActivityHost) {
            int statusBarHeight = ((ActivityHost) activity).getRequestCode();
            setStatusBarHeight(statusBarHeight);
        }
    }

    protected void setStatusBarHeight(int statusBarHeight) {
        // Heights of zero or below are ignored. Example: a host value of 60 makes the spacer 60
        // pixels tall with a transparent background.
        if (statusBarHeight > 0) {
            applyStatusLayout(Color.TRANSPARENT, statusBarHeight);
        }
    }

    protected void applyStatusLayout(int color, int statusBarHeight) {
        // Nothing changes when showStatus is false or the height is 0. After resizing, the page
        // host, if there is one, is told whether the status bar is adjustable.
        if (showStatus && statusBarHeight != 0) {
            if (statusLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusLayout
                        .getLayoutParams();
                layoutParams.height = statusBarHeight;
                statusLayout.setLayoutParams(layoutParams);
                statusLayout.setBackgroundColor(color);
                if (getPageHost() != null) {
                    getPageHost().onPermissionResult(isStatusBarAdjustable());
                }
            }
        }
    }
}
