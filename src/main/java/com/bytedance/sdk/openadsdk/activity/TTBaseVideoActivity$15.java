package com.bytedance.sdk.openadsdk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.c.d_2;
import com.bytedance.sdk.openadsdk.c.j;
import com.bytedance.sdk.openadsdk.core.g.a_2;
import com.bytedance.sdk.openadsdk.core.o;
import com.bytedance.sdk.openadsdk.core.w;
import com.bytedance.sdk.openadsdk.core.widget.webview.c_2;
import com.bytedance.sdk.openadsdk.utils.u;

import java.util.HashMap;
import java.util.Map;

class TTBaseVideoActivity$15 extends c_2
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$15(TTBaseVideoActivity activity, Context context, w adModel, String tag, j webInfo)
  {
    super(context, adModel, tag, webInfo);
    a = activity;
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url)
  {
    // While s.s() holds, every URL goes to a_2's interceptor with B().i() and B().j() and never to
    // super here; a null result lets WebView load the URL itself.
    if (this.a.s.s())
    {
      String playableUrl = this.a.s.B().i();
      String playableSource = this.a.s.B().j();
      return a_2.a().a(playableSource, playableUrl, url);
    }
    return super.shouldInterceptRequest(view, url);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
  {
    // The request overload reuses the string overload so both share one rule; any exception, for
    // example from getUrl(), is logged and the default response is returned.
    try
    {
      WebResourceResponse response = shouldInterceptRequest(view, request.getUrl().toString());
      return response;
    }
    catch (Throwable e)
    {
      u.c("TTBaseVideoActivity", "shouldInterceptRequest error1", e);
    }
    return super.shouldInterceptRequest(view, request);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    // Clearing ap stops onPageFinished from running its success steps; ar and as keep the latest
    // code and description.
    this.a.ap.set(false);
    this.a.ar = errorCode;
    this.a.as = description;
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
  {
    this.a.ap.set(false);
    // The code and text are copied only when a description exists, but ap is cleared in every
    // case.
    if ((error != null) && (error.getDescription() != null))
    {
      this.a.ar = error.getErrorCode();
      this.a.as = error.getDescription().toString();
    }
    super.onReceivedError(view, request, error);
  }

  @Override
  public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
  {
    // HTTP errors count only for the main URL O, so a failing subresource leaves ap set; a 404 on
    // O stores 404 in ar.
    if ((request != null) && (request.getUrl() != null) && (this.a.O.equals(request.getUrl().toString())))
    {
      this.a.ap.set(false);
      if (errorResponse != null)
      {
        this.a.ar = errorResponse.getStatusCode();
        this.a.as = "onReceivedHttpError";
      }
    }
    super.onReceivedHttpError(view, request, errorResponse);
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    this.a.aI = url;
    super.onPageFinished(view, url);
    try
    {
      // Exceptions are swallowed so that the success step below still runs.
      if ((this.a.s.t()) && (!this.a.isFinishing()) && (this.a.s.q()) && (!this.a.s.r()))
        this.a.I.sendMessageDelayed(TTBaseVideoActivity.access$3800(this.a, 0), 1000L);
    }
    catch (Throwable e)
    {
    }
    try
    {
      // b(true) is applied both to the activity and to this client's b when that exists.
      if ((this.a.ap.get()) && (this.a.s.c() == 1) && (this.a.s.s()))
      {
        TTBaseVideoActivity.access$5700(this.a);
        this.a.b(true);
        if (this.b != null)
          this.b.b(true);
        TTBaseVideoActivity.access$5100(this.a, this.a.aE, "py_loading_success");
      }
    }
    catch (Throwable e)
    {
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    this.a.aI = url;
    super.onPageStarted(view, url, favicon);
    // This is the same page condition as the success step in onPageFinished, without the ap check.
    if ((this.a.s != null) && (this.a.s.s()) && (this.a.s.c() == 1))
    {
      boolean isReward = this.a instanceof TTRewardVideoActivity;
      // Both values are looked up by T as a string; aC also depends on whether this is a
      // TTRewardVideoActivity. az and aA start out equal to aB.
      this.a.aB = o.h().o(String.valueOf(this.a.T));
      this.a.aC = o.h().a(String.valueOf(this.a.T), isReward);
      this.a.az = this.a.aB;
      this.a.aA = this.a.aB;
      // aB is taken as seconds: with aB = 5, message 600 fires after 5000 ms.
      this.a.I.sendEmptyMessageDelayed(600, this.a.aB * 1000);
      Message message = Message.obtain();
      // With aB = 5 and aC = 5 the message's what is 900; with aB = 5 and aC = 30 it is 950. Both
      // values travel in arg1 and arg2.
      if (this.a.aB == this.a.aC)
        message.what = 900;
      else
        message.what = 950;
      message.arg1 = this.a.aB;
      message.arg2 = this.a.aC;
      this.a.I.sendMessage(message);
      this.a.ax = System.currentTimeMillis();
      Map<String, Object> map = null;
      // rit_scene is attached only when af is non-empty; otherwise the event gets a null map.
      if (!TextUtils.isEmpty(this.a.af))
      {
        map = new HashMap<>();
        map.put("rit_scene", this.a.af);
      }
      // The event tag follows the activity type, as in TTBaseVideoActivity$2's tag checks.
      if (isReward)
        d_2.a(this.c, this.a.s, "rewarded_video", map);
      else
        d_2.a(this.c, this.a.s, "fullscreen_interstitial_ad", map);
      this.a.O();
      this.a.aD.set(true);
    }
  }
}
