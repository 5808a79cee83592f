/*
 * Handles WebView downloads by keeping one a_2 task per URL in the activity's J. A known URL
 * restarts its stored task with e(); a new URL first calls s.E().a() when available, then creates,
 * stores and starts a task. Q() runs on every path.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.webkit.DownloadListener;

import com.bytedance.sdk.openadsdk.downloadnew.core.a_2;

class TTBaseVideoActivity$14
  implements DownloadListener
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$14(TTBaseVideoActivity activity)
  {
    a = activity;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
  {
    if (this.a.J.containsKey(url))
    {
      a_2 task = this.a.J.get(url);
      // containsKey is tested rather than the value, so a URL mapped to null does nothing here but
      // still reaches Q().
      if (task != null)
        task.e();
    }
    else
    {
      if ((this.a.s != null) && (this.a.s.E() != null))
        this.a.s.E().a();
      a_2 task = com.bytedance.sdk.openadsdk.downloadnew.a_2.a(this.a, url, this.a.s, this.a.aE);
      this.a.J.put(url, task);
      task.e();
    }
    this.a.Q();
  }
}
