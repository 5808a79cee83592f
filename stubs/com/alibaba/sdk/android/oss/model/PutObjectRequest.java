// SKELETON
package com.alibaba.sdk.android.oss.model;

public class PutObjectRequest {
}
