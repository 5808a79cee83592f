/*
 * Turns a_2.a_3 events into activity actions or report events. Only type 1 events with an ad and
 * non-empty tag and label are acted on. A "click_start" on the reward or interstitial tag passes
 * the stored view aJ to access$3900 and then clears it. Pause, continue and open labels on those
 * tags are re-reported through d_2 under click_play_* names, and a landing-page open is reported
 * only when s.s() holds and c() is 1. Every path returns true.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.c.d_2;
import com.bytedance.sdk.openadsdk.core.d.k;
import com.bytedance.sdk.openadsdk.downloadnew.core.a_2;

import java.util.Map;

class TTBaseVideoActivity$2 implements a_2.a_3
{
  final TTBaseVideoActivity a;

  TTBaseVideoActivity$2(TTBaseVideoActivity activity)
  {
    a = activity;
  }

  @Override
  public boolean a(int type, k ad, String tag, String label, Object extra)
  {
    if (type != 1)
      return true;
    if ((ad == null) || (TextUtils.isEmpty(tag)) || (TextUtils.isEmpty(label)))
      return true;
    if ((tag.equals("rewarded_video")) && (label.equals("click_start")))
    {
      TTBaseVideoActivity.access$3900(this.a, this.a.aJ);
      // Clearing aJ stops a later click_start from reusing the same view; TTBaseVideoActivity$20
      // sets it on each click.
      this.a.aJ = null;
      return true;
    }
    if ((tag.equals("fullscreen_interstitial_ad")) && (label.equals("click_start")))
    {
      TTBaseVideoActivity.access$3900(this.a, this.a.aJ);
      this.a.aJ = null;
      return true;
    }
    if ((tag.equals("fullscreen_interstitial_ad")) || (tag.equals("rewarded_video")))
    {
      int i = -1;
      // The hash picks a candidate and the equals check confirms it, so a label that is not listed
      // keeps i at -1 and nothing is reported.
      switch (label.hashCode())
      {
      case -1297985154:
        if (!label.equals("click_continue"))
          break;
        i = 1;
        break;
      case 1682049151:
        if (!label.equals("click_pause"))
          break;
        i = 0;
        break;
      case -777040223:
        if (!label.equals("click_open"))
          break;
        i = 2;
      }
      switch (i)
      {
      case 0:
        d_2.a((Context) this.a, this.a.s, tag, "click_play_pause", (Map) null);
        break;
      case 1:
        d_2.a((Context) this.a, this.a.s, tag, "click_play_continue", (Map) null);
        break;
      case 2:
        // Open clicks go through d_2.i with the activity's e, while pause and continue use d_2.a
        // with the activity itself.
        d_2.i(this.a.e, this.a.s, tag, "click_play_open", null);
      }
      return true;
    }
    if ((tag.equals("rewarded_video_landingpage")) && ("click_open".equals(label)) && (this.a.s.s()) && (this.a.s.c() == 1))
    {
      d_2.i(this.a.e, this.a.s, tag, "click_play_open", null);
      return true;
    }
    return true;
  }
}
