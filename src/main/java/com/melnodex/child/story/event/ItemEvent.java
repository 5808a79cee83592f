/*
 * BeanItem carries a CommonBean plus public checked and position fields; NoOpItem holds nothing.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.data.CommonBean;

public class ItemEvent {

  private static class BeanCarrier {

    public BeanCarrier(CommonBean bean) {
      this.bean = bean;
    }

    public CommonBean getBean() {
      return bean;
    }

    private CommonBean bean;
  }

  public static class NoOpItem {
  }

  public static class BeanItem extends BeanCarrier {
    public BeanItem(CommonBean bean) {
      super(bean);
    }

    public BeanItem() {
      super(null);
    }


    /**
     * Builds an item with a null bean and the given position; the other constructors leave
     * position at 0 and checked at false.
     */
    public BeanItem(int position) {
      super(null);
      this.position = position;
    }

    public boolean checked;
    public int position;
  }
}
