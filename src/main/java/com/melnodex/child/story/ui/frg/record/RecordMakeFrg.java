/*
 * Shows a finished recording for playback and saves it as a local work. newInstance stores the
 * songs, stream description and sync time; onCreateView then binds the views and builds a
 * SongStudio2 preview. A handler loop redraws the seek bar every 50 ms, and user drags on the bar
 * seek the studio. Save clicks open a naming dialog or a low-score prompt. saveRecord starts the
 * studio save, and startSaveTask runs SaveSongTask once to package the file and store the song.
 * onSaveFinished then runs a pending action or finishes the activity. onDestroy stops the studio,
 * the progress loop, the helper, the dialog and the playback manager.
 */
package com.melnodex.child.story.ui.frg.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.gallavia.rtmpclient.Mp4Merge;

import com.gallavia.ksing.KSingConfig;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.dialog.SaveProgressDialog;
import com.gallavia.ksing.playback.PlaybackManager;
import com.melnodex.child.story.ui.util.PlaybackSettings;
import com.gallavia.ksing.player.PlayerListener;
import com.melnodex.base.log.AppLog;
import com.gallavia.ksing.utils.InputUtils;
import com.gallavia.base.utils.PathUtils;
import com.gallavia.ksing.utils.ToastUtils;
import com.gallavia.ksing.utils.VoiceOffsetUtils;
import com.gallavia.ksing.view.RoundProgressBar;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.local.SongEffectApi;
import com.melnodex.child.story.event.SongSheetEvents;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.duodialog.builder.DuoDialogBuilder;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio2;
import com.garretra.songstudio.StreamDescription;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;

public class RecordMakeFrg extends BaseFragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private ViewGroup rootView;
	private static final String TAG = "RecordMakeActivity";
	RoundProgressBar myBar;
	TextView timeText = null;
	private View saveButton = null;
	View rerecordButton = null;
	SeekBar seekBar = null;
	private SaveProgressDialog myDialog;
	private PowerManager.WakeLock wakeLock;

	Song song = null;
	Song recordSong;
	private StreamDescription streamDescription = null;

	private ImageView saveStatus;
	
	SongStudio2 studio;
	Handler handler;
	public RelativeLayout playerLayout;
	public RelativeLayout pauseOrPlayLayout;
	private boolean saved;

	public boolean addVideoMode = false;

	File photoFile;
	private File coverFile;
	private long syncTime = 0;

	private int pitch = 0;

	/**
	 * Only stores the value. It reaches the studio through startStudio, so it must be set before
	 * onCreateView runs to affect the preview.
	 */
	public void setPitch(int pitch) {
		this.pitch = pitch;
	}

	DuoImageView playButton;

	long savedTime = 0;

	private static final long PROGRESS_INTERVAL_MS = 50;

	/**
	 * Redraws the bar and then reposts itself, so it repeats every PROGRESS_INTERVAL_MS for as
	 * long as handler is non-null. onDestroy removes it and nulls handler, which ends the loop.
	 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			updateSeekBar();
			if (handler != null) {
				handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
			}
		}
	};

	SaveHelper saveHelper;
	boolean saving = false;

	private static final int ACTION_SAVE = 1;
	private static final int ACTION_UPLOAD = 0;

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags made by the user seek the studio. Progress set by updateSeekBar arrives
			// with fromUser false, so those updates do not feed back into a seek.
			if (fromUser && studio != null) {
				studio.seekTo(studio.getByteByMills(progress));
			}
		}
	};

	/**
	 * When set, this runs after a save completes in place of the default post-and-finish step in
	 * onSaveFinished.
	 */
	private Runnable pendingAction;

	/**
	 * Writes the arguments straight into fields; startStudio and bindViews read them when the view
	 * is created.
	 */
	public static RecordMakeFrg newInstance(Song song, Song recordSong,
			StreamDescription description, long syncTime) {
		RecordMakeFrg f = new RecordMakeFrg();

		f.song = song;
		f.recordSong = recordSong;
		f.streamDescription = description;
		f.syncTime = syncTime;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// bindViews must run first because startStudio and SaveHelper need the bound views and
		// fields. SaveHelper is built after startStudio so that it receives the studio created
		// there.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.frg_make_music_record, null);
		bindViews(rootView);
		startStudio();
		KSingConfig.getInstance().reset();

		saveHelper = new SaveHelper(this, studio, rootView);
		saveHelper.init();

		return rootView;
	}

	private void startStudio() {
		// Without both songs nothing can be previewed, so the hosting activity is closed and no
		// studio is built.
		if (song == null || recordSong == null) {
			getActivity().finish();
			return;
		}

		Song dstSong = recordSong;
		// For this media type the studio is given a clone whose fileURL points at audioFileURL, so
		// preview plays the audio track. If clone throws, the error is ignored and dstSong stays
		// recordSong unchanged.
		if (dstSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
			try {
				dstSong = (Song) recordSong.clone();
				dstSong.fileURL = dstSong.audioFileURL;
			} catch (Exception e) {
			}
		}
		AppLog.log("cloneSong:" + dstSong);

		studio = new SongStudio2(dstSong, false, streamDescription);
		AppLog.log(TAG, "syncTime: " + syncTime);
		studio.setInitDelayTime(0L);
		AppLog.log(TAG, "syncTime: " + syncTime);
		studio.setPitch(pitch);

		// A non-negative startLine delays the preview start by KSingConfig.OFFSET_TIME minus
		// LYRIC_SEEK_TIME.
		if (recordSong.startLine >= 0) {
			studio.setStartDelay(KSingConfig.OFFSET_TIME
					- KSingConfig.LYRIC_SEEK_TIME);
		}
		
		AppLog.log(TAG, "mSong.fileURL = " + song.fileURL);
		studio.preview();

		playerCallback.setTarget(null);

		handler = new Handler();
		// Clearing any queued progressTask before posting keeps a single redraw loop running.
		handler.removeCallbacks(progressTask);
		handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);

		// Attaches the shared settings, which onDestroy releases through PlaybackManager.release.
		PlaybackManager.getInstance().attach(PlaybackSettings.getInstance());
		syncPlaybackSettings();
	}

	private void bindViews(ViewGroup rootView) {
		AppLog.log("RecordMakeFragment.Song:" + recordSong.grade);
		AppLog.log("RecordMakeFragment.Song:" + recordSong);

		playerLayout = (RelativeLayout) rootView
				.findViewById(R.id.record_player_layout);
		
		pauseOrPlayLayout = (RelativeLayout) rootView
				.findViewById(R.id.playmusic_imgbtn_pauseorplay_layout);

		// Slice recordings drop their score, grade and sentence scores, which leaves score at 0
		// for the save checks in onClick.
		if (recordSong.isSlice()) {
			recordSong.score = 0;
			recordSong.grade = "";
			recordSong.sentenceScore = "";
		}

		findView(rootView, R.id.btn_page_back).setOnClickListener(this);

		timeText = (TextView) findView(rootView, R.id.record_time_text);
		saveButton = findView(rootView, R.id.record_btn_save);
		findView(rootView, R.id.record_btn_save_tips).setOnClickListener(this);
		saveButton.setOnClickListener(this);
		rerecordButton = findView(rootView, R.id.record_btn_rerecord);
		findView(rootView, R.id.record_btn_rerecord_tips).setOnClickListener(this);
		rerecordButton.setOnClickListener(this);

		seekBar = (SeekBar) findView(rootView, R.id.record_progressbar);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		playButton = (DuoImageView) findView(rootView, R.id.playmusic_imgbtn_pauseorplay);
		playButton.setOnClickListener(this);

		// The save dialog cannot be cancelled, and keyListener consumes the back key. The user
		// therefore cannot dismiss it while the save runs.
		myDialog = new SaveProgressDialog(getActivity());
		myDialog.setOnKeyListener(keyListener);
		myDialog.setCancelable(false);
		myDialog.setContentView(R.layout.dialog_record_layout);
		myBar = (RoundProgressBar) myDialog
				.findViewById(R.id.roundProgressBar);
		saveStatus = (ImageView) myDialog.findViewById(R.id.save_statu);

	}

	private void showLowScoreDialog(int action) {

		// The action argument is not read; both buttons delegate to listener classes that receive
		// this fragment.
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("分数太低了,重唱一次吧!")
				.setPositiveButton("重录", new RerecordListener(this))
				.setNegativeButton("取消", new CancelListener(this)).create()
				.show();
	}

	/**
	 * Shows the success state in the save dialog, then posts FinishDelayTask to run 2000 ms later
	 * on the main handler.
	 */
	final void setSaveSuccess() {
		AppLog.log(TAG, "setSaveSuccess");

		myDialog.setMessageText("保存成功");
		myBar.setVisibility(View.GONE);
		saveStatus.setVisibility(View.VISIBLE);
		saveStatus.setImageResource(R.drawable.savesong_success);
		handler.postDelayed(new FinishDelayTask(this), 2000);

	}

	private void setSaveFailed() {
		// Resets savedTime and switches the dialog from the progress ring to the failure icon.
		savedTime = 0;
		
		myDialog.setMessageText("保存失败");
		myBar.setVisibility(View.GONE);
		saveStatus.setVisibility(View.VISIBLE);
		saveStatus.setImageResource(R.drawable.savesong_fail);

	}

	/**
	 * Each tick sets the bar's maximum to the recorded length and its progress to the part of it
	 * played so far.
	 */
	final void updateSeekBar() {
		// A zero length is skipped, so a bar max of 0 is never set.
		if (studio.getRecordRosLength() > 0) {
			seekBar.setMax((int) (studio.getRecordRosLength()));
			seekBar.setProgress((int) studio.getRecordRosPointer());
		}
	}

	private void syncPlaybackSettings() {
		// The value left in place is song.cut_start_time, because it is written second and
		// overwrites the offset read from PlaybackManager.
		PlaybackSettings.getInstance().setStartOffset(
				PlaybackManager.getInstance().getCurrentOffset());
		PlaybackSettings.getInstance().setStartOffset(song.cut_start_time);
	}

	/**
	 * Almost every callback is empty. Only getMimusicFileRosLen does work, reading the length from
	 * the current studio.
	 */
	PlayerListener playerCallback = new PlayerListener() {
		@Override
		protected void onStartStudio(int nType) {

		}

		@Override
		protected int onInitStudio() {
			return 0;
		}

		@Override
		protected void onDeviceStart(int nChannel, int nSampleRate) {

		}

		public void onStarted() {

		};

		public void onPaused() {

		};

		public void onFinished() {

		};

		@Override
		protected void onPreview(final int nScore, final int nSmile,
				final long lSentenceScore, final long lTotalScore,
				final long lLineIndex) {

		}

		@Override
		protected void onPreviewNative(final int nState, final int nBlank,
				final int nSmile, final long lSentenceScore,
				final long lTotalScore) {

		}

		@Override
		protected void onNaviConfig(int nArgs) {

		}

		@Override
		protected void onFree() {

		}

		@Override
		protected void appendScore(int score) {

		}

		@Override
		protected void onInitProcessor() {

		}

		@Override
		protected long getMimusicFileRosLen() {
			return studio.getMinusicFileRosLen();
		}

		@Override
		protected void setStatus(int state) {

		}

		@Override
		public void onWarning(int nWarningType) {

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_btn_save:
		case R.id.record_btn_save_tips:
			// The naming dialog appears for invite or is_hechang songs, songs without pitch, songs
			// where isNotSlice() is false, or any nonzero score. For example, a pitched,
			// non-slice, non-invite song with score 0 gets the low-score prompt instead.
			if (recordSong.is_invite || recordSong.is_hechang || !recordSong.hasPitch || !recordSong.isNotSlice() || recordSong.score != 0) {

				View view = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_editview, null);
				// The work name is capped at 40 characters.
				InputFilter[] filters = { new InputFilter.LengthFilter(40) };
				EditText editText = (EditText) view
						.findViewById(R.id.dialog_edittext);
				editText.setHint("好名字会更吸引人哦");

				editText.setFilters(filters);
				InputUtils.showSoftInput(getActivity());
				new DuoDialogBuilder(getActivity())
						.setTitle("为你的作品起个名字吧")
						.setView(view)
						.setCancelable(false)
						.setPositiveButton("保存",
								new SaveWorkNameListener(this, editText, view))
						.setNegativeButton("取消",
								new CancelWorkNameListener(this, view)).create()
						.show();
			} else {
				showLowScoreDialog(1);
			}
			break;
		case R.id.record_btn_upload:

			AppLog.log("调试清唱耳返", " 上传  name:" + song.name + " singer:"
					+ song.singer);

			if (recordSong.is_invite || recordSong.is_hechang || !recordSong.hasPitch || !recordSong.isNotSlice() || recordSong.score != 0) {
				// In this branch a dialog appears only when both name and singer are "清唱"; for any
				// other song this click does nothing.
				if ("清唱".equals(song.name) && "清唱".equals(song.singer)) {
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_editview, null);
					InputFilter[] filters = { new InputFilter.LengthFilter(40) };
					EditText editText = (EditText) view
							.findViewById(R.id.dialog_edittext);
					editText.setText("清唱");
					editText.setSelection(2);
					editText.setFilters(filters);
					InputUtils.showSoftInput(getActivity());
					new AlertDialog.Builder(getActivity())
							.setView(view)
							.setMessage("为你的清唱起个名字吧")
							.setPositiveButton(
									"保存",
									new SaveNameListener(this, editText,
											view))
							.setNegativeButton(
									"取消",
									new CancelNameListener(this, view))
							.create().show();
				}
			} else {
				showLowScoreDialog(0);
			}
			break;
		case R.id.tv_addvideo:
			if (recordSong.is_invite || recordSong.is_hechang || !recordSong.hasPitch || !recordSong.isNotSlice() || recordSong.score != 0) {
				AppLog.log("调试清唱耳返",
						"音频 添加视频  name:" + song.name + " singer:"
								+ song.singer);
				// Songs not named "清唱" skip naming: AddVideoTask is queued as pendingAction and
				// the save starts at once, so the task runs from onSaveFinished.
				if ("清唱".equals(song.name) && "清唱".equals(song.singer)) {
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_editview, null);
					InputFilter[] filters = { new InputFilter.LengthFilter(40) };
					EditText editText = (EditText) view
							.findViewById(R.id.dialog_edittext);
					editText.setText("清唱");
					editText.setSelection(2);
					editText.setFilters(filters);
					InputUtils.showSoftInput(getActivity());
					new AlertDialog.Builder(getActivity())
							.setView(view)
							.setMessage("为你的清唱起个名字吧")
							.setPositiveButton(
									"保存",
									new SaveNameVideoListener(this,
											editText, view))
							.setNegativeButton(
									"取消",
									new CancelNameVideoListener(this, view))
							.create().show();
				} else {
					pendingAction = new AddVideoTask(this);
					addVideoMode = true;
					saveRecord();
				}
			} else {
				showLowScoreDialog(0);
			}
			break;
		case R.id.record_btn_rerecord:
		case R.id.record_btn_rerecord_tips:
			showRerecordDialog();
			break;
		case R.id.btn_page_back:
			RecordFrgActivity.goBack(getActivity());
			break;
		case R.id.playmusic_imgbtn_pauseorplay:
			// Toggles between preview pause and play, and swaps the button image to show the next
			// action. When studio is null it falls through to default and does nothing.
			if (studio != null) {
				if (studio.isPlaying()) {
					playButton.setStatusImage("record_play");
					studio.previewPause();
					return;
				} else {
					playButton.setStatusImage("record_pause");
					studio.previewPlay();
					return;
				}
			}
		default:
			break;
		}

	}

	// Swallows the back key while the save dialog is shown.
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the first back event (repeat count 0) is consumed; key repeats and other keys
			// return false and pass through.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	private void showRerecordDialog() {
		// The warning text depends on whether add-video mode was entered through the tv_addvideo
		// click.
		String message = addVideoMode ? getString(R.string.rerecord_alert_info_addvideo)
				: getString(R.string.rerecord_alert_info);

		new DuoDialogBuilder(getActivity())
				.setTitle("提示")
				.setCancelable(true)
				.setMessage(message)
				.setNegativeButton("取消",
						new CancelRerecordListener(this))
				.setPositiveButton("确定",
						new ConfirmRerecordListener(this)).create().show();
	}

	private void showCoverDialog() {
		// Item index 0 is the album and index 1 is the camera; CoverSourceListener receives that
		// index.
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.set_cover))
				.setItems(new String[] { "相册", "相机" },
						new CoverSourceListener(this)).create().show();
	}

	/**
	 * A pending action wins over everything. With none, add-video mode does nothing more.
	 * Otherwise the song is posted as a song-sheet event and the activity finishes.
	 */
	private void onSaveFinished() {
		if (recordSong != null) {
			if (pendingAction != null) {
				pendingAction.run();
			} else if (addVideoMode) {
				noop();
			} else {
				EventBus.getDefault().post(
						new SongSheetEvents.SongSheetEvent(recordSong.toMySongSheet()));
				getActivity().finish();
			}
		}
	}

	final void saveRecord() {
		// prepareSave runs on every call, even when the recording was already saved.
		saveHelper.prepareSave();
		// Once startSaveTask has set saved, later saves only show a toast and go straight to the
		// finish step, so nothing is written twice.
		if (saved) {
			ToastUtils.show(getActivity(), "录音已经被保存");
			onSaveFinished();
		} else if (recordSong != null) {
			myDialog.show();
			// The finish listener is attached before save() so that it is in place when the studio
			// finishes writing.
			studio.setOnFinishListener(new SaveFinishListener(this));
			// duration is stored in milliseconds, converted from the recorded byte length before
			// save starts.
			recordSong.duration = studio.getMillsByByte(studio
					.getRecordRosLength());
			studio.save();
			AppLog.log(TAG, "begin save");
		}
	}

	private void transferEigenFile() {

		// gen eigen file.
		String recordRawFile = BaseSongStudio.RecordFilePath;
		// The path is the shared dir plus the song uuid, e.g. uuid "abc" gives <dir>abc.eigen.
		String eigenFile = PathUtils.getDir() + recordSong.uuid + ".eigen";
		// Eigen files are produced only for invite songs. uploadEigenFile is set only when
		// transfer returns 0, so on failure it keeps its earlier value.
		if (recordSong.is_invite) {
			StreamDescription descr = new StreamDescription(
					streamDescription.getSampleRate(), 2, 1);
			int ret = (new AudioEigen()).transfer(recordRawFile, descr,
					eigenFile);
			if (ret == 0) {
				recordSong.uploadEigenFile = eigenFile;
			}
			AppLog.log(TAG, "record_eigen_file: " + eigenFile);
			AppLog.log(TAG, "transfer eigen ret: " + ret);
		}
	}

	private void noop() {

	}

	/**
	 * doInBackground runs saveInBackground on a worker thread. onPostExecute then calls finishSave
	 * on the main thread, which reaches onSaveFinished.
	 */
	private class SaveSongTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			saveInBackground(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishSave(result);
		}

		protected Void saveInBackground(Void... params) {
			AppLog.log(TAG, "StartSaveTask");

			String mp4File = PathUtils.getDir() + recordSong.uuid + ".mp4";
			String scoreFile = PathUtils.getDir() + recordSong.uuid + ".score";
			String wavFileName = BaseSongStudio.RecordFilePath;

			AppLog.log(TAG, "mixedSong: " + recordSong + "; isinvite: "
					+ recordSong.is_invite);
			int ret;

			// Optimizes recordFileURL into <dir><uuid>.mp4. On a nonzero result the raw file is
			// renamed to that path if it exists, so fileURL below points at the mp4 path either
			// way.
			ret = AudioConvert.mp4Optimize(recordSong.recordFileURL, mp4File);
			AppLog.log(TAG, "recordFileUrl: " + recordSong.recordFileURL);
			AppLog.log(TAG, "mp4Optimize: ret: " + ret);

			if (ret != 0) {
				File has_file = new File(recordSong.recordFileURL);
				if (has_file.isFile()) {
					AppLog.log(TAG, "has file mixedSong: " + recordSong.recordFileURL);
					has_file.renameTo(new File(mp4File));
				} else {
					AppLog.log(TAG, "no file mixedSong: " + recordSong.recordFileURL);
				}
			}

			recordSong.fileURL = mp4File;
			if (recordSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
				// Merge the recorded audio into the invitation video.
				Mp4Merge merge = new Mp4Merge();
				File f = new File(recordSong.fileURL);
				// The merged output sits next to the source with a "mix_" prefix, e.g.
				// /dir/abc.mp4 becomes /dir/mix_abc.mp4, and fileURL then moves to it.
				File dstFile = new File(f.getParentFile(), "mix_" + f.getName());
				AppLog.log("视频邀请音频加入合并音频："
						+ String.valueOf(recordSong));
				AppLog.log("视频邀请音频加入合并音频：" + String.valueOf(f));
				AppLog.log("视频邀请音频加入合并音频：" + String.valueOf(dstFile));
				merge.mp4merge(recordSong.fileURL, recordSong.videoFileURL,
						dstFile.getPath());
				recordSong.fileURL = dstFile.getPath();
				recordSong.isVideo = true;
			}
			// size holds the final file's byte length as a string; File.length gives 0 when the
			// file is missing.
			recordSong.size = "" + (new File(recordSong.fileURL)).length();

			File file = new File(scoreFile);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Writes sentenceScore using the platform default charset. uploadScoreFile is set
				// only if the write succeeds; any exception is printed and the save continues.
				fos.write(recordSong.sentenceScore.getBytes());
				fos.close();
				recordSong.uploadScoreFile = file.getPath();
				AppLog.log("uploadScoreFile:" + recordSong.sentenceScore);
				AppLog.log("uploadScoreFile:" + recordSong.uploadScoreFile);
			} catch (Exception e) {
				e.printStackTrace();
			}

			recordSong.uid = recordSong.uuid;

			recordSong.initStatus();
			// Copies delayTime and the effect id from saveHelper before saveLocal persists the
			// song.
			recordSong.delayTime = saveHelper.delayTime;

			if (coverFile != null) {
				recordSong.uploadCoverImg = coverFile.getPath();
			}

			recordSong.makeTime = System.currentTimeMillis();
			
			recordSong.mEffectId = saveHelper.getEffectId();

			recordSong.saveLocal();
			
			try {
				// Stores the effect under bzid parsed as an int. A non-numeric bzid throws, and
				// that exception is ignored without affecting the saved song.
				SongEffectApi.setEffect(Integer.parseInt(recordSong.bzid), recordSong.mEffectId);
			} catch (Exception e) {
			}

			AppLog.log(TAG, "doInback end");
			return null;
		}

		protected void finishSave(Void result) {

			super.onPostExecute(result);
			onSaveFinished();
			AppLog.log(TAG, "dialog cancel");
			AppLog.log(TAG, "end SaveTask");
		}
	}

	/**
	 * synchronized plus the saved flag lets only the first call start SaveSongTask; every later
	 * call returns at once.
	 */
	final synchronized void startSaveTask() {
		if (saved) {
			return;
		}
		saved = true;
		new SaveSongTask().execute();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen-bright wake lock is acquired once per resume and released in onPause, so the
		// screen stays on only while the fragment is in front.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getActivity().getSystemService(
					Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"RecordMusic");
			wakeLock.acquire();
		}

		// When enabled, MatchTask is posted 1000 ms later and the flag is cleared at once, so each
		// enabling triggers a single match.
		if (VoiceOffsetUtils.isEnabled(getActivity())) {
			if (handler != null) {
				handler.postDelayed(new MatchTask(this), 1000);
				VoiceOffsetUtils.setEnabled(false, getActivity());
			}
		}

		long offset = VoiceOffsetUtils.getOffset(getActivity());
		// A hint is shown only when the stored offset equals saveHelper.lastOffset. Positive
		// values get the forward-shift text; zero and negative values get the backward-shift text.
		if (offset == saveHelper.lastOffset) {
			if (offset > 0) {
				saveHelper.showHint("根据智能匹配，人声前移" + offset + "ms");
			} else {
				saveHelper.showHint("根据智能匹配，人声后移" + offset + "ms");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Preview is paused only when the studio is not saving, so leaving the screen does not
		// interrupt a save in progress.
		if (studio != null && studio.status != BaseSongStudio.SongStudioStatus.Saving
				&& studio.isPlaying()) {
			studio.previewPause();
		}

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.log(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log(TAG, "onDestroy");

		if (studio != null) {
			// The studio is stopped before destroy and then nulled.
			studio.stop(true);
			studio.destroy();
			studio = null;
		}
		if (handler != null) {
			// Removing the callback and nulling handler ends the progress loop, since progressTask
			// reposts only while handler is non-null.
			handler.removeCallbacks(progressTask);
		}
		handler = null;
		if (saveHelper != null) {
			saveHelper.destroy();
		}
		saveHelper = null;
		if (myDialog != null) {
			myDialog.cancel();
		}
		// Balances the attach made in startStudio.
		PlaybackManager.getInstance().release();

		AppLog.log(TAG, "onDestroy end");
	}

}
