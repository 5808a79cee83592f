// SKELETON
package com.umeng.comm.core.nets.uitls;

public class NetworkUtils {
}
