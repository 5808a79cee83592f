/*
 * Routes WebView downloads through the activity's J, keeping one a_2 task per URL. A repeated URL
 * restarts its task with e(); a new one calls s.E().a() when present, then creates, stores and
 * starts a task. Q() always follows.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.webkit.DownloadListener;

import com.bytedance.sdk.openadsdk.downloadnew.core.a_2;

class TTBaseVideoActivity$17
  implements DownloadListener
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$17(TTBaseVideoActivity activity)
  {
    a = activity;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
  {
    if (this.a.J.containsKey(url))
    {
      a_2 task = this.a.J.get(url);
      // A key stored with a null task skips e() but still reaches Q().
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
