/*
 * Extends b_2 so that WebView load progress (0 to 100) is copied to the activity's b with
 * setProgress. This happens only while s reports t() and q(), the activity isn't finishing and b
 * exists.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.c.j;
import com.bytedance.sdk.openadsdk.core.w;
import com.bytedance.sdk.openadsdk.core.widget.webview.b_2;

class TTBaseVideoActivity$16 extends b_2
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$16(TTBaseVideoActivity activity, w adModel, j webInfo)
  {
    super(adModel, webInfo);
    a = activity;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress)
  {
    super.onProgressChanged(view, newProgress);
    // Any exception, including one from a null s, is swallowed so it does not escape
    // onProgressChanged.
    try
    {
      if ((this.a.s.t()) && (this.a.s.q()) && (!this.a.isFinishing()) && (this.a.b != null))
        this.a.b.setProgress(newProgress);
    }
    catch (Throwable e)
    {
    }
  }
}
