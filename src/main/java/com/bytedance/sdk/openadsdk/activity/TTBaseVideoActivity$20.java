/*
 * Extends the e_2 click handler. Each click first runs the activity's a(...) with both coordinate
 * pairs, then stores the view in aJ and records in aQ whether it is the reward bar. A click on
 * tt_playable_play while s.t() holds also reports a loading event under tag a. When E is null the
 * click goes straight to access$3900. Otherwise the rating, comment, app-name and icon views are
 * reported through access$5300.
 */
package com.bytedance.sdk.openadsdk.activity;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.c.d_2;
import com.bytedance.sdk.openadsdk.core.a.e_2;
import com.bytedance.sdk.openadsdk.core.d.k;
import com.bytedance.sdk.openadsdk.utils.ac;

import java.util.HashMap;
import java.util.Map;

class TTBaseVideoActivity$20 extends e_2
{
  final TTBaseVideoActivity b;
  /**
   * This tag is kept apart from the superclass tag and is used only for the playable-download
   * report.
   */
  final String a;

  TTBaseVideoActivity$20(TTBaseVideoActivity activity, Context context, k ad, String tag, int type, String eventTag)
  {
    super(context, ad, tag, type);
    b = activity;
    a = eventTag;
  }

  @Override
  public void a_(View view, int aLeftInJ, int aTopInJ, int bLeftInJ, int bTopInJ)
  {
    this.b.a(view, aLeftInJ, aTopInJ, bLeftInJ, bTopInJ);
    this.b.aQ = view.getId() == ac.e(this.b, "tt_video_reward_bar");
    this.b.aJ = view;
    if ((view.getId() == ac.e(this.b, "tt_playable_play")) && (this.b.s.t()))
    {
      Map<String, Object> map = new HashMap<>();
      // playable_url is added only when B() exists, so the reported map may be empty.
      if (this.b.s.B() != null)
        map.put("playable_url", this.b.s.B().i());
      d_2.k(this.b, this.b.s, this.a, "click_playable_download_button_loading", map);
    }
    // The early return means no access$5300 report is made while E is null.
    if (this.b.E == null)
    {
      TTBaseVideoActivity.access$3900(this.b, view);
      return;
    }
    if (view.getId() == ac.e(this.b, "tt_rb_score"))
      TTBaseVideoActivity.access$5300(this.b, "click_play_star_level", null);
    else if (view.getId() == ac.e(this.b, "tt_comment_vertical"))
      TTBaseVideoActivity.access$5300(this.b, "click_play_star_nums", null);
    else if (view.getId() == ac.e(this.b, "tt_reward_ad_appname"))
      TTBaseVideoActivity.access$5300(this.b, "click_play_source", null);
    else if (view.getId() == ac.e(this.b, "tt_reward_ad_icon"))
      TTBaseVideoActivity.access$5300(this.b, "click_play_logo", null);
  }
}
