/*
 * Two public subclasses of a private CommonBean wrapper; PrimaryBean and SecondaryBean hold the
 * same kind of data and differ only by type, which is what lets a receiver tell them apart.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.data.CommonBean;

public class BeanGroupEvent {

  private static class BeanWrapper {

    public BeanWrapper(CommonBean bean) {
      this.bean = bean;
    }

    public CommonBean getBean() {
      return bean;
    }

    private CommonBean bean;
  }

  public static class PrimaryBean extends BeanWrapper {
    public PrimaryBean(CommonBean bean) {
      super(bean);
    }
  }

  public static class SecondaryBean extends BeanWrapper {
    public SecondaryBean(CommonBean bean) {
      super(bean);
    }
  }
}
