// SKELETON
package com.umeng.comm.core.utils;

public class ResFinder {
}
