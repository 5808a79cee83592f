/*
 * Abstract AppCompat base activity that can make the status bar transparent, drives soft keyboard
 * show and hide through a Handler, and wraps runtime permission requests behind a single callback.
 * The status bar work runs only when the SDK reaches max(LOLLIPOP, getMinStatusBarSdk()). The
 * default there is Integer.MAX_VALUE, so subclasses must override it to enable that work.
 * requestPermissions stores one callback, which onRequestPermissionsResult uses for request code 1
 * and then clears. A second request made before the result arrives replaces the first callback.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.child.story.config.AppConfig;
import com.umeng.message.PushAgent;

import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class DdFragmentActivity extends AppCompatActivity implements ActivityHost{

	/**
	 * Keyboard show retries are spaced IDLE ms apart until LIMIT_TIME ms of waiting have built up,
	 * which allows at most 3000/50 = 60 retries.
	 */
	public static final int IDLE = 50;
	public static final int INPUT_METHOD_DISAPPEAR = 1;
	public static final int INPUT_METHOD_SHOW = 0;
	public static final int LIMIT_TIME = 3000;

	/**
	 * Returns the status bar height measured in onCreate. It stays 0 when the status bar branch
	 * there did not run.
	 */
	@Override
	public int getRequestCode() {
		return statusBarHeight;
	}

	/**
	 * On a partial denial, onDenied is called first and then onPartiallyGranted.
	 */
	public interface PermissionCallback{
		void onGranted();

		/**
		 * @param denied 被拒绝的权限
		 */
		void onDenied(List<String> denied);

		/**
		 * @param granted 部分权限被拒绝时，已授权的权限
		 */
		void onPartiallyGranted(List<String> granted);
	}
	private PermissionCallback permissionCallback;

	private InputMethodManager inputMethodManager;

	/**
	 * Total retry wait, reset to 0 only the first time focus is requested.
	 */
	private int softInputWaitTime = 0;

	/**
	 * Once set, it is never cleared, so later show requests neither request focus nor reset the
	 * wait counter.
	 */
	private boolean focusRequested = false;
	private int statusBarHeight = 0;
    /**
     * Null until the first onPermissionResult call, so that first call always applies its flags.
     */
    private Boolean lightStatusBar = null;

    @Override
    public void onPermissionResult(boolean lightStatusBar) {
        // Skips the call when the value has not changed since the last call.
        if(this.lightStatusBar != null && this.lightStatusBar == lightStatusBar){
            return ;
        }
        this.lightStatusBar = lightStatusBar;

        int sdk = Math.max(Build.VERSION_CODES.LOLLIPOP, getMinStatusBarSdk());
        if (Build.VERSION.SDK_INT >= sdk) {
            Window window = this.getWindow();
            if(lightStatusBar){
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * The default disables the status bar handling in onCreate and onPermissionResult; return an
     * API level to enable it.
     */
    protected int getMinStatusBarSdk(){
        return Integer.MAX_VALUE;
    }

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			View v = (View) msg.obj;
			int what = msg.what;

			// showSoftInput returns false when the keyboard is not shown, so the message is
			// re-sent after IDLE ms until it succeeds or the limit is reached; only then is focus
			// requested. Message.obtain copies what and obj into a new message, because the
			// handled message is recycled after handleMessage returns.
			if (what == INPUT_METHOD_SHOW) {
				if (!inputMethodManager.showSoftInput(v, 0)
						&& softInputWaitTime < LIMIT_TIME) {
					softInputWaitTime += IDLE;
					Message newMsg = Message.obtain(msg);
					handler.sendMessageDelayed(newMsg, IDLE);
				} else {
					if (!focusRequested) {
						softInputWaitTime = 0;
						v.requestFocus();
						focusRequested = true;						
					}
				}
			} else if (what == INPUT_METHOD_DISAPPEAR) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
			}
		}

	};

	private void sendInputMessage(int what, View v) {
		Message msg = handler.obtainMessage(what);
		msg.obj = v;
		handler.sendMessage(msg);
	}

	public void showInputMethod(View view) {
		sendInputMessage(INPUT_METHOD_SHOW, view);
	}

	public void hideInputMethod(View view) {
		sendInputMessage(INPUT_METHOD_DISAPPEAR, view);
	}

    /**
     * With an empty array the callback gets onGranted at once. When the target SDK is M or above,
     * any permission that needs a rationale is reported through onDenied without a dialog, even if
     * other permissions still need a request. Below M, any permission that is not granted is
     * reported through onDenied directly.
     */
    @Override
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        permissionCallback = callback;
        List<String> needRequest = new ArrayList<>();
        List<String> alwaysDenied = new ArrayList<>();

        for(String p : permissions) {
        	if(AppConfig.TARGET_SDK_VER >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
						alwaysDenied.add(p);
					} else {
						needRequest.add(p);
					}
				}
			}else if( PermissionChecker.checkSelfPermission(this ,p) != PackageManager.PERMISSION_GRANTED){
            	needRequest.add(p);
			}
        }

        if(AppConfig.TARGET_SDK_VER >= Build.VERSION_CODES.M) {
            if (!alwaysDenied.isEmpty()) {
                callback.onDenied(alwaysDenied);
            } else if (!needRequest.isEmpty()) {
                // Request code 1 is the only code that onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, needRequest.toArray(new String[needRequest.size()]), 1);
            } else {
                callback.onGranted();
            }
        }else{
            if(!needRequest.isEmpty()){
                callback.onDenied(needRequest);
            }else {
                callback.onGranted();
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		int sdk = Math.max(Build.VERSION_CODES.LOLLIPOP, getMinStatusBarSdk());
		if (Build.VERSION.SDK_INT >= sdk) {
			Window window = this.getWindow();

			//取消透明状态栏和透明导航栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//设置状态栏为透明
            window.setStatusBarColor(Color.TRANSPARENT);
            statusBarHeight = TextViewBinder.getStatusBarHeight(this);
            // Falls back to 66 px when the helper reports 0.
            if(statusBarHeight == 0){
                statusBarHeight = 66;
            }
		}

		// Runs on every activity creation.
		PushAgent.getInstance(DdFragmentActivity.this).onAppStart();
    }

	/**
	 * super is not called, so neither the view hierarchy nor fragment state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//不保存状态
	}

	@Override
	protected void onDestroy() {
		// Drops pending keyboard retries so that none run against views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == 1) {
			// An empty result array, which happens when the request is interrupted, is reported as
			// a denial with an empty list.
			if(grantResults.length > 0) {
                List<String> permit = new ArrayList<>();
                List<String> deny = new ArrayList<>();
				for(int i = 0; i < grantResults.length; i++) {
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						deny.add(permissions[i]);
					}else{
                        permit.add(permissions[i]);
                    }
				}

				if (deny.isEmpty()) {
					permissionCallback.onGranted();
				} else {
					permissionCallback.onDenied(deny);
					permissionCallback.onPartiallyGranted(permit);
				}
			}else {
                permissionCallback.onDenied(new ArrayList<String>());
			}
			// Cleared so that only the callback of the next request receives its result.
			permissionCallback = null;
		}
	}

}
