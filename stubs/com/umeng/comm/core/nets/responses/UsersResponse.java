// SKELETON
package com.umeng.comm.core.nets.responses;

public class UsersResponse {
}
