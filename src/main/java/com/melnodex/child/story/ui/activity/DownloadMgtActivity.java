/*
 * Download management screen with three pages: video, audio and courseware. The pages are supplied
 * by the BaseMgtActivity hooks. The starting page comes from an intent extra, or else is chosen
 * from what has been downloaded, and the size display is shown only on the first page.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.ui.frg.down.AudioDownCollFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.frg.down.GameDownFrg;
import com.melnodex.child.story.ui.frg.down.VideoDownCollFrg;

import java.util.ArrayList;

public class DownloadMgtActivity extends BaseMgtActivity {

	private static final String POSITION_EXTRA = "PARAM_POS";

	/**
	 * Position 0 lets onInitExtras choose the page from the downloaded content.
	 */
	public static void start(Activity act) {
		startWithType(act, 0);
	}

	public static void startWithType(final Activity act, int pos) {
		Intent intent = new Intent(act, DownloadMgtActivity.class);
		intent.putExtra(POSITION_EXTRA, pos);
		act.startActivity(intent);
	}

	@Override
	protected String provideTitle() {
		return "我的下载";
	}

	@Override
	protected void onPageChanged(int pos) {
		// Size info is shown only for page 0.
		setSizeVisible(0 == pos);
	}

	@Override
	protected void onSetupViews() {
		setSizeVisible(true);
	}

	@Override
	protected void addFragments(ArrayList<BaseManageFrg> list) {
		// The fragment order must match the title order in addTitles.
		BaseManageFrg videoFrg = VideoDownCollFrg.newInstance();
		videoFrg.setManageListener(this);
		BaseManageFrg audioFrg = AudioDownCollFrg.newInstance();
		audioFrg.setManageListener(this);
		BaseManageFrg lessonFrg = GameDownFrg.newInstance();
		lessonFrg.setManageListener(this);
		list.add(videoFrg);
		list.add(audioFrg);
		list.add(lessonFrg);
	}

	@Override
	protected void addTitles(ArrayList<String> list) {
		list.add("视频");
		list.add("音频");
		list.add("课件");
	}

	/**
	 * 初始化Intent传过来的参数
	 */
	@Override
	protected void onInitExtras() {
		int pos = 0;
		if (null != getIntent()) {
			pos = getIntent().getIntExtra(POSITION_EXTRA, 0);
		}

		// 如果Intent的参数指定了显示页面，则显示指定页面，否则根据已下载的内容来定
		if (pos <= 0) {
			// Stays on page 0 if type-2 items exist or a pending summary is present. Otherwise it
			// goes to page 1 when type-3 items exist, then to page 2 when downloaded games exist,
			// and to 0 if none of these hold. Example: no type-2 items, no summary, no type-3
			// items and one game give pos 2.
			long videoNum = ContentManager.getInstance().getDownCollDataHelper()
					.countByType(2);
			if (videoNum <= 0) {
				videoNum = ContentManager.getInstance().getHisDataHelper().buildPendingSummary() == null ? 0 : 1;
			}
			if (videoNum <= 0) {
				if (ContentManager.getInstance().getDownCollDataHelper().countByType(3) <= 0) {
					pos = ContentManager.getInstance().getHisDataHelper().getDownloadedGames().size() > 0 ? 2 : 0;
				} else {
					pos = 1;
				}
			}
		}

		// Position 0 is skipped because it is the page the pager already shows. Out-of-range
		// positions are ignored.
		if (pos > 0 && pos < titles.size()) {
			viewPager.setCurrentItem(pos);
		}
	}

}
