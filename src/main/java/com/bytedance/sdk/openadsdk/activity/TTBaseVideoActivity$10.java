/*
 * Supplies a_2 callers with a height and width for the activity's f, logging each value and
 * falling back to ak.d or ak.c of the activity's e when f is missing or has no positive measured
 * size.
 */
package com.bytedance.sdk.openadsdk.activity;

import com.bytedance.sdk.openadsdk.e.a_2;
import com.bytedance.sdk.openadsdk.utils.ak;
import com.bytedance.sdk.openadsdk.utils.u;

class TTBaseVideoActivity$10 implements a_2
  {
    final TTBaseVideoActivity a;

    TTBaseVideoActivity$10(TTBaseVideoActivity activity)
    {
      a = activity;
    }

    @Override
    public int a()
    {
      int height;
      if (this.a.f != null)
        height = this.a.f.getMeasuredHeight();
      else
        height = -1;
      u.c("TTAndroidObject", "mWebView>>>>height=" + height);
      // A missing f gives -1 and an unmeasured one gives 0 (for example before layout); both take
      // the fallback.
      if (height <= 0)
        height = ak.d(this.a.e);
      return height;
    }

    @Override
    public int b()
    {
      int width;
      if (this.a.f != null)
        width = this.a.f.getMeasuredWidth();
      else
        width = -1;
      u.c("TTAndroidObject", "mWebView>>>>width=" + width);
      if (width <= 0)
        width = ak.c(this.a.e);
      return width;
    }
  }
