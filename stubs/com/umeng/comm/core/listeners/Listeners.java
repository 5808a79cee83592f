// SKELETON
package com.umeng.comm.core.listeners;

public class Listeners {
}
