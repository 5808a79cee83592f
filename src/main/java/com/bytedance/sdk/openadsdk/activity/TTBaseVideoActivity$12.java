/*
 * Extends the c_2 web client to record page results on the outer activity. Each finished URL is
 * stored in aI, and "loading_h5_success" is reported through access$5100 with aE only while aS is
 * still true. Each of the three error callbacks clears aS after the superclass has handled the
 * error, so a load that hit any error reports no success when onPageFinished arrives.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.c.j;
import com.bytedance.sdk.openadsdk.core.w;
import com.bytedance.sdk.openadsdk.core.widget.webview.c_2;

class TTBaseVideoActivity$12 extends c_2
  {
    final TTBaseVideoActivity a;

    TTBaseVideoActivity$12(TTBaseVideoActivity activity, Context context, w adModel, String tag, j webInfo)
    {
      super(context, adModel, tag, webInfo);
      a = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      this.a.aI = url;
      // aS works as a success flag that only the error callbacks below lower.
      if (this.a.aS)
        TTBaseVideoActivity.access$5100(this.a, this.a.aE, "loading_h5_success");
      // The superclass runs after the report, so c_2's own finish handling happens whatever aS
      // holds.
      super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      super.onReceivedError(view, errorCode, description, failingUrl);
      this.a.aS = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
      super.onReceivedError(view, request, error);
      this.a.aS = false;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
      super.onReceivedHttpError(view, request, errorResponse);
      this.a.aS = false;
    }
  }
