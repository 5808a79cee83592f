// SKELETON
package com.umeng.comm.core.nets;

public class Response {
}
