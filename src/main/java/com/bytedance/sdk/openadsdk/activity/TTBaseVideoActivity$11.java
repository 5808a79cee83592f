/*
 * Answers the single e_2 callback by forwarding it to the outer activity's access$6300, with no
 * logic of its own.
 */
package com.bytedance.sdk.openadsdk.activity;

import com.bytedance.sdk.openadsdk.e.e_2;

class TTBaseVideoActivity$11 implements e_2
  {
    final TTBaseVideoActivity a;

    TTBaseVideoActivity$11(TTBaseVideoActivity activity)
    {
      a = activity;
    }

    @Override
    public void a()
    {
      TTBaseVideoActivity.access$6300(this.a);
    }
  }
