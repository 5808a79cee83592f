/*
 * Bundles a CommonBean with a download error and download info in BeanDetail, and with an int
 * index in IndexedBean and its three subclasses. FirstBean and SecondBean pass their index
 * through, while DefaultBean always uses index 0. Values are set only in constructors.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.DownloadError;
import com.melnodex.child.story.download.DownloadInfo;

public class BeanListEvent {
    public static class BeanDetail {
        public BeanDetail(DownloadError err, CommonBean bean, DownloadInfo i) {
            // The DownloadError argument is stored in owner and returned by getOwner; the null
            // initializers on these fields are replaced by whatever the constructor receives,
            // including null.
            owner = err;
            this.bean = bean;
            this.extra = i;
        }

        public CommonBean getBean() {
            return bean;
        }

        public DownloadError getOwner() {
            return owner;
        }

        private DownloadError owner = null;
        private CommonBean bean = null;

        public DownloadInfo getExtra() {
            return extra;
        }

        private DownloadInfo extra = null;
    }

    public static class FirstBean extends IndexedBean {
        public FirstBean(int index, CommonBean bean) {
            super(index, bean);
        }
    }

    public static class SecondBean extends IndexedBean {
        public SecondBean(int index, CommonBean bean) {
            super(index, bean);
        }
    }

    public static class DefaultBean extends IndexedBean {
        public DefaultBean(CommonBean bean) {
            // Fixes the index at 0, so new DefaultBean(b).getIndex() returns 0 whatever b is.
            super(0, bean);
        }
    }

    /**
     * Declared after its subclasses, which Java allows because nested classes of one outer class
     * can refer to each other in any order.
     */
    public static class IndexedBean {
        public IndexedBean(int index, CommonBean bean) {
            this.index = index;
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }

        public int getIndex() {
            return index;
        }

        private int index;
        private CommonBean bean;
    }
}
