/*
 * Shows a user's home page by hosting a single UserHomeFrg inside list_frag_layout. Callers launch
 * it through start, which packs the uid, display name, root id and a mix type derived from the
 * bean's method into intent extras. onCreate reads those extras back, falling back to defaults,
 * and hands them to the fragment factory together with getRequestCode. The static Instance field
 * holds the latest created activity from onCreate until onDestroy. Activity results go to the base
 * class first and then to ShareHelper.
 */
package com.melnodex.child.story.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.frg.user.UserHomeFrg;
import com.melnodex.child.story.util.AppConstants;

public class UserHomeActivity extends DdFragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this
	 * activity is alive.
	 */
	public static UserHomeActivity Instance;

	private int sourceType = 1001;

	public static final int TYPE_MIX_AUDIO = 2001;
	public static final int TYPE_MIX_VIDEO = 2002;
	public static final String PARAM_TYPE = "PARAM_TYPE";

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home_v2);
		// LAYOUT_FULLSCREEN lets content draw under the status bar, and LIGHT_STATUS_BAR switches
		// the status bar icons to a dark tint.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		Instance = this;

		final Intent intent = getIntent();

		long uid = 0;
		int rootId = 0;
		String name = "多多用户";
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				uid = data.getLong("uid", 0);
				// When extras exist but have no "name" key, Bundle.getString returns null, which
				// replaces the default name.
				name = data.getString("name");
				rootId = data.getInt("rootid", 0);
				sourceType = data.getInt(PARAM_TYPE, 1001);
			}
		}
		addUserFragment(rootId, uid, name);
	}

	private void addUserFragment(int rootId,long uid,String name) {
		UserHomeFrg frg = UserHomeFrg.newInstanceWithSource(uid,name,getRequestCode(),sourceType,rootId);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.list_frag_layout, frg);
		transaction.commit();
	}
	
	public static void start(Context context, CommonBean data,int rootId){
		Intent intent = new Intent(context,UserHomeActivity.class);
		// The cast is needed because onCreate reads this value with getLong, and a Bundle returns
		// the default 0 when the stored type does not match.
		intent.putExtra("uid", (long) data.uid);
		intent.putExtra("name", data.subtitle);
		intent.putExtra("rootid", rootId);
		// Only two values are sent: TYPE_MIX_AUDIO when the method is METHOD_USER_AUDIO, and
		// TYPE_MIX_VIDEO otherwise. So an activity opened through start never keeps the default
		// 1001.
		intent.putExtra(PARAM_TYPE, data.method == AppConstants.METHOD_USER_AUDIO ?TYPE_MIX_AUDIO:TYPE_MIX_VIDEO);
		context.startActivity(intent);
	}

	@Override
	public int getRequestCode() {
		// Any sourceType other than the default 1001, such as 2001 sent by start, makes this
		// return 0 instead of the base class code.
		if(sourceType!=1001){
			return 0;
		}
		return super.getRequestCode();
	}

	@Override
	protected int getMinStatusBarSdk() {
		return Build.VERSION_CODES.M;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Instance = null;
	}

}
