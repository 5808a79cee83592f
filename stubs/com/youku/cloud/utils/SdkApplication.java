// Stand-in for the Youku cloud player SDK's app values (com.youku.cloud.utils.SdkApplication).
package com.youku.cloud.utils;

public class SdkApplication {
    public static String YOUKU_USER_AGENT = "Youku;" + UrlContainer.verName + ";Android";
}
