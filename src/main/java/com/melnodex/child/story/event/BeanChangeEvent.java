/*
 * Five public outcome types share a private base that stores one CommonBean. ChangedBean,
 * FailedBean and LoadedBean keep the bean passed in, while NullBean and EmptyBean always hold
 * null, so a receiver tells outcomes apart by class rather than by content.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.data.CommonBean;

public class BeanChangeEvent {

    /**
     * Private, so outside code can only build the public subclasses, never a bare holder.
     */
    private static class BeanHolder {

        public BeanHolder(CommonBean bean) {
            this.bean = bean;
        }


        public CommonBean getBean() {
            return bean;
        }

        private CommonBean bean;
    }


    public static class ChangedBean extends BeanHolder {
        public ChangedBean(CommonBean bean) {
            super(bean);
        }
    }

    public static class NullBean extends BeanHolder {
        public NullBean() {
            super(null);
        }
    }

    public static class EmptyBean extends BeanHolder {
        public EmptyBean() {
            super(null);
        }
    }


    public static class FailedBean extends BeanHolder {
        public FailedBean(CommonBean bean) {
            super(bean);
        }
    }

    public static class LoadedBean extends BeanHolder {
        public LoadedBean(CommonBean bean) {
            super(bean);
        }
    }
}
