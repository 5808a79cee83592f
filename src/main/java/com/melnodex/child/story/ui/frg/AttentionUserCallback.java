/*
 * Wraps a fragment, a bean and a list position so that the callback result, cast to DuoUser, goes
 * with them and the extra argument to the fragment's applyLike; the same user is then returned.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;

import lib.common.core.callback.Callback;

public final class AttentionUserCallback implements Callback {
  public final AttentionVideoListFrgAli fragment;
  public final CommonBean bean;
  public final int position;

  public AttentionUserCallback(AttentionVideoListFrgAli fragment, CommonBean bean, int position) {
    this.fragment = fragment;
    this.bean = bean;
    this.position = position;
  }

  @Override
  public final Object call(Object result, Object extra) {
    AttentionVideoListFrgAli fragment = this.fragment;
    CommonBean bean = this.bean;
    int position = this.position;
    // A result that is not a DuoUser throws ClassCastException here, before applyLike runs.
    DuoUser user = (DuoUser) result;
    fragment.applyLike(bean, position, user, extra);
    return user;
  }
}
