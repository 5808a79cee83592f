/*
 * PlayStateEvent carries one CommonBean through a private base class, so only the subclass can be
 * created and the bean is fixed at construction.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.data.CommonBean;

public class EventMessages {

  private static class BeanBase {

    public BeanBase(CommonBean bean) {
      this.bean = bean;
    }

    public CommonBean getBean() {
      return bean;
    }

    private CommonBean bean;
  }

  public static class PlayStateEvent extends BeanBase {
    public PlayStateEvent(CommonBean bean) {
      super(bean);
    }
  }
}
