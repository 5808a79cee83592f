/*
 * Static helpers that decide whether a content item may be opened, and check the device, build
 * channel and system settings. The vip gate in checkAccessOrBuy and isBeanAccessible shows a toast
 * and opens the purchase page when an item is blocked. The paid check in checkPaidResource refuses
 * items that have nothing to play. checkAccessWithPrompt runs the vip gate first and then the paid
 * check. The class holds no state, so the methods can be called in any order.
 */
package com.melnodex.child.story.access;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.base.utils.ToastUtil;

public class AccessHelper {
   /**
    * Returns false on every call and reads no setting.
    */
   public static boolean isAllowedOrDefault() {
      return false;
   }

   public static boolean isAlwaysFinishActivities() {
      // Reads the system-wide "always_finish_activities" option, where 1 means on; a missing entry
      // counts as 0, and any error while reading gives false.
      try {
         return Settings.Global
            .getInt(App.getInstance().getContentResolver(), "always_finish_activities", 0) == 1;
      } catch (Throwable e) {
         return false;
      }
   }

   public static boolean isHuaweiDevice() {
      // Only the two exact spellings shown match, so a mixed-case value such as "Huawei" returns
      // false.
      return TextUtils.equals(Build.MANUFACTURER, "HUAWEI")
         || TextUtils.equals(Build.MANUFACTURER, "huawei");
   }

   public static boolean checkAccessOrBuy(CommonBean targetBean,
                                          Context context,
                                          String shareFrom,
                                          CommonBean sourceBean) {
      // A null target is refused with no toast and no purchase page.
      if (targetBean == null) {
         return false;
      } else if (!isBeanAccessible(targetBean)) {
         ToastUtil.show("开通vip，极速观看专属资源");
         // With no source bean, the purchase page gets 0 for both the source id and the source
         // type.
         int sourceId = sourceBean == null ? 0 : sourceBean.resourceId;
         int sourceType = sourceBean == null ? 0 : sourceBean.method;
         BuyWebActivity.start(
            context, shareFrom, targetBean == null ? 0 : targetBean.resourceId, sourceId, sourceType);
         return false;
      } else {
         return true;
      }
   }

   public static boolean isBeanAccessible(CommonBean bean) {
      // Only an item that is both vip and chargeType 1 depends on the user's vip state; every
      // other item passes. The bean must not be null, because its fields are read directly.
      if (bean.vip && bean.chargeType == 1) {
         return UserManager.getInstance().canUseVip();
      } else {
         return true;
      }
   }

   @Deprecated
   public static boolean checkVipAccess(CommonBean bean, Context context, String shareFrom) {
      // Passes a null source, so the purchase page opened on failure always gets source id and
      // type 0.
      return checkAccessOrBuy(bean, context, shareFrom, null);
   }

   private static boolean checkPaidResource(CommonBean bean, String noPlayToast, boolean showToast) {
      if (TextUtils.isEmpty(noPlayToast)) {
         noPlayToast = "该资源为付费资源，请先购买";
      }

      // The item is refused only when it has no videos and also no play URL; having either one
      // lets it through.
      if (BuyHelper.hasNoVideos(bean) && TextUtils.isEmpty(bean.getPlayUrl())) {
         if (showToast) {
            ToastUtil.showText(noPlayToast);
         }

         return false;
      } else {
         return true;
      }
   }

   public static boolean canAccessBean(CommonBean bean) {
      return checkPaidResource(bean, null, false);
   }

   public static boolean checkAccessWithPrompt(CommonBean bean,
                                               Context context,
                                               String shareFrom,
                                               String noVideosToast) {
      // The vip check runs first and may open the purchase page. If it fails, the paid check is
      // skipped, so the user sees at most one prompt.
      return !checkVipAccess(bean, context, shareFrom)
         ? false
         : checkPaidResource(bean, noVideosToast, true);
   }

   public static boolean isLazyChannel() {
      return TextUtils.equals(AppConfig.UMENG_CHANNEL, "lazy");
   }

   public static boolean isEebbkBbgChannel() {
      return TextUtils.equals(AppConfig.UMENG_CHANNEL, "bbg")
         && "eebbk".equalsIgnoreCase(Build.MANUFACTURER);
   }

   public static boolean isInPipeList(String str, String list) {
      if (!StringUtils.isEmpty(list)) {
         // Splits on "|" and needs an exact match with a non-empty item. For example, str "b" with
         // list "a||b" gives the items "a", "" and "b", and returns true. An empty list or a null
         // str returns false.
         String[] items = list.split("\\|");
         if (items != null && items.length != 0) {
            String[] array = items;
            int length = items.length;

            for(int i = 0; i < length; ++i) {
               String item = array[i];
               if (!StringUtils.isEmpty(item) && item.equals(str)) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private static boolean isXiaomiDevice() {
      // The match ignores case, unlike isHuaweiDevice.
      return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
   }
}
