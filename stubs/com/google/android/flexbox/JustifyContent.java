// SKELETON
package com.google.android.flexbox;

public class JustifyContent {
}
