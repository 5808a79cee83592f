/*
 * Shows an interstitial ad as a dimmed, touch-swallowing overlay whose content is an MraidView. A
 * load call hides the view and requests an InterstitialResponse, and the typed onResponse builds a
 * fresh MraidView sized from the response. A state listener on that MraidView adds or removes a
 * close box and shows the overlay on DEFAULT, and hides it on HIDDEN. The same listener's onClose
 * marks the ad ready by setting adShown, which show and close require before they act.
 * bindToSystem hands the metadata gathered by load(AdBaseInfo) to the "interstitialSystem"
 * service.
 */
package com.taobao.munion.view.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taobao.munion.Munion;
import com.taobao.munion.base.Log;
import com.taobao.munion.base.ResourceManager;
import com.taobao.munion.base.ioc.MunionService;
import com.taobao.munion.base.store.AdDataStore;
import com.taobao.munion.controller.ResponseListener;
import com.taobao.munion.controller.interstitial.AdBaseInfo;
import com.taobao.munion.controller.interstitial.InterstitialSystem;
import com.taobao.munion.exception.RequestException;
import com.taobao.munion.models.ResponseModel;
import com.taobao.munion.models.interstitial.InterstitialResponse;
import com.taobao.munion.view.base.MraidView;
import com.taobao.munion.view.base.MunionEntityView;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

import java.util.Map;

public class MunionInterstitialView extends MunionEntityView implements ResponseListener {

  /**
   * Both IDs must stay distinct, because the close box is positioned with RelativeLayout rules
   * that refer to the MraidView by MRAID_VIEW_ID and is later found by CLOSE_BOX_ID.
   */
  protected static final int MRAID_VIEW_ID = 103;
  protected static final int CLOSE_BOX_ID = 104;
  protected ResourceManager resourceManager;
  MraidView mraidView;
  OnStateChangeCallBackListener stateChangeListener;
  /**
   * Set in onResponse from closeBoxSizeDip; the margin is half the box size in pixels.
   */
  int closeBoxSize, closeBoxMargin;
  /**
   * One instance is reused across responses, and onResponse overwrites its width, height and
   * margins each time.
   */
  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
  private MraidWebView.Placement placement = MraidWebView.Placement.interstitial;
  /**
   * pty stays empty after load(String); only load(AdBaseInfo) sets it to defaultPty before
   * bindToSystem reads it.
   */
  private String defaultPty = "video", pty = "";
  private String title = "";
  private String duration="";
  private String category = "";
  private int closeBoxSizeDip = 30;

  /**
   * Set true by the listener's onClose (the ready signal) and false on HIDDEN; show and close do
   * nothing while it is false.
   */
  boolean adShown = false;

  public interface OnStateChangeCallBackListener {
    void onStateChanged(InterstitialState state);
  }

  public enum InterstitialState {
    CLOSE, READY;
  }
  @Override
  public void onResponse(ResponseModel c) {
    // A response of any other ResponseModel subtype makes this cast throw ClassCastException.
    InterstitialResponse iiv_c = (InterstitialResponse) c;
    onResponse(iiv_c);
  }
  public MunionInterstitialView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public MunionInterstitialView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MunionInterstitialView(Context context) {
    super(context);
  }

  public void setOnStateChangeCallBackListener(OnStateChangeCallBackListener stateChangeListener) {
    this.stateChangeListener = stateChangeListener;
  }

  public OnStateChangeCallBackListener getOnStateChangeCallBackListener() {
    return stateChangeListener;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
    Log.i(MunionInterstitialView.class.getSimpleName() + " Size changed. [" + w +
            " " + h + "] <== [" + oldW + "  " + oldH + "]");
  }

  /**
   * Returning true consumes every touch, so taps do not reach views behind the overlay.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  public void load(String url) {
    // Stays GONE until the MRAID DEFAULT state makes it visible; alpha 128 of 255 gives a roughly
    // half-transparent black backdrop.
    setVisibility(View.GONE);
    setBackgroundColor(Color.rgb(0, 0, 0));
    getBackground().setAlpha(128);
    requestData(url, InterstitialResponse.class);
  }

  public void load(AdBaseInfo adBaseInfo) {
    setVisibility(View.GONE);
    pty = defaultPty;
    this.title = adBaseInfo.getTitle();
    this.duration = adBaseInfo.getDuration();
    this.category = adBaseInfo.getCategory();
    requestData(adBaseInfo.getUrl(), InterstitialResponse.class);
  }


  public void show() {
    if (mraidView != null && adShown) {
      mraidView.showAd();
      Log.i("show ad");
    }
  }

  public void close() {
    if (mraidView != null && adShown) {
      mraidView.closeAd();
      Log.i("close ad");
    }

  }

  /**
   * Each response discards the previous children, including any earlier MraidView and close box,
   * and starts again.
   */
  public void onResponse(InterstitialResponse iivc) {
    removeAllViews();
    mraidView = new MraidView(getContext());
    mraidView.setId(MRAID_VIEW_ID);
    // The ad is loaded but not shown; show() later calls showAd once adShown is set.
    mraidView.setIsShowAd(false);
    mraidView.setmSlotId(iivc.getSlotId());
    mraidView.setPlacement(placement);
    mraidView.setBackgroundColor(Color.TRANSPARENT);

    AdDataStore.getInstance().save(iivc.getAdData());
    // parseSize gives {0,0} for a missing or invalid size, which takes the else branch: it only
    // logs and adds no view.
    int[] size = parseSize(iivc.getSize());
    // With 30 dip at density 2.0 this yields 60 px, so closeBoxMargin is 30 px.
    closeBoxSize = (int) (dipToPixels(getContext(), closeBoxSizeDip));
    closeBoxMargin = closeBoxSize / 2;

    if ((size[0] > 0) && (size[1] > 0)) {
      layoutParams.width = (int) dipToPixels(getContext(), size[0]);
      layoutParams.height = (int) dipToPixels(getContext(), size[1]);
      // Top and right margins leave room for the close box, which sticks out of the ad's top-right
      // corner by half its size.
      layoutParams.setMargins(0, closeBoxMargin, closeBoxMargin, 0);

      addView(mraidView, layoutParams);

      mraidView.loadUrl(iivc.getUrl());
      mraidView.setStateChangeCallBackListener(new MraidWebView.StateChangeListener() {
        private MunionInterstitialView outerView = MunionInterstitialView.this;
        // Kept per listener, so each response reports READY at most once.
        private boolean readyNotified = false;

        @Override
        public void onStateChanged(MraidWebView.ViewState state, MraidWebView.ExpandProperties properties) {
          switch (state) {

            case DEFAULT:
              if (properties.isModal == false) { // 不是modal视图，显示关闭盒子
                MunionService frame = Munion.init(getContext().getApplicationContext());
                resourceManager = (ResourceManager) frame.getService("resource");
                ImageView closeView = new ImageView(getContext());
                closeView.setId(CLOSE_BOX_ID);
                closeView.setImageDrawable((Drawable) resourceManager
                        .getResource("closebox" + ".png"));
                RelativeLayout.LayoutParams closeViewLayoutParams = new RelativeLayout.LayoutParams(
                        closeBoxSize, closeBoxSize);

                closeViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, MRAID_VIEW_ID);
                closeViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, MRAID_VIEW_ID);
                // Negative margins of half the box size shift it up and right, putting the box's
                // centre on the MraidView's top-right corner.
                closeViewLayoutParams.setMargins(0, -closeBoxMargin, -closeBoxMargin, 0);
                closeView.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                    outerView.mraidView.closeAd();
                  }
                });
                outerView.addView(closeView, closeViewLayoutParams);
              } else {
                // A modal ad drops any close box that is already present.
                if (outerView.findViewById(CLOSE_BOX_ID) != null) {
                  outerView.removeView(outerView.findViewById(CLOSE_BOX_ID));
                }
              }

              outerView.setVisibility(View.VISIBLE);
              break;
            case HIDDEN:
              outerView.setVisibility(View.GONE);
              if (outerView.stateChangeListener != null) {
                outerView.stateChangeListener.onStateChanged(InterstitialState.CLOSE);
              }
              // Clearing this makes later show/close calls no-ops until onClose signals ready
              // again.
              adShown = false;
              Log.i("view hidden");
              break;
          }
        }

        @Override
        public void onClose() {
          // AlimamaMraid.show invokes onClose after broadcasting creativeReady, so here it means
          // the creative is ready rather than closed.
          adShown = true;
          if (outerView.stateChangeListener != null && !readyNotified) { // 只在第一次回调时通知READY
            readyNotified = true;
            outerView.stateChangeListener.onStateChanged(InterstitialState.READY);
          }
          Log.i("view ready");
        }
      });
      Log.i("onResponse");
    } else {
      Log.i("size is null");
    }
  }

  @Override
  public void onErrorResponse(RequestException e) {
    // Drops the web view and all children, leaving the overlay empty.
    if (mraidView != null) {
      mraidView.destroy();
    }
    this.removeAllViews();
    Log.i("onErrorResponse");
  }


  /**
   * Returns {width, height} read as Strings from the map, or zeros when either is absent, the text
   * "null", empty or non-numeric; for example "320" and "480" give {320,480}, while "320" and
   * "abc" give a fresh {0,0} rather than keeping r[0].
   */
  private int[] parseSize(Map size) {
    int[] r = new int[2];
    String sw = (String) size.get("width");
    String sh = (String) size.get("height");
    if (sw != null && sh != null
            && sw.equals("null") == false && sw.equals(null) == false && !sw.isEmpty()
            && sh.equals("null") == false && sh.equals(null) == false && !sh.isEmpty()) {

      try {
        r[0] = Integer.parseInt(sw);
        r[1] = Integer.parseInt(sh);
      } catch (NumberFormatException e) {
        return new int[2];
      }
    }
    return r;
  }

  /**
   * This method converts density independent pixels to device specific pixels.
   *
   * @param context Context
   * @param dipValue density independent pixels.
   * @return A float value to represent pixels equivalent to Dip.
   */
  public static float dipToPixels(Context context, float dipValue) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Multiplies by the display density, e.g. 100 dip at density 1.5 gives 150.0 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
  }

  @Override
  protected void bindToSystem() {

    // Both service and response come from the base class and must already be set by a completed
    // request.
    if (service != null && response != null) {
      InterstitialResponse iivc = (InterstitialResponse) response;
      InterstitialSystem interstitialSystem = (InterstitialSystem) service.getService("interstitialSystem");
      interstitialSystem.setHierarchy(1);
      // The view's alpha is passed only when SDK_INT is above 11.
      if (android.os.Build.VERSION.SDK_INT > 11) {
        interstitialSystem.setTransparent(this.getAlpha());
      }
      interstitialSystem.setPty(pty);
      interstitialSystem.setTitle(title);
      interstitialSystem.setDuration(duration);
      interstitialSystem.setCategory(category);
      interstitialSystem.bind(iivc, this);
    } else {
      new IllegalStateException("尚未完成初始化工作.");
    }
  }


}
