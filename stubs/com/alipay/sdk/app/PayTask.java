// SKELETON
package com.alipay.sdk.app;

public class PayTask {
}
