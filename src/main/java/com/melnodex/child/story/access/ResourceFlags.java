/*
 * Bit tests on CommonBean.flags, where bit value 1 is the paid bit and value 4 the locked bit; for
 * example, flags 5 sets both. The two-bean helpers treat a null bean as unset instead of throwing.
 */
package com.melnodex.child.story.access;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;

/**
 * 共用标志位工具
 */
public class ResourceFlags {
   public static boolean isEitherPaid(CommonBean recBean, CommonBean bean) {
      boolean recPaid = recBean != null && isPaidFlagSet(recBean.flags);
      boolean beanPaid = bean != null && isPaidFlagSet(bean.flags);
      return recPaid || beanPaid;
   }

   public static boolean needsTitleFill(CommonBean recBean, CommonBean bean) {
      // True only when both beans exist, bean has the locked bit set, and recBean has an empty
      // title.
      return bean != null && recBean != null && isLockedFlagSet(bean.flags) && TextUtils.isEmpty(recBean.title);
   }

   public static boolean isPaidFlagSet(int flags) {
      return (flags & 1) != 0;
   }

   private static boolean isLockedFlagSet(int flags) {
      return (flags & 4) != 0;
   }
}
