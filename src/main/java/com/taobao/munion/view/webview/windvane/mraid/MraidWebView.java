/*
 * Hosts an MRAID ad in a WebView and runs its state machine on one Handler. The public calls
 * (show, hide, resize, expand, close) only pack an iframe id and a Bundle into a Message, and
 * handleMessage does the work in the order the messages were queued. Each step reads and updates
 * the shared mViewState, reports results to the page as stateChange, viewableChange, actionChange
 * or error events through MraidBridge (with _iframeId when one was given), and then calls the
 * StateChangeListener. Expand moves the view into an overlay and leaves a placeholder that
 * resetContents swaps back, and the first size seen in onSizeChanged is the size restored on
 * close.
 */
package com.taobao.munion.view.webview.windvane.mraid;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taobao.munion.base.Log;
import com.taobao.munion.view.webview.windvane.WindVaneRequest;
import com.taobao.munion.view.webview.windvane.WindVaneWebView;
import com.taobao.munion.view.webview.windvane.WindVaneWebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理主要的Mraid逻辑; 为了能满足不同的Mraid调用需要,这些调用统一发送message给本地webview处理;
 */
public class MraidWebView extends WindVaneWebView {

    public MraidWebView(Context context) {
        super(context);
    }

    public MraidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MraidWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mraid处理,大部分逻辑下放给mMraidController
     */
    MraidController mMraidController;

    /**
     * 初始化Mraid
     */
    @Override
    protected void init() {
        super.init();
        // The controller must exist before the client is installed, because MraidWebClient calls
        // it when a page finishes loading.
        mMraidController = new MraidController(mContext, this);
        mWebViewClient = new MraidWebClient();
        // The background is transparent, so only the ad's own content is drawn.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setWebViewClient(mWebViewClient);
        // Scroll bars and the horizontal fading edge are turned off, and the wide viewport is
        // disabled, so the page lays out at the view's own width.
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        this.getSettings().setUseWideViewPort(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    Placement mPlacement = Placement.inline;

    /**
     * 设置广告类型
     *
     * @param mPlacement
     */
    public void setPlacement(Placement mPlacement) {
        // Placement gates two actions: resize is allowed only for inline, and expand is refused
        // for interstitial.
        this.mPlacement = mPlacement;
    }

    /**
     * 获得广告类型
     */
    public String getPlacement() {
        // Returns the enum constant's name, so the result is "inline" or "interstitial".
        return mPlacement.toString();
    }

    /**
     * 禁止滚动时使用的触摸监听
     */
    private View.OnTouchListener mScrollTouchListener;

    /**
     * The listener is created lazily and reused. Because it consumes every event, the WebView gets
     * no touch input at all while scrolling is disabled, not only scroll gestures. Passing true
     * removes the listener so touches reach the page again.
     */
    public void setScrollEnable(boolean isscroll) {
        if (mScrollTouchListener == null) {
            mScrollTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            };
        }
        if (isscroll) {
            setOnTouchListener(null);
        } else {
            setOnTouchListener(mScrollTouchListener);
        }
    }


    /**
     * 监听函数，主要为resize，expand，close提供回调
     */
    public interface StateChangeListener {
        /**
         * 状态改变回调
         *
         * @param viewState
         * @param expandProperties MraidView 当前的宽高属性
         */
        void onStateChanged(ViewState viewState, ExpandProperties expandProperties);

        /**
         * onClose is declared for listeners, but the handlers here report closing through
         * onStateChanged with DEFAULT.
         */
        void onClose();
    }

    /**
     * 是否显示广告
     */
    public boolean isShowAd = true;

    /**
     * MSG_SHOW does nothing until a caller sets this to true, and nothing in this class sets it.
     */
    public boolean AdIsReady = false;


    /**
     * 是否已经展示
     */
    public boolean isShow = false;


    /**
     * Called on the Handler's thread after each state change. The properties argument is non-null
     * only after show and expand; hide, resize and both close paths pass null.
     */
    public StateChangeListener mStateChangeCallBack;

    /**
     * 设置监听
     *
     * @param stateChangeCallBack
     */
    public void setStateChangeCallBackListener(StateChangeListener stateChangeCallBack) {
        this.mStateChangeCallBack = stateChangeCallBack;
    }

    /**
     * 获得监听
     */
    public StateChangeListener getStateChangeCallBackListener() {
        return mStateChangeCallBack;
    }


    /**
     * MRAID 状态枚举值
     */
    public enum ViewState {
        /**
         * 预定义状态
         */
        DEFAULT,
        /**
         * 尺寸调整状态
         */
        RESIZED,
        /**
         * 扩张状态
         */
        EXPANDED,
        /**
         * 隐藏状态
         */
        HIDDEN,
        /**
         * The handler never sets LEFT_BEHIND or OPENED itself. A close in either state falls to
         * the failed branch.
         */
        LEFT_BEHIND,
        OPENED;

        /**
         * 获取ViewState枚举值
         *
         * @param name 需要获取的枚举名
         * @return 对应的枚举值
         */
        public static ViewState parse(String name) {
            // Enum.valueOf matches the exact constant name and throws IllegalArgumentException for
            // an unknown name, so "expanded" in lower case is rejected.
            return Enum.valueOf(ViewState.class, name);
        }

        /**
         * 复制所有枚举值
         *
         * @return 所有枚举值数组
         */
        public static ViewState[] copyValues() {
            // Returns a fresh array, so callers can change it without affecting anyone else.
            return ViewState.values().clone();
        }
    }

    /**
     * 广告位置信息
     * <br><strong>inline</strong>      interstitial
     */
    public enum Placement {
        /**
         * 内联位置
         */
        inline,
        /**
         * 中断类位置
         */
        interstitial;

        /**
         * 获取Placement枚举类
         *
         * @param name 需要获取的枚举名
         * @return 对应的枚举值
         */
        public static Placement parse(String name) {
            // Names are the lower-case constants, for example parse("inline"); a mismatched name
            // throws IllegalArgumentException.
            return Enum.valueOf(Placement.class, name);
        }

        /**
         * 复制所有枚举值
         *
         * @return 所有枚举值数组
         */
        public static Placement[] copyValues() {
            return Placement.values().clone();
        }
    }

    /**
     * 当前状态
     */
    public ViewState mViewState = ViewState.DEFAULT;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so all state
     * changes below run one at a time on that thread. msg.obj carries the iframe id as a String,
     * and getData carries the payload. Every exception is caught and printed, so a bad message
     * cannot stop the looper.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Bundle data = msg.getData();
                String iFrameId = null;
                if (msg.obj != null) {
                    iFrameId = (String) msg.obj;
                }
                switch (msg.what) {
                    case MSG_RESIZE:
                        handleResize(iFrameId, data);
                        break;
                    case MSG_SHOW:
                        // The id is saved on every show so that showAd can repeat the most recent
                        // show.
                        iFrameIdShow = iFrameId;
                        showDefaultState(iFrameId, data);
                        break;
                    case MSG_EXPAND:
                        JSONObject expandObj = new JSONObject();
                        expandObj.put("command", "expand");
                        expandObj.put("status", "success");
                        if (!TextUtils.isEmpty(iFrameId)) {
                            expandObj.put("_iframeId", iFrameId);
                        }
                        // Expand is refused when already EXPANDED, when HIDDEN, or for
                        // interstitial placement. Success is reported only after handleExpand
                        // returns; if it throws, the outer catch swallows the error and no
                        // actionChange is sent.
                        if ((mViewState == ViewState.EXPANDED) || (mViewState == ViewState.HIDDEN) || mPlacement == Placement.interstitial) {

                            expandObj.put("status", "failed");

                            MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", expandObj.toString());
                            return;
                        }
                        handleExpand(data, iFrameId);
                        MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", expandObj.toString());
                        break;
                    case MSG_CLOSE:
                        JSONObject obj = new JSONObject();
                        obj.put("command", "close");
                        obj.put("status", "success");
                        if (!TextUtils.isEmpty(iFrameId)) {
                            obj.put("_iframeId", iFrameId);
                        }
                        // 根据当前状态的不同
                        switch (mViewState) {
                            // From DEFAULT, close hides the ad by queueing a separate MSG_HIDE.
                            // The close actionChange therefore reaches the page before the hide
                            // events. Clearing isShowAd makes later MSG_SHOW messages no-ops until
                            // showAd sets it again.
                            case DEFAULT: {
                                isShowAd = false;
                                hide(iFrameId);
                                MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", obj.toString());
                                break;
                            }
                            case RESIZED:
                                handleCloseResized(iFrameId);
                                MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", obj.toString());
                                break;
                            case EXPANDED:
                                handleClose(iFrameId);
                                MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", obj.toString());
                                break;
                            // Any other state, HIDDEN included, reports the close as failed and
                            // leaves the view unchanged.
                            default:
                                obj.put("status", "failed");
                                MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", obj.toString());
                        }
                        break;
                    case MSG_HIDE:
                        handleHide(iFrameId);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int mOriginalHeight;
    private int mOriginalWidth;

    public String iFrameIdClose;

    public String iFrameIdShow;

    /**
     * 广告信息
     */
    public MraidWebView.ExpandProperties mProperties;

    /**
     * 将广告展示到页面
     *
     * @param iFrameId iframeId
     * @param bundle bundle
     * @throws JSONException
     */
    private void showDefaultState(String iFrameId, Bundle bundle) throws JSONException {
        // Show acts only from HIDDEN or DEFAULT, and only when the ad is both ready and allowed to
        // show. Otherwise the message is dropped silently with no event.
        if (mViewState == ViewState.HIDDEN || mViewState == ViewState.DEFAULT) {
            if (!AdIsReady || !isShowAd) {
                return;
            }
            JSONObject stateObj = new JSONObject();
            stateObj.put("state", "default");
            if (!TextUtils.isEmpty(iFrameId)) {
                stateObj.put("_iframeId", iFrameId);
            }
            // stateChange is sent only when leaving HIDDEN; a show while already DEFAULT changes
            // nothing the page can see except the first viewable event.
            if (mViewState != ViewState.DEFAULT) {
                MraidBridge.getInstance().fireEvent(MraidWebView.this, "stateChange", stateObj.toString());
            }
            // 首次加载，发出状态
            if (!isShow) {
                // isShow makes viewableChange(1) go out once for the life of the view, on the
                // first successful show.
                JSONObject viewableObj = new JSONObject();
                viewableObj.put("viewable", 1);
                if (!TextUtils.isEmpty(iFrameId)) {
                    viewableObj.put("_iframeId", iFrameId);
                }
                MraidBridge.getInstance().fireEvent(MraidWebView.this, "viewableChange", viewableObj.toString());
                isShow = true;
            }
            ExpandProperties properties = null;
            // When show was called with null properties, the message has no Bundle of its own;
            // getData then returns an empty Bundle, so properties is null here.
            properties = (ExpandProperties) bundle.getParcelable(EXPAND_PROPERTIES_KEY);

            ((View) getParent()).setVisibility(VISIBLE);
            mViewState = ViewState.DEFAULT;
            // The parent container, not the WebView, is made visible, which undoes the INVISIBLE
            // set by handleHide.
            if (null != mStateChangeCallBack) {
                mStateChangeCallBack.onStateChanged(mViewState, properties);
            }

        }
    }

    /**
     * handle hide
     *
     * @param iFrameId iframeId
     * @throws JSONException
     */
    final void handleHide(String iFrameId) throws JSONException {
        JSONObject obj = new JSONObject();
        // Hide works only from DEFAULT; a resized, expanded or already hidden view reports the
        // hide as failed and keeps its state.
        if (mViewState != ViewState.DEFAULT) {
            obj.put("command", "hide");
            obj.put("status", "failed");
            if (!TextUtils.isEmpty(iFrameId)) {
                obj.put("_iframeId", iFrameId);
            }
            MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", obj.toString());
            return;
        }
        ((View) getParent()).setVisibility(View.INVISIBLE);
        // On success three events go out in this order: stateChange hidden, viewableChange 0, then
        // actionChange success. After that the state becomes HIDDEN and the listener is told.
        obj.put("state", "hidden");
        if (!TextUtils.isEmpty(iFrameId)) {
            obj.put("_iframeId", iFrameId);
        }
        MraidBridge.getInstance().fireEvent(MraidWebView.this, "stateChange", obj.toString());
        JSONObject viewableObj = new JSONObject();
        viewableObj.put("viewable", 0);
        if (!TextUtils.isEmpty(iFrameId)) {
            viewableObj.put("_iframeId", iFrameId);
        }
        MraidBridge.getInstance().fireEvent(MraidWebView.this, "viewableChange", viewableObj.toString());
        JSONObject actionObj = new JSONObject();
        actionObj.put("command", "hide");
        actionObj.put("status", "success");
        if (!TextUtils.isEmpty(iFrameId)) {
            actionObj.put("_iframeId", iFrameId);
        }
        MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange", actionObj.toString());
        mViewState = ViewState.HIDDEN;
        if (null != mStateChangeCallBack) {
            mStateChangeCallBack.onStateChanged(mViewState, null);
        }
    }

    /**
     * 仅在默认页和RESIZE页操作生效，处理resize
     *
     * @param iFrameId iframeId
     * @param data bundle
     * @throws JSONException
     */
    final void handleResize(String iFrameId, Bundle data) throws JSONException {
        // Resize needs state DEFAULT or RESIZED and inline placement. A refused resize while
        // EXPANDED sends an error event with no _iframeId; every other refusal sends a failed
        // actionChange.
        if (!(mViewState == ViewState.DEFAULT || mViewState == ViewState.RESIZED)
                || mPlacement != Placement.inline) {
            if (mViewState == ViewState.EXPANDED) {
                JSONObject errorObj = new JSONObject();
                errorObj.put("message", "resize in expanded");
                errorObj.put("action", "resize");
                MraidBridge.getInstance().fireEvent(MraidWebView.this, "error",
                        errorObj.toString());
            } else {
                JSONObject errorObj = new JSONObject();
                errorObj.put("command", "resize");
                errorObj.put("status", "failed");
                if (!TextUtils.isEmpty(iFrameId)) {
                    errorObj.put("_iframeId", iFrameId);
                }
                MraidBridge.getInstance().fireEvent(MraidWebView.this, "actionChange",
                        errorObj.toString());
            }
            return;
        }

        // 缩放操作的动画
        float scaleX = 0;
        float scaleY = 0;
        // The scale is the target size over the current size. For example, a 320-pixel-wide view
        // resized to 160 gives scaleX 0.5, and resized to 640 gives 2.0.
        scaleX = (float) data.getInt(RESIZE_WIDTH_KEY) / this.getWidth();
        scaleY = (float) data.getInt(RESIZE_HEIGHT_KEY) / this.getHeight();
        Log.i("width = %s height = %s", scaleX, scaleY);
        // This ScaleAnimation constructor pivots at the view's top-left corner, so the view grows
        // or shrinks toward the right and down.
        final Animation resizeAnimation = new ScaleAnimation(1f, scaleX, 1f, scaleY);
        resizeAnimation.setDuration(500);

        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A scale animation only changes drawing. Clearing it and then setting the layout
                // params makes the target size real, and clearing first keeps the scale transform
                // from being applied on top of the new size.
                MraidWebView.this.clearAnimation();
                //reset the size of the ad view to what it expected
                ViewGroup.LayoutParams p = MraidWebView.this.getLayoutParams();
                p.height = data.getInt(RESIZE_HEIGHT_KEY);
                p.width = data.getInt(RESIZE_WIDTH_KEY);
                MraidWebView.this.requestLayout();
            }
        });
        MraidWebView.this.startAnimation(resizeAnimation);

        JSONObject obj = new JSONObject();
        obj.put("state", "resized");
        if (!TextUtils.isEmpty(iFrameId)) {
            obj.put("_iframeId", iFrameId);
        }
        // The state and events change at once, before the 500 ms animation ends, so the page sees
        // RESIZED while the view is still animating.
        mViewState = ViewState.RESIZED;
        MraidBridge.getInstance().fireEvent(MraidWebView.this, "stateChange", obj.toString());

        JSONObject examObj = new JSONObject();
        examObj.put("command", "resize");
        examObj.put("status", "success");
        if (!TextUtils.isEmpty(iFrameId)) {
            examObj.put("_iframeId", iFrameId);
        }
        MraidBridge.getInstance().fireEvent(MraidWebView.this,
                "actionChange",
                examObj.toString());
        // The controller is given the requested size, not the measured size, and it uses the same
        // iframe id.
        mMraidController.notifySizeChange(data.getInt(RESIZE_WIDTH_KEY), data.getInt(RESIZE_HEIGHT_KEY), iFrameId);

        if (null != mStateChangeCallBack) {
            mStateChangeCallBack.onStateChanged(mViewState, null);
        }
    }

    /**
     * expand view to full screen
     */
    private void handleExpand(Bundle data, String iFrameId)
            throws JSONException {
        // The bundle comes from expand(); its dimensions and properties are used directly, and the
        // URL is read but not used here.
        ExpandDimensions dimensions = (ExpandDimensions) data.getParcelable(DIMENSIONS);
        String url = data.getString(EXPAND_URL);
        ExpandProperties properties = (ExpandProperties) data.getParcelable(EXPAND_PROPERTIES_KEY);
        FrameLayout outerLayout = createExpandedLayout(dimensions, properties);
        // The alpha is combined with a 0xRRGGBB color. For example, opacity 0.5 gives (int)127.5 =
        // 127 = 0x7F, and color 0x336699 becomes 0x7F336699. Any alpha bits already in
        // backgroundColor are ORed in as well.
        if (properties.useBackground) {
            int bgColor = properties.backgroundColor;
            int alpha = (int) (properties.backgroundOpacity * 255);
            int bgColorAlpha = (alpha << 24) | bgColor;
            // createExpandedLayout returns null if any step threw. The background is then skipped,
            // but the view is still reported as expanded.
            if (outerLayout != null) {
                outerLayout.setBackgroundColor(bgColorAlpha);
            }
        }
        JSONObject stateObj = new JSONObject();
        stateObj.put("state", "expanded");
        if (!TextUtils.isEmpty(iFrameId)) {
            stateObj.put("_iframeId", iFrameId);
        }
        MraidBridge.getInstance().fireEvent(MraidWebView.this, "stateChange", stateObj.toString());
        // The size passed on is the size asked for in ExpandDimensions, not the measured overlay
        // size.
        mMraidController.notifySizeChange(dimensions.width, dimensions.height, iFrameId);
        mViewState = ViewState.EXPANDED;
        if (null != mStateChangeCallBack) {
            mStateChangeCallBack.onStateChanged(mViewState, properties);
        }
    }


    /**
     * Serializes a subclass by reflection: it walks getDeclaredFields() of the runtime class,
     * skips fields of enum type and the CREATOR field (any field whose value is a Creator), and
     * writes each of the others with writeValue. Only the subclass's own fields are covered, not
     * inherited ones.
     */
    public static class ParcelableObject implements Parcelable {

        public ParcelableObject() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reading mirrors writeToParcel: it walks the same field list and skips the same fields,
         * so each readValue must line up with a writeValue made in the same field order. readValue
         * returns boxed values, and Field.set unboxes them into primitive fields.
         */
        protected ParcelableObject(Parcel in) {
            Class<?> classObj = this.getClass();
            java.lang.reflect.Field[] fields = classObj.getDeclaredFields();
            try {
                for (int i = 0; i < fields.length; i++) {
                    java.lang.reflect.Field field = fields[i];
                    Class<?> fieldType = field.getType();
                    if (fieldType.isEnum()) {
                        fieldType.toString();
                        continue;
                    } else {
                        Object fieldValue = field.get(this);
                        if (fieldValue instanceof Creator<?>) {
                            continue;
                        } else {
                            field.set(this, in.readValue(null));
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * 利用java反射特性对自定义类对象进行序列化。
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Enum fields are skipped on both sides, so enum values are not carried through a
            // Parcel.
            Class<?> classObj = this.getClass();
            java.lang.reflect.Field[] fields = classObj.getDeclaredFields();
            try {
                for (int i = 0; i < fields.length; i++) {
                    java.lang.reflect.Field field = fields[i];
                    Class<?> fieldType = field.getType();
                    if (fieldType.isEnum()) {
                        fieldType.toString();
                        continue;
                    } else {
                        Object fieldValue = field.get(this);
                        if (fieldValue instanceof Creator<?>) {
                            continue;
                        } else {
                            dest.writeValue(fieldValue);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The six fields are serialized by the reflective base class, so adding, removing or retyping
     * a field changes the Parcel layout for both reading and writing.
     */
    public static class ExpandProperties extends ParcelableObject {
        public static final Parcelable.Creator CREATOR =
                new Creator<ExpandProperties>() {
                    public ExpandProperties createFromParcel(Parcel p) {
                        return new ExpandProperties(p);
                    }

                    public ExpandProperties[] newArray(int size) {
                        return new ExpandProperties[size];
                    }
                };

        public boolean useBackground;
        public int backgroundColor;
        public float backgroundOpacity;
        public boolean useCustomClose;
        public boolean isModal;
        public boolean lockOrientation;

        /**
         * Defaults: no background (black at opacity 0), the built-in close button, not modal,
         * orientation unlocked.
         */
        public ExpandProperties() {
            useBackground = false;
            backgroundColor = 0x000000;
            backgroundOpacity = 0.0f;
            useCustomClose = false;
            isModal = false;
            lockOrientation = false;
        }

        /**
         * The fields have no initializers, so the values the superclass constructor sets by
         * reflection are not overwritten when this constructor finishes.
         */
        protected ExpandProperties(Parcel in) {
            super(in);
        }
    }

    /**
     * Width and height are used directly as RelativeLayout sizes in createExpandedLayout. The
     * default of -1 therefore equals MATCH_PARENT, and the expanded ad fills the centered middle
     * layout.
     */
    public static class ExpandDimensions extends ParcelableObject {
        public static final Creator CREATOR = new Creator<ExpandDimensions>() {

            @Override
            public ExpandDimensions createFromParcel(Parcel source) {
                return createDimensions(source);
            }

            @Override
            public ExpandDimensions[] newArray(int size) {
                return newDimensionsArray(size);
            }

            // The Creator's public methods delegate here, and the result is built through the
            // reflective Parcel constructor.
            public ExpandDimensions createDimensions(Parcel in) {
                return new ExpandDimensions(in);
            }

            public ExpandDimensions[] newDimensionsArray(int size) {
                return new ExpandDimensions[size];
            }
        };

        public ExpandDimensions() {
            left = -1;
            top = -1;
            width = -1;
            height = -1;
        }

        /**
         * As with ExpandProperties, the four int fields have no initializers, so the values read
         * in super(in) survive.
         */
        protected ExpandDimensions(Parcel in) {
            super(in);
        }

        public int left;
        public int top;
        public int width;
        public int height;
    }


    /**
     * 获得mMraidController对象
     *
     * @return MraidController
     */
    public MraidController getMraidController() {
        return mMraidController;
    }


    @Override
    protected void onDetachedFromWindow() {
        Log.i("onDetachedFromWindow");
        // The controller is told before the superclass detaches the view.
        mMraidController.onDetached();
        super.onDetachedFromWindow();
    }

    /**
     * from spec you can close from the default, resized or expanded state
     * otherwise the action fails.
     */
    public void close(WindVaneRequest request) {
        // 逻辑处理统一由handler来处理
        postMessageWithId(request, MSG_CLOSE);
    }

    /**
     * The first argument, if any, is the iframe id; with no arguments, as from closeAd, no
     * _iframeId goes into the events.
     */
    public void close(String... args) {
        Message msg = mHandler.obtainMessage();
        if (args != null && args.length > 0) {
            msg.obj = args[0];
        }
        msg.what = MSG_CLOSE;
        mHandler.sendMessage(msg);
    }

    /**
     * 将广告隐藏
     */
    public void hide(String... args) {
        // The DEFAULT-state close path uses this to queue MSG_HIDE behind the close message.
        Message msg = mHandler.obtainMessage();
        if (args != null && args.length > 0) {
            msg.obj = args[0];
        }
        msg.what = MSG_HIDE;
        mHandler.sendMessage(msg);
    }

    /**
     * Keys for the Bundle that carries each request to the handler; EXPAND_PROPERTIES_KEY is
     * shared by show and expand.
     */
    private static final String RESIZE_WIDTH_KEY = "resize_width";
    private static final String RESIZE_HEIGHT_KEY = "resize_height";
    public static final String DIMENSIONS = "expand_dimensions";
    public static final String EXPAND_URL = "expand_url";
    private static final String EXPAND_PROPERTIES_KEY = "expand_properties";

    /**
     * from spec the default or resized state may call resize. the view
     * is resized to the width and height given in the options.
     *
     * @param request request
     * @param optionsJson options
     */
    public void resize(WindVaneRequest request, String optionsJson) {
        // Missing width or height read as 0 through optInt, which scales that side to 0. Malformed
        // JSON is caught and printed, and then no message is sent, so the page gets no
        // actionChange for that call.
        try {
            JSONObject options = new JSONObject(optionsJson);
            int width = options.optInt("width");
            int height = options.optInt("height");

            Message msg = mHandler.obtainMessage(MSG_RESIZE);
            if (request != null) {
                msg.obj = request.iFrameId;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(RESIZE_WIDTH_KEY, width);
            bundle.putInt(RESIZE_HEIGHT_KEY, height);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * from spec the default, and resized state may expand.
     *
     * @param properties properties
     * @param urlForExpand urlForExpand
     * @param dimensions dimensions
     * @param iFrameId iframeId
     */
    public void expand(ExpandDimensions dimensions, String urlForExpand,
                       ExpandProperties properties, String iFrameId) {
        // No state checks happen here. The Bundle is only read later on the Handler thread, where
        // the expand may still be refused.
        Message msg = mHandler.obtainMessage(MSG_EXPAND);
        Bundle bundle = new Bundle();
        bundle.putParcelable(DIMENSIONS, dimensions);
        bundle.putString(EXPAND_URL, urlForExpand);
        bundle.putParcelable(EXPAND_PROPERTIES_KEY, properties);
        msg.setData(bundle);
        msg.obj = iFrameId;
        mHandler.sendMessage(msg);
    }

    /**
     * 调用show方法是,将广告展示出来
     */
    public void showAd() {
        // Repeats the last show with the properties saved by show(WindVaneRequest, ...) and the
        // iframe id saved when MSG_SHOW was handled. Setting isShowAd lifts the block left by a
        // close from DEFAULT.
        isShowAd = true;
        show(mProperties, iFrameIdShow);
    }

    /**
     * 调用close方法时,将广告隐藏
     */
    public void closeAd() {
        // Calls the varargs close with no iframe id, so the close follows the same state rules as
        // a request from the page.
        close();
    }

    /**
     * 显示广告 显示为default状态
     */
    public void show(ExpandProperties properties, String... args) {
        // A Bundle is attached only when properties is non-null, which leaves the handler with an
        // empty Bundle and null properties.
        Message msg = mHandler.obtainMessage();
        if (args != null && args.length > 0) {
            msg.obj = args[0];
        }
        msg.what = MSG_SHOW;

        if (properties != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXPAND_PROPERTIES_KEY, properties);
            msg.setData(bundle);
        }
        mHandler.sendMessage(msg);
    }

    /**
     * 显示广告 显示为default状态
     */
    public void show(WindVaneRequest request, ExpandProperties properties) {
        // request must be non-null because its iframe id is read directly. The properties are
        // stored in mProperties so that showAd can show the ad again later.
        Message msg = mHandler.obtainMessage(MSG_SHOW);
        Bundle bundle = new Bundle();
        mProperties = properties;
        bundle.putParcelable(EXPAND_PROPERTIES_KEY, properties);
        msg.setData(bundle);
        msg.obj = request.iFrameId;
        mHandler.sendMessage(msg);
    }

    private void postMessageWithId(WindVaneRequest request, int what) {
        // A null request gives a null id, so the events then carry no _iframeId.
        String id = request != null ? request.iFrameId : null;
        Message msg = mHandler.obtainMessage();
        msg.obj = id;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    public void hide(WindVaneRequest request) {
        postMessageWithId(request, MSG_HIDE);
    }


    /**
     * These codes select the branches in handleMessage; a message with any other code falls to
     * default and is ignored.
     */
    private static final int MSG_RESIZE = 1000;
    private static final int MSG_CLOSE = 1001;
    private static final int MSG_HIDE = 1002;
    private static final int MSG_SHOW = 1003;
    private static final int MSG_EXPAND = 1004;

    private static final int MSG_RESERVED_1005 = 1005;
    private static final int MSG_RESERVED_1006 = 1006;
    private static final int MSG_RESERVED_1007 = 1007;
    private static final int MSG_RESERVED_1008 = 1008;
    private static final int MSG_RESERVED_1009 = 1009;
    private static final int MSG_RESERVED_1009_COPY = MSG_RESERVED_1009;

    /**
     * These fixed ids let resetContents find the overlay views from the window root. findViewById
     * returns the first match for each id, so the lookup assumes only one expanded layout in the
     * window.
     */
    protected static final int PLACEHOLDER_ID = 100;
    protected static final int OUTER_LAYOUT_ID = 101;
    protected static final int MIDDLE_LAYOUT_ID = 102;
    protected static final int CLOSE_BUTTON_ID = 103;
    protected static final int WEBVIEW_ID = 104;

    /**
     * Set once, by the first onSizeChanged whose width and height are both above 1.
     */
    private boolean mSizeCaptured;

    private int mTopOffset;
    private int mLeftOffset;
    /**
     * The child index the view had in its parent before expand; resetContents puts it back at this
     * index.
     */
    private int mParentIndex;

    /**
     * 添加window focus状态改变回调
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Gaining window focus marks the view active in MraidBridge, and losing it marks the view
        // inactive.
        super.onWindowFocusChanged(hasWindowFocus);
        Log.i("onWindowFocusChanged in mraid focus = " + hasWindowFocus);
        if (hasWindowFocus) {
            MraidBridge.getInstance().onViewActive(this);
        } else {
            MraidBridge.getInstance().onViewInactive(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Unlike detach, the controller is told before the superclass attaches the view.
        Log.i("onAttachedToWindow");
        mMraidController.onAttached();
        super.onAttachedToWindow();
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.i("onWindowVisibilityChanged in mraid visibility = " + visibility);
        // This only marks the view inactive. Becoming visible again does not reactivate it here;
        // that happens when the window regains focus.
        if (visibility != View.VISIBLE) {
            MraidBridge.getInstance().onViewInactive(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Only the first real size is kept. For example, an initial 0x0 call is ignored, a later
        // 320x50 is captured, and sizes after that, including resized or expanded ones, do not
        // replace it.
        if (!mSizeCaptured) {
            if (w > 1 && h > 1) {
                mOriginalHeight = h;
                mOriginalWidth = w;
                mSizeCaptured = true;
            }
        }
        super.onSizeChanged(w, h, ow, oh);
    }

    private void restoreLayout() {
        // With a captured size, the layout params go back to it. Without one, the params are left
        // alone and the view is only made visible and laid out again.
        ViewGroup.LayoutParams p = getLayoutParams();
        if (mSizeCaptured) {
            Log.i("width %s height %s", mOriginalWidth, mOriginalHeight);
            p.height = mOriginalHeight;
            p.width = mOriginalWidth;
        }
        setVisibility(VISIBLE);
        requestLayout();
    }

    /**
     * reset the content of the view to where it was prior to expansion.
     */
    public void resetContents() {
        try {
            // Undoes createExpandedLayout by finding its views through the fixed ids. If any
            // lookup fails, the exception is caught and printed, and the view may be left where it
            // was.
            FrameLayout content = (FrameLayout) getRootView().findViewById(android.R.id.content);
            FrameLayout placeholder = (FrameLayout) getRootView().findViewById(PLACEHOLDER_ID);
            FrameLayout outerLayout = (FrameLayout) getRootView().findViewById(OUTER_LAYOUT_ID);
            RelativeLayout rl = (RelativeLayout) getRootView().findViewById(MIDDLE_LAYOUT_ID);
            ImageView closeButton = (ImageView) getRootView().findViewById(CLOSE_BUTTON_ID);

            ViewGroup parent = (ViewGroup) placeholder.getParent();

            //remove the close button, ad view and the middle layout
            if (closeButton != null) {
                // The close button exists only when the default close was used, so it is removed
                // only if it was found.
                rl.removeView(closeButton);
            }
            rl.removeView(this);
            outerLayout.removeView(rl);
            content.removeView(outerLayout);

            //restore the top level ad view to its original place and remove the back fill placeholder
            restoreLayout();
            // Inserting at the saved index pushes the placeholder one place down. For example,
            // with mParentIndex 2, the view lands at 2 and the placeholder moves to 3 before it is
            // removed, so siblings keep their order.
            parent.addView(this, mParentIndex);
            parent.removeView(placeholder);

            //make sure the parent container is invalidated to ensure that the view is shown again in
            //its inline size.
            parent.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the captured original size directly, with no animation, then reports DEFAULT with
     * the original size to the page, the controller and the listener.
     */
    final void handleCloseResized(String iFrameId) {
        Log.i("close Resized");
        try {
            restoreLayout();
            JSONObject stateObj = new JSONObject();
            stateObj.put("state", "default");
            if (!TextUtils.isEmpty(iFrameId)) {
                stateObj.put("_iframeId", iFrameId);
            }
            MraidBridge.getInstance().fireEvent(MraidWebView.this, "stateChange", stateObj.toString());
            mMraidController.notifySizeChange(mOriginalWidth, mOriginalHeight, iFrameId);
            mViewState = ViewState.DEFAULT;
            if (null != mStateChangeCallBack) {
                mStateChangeCallBack.onStateChanged(mViewState, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the view back inline and then reports DEFAULT with the original captured size.
     * Failures are caught and printed, and in that case the state stays EXPANDED.
     */
    protected synchronized void handleClose(String iFrameId) {
        try {
            resetContents();
            JSONObject stateObj = new JSONObject();
            stateObj.put("state", "default");
            if (!TextUtils.isEmpty(iFrameId)) {
                stateObj.put("_iframeId", iFrameId);
            }
            MraidBridge.getInstance().fireEvent(MraidWebView.this, "stateChange", stateObj.toString());

            mMraidController.notifySizeChange(mOriginalWidth, mOriginalHeight, iFrameId);
            mViewState = ViewState.DEFAULT;
            if (null != mStateChangeCallBack) {
                mStateChangeCallBack.onStateChanged(mViewState, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将当前view移到content之上的新布局中，原位置留下占位view，按需添加关闭按钮
     */
    private FrameLayout createExpandedLayout(ExpandDimensions dimensions, ExpandProperties properties) {
        // Reparents the view into a new overlay on android.R.id.content. It records the view's
        // index in its parent, leaves a same-size placeholder there, adds a centered middle
        // RelativeLayout that holds the view at the requested size, and adds a close button unless
        // a custom close is requested.
        FrameLayout mOuterLayout = null;

        try {
            FrameLayout content = (FrameLayout) getRootView().findViewById(android.R.id.content);
            final ViewGroup parent = (ViewGroup) this.getParent();

            RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(
                    dimensions.width, dimensions.height);
            adLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            // determine which position in the parent the webview is
            int indexIntoParent = 0;
            int childCount = parent.getChildCount();
            // The loop stops at the view's own index. If the view is not found, the index ends at
            // childCount.
            for (; indexIntoParent < childCount && parent.getChildAt(indexIntoParent) != this; indexIntoParent++) {
            }
            mParentIndex = indexIntoParent;

            //create a placeholder to take the views position in the parent container
            //so we know where to put it back later.
            FrameLayout placeholder = new FrameLayout(this.getContext());
            placeholder.setId(PLACEHOLDER_ID);
            // The placeholder keeps the view's current size, so the inline layout around it does
            // not shift while the view is away.
            parent.addView(placeholder, indexIntoParent,
                    new ViewGroup.LayoutParams(this.getWidth(), this.getHeight()));

            parent.removeView(this);

            mOuterLayout = new FrameLayout(this.getContext());

            // The method is looked up by name on the touched view's class once and cached. If the
            // lookup or the call fails, hasRightApi turns off further attempts for later events.
            mOuterLayout.setOnTouchListener(new View.OnTouchListener() {
                Method disallowIS;
                boolean hasRightApi = true;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (hasRightApi) {
                        try {
                            if (disallowIS == null) {
                                disallowIS = v.getClass().getMethod("disallowInterceptTouchEvent", boolean.class);
                            }
                            Boolean flag = true;
                            disallowIS.invoke(v, new Object[]{flag});
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            hasRightApi = false;
                        } catch (InvocationTargetException e) {
                            hasRightApi = false;
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            hasRightApi = false;
                            e.printStackTrace();
                        }
                    }
                    return false; //still pass event to inner
                }
            });
            // The outer layout covers the whole content frame. The middle layout wraps its content
            // and is centred.
            FrameLayout.LayoutParams outerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mOuterLayout.setId(OUTER_LAYOUT_ID);


            FrameLayout.LayoutParams mMiddleLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mMiddleLayoutParam.gravity = Gravity.CENTER;

            RelativeLayout middleLayout = new RelativeLayout(this.getContext());
            middleLayout.setId(MIDDLE_LAYOUT_ID);
            // The view keeps this id after it returns inline, and the close button's ALIGN_RIGHT
            // rule depends on it.
            this.setId(WEBVIEW_ID);

            middleLayout.addView(this, adLayout);

            // create close button and add it to the hierarchy
            if (!properties.useCustomClose) {
                // The button is a system delete icon on a translucent grey background, aligned to
                // the right edge of the ad.
                ImageView mCloseButton = new ImageView(getContext());
                mCloseButton.setBackgroundColor(0x4C444444);
                mCloseButton.setId(CLOSE_BUTTON_ID);
                RelativeLayout.LayoutParams closeButtonParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, WEBVIEW_ID);
                closeButtonParams.setMargins(0, mCloseButton.getHeight(), mCloseButton.getWidth(), 0);
                mCloseButton.setImageResource(android.R.drawable.ic_delete);
                mCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click only sends a "close" event to the page. It does not change any
                        // state here; the view leaves EXPANDED only when a MSG_CLOSE is handled.
                        MraidBridge.getInstance().fireEvent(MraidWebView.this, "close", "");

                    }
                });
                middleLayout.addView(mCloseButton, closeButtonParams);
            }

            // The middle layout wraps its content and is centered in the full-screen outer layout,
            // so the ad sits in the middle of the content area.
            mOuterLayout.addView(middleLayout, mMiddleLayoutParam);

            //add the outer layout to the view hierarchy
            content.addView(mOuterLayout, outerLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if any step above threw. In that case the view may already have been
        // removed from its parent.
        return mOuterLayout;
    }

    private String mSlotId;

    public void setmSlotId(String mSlotId) {
        this.mSlotId = mSlotId;
    }

    public String getmSlotId() {
        return this.mSlotId;
    }

    /**
     * onPageFinished can be called more than once. The mPageReady flag makes the controller
     * receive onPageLoaded and then onPageReady only for the first finished load.
     */
    class MraidWebClient extends WindVaneWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!mPageReady) {
                mMraidController.onPageLoaded();
                mMraidController.onPageReady();
                mPageReady = true;
            }
        }
    }

    /**
     * Nothing shown resets this flag, so a reload in the same view does not notify the controller
     * again.
     */
    private boolean mPageReady;
}
