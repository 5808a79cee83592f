// Stand-in for the Umeng common SDK's log helper (only its class name is used, as a log tag).
package com.umeng.commonsdk.debug;

public final class UMLogUtils {
}
