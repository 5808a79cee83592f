package com.bytedance.sdk.openadsdk.activity;

import com.bytedance.sdk.openadsdk.e.d_2;

class TTBaseVideoActivity$13 implements d_2
  {
    final TTBaseVideoActivity a;

    TTBaseVideoActivity$13(TTBaseVideoActivity activity)
    {
      a = activity;
    }

    /**
     * Does nothing once the activity is finishing or when s exists but q() is false. When s is
     * null, nothing is sent either.
     */
    @Override
    public void a()
    {
      if (this.a.isFinishing())
        return;
      if ((this.a.s != null) && (!this.a.s.q()))
        return;
      if ((this.a.s != null) && (this.a.s.r()))
      {
        // Pending 800 messages are dropped before the new message is sent.
        this.a.I.removeMessages(800);
        this.a.I.sendMessage(TTBaseVideoActivity.access$3800(this.a, 1));
      }
    }
  }
