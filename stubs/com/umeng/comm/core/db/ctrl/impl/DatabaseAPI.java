// SKELETON
package com.umeng.comm.core.db.ctrl.impl;

public class DatabaseAPI {
}
