// SKELETON
package com.umeng.comm.core.beans;

public class Topic {
}
