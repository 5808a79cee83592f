/*
 * Dislike-dialog callbacks that keep the activity's flags Y and Z in step with D and A. a() sets Y
 * and calls D.h() if s() holds. b() clears Y; if Z is already set it calls A.a(true) and then
 * D.j() when t() holds, otherwise it calls A.a(). Choosing a word sets Z and runs W() once.
 */
package com.bytedance.sdk.openadsdk.activity;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.dislike.c_2;
import com.bytedance.sdk.openadsdk.utils.u;

class TTBaseVideoActivity$6 implements c_2.a_2
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$6(TTBaseVideoActivity activity)
  {
    a = activity;
  }

  @Override
  public void a()
  {
    this.a.Y.set(true);
    if (this.a.s())
      this.a.D.h();
  }

  @Override
  public void b()
  {
    try
    {
      this.a.Y.set(false);
      // Calling A.a() or A.a(true) depends on whether a word was chosen before, as recorded in Z.
      if (!this.a.Z.get())
      {
        this.a.A.a();
      }
      else
      {
        this.a.A.a(true);
        if (this.a.t())
          this.a.D.j();
      }
    }
    catch (Throwable e)
    {
      u.c("TTBaseVideoActivity", "dislike callback selected error: ", e);
    }
  }

  @Override
  public void a(int position, FilterWord filterWord)
  {
    try
    {
      // Z makes W() run once across repeated choices, but D.j() may run on each call.
      if (!this.a.Z.get())
      {
        this.a.Z.set(true);
        this.a.W();
      }
      if (this.a.t())
        this.a.D.j();
    }
    catch (Throwable e)
    {
      u.c("TTBaseVideoActivity", "comment callback selected error: ", e);
    }
  }
}
