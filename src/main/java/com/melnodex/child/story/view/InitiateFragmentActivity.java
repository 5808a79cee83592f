/*
 * Runs the main tabbed screen: an inner adapter supplies eight fixed pages to a ViewPager bound to
 * a tab strip, and the activity adds an options menu, key handling and a grade/sex filter panel
 * built from four radio groups. onCreate does only cheap setup and posts initMainView 10 ms later,
 * which inflates the layout, wires the views and picks the first tab. The grade and sex filters
 * live in static AppConfig fields mirrored to preferences. Changing them, or selecting a page,
 * reloads list fragments found by their arguments; page 0 goes through notifyGradeChanged instead.
 */
package com.melnodex.child.story.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.controller.AdManager;
import com.melnodex.child.story.controller.NavHelper;
import com.melnodex.child.story.fragment.ListFragment;
import com.melnodex.child.story.fragment.SearchFragment;
import com.melnodex.child.story.fragment.StoryListFragment;
import com.melnodex.child.story.manager.DataManager;
import com.melnodex.child.story.manager.ThemeManager;
import com.melnodex.child.story.media.MediaProbe;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.util.AppConfig2;
import com.melnodex.child.story.util.DeviceUtils;
import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.util.ImageOptions;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.ui.widget.PagerSlidingTabStrip;
import com.melnodex.base.utils.PrefUtils;
import com.umeng.newxp.common.b_2;

import java.util.List;

/**
 * Serves as the pager's page-change listener (three callbacks), the click listener for the
 * dropdown controls and the checked-change listener for all four filter radio groups.
 */
public class InitiateFragmentActivity extends FragmentActivity implements
		ViewPager.e, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private ViewPager viewPager;
	private InitiateFragmentActivity.MainPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private NavHelper navHelper;
	/**
	 * Built from this activity and registered with the DataManager singleton in onCreate, before
	 * any view exists.
	 */
	private Handler stateListener;
	private com.umeng.message.e pushAgent;
	com.umeng.newxp.c.a_2 xpAdManager;
	com.umeng.newxp.view.a_2 xpAdView;
	/**
	 * Read by the delayed runnable in onCreate and handed to initMainView, which passes it on to
	 * NavHelper.
	 */
	Bundle savedState;

	/**
	 * Supplies the pages from two parallel arrays indexed by position. Each page is created with a
	 * Bundle holding its position, which reloadPosition later uses to find that page's fragment
	 * again.
	 */
	private class MainPagerAdapter extends android.support.v4.app.o implements
			PagerSlidingTabStrip.TabIconProvider {
		/**
		 * Index-aligned with tabTitles; both arrays hold eight entries, so every position from 0
		 * to 7 is in range of both.
		 */
		private final int[] tabIcons = { R.drawable.icon_tab_search_normal,
				R.drawable.icon_favourite_normal,
				R.drawable.icon_favourite_normal,
				R.drawable.icon_favourite_checked,
				R.drawable.icon_favourite_checked,
				R.drawable.icon_favourite_checked,
				R.drawable.icon_favourite_checked,
				R.drawable.icon_tab_search_normal };

		/**
		 * Resolved once when the adapter is built in onCreate; the length of this array is what
		 * the adapter reports as its page count.
		 */
		private final String[] tabTitles = { ImageOptions
				.getString(R.string.category_download),
				ImageOptions.getString(R.string.category_ani),
				ImageOptions.getString(R.string.category_song),
				ImageOptions.getString(R.string.category_story),
				ImageOptions.getString(R.string.category_picture),
				ImageOptions.getString(R.string.category_collect),
				ImageOptions.getString(R.string.category_category), "Categories", };

		public MainPagerAdapter(android.support.v4.app.i fm) {
			super(fm);
		}

		@Override
		public int b() {
			return tabTitles.length;
		}

		@Override
		public CharSequence c(int position) {
			return tabTitles[position];
		}

		@Override
		public int getPageIconResId(int position) {
			return tabIcons[position];
		}

		/**
		 * Builds the page for a position: each case stores a numeric method code and, for
		 * positions 1 to 7, a title, then passes the fragment class name and arguments to
		 * Fragment.a. Positions 1 to 4 also set hasnav. A position outside 0 to 7 matches no case
		 * and yields null.
		 */
		@Override
		public Fragment a(int position) {
			Bundle args = new Bundle();
			Fragment newFragment = null;
			// The position key is what reloadPosition matches against when a page is selected.
			args.putInt("position", position);
			DeviceUtils.logDebug("InitiateFragmentActivity", "get Fragment Item"
					+ position);
			args.putInt("position", position);
			switch (position) {
			case 1:
				args.putInt("method", 15);
				args.putString("title", "全部");
				args.putBoolean("hasnav", true);
				newFragment = Fragment.a(AppConfig2.MainActivity,
						ListFragment.class.getName(), args);
				break;
			case 2:
				args.putInt("method", 5);
				args.putString("title", "全部");
				args.putBoolean("hasnav", true);
				newFragment = Fragment.a(AppConfig2.MainActivity,
						StoryListFragment.class.getName(), args);
				break;
			case 3:
				args.putInt("method", 6);
				args.putString("title", "全部");
				args.putBoolean("hasnav", true);
				newFragment = Fragment.a(AppConfig2.MainActivity,
						StoryListFragment.class.getName(), args);
				break;
			case 4:
				args.putInt("method", 18);
				args.putString("title", "全部");
				args.putBoolean("hasnav", true);
				newFragment = Fragment.a(AppConfig2.MainActivity,
						ListFragment.class.getName(), args);
				break;
			case 5:
				args.putInt("method", 13);
				args.putString("title", "精选");
				newFragment = Fragment.a(AppConfig2.MainActivity,
						StoryListFragment.class.getName(), args);
				break;
			case 6:
				args.putInt("method", 0);
				args.putString("title", "分类");
				newFragment = Fragment.a(AppConfig2.MainActivity,
						StoryListFragment.class.getName(), args);
				break;
			case 7:
				args.putInt("method", 3);
				args.putString("title", "搜索");
				newFragment = Fragment.a(AppConfig2.MainActivity,
						SearchFragment.class.getName(), args);
				break;
			// Page 0 is built as a StoryListFragment with no title; notifyGradeChanged relies on
			// that class when it casts the page-0 fragment.
			case 0:
				args.putInt("method", 8);
				newFragment = Fragment.a(AppConfig2.MainActivity,
						StoryListFragment.class.getName(), args);
				break;
			}
			return newFragment;
		}
	}

	private Handler uiHandler = new UiHandler(this);
	com.umeng.a.d updateListener = new UpdateCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig2.MainActivity = this;
		AppConfig.global_sex = PrefUtils.getInt("global_sex", -1);
		AppConfig.global_grade = PrefUtils.getInt("global_grade", -1);
		final android.support.v4.app.i fragmentManager = e();
		pagerAdapter = new MainPagerAdapter(fragmentManager);
		pagerAdapter.a(1);
		stateListener = new StateHandler(this);
		DataManager.getInstance().registerHandler(stateListener);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initMainView(savedState);
			}

		}, 10);
	}

	/**
	 * Runs once from the post in onCreate. setContentView must come before every findViewById
	 * below, and the pager needs its adapter and tab strip attached before the first
	 * setCurrentItem.
	 */
	private void initMainView(Bundle savedInstanceState) {

		// umeng message
		pushAgent = com.umeng.message.e.a(this);
		pushAgent.a(22, 30, 9, 0);

		pushAgent.g();
		pushAgent.a();

		AppConfig2.MainActivity = InitiateFragmentActivity.this;
		DataManager.getInstance();
		DeviceUtils.logInfo("InitiateFragmentActivity",
				"onCreate(Bundle savedInstanceState)");

		setContentView(R.layout.activity_main);


		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setShouldExpand(true);
		viewPager = (FixViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		// A pending push action chooses the tab through selectPushedTab; otherwise page 0 opens
		// when DataManager reports downloads, and page 1 when it does not.
		if (AppConfig2.PushAction != "") {
			selectPushedTab();
		} else {
			if (DataManager.getInstance().hasDownloads()) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(1);
			}
		}

		// 非调试模式时初始化统计
		if (!DeviceUtils.isDebug()) {

			// Analytics and remote settings are set up only outside debug mode.
			Logger.init(this);
			com.umeng.analytics.a_2.b(true);
			com.umeng.analytics.a_2.a(false);
			com.umeng.analytics.a_2.c(this);
			// Each remote value overrides its AppConfig field only when it is non-empty, so an
			// unset key keeps the built-in value.
			String s = com.umeng.analytics.a_2.b(this, "DNS");
			if (!s.equals("")) {
				AppConfig.URL_PREFIX = s;
			}
			s = com.umeng.analytics.a_2.b(this, "video_ad");
			if (!s.equals("")) {
				AppConfig.VIDEO_AD_OPEN = s;
			}
		}
		ImageOptions.init(this);
		initExtras();

		if (!FileUtils.hasSdcard())
			FileUtils.showToast(AppConfig.TIP_NO_SDCARD_PLAY);
		if (!NetworkUtils.isNetworkAvailable()) {
			FileUtils.showLongToast(AppConfig.TIP_NO_NETWORD);
		}
		// Media support is probed only while the stored flag still has its default of -1; the
		// stored bitrate and format are read afterwards either way.
		if (PrefUtils.getInt("sp_support_media", -1) == -1) {
			MediaProbe.probe(this);
		}
		AppConfig.SUPPORT_BITRATE = PrefUtils
				.getString("sp_support_bitrate");
		AppConfig.SUPPORT_FORMAT = PrefUtils
				.getString("sp_support_format");
		// On a system named miui the format is forced to mp3, whatever the stored preference says.
		if (ImageOptions.SYSTEM_NAME.equals("miui")) {
			AppConfig.SUPPORT_FORMAT = "mp3";
		}
		// The menu, the back key and the settings item all go through navHelper, so they depend on
		// this line having run.
		navHelper = new NavHelper(this, savedInstanceState);
		AdManager.getInstance().onCreate();
		createShortcut();
		DeviceUtils.logInfo("InitiateFragmentActivity", "DEVICE_ID = "
				+ ImageOptions.DEVICE_ID + "; VERSION_CODE = "
				+ ImageOptions.VERSION_CODE + "; VERSION_NAME = "
				+ ImageOptions.VERSION_NAME + "; INSTALL_SOURCE = "
				+ ImageOptions.INSTALL_SOURCE);

		// Starts with the filter panel collapsed and the header text filled from the restored
		// filters.
		updateGradeChooser(false);
		findViewById(R.id.dropdown_close).setOnClickListener(this);
		findViewById(R.id.dropdown_open).setOnClickListener(this);
		findViewById(R.id.grade_text).setOnClickListener(this);

		((RadioGroup) findViewById(R.id.group_choose_grade1))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.group_choose_grade2))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.group_choose_sex))
				.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.group_choose_all))
				.setOnCheckedChangeListener(this);
		// 友盟 newxp 设置
		b_2.BROWSER_SHOW_ACTIONBAR = true;
		b_2.BROWSER_GRADUAL_BACK = true;

		// The ad view is built from this slot manager and must exist before initEntranceAd places
		// it in entrance_layout.
		xpAdManager = new com.umeng.newxp.c.a_2("YOUR_XP_SLOT_ID");
		xpAdView = new com.umeng.newxp.view.a_2(InitiateFragmentActivity.this,
				xpAdManager);
		initEntranceAd();

		com.tencent.mm.sdk.openapi.d.a(this, null).a("YOUR_WECHAT_APP_ID");

	}

	private void initExtras() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (AppConfig2.PushAction != "") {
			selectPushedTab();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		com.umeng.a.c.a(true);
		com.umeng.a.c.b(true);
		com.umeng.a.c.a((com.umeng.a.d) null);
		com.umeng.a.c.a((com.umeng.a.b) null);
		com.umeng.a.c.a((com.umeng.a.a_2) null);

		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}




	/**
	 * Adds settings (id 3), the day/night toggle (id 1) and exit (id 4). The toggle is labelled
	 * with the mode it will switch to, read from sp_night_model.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 3, 0,
				R.string.opt_menu_settings)
				.setIcon(R.drawable.opt_menu_settings);

		if (PrefUtils.getBoolean("sp_night_model", false)) {
			menu.add(Menu.NONE, 1, 0,
					R.string.opt_menu_daymode)
					.setIcon(R.drawable.opt_menu_daymode);
		} else {
			menu.add(Menu.NONE, 1, 0,
					R.string.opt_menu_nightmode).setIcon(
					R.drawable.opt_menu_nightmode);
		}
		menu.add(Menu.NONE, 4, 0, R.string.opt_menu_exit)
				.setIcon(R.drawable.opt_menu_exit);
		return true;
	}

	/**
	 * When NavHelper reports the menu disabled, returning false keeps it from showing. Otherwise
	 * the toggle is relabelled each time, because the mode may have changed since the menu was
	 * created.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (!navHelper.isMenuDisabled()) {
			MenuItem target = menu.findItem(1);
			if (PrefUtils.getBoolean("sp_night_model", false)) {
				target.setTitle(R.string.opt_menu_daymode);
				target.setIcon(R.drawable.opt_menu_daymode);
			} else {
				target.setTitle(R.string.opt_menu_nightmode);
				target.setIcon(R.drawable.opt_menu_nightmode);
			}
			return super.onPrepareOptionsMenu(menu);
		} else {
			return false;
		}
	}

	/**
	 * Id 2 is accepted and does nothing; ids not listed go to onContextItemSelected of the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 2:
			break;
		case 3:
			if (navHelper != null) {
				navHelper.showSettings();
			}
			break;
		case 4:
			AdManager.getInstance().exit(true);
			break;
		case 1:
			// Passes the negation of the stored flag: with sp_night_model false,
			// setNightMode(true) runs and the overlay appears.
			setNightMode(!PrefUtils.getBoolean("sp_night_model", false));
			break;
		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		try {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_BACK:
				navHelper.handleBack();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.getInstance().onResume();
		// Logger.init runs on every resume, including debug mode, where initMainView skips it.
		Logger.init(this);
		com.umeng.analytics.a_2.b(this);
		com.umeng.analytics.a_2.a("Main");
	}

	/**
	 * Maps the action's prefix to a page: video 1, music 2, story 3, picture 4, search 7. Any
	 * other action is rewritten to "video=-1" and opens page 1. The pager is looked up again
	 * because this can run before initMainView inflates the layout; then findViewById gives null
	 * and nothing happens.
	 */
	private void selectPushedTab() {
		viewPager = (FixViewPager) findViewById(R.id.pager);
		if (viewPager != null) {
			if (AppConfig2.PushAction.startsWith("video")) {
				viewPager.setCurrentItem(1);
			} else if (AppConfig2.PushAction.startsWith("music")) {
				viewPager.setCurrentItem(2);
			} else if (AppConfig2.PushAction.startsWith("story")) {
				viewPager.setCurrentItem(3);
			} else if (AppConfig2.PushAction.startsWith("picture")) {
				viewPager.setCurrentItem(4);
			} else if (AppConfig2.PushAction.startsWith("search")) {
				viewPager.setCurrentItem(7);
			} else {
				AppConfig2.PushAction = "video=-1";
				viewPager.setCurrentItem(1);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Analytics paging is reported only outside debug mode, matching the setup in
		// initMainView.
		if (!DeviceUtils.isDebug()) {
			com.umeng.analytics.a_2.b("Main");
			com.umeng.analytics.a_2.a(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdManager.getInstance().onDestroy();
	}

	/**
	 * Sends the launcher's install-shortcut broadcast, pointing at SplashActivity, only when the
	 * created_shortcut flag is unset and hasShortcut finds no existing one. The flag is set after
	 * sending, so an exception before that point is swallowed and the attempt repeats on the next
	 * launch.
	 */
	private void createShortcut() {
		try {
			if (!PrefUtils.getBoolean("created_shortcut", false)
					&& !hasShortcut()) {
				Intent shortcut = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// 快捷方式名称
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						getString(R.string.app_name));
				shortcut.putExtra("duplicate", false); // 不允许重复创建

				Intent shortcutIntent = new Intent(getApplicationContext(),
						SplashActivity.class);
				// 快捷方式的图标
				Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
						.fromContext(getApplicationContext(),
								R.drawable.app_logo);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
				shortcut.putExtra("android.intent.extra.shortcut.INTENT",
						shortcutIntent);
				sendBroadcast(shortcut);
				PrefUtils.putBoolean("created_shortcut",
						true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Queries the launcher favorites provider for a row titled with the app name. Returns true
	 * when rows match. Returns false when the query succeeds with no rows or a null cursor.
	 * Returns true when the query throws, so a failure also suppresses shortcut creation.
	 */
	private boolean hasShortcut() {
		boolean result = true;
		try {
			Uri CONTENT_URI = Uri
					.parse("content://com.android.launcher2.settings/favorites?notify=true");
			ContentResolver localContentResolver = getContentResolver();
			Cursor c = localContentResolver
					.query(CONTENT_URI, new String[] { "title", "iconResource" },
							"title=?", new String[] {
									getString(R.string.app_name) }, null);
			if (c != null && c.getCount() > 0) {
				return true;
			}
			result = false;
		} catch (Exception ex) {

		}

		return result;
	}

	private int screenBrightness;

	/**
	 * With true, shows the night_model overlay and sets its background alpha to the system
	 * brightness minus 60, or to the brightness itself when below 60. For example, brightness 200
	 * gives alpha 140 and brightness 40 gives 40. With false the overlay is hidden. ThemeManager
	 * receives the new mode in both branches.
	 */
	public void setNightMode(boolean change) {
		final LinearLayout nightModel = (LinearLayout) findViewById(R.id.night_model);
		if (change) {
			int ml = screenBrightness;
			screenBrightness = getScreenBrightness(this);
			ml = screenBrightness - 60;
			ml = screenBrightness < 60 ? (screenBrightness) : ml;
			findViewById(R.id.night_model).setVisibility(View.VISIBLE);
			nightModel.getBackground().setAlpha(ml);

			ThemeManager.getInstance().setNightMode(true);
		} else {
			findViewById(R.id.night_model).setVisibility(View.GONE);
			ThemeManager.getInstance().setNightMode(false);
		}
	}

	/**
	 * Returns the system SCREEN_BRIGHTNESS setting, or 0 when that setting is not found.
	 */
	public static int getScreenBrightness(FragmentActivity act) {
		int value = 0;
		ContentResolver cr = act.getContentResolver();
		try {
			value = Settings.System.getInt(cr,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return value;
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public void finish() {
		moveTaskToBack(true);
	}

	/**
	 * For grade 0, casts the object the adapter returns for page 0 to StoryListFragment and, if it
	 * is present, sends it a command and grade 0. For any other grade, each fragment in the
	 * manager's list that passes h() and is a StoryListFragment or ListFragment receives
	 * onGradeChanged.
	 */
	public void notifyGradeChanged(int grade) {
		if (grade == 0) {
			Object fragment = pagerAdapter.a(viewPager, 0);
			if (fragment != null) {
				StoryListFragment sf = (StoryListFragment) fragment;
				sf.sendCommand(134217732, 0, 0);
				sf.onGradeChanged(0);
			}
		} else {
			android.support.v4.app.i fragmentManager = e();
			if (fragmentManager != null) {
				List<Fragment> mlist = fragmentManager.d();
				if (mlist != null) {
					for (int i = 0; i < mlist.size(); i++) {
						Fragment fragment = mlist.get(i);
						if (fragment != null && fragment.h()) {
							if (fragment instanceof StoryListFragment) {
								StoryListFragment sf = (StoryListFragment) fragment;
								sf.onGradeChanged(grade);
							}
							if (fragment instanceof ListFragment) {
								ListFragment sf = (ListFragment) fragment;
								sf.onGradeChanged(grade);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Calls reloadData on each StoryListFragment or ListFragment that carries the given position
	 * in its arguments or, when position is -1, passes h(). Selecting page 3 reloads only the
	 * fragment whose arguments say 3; the filter handler passes -1.
	 */
	private void reloadPosition(int position) {
		android.support.v4.app.i fragmentManager = e();
		if (fragmentManager != null) {
			List<Fragment> mlist = fragmentManager.d();
			if (mlist != null) {
				for (int i = 0; i < mlist.size(); i++) {
					Fragment fragment = mlist.get(i);
					if (fragment != null) {
						boolean find = false;
						Bundle bundle = fragment.b();
						if (bundle != null) {
							Integer pos = (Integer) bundle.get("position");
							// equals autoboxes the int, so the positions are compared by value,
							// and a fragment without a position key never matches.
							if (pos != null && pos.equals(position)) {
								find = true;
							}
						}
						if ((position == -1 && fragment.h()) || find == true) {
							if (fragment instanceof StoryListFragment) {
								StoryListFragment sf = (StoryListFragment) fragment;
								sf.reloadData();
							}
							if (fragment instanceof ListFragment) {
								ListFragment sf = (ListFragment) fragment;
								sf.reloadData();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void b(int state) {
	}

	@Override
	public void a(int arg0, float arg1, int arg2) {
	}

	/**
	 * Page 0 goes through notifyGradeChanged(0); every other page reloads the fragment built for
	 * that position.
	 */
	@Override
	public void a(int position) {
		if (position == 0) {
			DeviceUtils.logDebug("InitiateFragmentActivity",
					"PageSelectd Item" + position);

			notifyGradeChanged(0);
		} else {
			reloadPosition(position);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sex 1 and 0 map to their radio ids. Any other value, including -1, maps to -1, for which
	 * findViewById returns null.
	 */
	private int sexToRadioId(int sex) {
		int result = -1;
		switch (sex) {
		case 1:
			result = R.id.radioMale;
			break;
		case 0:
			result = R.id.radioFemale;
			break;

		}
		return result;
	}

	/**
	 * Grades 0 to 5 map to the six age buttons; -1 or any other value maps to -1 and therefore to
	 * no button.
	 */
	private int gradeToRadioId(int grade) {
		int id = -1;

		switch (grade) {
		case 0:
			id = R.id.radio_0;
			break;
		case 1:
			id = R.id.radio_0_1;
			break;
		case 2:
			id = R.id.radio_1_3;
			break;
		case 3:
			id = R.id.radio_3_5;
			break;
		case 4:
			id = R.id.radio_5_7;
			break;
		case 5:
			id = R.id.radio_7_12;
			break;
		}
		return id;
	}

	/**
	 * Opening the panel clears grade_first_show, swaps the dropdown icon and checks the buttons
	 * for the stored filters. The 'all' button is checked only when neither a grade button nor a
	 * sex button was found. Closing only hides the panel. The header text is refreshed either way.
	 */
	private void updateGradeChooser(boolean forceShow) {
		if (forceShow) {
			findViewById(R.id.lv_choose_grade).setVisibility(View.VISIBLE);
			findViewById(R.id.dropdown_open).setBackgroundResource(
					R.drawable.dropdown_close_top);
			PrefUtils.putBoolean(
					"grade_first_show", false);
			RadioButton raButton = (RadioButton) findViewById(gradeToRadioId(AppConfig.global_grade));
			RadioButton raSex = (RadioButton) findViewById(sexToRadioId(AppConfig.global_sex));
			RadioButton raAll = (RadioButton) findViewById(R.id.radio_choose_all);
			if (raButton != null) {
				// Each setChecked here passes through onCheckedChanged, so the stored values are
				// written again and the tip text is recomputed.
				raButton.setChecked(true);
			}
			if (raSex != null) {
				raSex.setChecked(true);
			}
			if (raButton == null && raSex == null) {
				raAll.setChecked(true);
			}
		} else {
			findViewById(R.id.lv_choose_grade).setVisibility(View.GONE);
			findViewById(R.id.dropdown_open).setBackgroundResource(
					R.drawable.dropdown_open);
		}
		updateGradeText();
	}

	/**
	 * Shows "grade (sex)" from the two buttons' labels only when both filters map to buttons. If
	 * either is unset, the generic prompt is shown instead.
	 */
	private void updateGradeText() {

		RadioButton raButton = (RadioButton) findViewById(gradeToRadioId(AppConfig.global_grade));
		RadioButton raSex = (RadioButton) findViewById(sexToRadioId(AppConfig.global_sex));
		if (raButton == null || raSex == null) {
			((TextView) findViewById(R.id.grade_text))
					.setText(ImageOptions
							.getString(R.string.grade_choose));
		} else {
			String txt = raButton.getText() + "("
					+ raSex.getText().toString().trim() + ")";
			((TextView) findViewById(R.id.grade_text)).setText(txt);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade_text:
		case R.id.dropdown_open:
			if (findViewById(R.id.lv_choose_grade).getVisibility() == View.VISIBLE) {
				updateGradeChooser(false);
			} else {
				updateGradeChooser(true);
			}
			break;
		case R.id.dropdown_close:
			updateGradeChooser(false);
			break;
		}
	}

	private void initEntranceAd() {
		ViewGroup view = (ViewGroup) findViewById(R.id.entrance_layout);
		xpAdView.a(7, view);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if (id != -1) {
			String position = (String) findViewById(id).getTag();
			RadioButton rb = (RadioButton) findViewById(id);
			int selectId = Integer.parseInt(position);
			if (rb.isChecked()) {
				// 选中年级或性别时取消“全部”，选中“全部”时取消年级和性别
				RadioGroup group1 = (RadioGroup) findViewById(R.id.group_choose_grade1);
				RadioGroup group2 = (RadioGroup) findViewById(R.id.group_choose_grade2);
				RadioGroup groupAll = (RadioGroup) findViewById(R.id.group_choose_all);
				RadioGroup sex = (RadioGroup) findViewById(R.id.group_choose_sex);

				if (R.id.group_choose_all == group.getId()) {
					// These check(-1) calls re-enter this method with id -1, which the first test
					// skips.
					group1.check(-1);
					group2.check(-1);
					sex.check(-1);
				} else {
					if (R.id.group_choose_grade1 == group.getId()) {
						group2.check(-1);
						groupAll.check(-1);
					} else if (R.id.group_choose_grade2 == group.getId()) {
						group1.check(-1);
						groupAll.check(-1);
					} else if (R.id.group_choose_sex == group.getId()) {
						groupAll.check(-1);
					}
				}

				// The sex group's tag becomes global_sex and either grade row's tag becomes
				// global_grade, each persisted; 'all' resets both to -1.
				if (group.getId() == R.id.group_choose_sex) {
					AppConfig.global_sex = Integer
							.parseInt((String) findViewById(id).getTag());
					PrefUtils.putInt(
							"global_sex", AppConfig.global_sex);
				} else if (group.getId() == R.id.group_choose_all) {
					AppConfig.global_grade = -1;
					AppConfig.global_sex = -1;
					PrefUtils.putInt(
							"global_sex", AppConfig.global_sex);
					PrefUtils.putInt(
							"global_grade", AppConfig.global_grade);
				} else {
					AppConfig.global_grade = Integer
							.parseInt((String) findViewById(id).getTag());
					PrefUtils.putInt(
							"global_grade", AppConfig.global_grade);
				}
				((TextView) findViewById(R.id.choose_grade_tips))
						.setTextColor(Color.parseColor("#eeab16"));
				// When exactly one filter is set, the tip names the one still missing, in the
				// highlight colour. When both are set, or both are -1 after 'all', the choice is
				// tracked, the tip returns to grey, the visible lists reload through
				// reloadPosition(-1) and the header text is updated.
				if (AppConfig.global_grade == -1 && AppConfig.global_sex != -1) {
					((TextView) findViewById(R.id.choose_grade_tips))
							.setText(ImageOptions
									.getString(R.string.grade_choose_age));
				} else if (AppConfig.global_sex == -1
						&& AppConfig.global_grade != -1) {
					((TextView) findViewById(R.id.choose_grade_tips))
							.setText(ImageOptions
									.getString(R.string.grade_choose_sex));
				} else {
					Logger.trackEvent("ClickGrade",
							AppConfig.global_sex + "-"
									+ AppConfig.global_grade);
					((TextView) findViewById(R.id.choose_grade_tips))
							.setTextColor(Color.parseColor("#acacac"));
					((TextView) findViewById(R.id.choose_grade_tips))
							.setText(ImageOptions
									.getString(R.string.grade_tips));
					reloadPosition(-1);
					updateGradeText();
				}
			}
		}
	}

}
