/*
 * Drives a player control strip (a seek bar on a 0–200 scale, an elapsed/total time label and a
 * play/pause button) from player status callbacks, and turns user input back into player commands.
 * bindView must run first: it stores the activity and finds the views that later callbacks and
 * clicks use. onPrepare and onTick feed updateProgress, which maps milliseconds onto the bar
 * unless the user is dragging. Dragging sets the seeking flag, and on release a seek broadcast
 * carries the target position. The idle flag, set by onBeanChanged and cleared by onStart and
 * setCurrentItem, decides whether the button toggles the running player or starts the chosen item
 * as a one-item local list.
 */
package com.melnodex.child.story.ui.controller;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.MediaItem;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.ui.widget.DuoImageView;

import lib.core.ui.view.TextViewBinder;

public class PlayControlPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		PlayerContracts.StatusListener {
	private static final String TAG = "FrgPlayCtrl";

	/**
	 * Seek bar range; positions map linearly between 0..maxProgress and 0..track duration.
	 */
	private final int maxProgress = 200;

	private TextView timeText;
	private SeekBar seekBar;
	private FragmentActivity activity;
	private DuoImageView playPauseButton;
	private MediaItem currentItem;
	private boolean idle = false;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress leaves
	 * the bar and label alone, so ticks do not move the thumb away from the user's finger.
	 */
	private boolean seeking;
	private long totalDuration;
	private long position;

	/**
	 * Formats the given position against the stored total as "elapsed | total".
	 */
	private String formatProgress(long position) {
		return FormatUtils.formatMillisAsDuration(position) + " | " + FormatUtils.formatMillisAsDuration(totalDuration);
	}

	private DuoImageView findImageView(View parent, int id) {
		DuoImageView button = (DuoImageView) parent.findViewById(id);
		if (button != null) {
			button.setOnClickListener(this);
		}
		return button;
	}

	private void resetProgress() {
		if (seekBar != null) {
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
		}
		// A reset also shows the play image.
		setPlayIcon(false);
		TextViewBinder.setText(timeText, "00:00 | 00:00");
	}

	private void sendSeekBroadcast(int progress) {
		Intent intent = new Intent("melnodex.child.story.seek");
		intent.putExtra("local", false);
		intent.putExtra("pos", progress);
		activity.sendBroadcast(intent);
	}

	/**
	 * true shows the pause image and false the play image; onPlayStateChanged passes !isPlaying,
	 * so the play image shows while playing.
	 */
	private void setPlayIcon(boolean bPause) {
		if (null == playPauseButton) {
			return;
		}
		if (bPause) {
			playPauseButton.setStatusImage("upload_pause");
		} else {
			playPauseButton.setStatusImage("upload_play");
		}

	}

	public PlayControlPanel() {

	}

	@Override
	public void onPause(boolean isFront) {
		// No-op
	}

	@Override
	public void onPosition(boolean isFront, long percent) {
		// No-op
	}

	@Override
	public void onPrepare(boolean isFront, long durationMs) {
		this.totalDuration = durationMs;
	}

	@Override
	public void onState(CommonBean bean, long quality, long audioReplaySize, long videoDecodeTime,
			long videoTime, boolean isIniting, boolean isEof) {
		// No-op
	}

	@Override
	public void onStop() {
		resetProgress();
	}

	@Override
	public void onInfo(boolean fromUser, int whichBuffer, int oldState, int curState) {
		// No-op
	}

	@Override
	public void onPlayStateChanged(boolean isPlaying) {
		setPlayIcon(!isPlaying);
	}

	@Override
	public void onStart(boolean isFront, CommonBean bean, long time) {
		idle = false;
		// The reset is handed to EventCenter as a task instead of running directly inside this
		// callback.
		EventCenter.getInstance().post(new EventCenter.HubTask() {
			@Override
			public void call() {
				resetProgress();
			}
		});
	}

	@Override
	public void onBeanChanged(boolean isFront, CommonBean bean) {
		// Unlike the other updates, this writes timeText directly, so bindView must have run
		// before a bean change is reported.
		timeText.setText("00:00 | 00:00");
		idle = true;
	}

	@Override
	public void onTick(boolean isFront, long time) {
		updateProgress(totalDuration, time);
	}

	@Override
	public void onBuffered(boolean isFront, long time) {
		// No-op
	}

	public void updateProgress(long totalTime, long curTime) {
		// The total is stored even when the checks below skip the redraw, so a later drag still
		// maps against the latest duration.
		totalDuration = totalTime;
		if (totalTime <= 0) {
			return;
		}
		if (seeking) {
			return;
		}
		if (null == seekBar) {
			return;
		}
		position = curTime;
		if (totalTime <= 0 || curTime < 0) {
			seekBar.setProgress(0);
		} else {
			String sTime = FormatUtils.formatMillisAsDuration(position) + " | "
					+ FormatUtils.formatMillisAsDuration(totalDuration);
			TextViewBinder.setText(timeText, sTime);
			// The product is computed in long before the division: 30000 ms of a 120000 ms track
			// gives 30000 * 200 / 120000 = 50.
			int progress = (int) (position * maxProgress / totalDuration);
			seekBar.setProgress(progress);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.play_pause_btn:
			if (currentItem == null) {
				return;
			}
			// When idle, the existing player is toggled; otherwise currentItem's path is wrapped
			// in a single local bean and launched from index 0.
			if (idle) {
				MainPlayController.getInstanceCompat(activity).playOrPause();
			} else {
				CommonBean b = new CommonBean();
				b.localPath = currentItem.path;
				b.isLocal = true;
				FilterableList<CommonBean> localList = new FilterableList<>();
				localList.add(b);
				CommonBean state = new CommonBean();
				state.framePath = "testplay";
				PlayLauncher.getInstanceFor(activity).playFromList(localList, state, 0);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 根据拖动的进度显示对应的时间
		if (totalDuration > 0 && fromUser) {
			// While dragging, the label follows the thumb: progress 50 on a 120000 ms track shows
			// 30000 ms.
			if (seeking) {
				long position = progress * totalDuration / maxProgress;
				timeText.setText(formatProgress(position));
			} else if (this.position > 0) {
				timeText.setText(formatProgress(this.position));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	/**
	 * If a release comes within 1000 ms of the last allowed one under this key, no seek is sent,
	 * but seeking is still cleared so ticks update the bar again.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 拖动停止，发送跳转消息
		if (ClickDebouncer.isAllowedWithin("onStopTrackingTouch", 1000L)) {
			int progress = seekBar.getProgress();
			// Converts back to milliseconds: progress 50 of 200 on a 120000 ms track gives 30000,
			// sent as the "pos" extra with "local" set to false.
			int newPosition = (int) (totalDuration * progress / maxProgress);
			sendSeekBroadcast(newPosition);
		}
		seeking = false;
	}

	public void bindView(FragmentActivity activity, View v) {
		this.activity = activity;
		timeText = TextViewBinder.findTextView(v, R.id.item_time);
		seekBar = (SeekBar) v.findViewById(R.id.player_seekbar);
		seekBar.setMax(maxProgress);
		seekBar.setOnSeekBarChangeListener(this);
		playPauseButton = findImageView(v, R.id.play_pause_btn);
		TextViewBinder.setText(timeText, "00:00 | 00:00");
	}

	public void setCurrentItem(MediaItem item) {
		// Selecting an item stops the main player and clears idle, so the next button press
		// launches this item instead of toggling the old one.
		MainPlayController.getInstanceCompat(activity).stop();
		currentItem = item;
		idle = false;
	}
}
