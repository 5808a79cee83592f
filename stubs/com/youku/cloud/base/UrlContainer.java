// Stand-in for the Youku cloud player SDK's settings holder (com.youku.cloud.base.UrlContainer):
// the app sets SHOW_AD before each Youku playback; no Youku ad service is reached here.
package com.youku.cloud.base;

public class UrlContainer {
    public static boolean SHOW_AD;
}
