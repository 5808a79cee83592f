/*
 * Drives the main screen's header bar, grade selector and side drawers through one process-wide
 * instance tied to the current activity. getInstance builds that instance once and runs init again
 * whenever a different activity is passed. init stores the activity in a static field, resolves
 * the home launcher, binds the header and grade views, applies the themed title and installs the
 * drawer listener. Closing the grade popup always runs onGradeUpdated, which refreshes the label
 * and posts an event if the grade changed while the popup was open. Tab changes choose which
 * header panel shows, and handleBackPress tries a fixed chain of handlers before it toggles the
 * quit dialog.
 */
package com.melnodex.child.story.ui.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache.CacheStore;
import com.melnodex.child.story.collect.DefaultCoverPicker;
import com.melnodex.child.story.event.ActivityEvent;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.event.ResultEvent;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.frg.SearchFrg;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.child.ChildGrade;
import com.melnodex.child.story.ui.util.child.GradePopup;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.imageloader.ImageLoadListener;
import com.melnodex.child.story.ui.util.payment.CmccWebUtils;
import com.melnodex.child.story.ui.view.dialog.QuitAppDialog;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogBuilder;

import lib.common.core.callback.Callback;
import lib.core.ui.util.ViewTransformUtil;
import com.melnodex.ui.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class MainHeaderController implements View.OnClickListener, TabHost.OnTabChangeListener {

	private static MainHeaderController instance;
	/**
	 * Static so that logout can use it. It holds the activity from the most recent init, and
	 * getInstance compares it by reference.
	 */
	private static FragmentActivity activity;

	/**
	 * handleBackPress checks this after the dialog check; when intercept returns true, the back
	 * press stops there.
	 */
	private BackInterceptor backInterceptor;
	private DrawerLayout drawerLayout;
	/**
	 * A one-shot callback set by closeDrawerWithCallback; onDrawerClosed runs it and then clears
	 * it.
	 */
	private Callback<Object> drawerCloseCallback;

	private ImageView titleImage;
	private ImageView titleLogo;
	private TextView titleText;
	private View headerView;

	private View normalHeaderPanel;
	private View taoduoduoHeaderPanel;

	private ImageView gradeSexView;
	private TextView gradeAgeView;

	/**
	 * Set from resolving the home-category main intent in init. When it or its activityInfo is
	 * null, startHomeActivity does nothing.
	 */
	private ResolveInfo homeResolveInfo;

	/**
	 * The chosen age index and grade (-1 when none) as they were when the grade popup last opened;
	 * onGradeUpdated compares against them.
	 */
	private int lastGradeFirst = ChildGrade.getChosenAgeIndex();
	private int lastGradeSecond = ChildGrade.getChosenGradeOr(-1);

	/**
	 * Shuts down shared services in order, using the activity from the last init: it dismisses the
	 * grade popup, checks connectivity, cleans delayed cache files, disconnects the player and
	 * unregisters the user and payment helpers from their events.
	 */
	public static void logout() {
		GradePopup.getInstance(activity).dismiss();
		NetworkStateUtil.checkConnected();
		CacheStore.getInstance().cleanDelayedFiles();
		MainPlayController.getInstanceCompat(activity).disconnect2(true);
		UserManager.getInstance().unregisterEvents();
		CmccWebUtils.getInstance().unregisterBus();
	}

	public static MainHeaderController getInstance(FragmentActivity act) {
		return getInstance(act, 0);
	}

	/**
	 * Only the first call constructs the instance. Later calls with the same activity return it
	 * unchanged and ignore marginTop, while a new activity reference runs init and rebinds every
	 * view field.
	 */
	public static MainHeaderController getInstance(FragmentActivity act, int marginTop) {
		if (instance == null) {
			instance = new MainHeaderController();
		}
		if (activity != act) {
			instance.init(act, marginTop);
		}
		return instance;
	}

	// Launches the launcher activity resolved as the device home screen
	private void startHomeActivity() {
		if (homeResolveInfo != null && homeResolveInfo.activityInfo != null) {
			ActivityInfo activity = homeResolveInfo.activityInfo;
			Intent in = new Intent(Intent.ACTION_MAIN);
			in.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName name = new ComponentName(activity.packageName, activity.name);
			in.setComponent(name);
			// startActivitySafely adds FLAG_ACTIVITY_NEW_TASK and swallows any launch exception.
			startActivitySafely(in);
		}
	}

	private void init(FragmentActivity act, int marginTop) {
		activity = act;
		PackageManager pm = activity.getPackageManager();
		Intent in = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Resolved once per init and kept for startHomeActivity.
		homeResolveInfo = pm.resolveActivity(in, 0);
		initHeader(marginTop);
	}

	private void initGradeViews() {
		gradeSexView = (ImageView) activity.findViewById(R.id.iv_grade_sex);
		// Both grade views go through onClick, which takes a snapshot and then opens the popup.
		gradeSexView.setOnClickListener(this);
		gradeAgeView = (TextView) activity.findViewById(R.id.tv_grade_age);
		gradeAgeView.setOnClickListener(this);

		updateGradeText();

		// Because of this listener, every close of the popup runs onGradeUpdated, whatever way it
		// was dismissed.
		GradePopup.getInstance(activity).setDismissListener(new BasePopupWindow.DismissListener() {
			@Override
			public void onDismiss() {
				onGradeUpdated();
			}
		});
	}

	private void initHeader(int marginTop) {
		initGradeViews();

		titleImage = (ImageView) activity.findViewById(R.id.app_title_img);
		titleLogo = (ImageView) activity.findViewById(R.id.iv_app_title);
		headerView = activity.findViewById(R.id.app_header);
		titleText = ((TextView) activity.findViewById(R.id.tv_tdd_title));

		// A positive marginTop moves the whole header down and makes the title background taller
		// by the same amount, so 24 px gives a 24 px top margin and 24 px more height. Otherwise
		// the title image grows by the status bar height and is pulled up by the same amount
		// through a negative margin, so it reaches under the status bar.
		if (marginTop > 0) {
			RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
			mp.setMargins(mp.leftMargin, marginTop, mp.rightMargin, mp.bottomMargin);
			headerView.setLayoutParams(mp);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
			lp.height += marginTop;
			titleImage.setLayoutParams(lp);
		}
		else {
			int titlePadding = ViewUtils.getStatusBarHeight(activity);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
			lp.height += titlePadding;
			lp.setMargins(0, -1 * titlePadding, 0, 0);
			titleImage.setLayoutParams(lp);
		}

		// The theme takes effect only once its welcome image has loaded. Then it is stored as the
		// fallback title, a skin-ready event is posted, and the grade text, logo and title colours
		// follow it. With no valid theme, the layout defaults stay.
		final ThemeConfig theme = AppConfig.SKIN_CONF.getValidWelcomeTitle();
		if (theme != null) {
			ImageDisplayManager.getInstance().display(titleImage, theme.getWelcomeImage(), ImageDisplayManager.createOptions(0, 0), new ImageLoadListener() {

				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
					AppConfig.SKIN_CONF.setFallbackTitle(theme);
					EventBus.getDefault().post(new ResultEvent.SkinReadyEvent(theme));
					if (null != gradeAgeView)
						gradeAgeView.setTextColor(theme.getGradeColor());
					if (titleLogo != null) {
						// Style 1 and style 2 each pick a title drawable; any other value hides
						// the logo.
						int titleStyle = theme.getAppTitleStyle();
						if (titleStyle == 1)
							titleLogo.setImageResource(R.drawable.main_nav_title);
						else if (titleStyle == 2)
							titleLogo.setImageResource(R.drawable.main_nav_title2);
						else
							titleLogo.setVisibility(View.GONE);
					}
					titleText.setTextColor(theme.getTaoColor());
				}
			});
		}
		activity.findViewById(R.id.iv_search).setOnClickListener(this);
		normalHeaderPanel = activity.findViewById(R.id.normal_header_panel);
		taoduoduoHeaderPanel = activity.findViewById(R.id.taoduoduo_header_panel);
		drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// drawerListener is a field initializer, so it already exists when init runs.
		drawerLayout.setDrawerListener(drawerListener);
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		drawerLayout.setFocusable(false);
	}

	private void updateGradeText() {
		String gradeName = ChildGrade.getChosenName();
		// With no stored name, an age or grade index that is not -1 falls back to the age label;
		// when both are -1, a fixed placeholder is shown.
		if (TextUtils.isEmpty(gradeName)) {
			int firstGrade = ChildGrade.getChosenAgeIndex();
			int secondGrade = ChildGrade.getChosenGradeOr(-1);
			if (firstGrade != -1 || secondGrade != -1) {
				gradeName = ChildGrade.getChosenAgeLabel();
			}
			else {
				gradeName = "年龄";
			}
		}
		gradeAgeView.setText(gradeName);
		int iconRes = DefaultCoverPicker.getSexIcon(ChildGrade.getChosenSex());
		gradeSexView.setImageResource(iconRes);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_grade_sex:
			case R.id.tv_grade_age:
				// Taken before the popup opens so that onGradeUpdated can tell whether the
				// selection changed.
				lastGradeFirst = ChildGrade.getChosenAgeIndex();
				lastGradeSecond = ChildGrade.getChosenGradeOr(-1);
				GradePopup.getInstance(activity).showInCenter(view);
				break;
			case R.id.iv_search: {
				// Taps under the key "Search" that the debouncer rejects open nothing.
				if (ClickDebouncer.isAllowed("Search")) {
					FragmentNavigator.replaceMainFragment(R.id.app_child_layout, SearchFrg.newInstance());
				}
				break;
			}
		}
	}

	private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
		// Scales and fades the left drawer in while shifting the content beside the open drawer
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			View mContent = drawerLayout.getChildAt(0);
			// slideOffset runs from 0 (closed) to 1 (open). The drawer tagged LEFT scales from 0.7
			// to 1 and fades from 0.6 to 1, so at 0.5 it is at 0.85 scale and 0.8 alpha, and the
			// content moves right by width times offset. Any other drawer moves the content left
			// by the same amount, with the pivot on its right edge.
			float translateX = drawerView.getMeasuredWidth() * slideOffset;
			if (drawerView.getTag().equals("LEFT")) {
				float scale = 1.0f - 0.3f * (1 - slideOffset);
				ViewTransformUtil.setScaleX(drawerView, scale);
				ViewTransformUtil.setScaleY(drawerView, scale);
				ViewTransformUtil.setAlpha(drawerView, 0.6f + 0.4f * slideOffset);
				translateX = drawerView.getMeasuredWidth() * slideOffset;
				ViewTransformUtil.setTranslationX(mContent, translateX);
				ViewTransformUtil.setPivotX(mContent, 0);
				ViewTransformUtil.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
			}
			else {
				ViewTransformUtil.setTranslationX(mContent, -translateX);
				ViewTransformUtil.setPivotX(mContent, mContent.getMeasuredWidth());
				ViewTransformUtil.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerClosed(View view) {
			// Locks the left drawer closed after any close, so a swipe can't reopen it.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
			if (drawerCloseCallback != null) {
				drawerCloseCallback.call(null, null);
				// Cleared after the call so the callback fires once only.
				drawerCloseCallback = null;
			}
		}

		@Override
		public void onDrawerStateChanged(int state) {
		}
	};

	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDrawerWithCallback(Callback<Object> callback) {
		// If no drawer layout is bound yet, nothing happens and the callback is never stored.
		if (drawerLayout != null) {
			drawerCloseCallback = callback;
			drawerLayout.closeDrawers();
		}
	}

	public final boolean isDialogShowing() {
		return DialogBuilder.find(activity, R.id.common_dialog).isShowing();
	}

	/**
	 * Skipped while the common dialog shows. A settings page that is shown is built again, so it
	 * reads the new config (its privacy hint); none is opened when none shows.
	 */
	public final void showMenuIfNeeded() {
		if (isDialogShowing())
			return;
		// The flag decides whether a fresh MenuFragment replaces the main content.
		if (AppConstants.VIEW_MENU_SHOWED) {
			FragmentNavigator.replaceMainFragment(R.id.app_child_layout, new MenuFragment());
		}
	}

	@Override
	public void onTabChanged(String tabName) {
		// The first tab name hides the whole header and posts a FragmentTarget for MineTabFrg. The
		// second shows the alternate panel, and any other name shows the normal panel.
		if ("我的".equals(tabName)) {
			taoduoduoHeaderPanel.setVisibility(View.GONE);
			normalHeaderPanel.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
			EventBus.getDefault().post(new ActivityEvent.FragmentTarget(MineTabFrg.class));
		}
		else {
			headerView.setVisibility(View.VISIBLE);
			if ("淘多多".equals(tabName)) {
				taoduoduoHeaderPanel.setVisibility(View.VISIBLE);
				normalHeaderPanel.setVisibility(View.GONE);

			}
			else {
				taoduoduoHeaderPanel.setVisibility(View.GONE);
				normalHeaderPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The order matters: an active common dialog swallows the press, then the interceptor, then
	 * popping a fragment, then closing an open right drawer. Only when none of these acts is the
	 * quit dialog hidden if shown, or else shown.
	 */
	public final void handleBackPress() throws Exception {
		if (DialogBuilder.find(activity, R.id.common_dialog).isActive()) {
			return;
		}

		if (backInterceptor != null && backInterceptor.intercept()) {
			return;
		}

		if (FragmentNavigator.popCurrentFragment()) {
			return;
		}

		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawers();
			return;
		}

		QuitAppDialog quitDialog = QuitAppDialog.getInstance(activity);
		if (quitDialog.isShowing()) {
			quitDialog.dismiss();
		}
		else {
			quitDialog.showInCenter(activity.findViewById(R.id.root_view));
		}
	}

	public void onGradeUpdated() {
		updateGradeText();
		// A change in either index posts AuthError. For example, age index 2 changing to 3 posts
		// it, while opening and closing the popup without a change posts nothing.
		if (lastGradeFirst != ChildGrade.getChosenAgeIndex() || lastGradeSecond != ChildGrade.getChosenGradeOr(-1)) {
			EventBus.getDefault().post(new ErrorEvent.AuthError());
		}
	}

	public void toggleDrawer() {
		if (drawerLayout != null) {
			// Only the right drawer is tested and opened; when it is open, closeDrawers closes
			// every drawer.
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawers();
			}
			else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		}
	}

	/**
	 * Afterwards, back presses go on to the fragment stack again.
	 */
	public void clearInterceptor() {
		this.backInterceptor = null;
	}

	/**
	 * Return true to consume the back press and stop handleBackPress.
	 */
	public interface BackInterceptor {
		boolean intercept();
	}

	public void setBackInterceptor(BackInterceptor interceptor) {
		this.backInterceptor = interceptor;
	}
}
