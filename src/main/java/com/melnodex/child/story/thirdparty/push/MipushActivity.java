/*
 * Handles a click on a Umeng push notification. While it is open, it shows a splash image. When
 * the message arrives in onMessage, it copies the message's extra key/value pairs into an intent
 * for MainActivity, starts that activity and closes itself.
 */
package com.melnodex.child.story.thirdparty.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MipushActivity extends UmengNotifyClickActivity{
	private static String className = MipushActivity.class.getName();
	/**
	 * Fills the layout's top image view with the splash drawable and makes it visible. It needs
	 * setContentView to have run first, because findViewById would otherwise find no image_top
	 * view.
	 */
	private void showSplashImage() {
		ImageView iv = (ImageView) this.findViewById(R.id.image_top);
		iv.setImageResource(R.drawable.splash_top);
		iv.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_initiate);
		AppConfig.initScreenMetrics(this);
		showSplashImage();

	}

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		final Intent mainIntent = new Intent();
		mainIntent.setClass(this, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The push payload is read as JSON from the "body" extra. A missing or empty body skips
		// parsing, and MainActivity still starts, only without extras.
		String body = intent.getStringExtra("body");
		if (!TextUtils.isEmpty(body)) {
			try {
				JSONObject extra = new JSONObject(body);
				UMessage msg = new UMessage(extra);
				Map<String, String> map = msg.extra;
				if (map != null && map.size() > 0) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						mainIntent.putExtra(entry.getKey(), entry.getValue());
					}
				}
			} catch (JSONException e) {
				// A malformed body only prints the stack trace. Control falls through, so the user
				// still lands on MainActivity.
				e.printStackTrace();
			}
		}

		startActivity(mainIntent);
		// Finishing right after the start call closes this relay screen so it does not remain
		// under MainActivity.
		finish();
	}

}
