package com.gallavia.ksing;

import android.support.v4.app.FragmentActivity;

/**
 *  FragmentActivity 基类
 */
public class RecordFragmentActivity extends FragmentActivity {
}
