/*
 * Logs the end-card render result with its code, message and flag. aq is set to true on success
 * only; a failure never resets it to false.
 */
package com.bytedance.sdk.openadsdk.activity;

import com.bytedance.sdk.openadsdk.e.b_2;
import com.bytedance.sdk.openadsdk.utils.u;

class TTBaseVideoActivity$18
  implements b_2
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$18(TTBaseVideoActivity activity)
  {
    a = activity;
  }

  @Override
  public void a(boolean isRenderSuccess, int code, String msg)
  {
    u.b("end card load finish: ", "code=" + code + " msg=" + msg + " isRenderSuc=" + isRenderSuccess);
    if (isRenderSuccess)
      this.a.aq = true;
  }
}
