/*
 * Callbacks for RewardDislikeDialogNew that use the same Y and Z flags. a(View) sets Y and calls
 * D.h() if s() holds; b(View) clears Y and calls D.j() if t() holds. The first choice of a word
 * without second options sets Z, runs W() and hides C. a() shows C and sets Y.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.view.View;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.component.reward.view.RewardDislikeDialogNew;

class TTBaseVideoActivity$7
  implements RewardDislikeDialogNew.a_2
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$7(TTBaseVideoActivity activity)
  {
    a = activity;
  }

  @Override
  public void a(View view)
  {
    this.a.Y.set(true);
    if (this.a.s())
      this.a.D.h();
  }

  @Override
  public void b(View view)
  {
    this.a.Y.set(false);
    if (this.a.t())
      this.a.D.j();
  }

  @Override
  public void a(int position, FilterWord filterWord)
  {
    // A null word, or one that has second options, is ignored and leaves Z false for a later
    // choice.
    if ((this.a.Z.get()) || (filterWord == null) || (filterWord.hasSecondOptions()))
      return;
    this.a.Z.set(true);
    this.a.W();
    this.a.C.hide();
  }

  @Override
  public void a()
  {
    this.a.C.show();
    this.a.Y.set(true);
  }
}
