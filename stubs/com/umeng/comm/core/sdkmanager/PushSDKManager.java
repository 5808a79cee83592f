// SKELETON
package com.umeng.comm.core.sdkmanager;

public class PushSDKManager {
}
