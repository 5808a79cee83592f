// SKELETON
package com.umeng.comm.core.push;

public class NullPushImpl {
}
