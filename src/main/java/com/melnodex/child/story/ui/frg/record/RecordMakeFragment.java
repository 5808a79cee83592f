/*
 * Builds the screen that follows a recording: it previews the recorded take, lets the user name
 * and save it, re-record, pick a cover or go on to video recording. onCreateView binds the views,
 * then initStudio builds a SongStudio2 preview player from the working song and starts a 50 ms
 * progress poll and the pitch matcher. Saving starts in saveSong, which shows a progress dialog
 * and calls songStudio.save(). startSaveTask then runs SaveSongTask off the UI thread to package
 * the files and store the song locally, and finishWithResult either closes the activity with a
 * SongSheetEvent or opens RecordVideoFragment. The saved flag, the shared handler and songStudio
 * link these steps, and onDestroy tears them down.
 */
package com.melnodex.child.story.ui.frg.record;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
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
import com.gallavia.ksing.dialog.SaveProgressDialog;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.lyric.LyricPlayer;
import com.gallavia.ksing.lyric.LyricManager;
import com.gallavia.ksing.player.PlayerListener;
import com.gallavia.ksing.utils.DpUtil;
import com.gallavia.ksing.utils.ImagePicker;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.child.story.ui.util.UiUtils;
import com.gallavia.ksing.utils.VoiceOffsetUtils;
import com.gallavia.ksing.view.OneLineLyricView;
import com.gallavia.ksing.view.PitchMatcher;
import com.gallavia.ksing.view.RoundProgressBar;
import com.bumptech.glide.Glide;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.SongSheetEvents.SongSheetEvent;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.ui.widget.duodialog.DuoDialog2;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio2;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class RecordMakeFragment extends Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {


	private ViewGroup rootView;
	/**
	 * Set once startSaveTask begins. It makes a second save request skip the save and only hand
	 * the result back.
	 */
	private boolean saved;
	/**
	 * song supplies the display data (cover picture, title, fileURL log) and the start position
	 * for the lyric player. workingSong is the take that gets edited, sliced, saved and posted.
	 */
	Song workingSong, song;
	/**
	 * tempImageFile is passed to ImagePicker when a pick result comes back. coverFile keeps the
	 * chosen image and becomes uploadCoverImg when the song is saved.
	 */
	private File tempImageFile, coverFile;// 封面文件
	private StreamDescription streamDescription;

	SongStudio2 songStudio;
	TextView escapedTimeText = null,seekBarText= null;

	private ImageView saveStatusIcon;
	private TextView titleText = null;
	private View saveButton = null,uploadView = null,rerecordButton = null;

	SaveProgressDialog saveDialog;
	RoundProgressBar saveProgressBar;
	/**
	 * Read once in initStudio to pick the title (1 uses song.name). It is also stored on the saved
	 * song and passed to the video fragment, so it must be set before onCreateView.
	 */
	public int recordType = 0; // 默认方式
	/**
	 * Delay in milliseconds before progressUpdater is first posted.
	 */
	private static final long REFRESH_INTERVAL = 50;

	ImageView playPauseButton;
	SeekBar progressBar = null;
	/**
	 * Kept only for logging. initStudio sets the studio's initial delay to 0 rather than to this
	 * value.
	 */
	private long syncTime = 0;

	private int pitch = 0;

	private static final String TAG = "RecordMakeActivity";
	public boolean isVideoMode = false ;
	private PowerManager.WakeLock wakeLock;

	/**
	 * The value is read only once, by initStudio inside onCreateView, so later calls do not change
	 * the running studio.
	 */
	public void setPitch(int p) {
		pitch = p;
	}

	public RecordMakeFragment() {
		super();
	}

	/**
	 * The arguments are held only in fields and not in a Bundle. If the system recreates the
	 * fragment through the no-arg constructor, song stays null and initStudio finishes the
	 * activity.
	 */
	public RecordMakeFragment(Song song, Song workingSong, StreamDescription sd, long syncTime) {
		super();
		this.song = song;
		this.workingSong = workingSong;
		this.streamDescription = sd;
		this.syncTime = syncTime;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// bindViews runs only when both songs are present. The PitchMatcher below is built after
		// initStudio so that it receives the created studio.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_post_production_audio, null);

		if (song != null && workingSong != null) {
			bindViews(rootView);
		}
		initStudio();

		// Runs after initStudio, so any KSingConfig values read while the studio was being set up
		// are those from before the reset.
		KSingConfig.getInstance().reset();

		pitchMatcher = new PitchMatcher(this,songStudio, rootView);
		pitchMatcher.start();

		return rootView;
	}

	private void initStudio(){
		if(song == null || workingSong == null){
			getActivity().finish();
			return;
		}

		// Defaults to the working song itself. A clone is made only for video-invite chorus songs,
		// so that fileURL can be swapped without touching workingSong; if clone() throws, the
		// original object is used unchanged.
		Song cloneSong = workingSong;
		if(workingSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo){
			try {
				cloneSong = (Song) workingSong.clone();
				try{
//					如果是视频合唱的情况，导致的acc和fileURL不同，进行置换，在算法处理是只需要知道是fileURL就行了
					cloneSong.fileURL = cloneSong.audioFileURL;
				}catch (Exception e){

				}

			}catch (Exception e){

			}

		}

		Logger.log("cloneSong:"+cloneSong);
		songStudio = new SongStudio2(cloneSong,false,streamDescription);



		Logger.log(TAG, "syncTime: " + syncTime);

		// The initial delay is forced to 0, whatever syncTime holds.
		songStudio.setInitDelayTime(0);

		Logger.log(TAG, "syncTime: " + syncTime);
		songStudio.setPitch(pitch);


		lyricView.startTime = workingSong.cut_start_time;
		lyricView.endTime = workingSong.cut_end_time;

		// Only sliced takes (startLine >= 0) get a play window. For example, with cut_start_time
		// 30000 and an OFFSET_TIME of 2000, the slice starts at 28.0 s and ends at cut_end_time /
		// 1000 seconds.
		if (workingSong.startLine >= 0) {
			songStudio.setSlice(true, (lyricView.startTime - KSingConfig.OFFSET_TIME) / 1000.0F, lyricView.endTime / 1000.0F);
			songStudio.setStartDelay(KSingConfig.OFFSET_TIME - KSingConfig.LYRIC_SEEK_TIME);

		}

		if (recordType == 1) {
			titleText.setText(song.name);
		} else {
			titleText.setText("新的故事");
		}

		Logger.log(TAG, "mSong.fileURL = " + song.fileURL);
		songStudio.preview();
		playerListener.setSource(null);
		handler = new Handler();
		// Clears any queued updater before posting, so only one polling chain runs on this
		// handler.
		handler.removeCallbacks(progressUpdater);
		handler.postDelayed(progressUpdater, REFRESH_INTERVAL);

		LyricManager.getInstance().setController(LyricPlayer.getInstance());

		initAudioEngine();

		lyricView.setPlayPosition(workingSong.cut_start_time, workingSong.cut_end_time);
	}

	private OneLineLyricView lyricView;

	PitchMatcher pitchMatcher;

	public TextView reportText,scoreText, addVideoText;
	public ImageView coverImage, uploadButton;
	public RelativeLayout playerLayout,playPauseLayout;

	/**
	 * Fills the view fields and wires every click to onClick. saveDialog, saveProgressBar and
	 * saveStatusIcon exist only after this has run.
	 */
	private void bindViews(ViewGroup rootView) {

		coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
		reportText = (TextView) rootView.findViewById(R.id.tv_report);
		scoreText = (TextView) rootView.findViewById(R.id.tv_score);
		addVideoText = (TextView) rootView.findViewById(R.id.tv_addvideo);
		uploadButton = (ImageView) rootView.findViewById(R.id.record_btn_upload);
		playerLayout = (RelativeLayout) rootView.findViewById(R.id.record_player_layout);
		playPauseLayout  = (RelativeLayout) rootView.findViewById(R.id.playmusic_imgbtn_pauseorplay_layout);

		Logger.log("RecordMakeFragment.Song:" + workingSong.grade);
		Logger.log("RecordMakeFragment.Song:" + workingSong);
		// A sliced take has its score, grade and sentenceScore cleared before display.
		if (workingSong.isSlice()) {
			workingSong.score = 0;
			workingSong.grade = "";
			workingSong.sentenceScore = "";
		}

		// When the song has no pitch data, or isNotSlice() is false, the score label is hidden.
		// Its neighbour's margins are then zeroed so it takes the freed space.
		if (!workingSong.hasPitch || !workingSong.isNotSlice()) {
			scoreText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams br = (RelativeLayout.LayoutParams) addVideoText.getLayoutParams();
			br.setMargins(0, 0, 0, 0);
			addVideoText.setLayoutParams(br);
		}

		if (workingSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {// 新建邀请视频合唱
			addVideoText.setVisibility(View.GONE);
			uploadButton.setImageResource(R.drawable.record_btn_make_add_video);
		}

		if (workingSong.is_hechang) {// 新建合唱
			addVideoText.setVisibility(View.GONE);
		}

		Glide.with(getActivity()).load(song.singer_pic).into(coverImage);

		rootView.findViewById(R.id.head_back).setOnClickListener(this);
		rootView.findViewById(R.id.toning_linearlayout).setBackgroundColor(Color.TRANSPARENT);

		titleText = (TextView) rootView.findViewById(R.id.head_title);
		titleText.setVisibility(View.VISIBLE);
		escapedTimeText = (TextView) rootView.findViewById(R.id.record_time_escaped_text);
		seekBarText = (TextView) rootView.findViewById(R.id.seekbar_text);
		saveButton = rootView.findViewById(R.id.record_btn_save);
		saveButton.setOnClickListener(this);
		uploadView = rootView.findViewById(R.id.record_btn_upload);
		uploadView.setOnClickListener(this);
		rerecordButton = rootView.findViewById(R.id.record_btn_rerecord);
		rerecordButton.setOnClickListener(this);

		lyricView = (OneLineLyricView) rootView.findViewById(R.id.recordmusic_lyricsview_lyric);
		progressBar = (SeekBar)rootView.findViewById(R.id.record_progressbar);
		progressBar.setOnSeekBarChangeListener(seekBarListener);
		playPauseButton = (ImageView) rootView.findViewById(R.id.playmusic_imgbtn_pauseorplay);
		playPauseButton.setOnClickListener(this);
		scoreText.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		reportText.setOnClickListener(this);
		addVideoText.setOnClickListener(this);

		saveDialog = new SaveProgressDialog(getActivity());
		// The dialog can't be dismissed by the user. keyListener handles key presses while it is
		// showing.
		saveDialog.setOnKeyListener(keyListener);
		saveDialog.setCancelable(false);

		saveProgressBar = (RoundProgressBar) saveDialog.findViewById(R.id.roundProgressBar);
		saveStatusIcon = (ImageView) saveDialog.findViewById(R.id.save_statu);


	}

	/**
	 * Swaps the spinner for the success icon, then cancels the dialog 2000 ms later on the shared
	 * handler. handler must already exist, which initStudio ensures.
	 */
	final void onSaveSuccess() {
		Logger.log(TAG, "setSaveSuccess");
		saveDialog.setMessage("保存成功");
		saveProgressBar.setVisibility(View.GONE);
		saveStatusIcon.setVisibility(View.VISIBLE);
		saveStatusIcon.setImageResource(R.drawable.savesong_success);
		handler.postDelayed(new Runnable() {
			public void run() {
				saveDialog.cancel();
			}
		}, 2000);
	}

	long saveTime = 0;

	/**
	 * Unlike onSaveSuccess, this leaves the dialog open with the failure icon, and resets
	 * saveTime.
	 */
	private void onSaveFailed() {
		saveTime = 0;
		saveDialog.setMessage("保存失败");
		saveProgressBar.setVisibility(View.GONE);
		saveStatusIcon.setVisibility(View.VISIBLE);
		saveStatusIcon.setImageResource(R.drawable.savesong_fail);
	}

	final void updateProgress() {
		if (songStudio.getRecordRosLength() > 0) {
			// The maximum is taken from getRecordRosLength, the same raw length saveSong converts
			// to milliseconds. The bar is reset to 0, and the update is skipped while that length
			// is 0.
			progressBar.setMax((int) songStudio.getRecordRosLength());
			progressBar.setProgress(0);
			progressBar.setProgress(0);
		}
	}

	private Runnable progressUpdater = new ProgressUpdater(this);

	Handler handler;

	boolean isReady = false;

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

	PlayerListener playerListener = new PlayerCallback(this);

	private void initAudioEngine() {
		// The second setPosition overrides the first, so the lyric player ends up at
		// song.cut_start_time.
		LyricPlayer.getInstance().setPosition(LyricManager.getInstance().getTime());
		LyricPlayer.getInstance().setPosition(song.cut_start_time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record_btn_save:
				LayoutInflater inflater = getActivity().getLayoutInflater();
				final View layout = inflater.inflate(R.layout.dialog_editview, null);
				// Names are capped at 40 characters by the filter.
				InputFilter[] filter = { new InputFilter.LengthFilter(40) };
				final EditText editText = (EditText) layout.findViewById(R.id.dialog_edittext);
				editText.setHint("请输入故事名称");
				// Prefills the box only when the current name equals that exact literal. Any other
				// name leaves the field empty so the hint shows.
				if (!StringUtils.isEmpty(workingSong.name) && "清唱".equals(workingSong.name)) {
					editText.setText(workingSong.name);
				}
				editText.setSelection(editText.getText().toString().length()); // 改变光标位置
				editText.setFilters(filter);
				UiUtils.hideKeyboard(getActivity());
				new DuoDialog2.Builder(getActivity()).setView(layout).setTitle("为你的故事起个名字吧")
						.setPositiveButton("保存", new SaveNameListener(this, editText, layout)).setNegativeButton("取消", new CancelNameListener(this, layout)).create().show();

				break;

			case R.id.record_btn_upload:
				break;

			case R.id.record_btn_rerecord:
				showRerecordDialog();
				break;

			case R.id.tv_addvideo:// 视频录制

				LayoutInflater renameInflater = getActivity().getLayoutInflater();
				final View renameLayout = renameInflater.inflate(R.layout.dialog_editview, null);
				InputFilter[] renameFilter = { new InputFilter.LengthFilter(40) };
				final EditText renameEditText = (EditText) renameLayout.findViewById(R.id.dialog_edittext);
				renameEditText.setHint("请输入故事名称");
				renameEditText.setFilters(renameFilter);
				// Unlike the save dialog, this one always prefills the current name, with the
				// cursor at the end.
				renameEditText.setText(workingSong.name);
				renameEditText.setSelection(renameEditText.getText().toString().length());

				UiUtils.hideKeyboard(getActivity());
				new DuoDialog2.Builder(getActivity()).setView(renameLayout).setTitle("为你的故事起个名字吧").setPositiveButton("保存", new RenameListener(this, renameEditText, renameLayout))
						.setNegativeButton("取消", new CancelRenameListener(this, renameLayout)).create().show();

				break;

			case R.id.head_back:
				RecordFrgActivity.showGiveUpConfirm(getActivity());
				break;
			case R.id.iv_cover:
				showCoverPicker();
				break;
			case R.id.playmusic_imgbtn_pauseorplay:
				// The icon is switched before the call. It shows the state the studio is about to
				// enter: the playing icon when playback resumes.
				if(songStudio != null){
					if(songStudio.isPlaying()){
						playPauseButton.setImageResource(R.drawable.player_video_pause_v3);
						songStudio.previewPause();
					}else{
						playPauseButton.setImageResource(R.drawable.player_video_playing_v3);
						songStudio.previewPlay();
					}
				}

				break;

			case R.id.tv_report:
				new ReportListener(this);
				break;
		}
	}

	private void showRerecordDialog() {
		// The alert text depends on isVideoMode. Confirming or cancelling is handled by
		// RerecordConfirmListener and RerecordCancelListener.
		String informationStr = (isVideoMode) ? getString(R.string.rerecord_alert_info_addvideo) : getString(R.string.rerecord_alert_info) ;
		new DuoDialog2.Builder(getActivity()).setTitle("提示").setMessage(informationStr).setPositiveButton("确定", new RerecordConfirmListener(this)).setNegativeButton("取消", new RerecordCancelListener(this)).create().show();
	}

	private void showCoverPicker() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code except 4 goes to ImagePicker, which may return a new coverFile. A
		// null result keeps the previous cover.
		if (requestCode != 4) {
			File imgFile = ImagePicker.handleResult(requestCode, resultCode, data, tempImageFile, this);
			if (imgFile != null) {
				coverFile = imgFile;
			}
		} else {
			// For request code 4 the cover is shown only if the file has content and the result is
			// RESULT_OK; it is loaded as a bitmap into CoverLoadTarget.
			if (coverFile != null && coverFile.length() > 0 && resultCode == Activity.RESULT_OK) {
				Glide.with(getActivity())
						.asBitmap()
						.load("file://" + coverFile.getPath())
						.into(new CoverLoadTarget(this));
			}
		}

	}

	/**
	 * In video mode the song goes on to video recording and the activity stays open. Otherwise the
	 * song is posted on EventBus as a song-sheet entry and the activity finishes.
	 */
	private void finishWithResult() {// 返回结果
		if (workingSong == null)
			return;

		if(isVideoMode){
			openVideoFragment();
		}else{
			EventBus.getDefault().post(new SongSheetEvent(workingSong.toMySongSheet()));
			getActivity().finish();
		}



	}

	/**
	 * The pitch matcher is stopped first, in both branches. A repeat call after a save has started
	 * only shows a toast and hands the result back.
	 */
	final void saveSong() {
		pitchMatcher.stop();

		if (saved) {
			ToastUtil.show("录音已经被保存");
			finishWithResult();
			return;
		}

		if (workingSong == null)
			return;
		saveDialog.show();
		songStudio.setOnFinishListener(new SaveFinishListener(this));
		// Duration is the studio's recorded byte length converted to milliseconds, taken before
		// save() starts.
		workingSong.duration = songStudio.getMillsByByte(songStudio.getRecordRosLength());
		songStudio.save();
		Logger.log(TAG, "begin save");

	}

	// 打开视频录制界面
	private void openVideoFragment() {
		// Detaches this fragment's finish listener before the video screen takes over, so the
		// studio's finish callback no longer reaches SaveFinishListener.
		songStudio.setOnFinishListener(null);
		RecordVideoFragment fragment = RecordVideoFragment.newInstance(workingSong);
		fragment.isVideoMode = isVideoMode;
		fragment.fromRecordMake = true;
		fragment.recordType = this.recordType;
		FragmentNav.add(getActivity(), R.id.hot_frag, fragment);
	}

	/**
	 * Synchronized with the saved check-and-set, so only the first caller starts SaveSongTask;
	 * later calls return at once.
	 */
	final synchronized void startSaveTask() {
		if (saved)
			return;

		saved = true;

		new SaveSongTask().execute();

	}

	/**
	 * Runs on a background thread and changes workingSong in place. onPostExecute then hands back
	 * to the UI thread through finishWithResult.
	 */
	private class SaveSongTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Logger.log(TAG, "StartSaveTask");

			String mixedSongFileUrl = DpUtil.getSongDir() + workingSong.uuid + ".mp4";

			String scoreFile = DpUtil.getSongDir() + workingSong.uuid + ".score";

			String recordFileUrl = BaseSongStudio.RecordFilePath;



			/*
			 * 配综音频
			 */

			Logger.log(TAG, "mixedSong: " + workingSong + "; isinvite: " + workingSong.is_invite);

			// A non-zero return counts as failure. In that case the raw recording, if it exists as
			// a file, is moved to the target path so fileURL still points at the audio.
			int ret = AudioConvert.mp4Optimize(workingSong.recordFileURL, mixedSongFileUrl);

			Logger.log(TAG, "recordFileUrl: " + workingSong.recordFileURL);
			Logger.log(TAG, "mp4Optimize: ret: " + ret);

			if (0 != ret) {// 音频拼接作品失败

				File file = new File(workingSong.recordFileURL);
				if (file.isFile()) {
					Logger.log(TAG, "has file mixedSong: " + workingSong.recordFileURL);
					file.renameTo(new File(mixedSongFileUrl));
				} else {
					Logger.log(TAG, "no file mixedSong: " + workingSong.recordFileURL);
				}
			}

			workingSong.fileURL = mixedSongFileUrl;
			//视频配综合音频

			if(workingSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo){
				Mp4Merge mp4Merge = new Mp4Merge();
				File aacFile = new File(workingSong.fileURL);
				File mixFile = new File(aacFile.getParentFile(),"mix_"+aacFile.getName());

				Logger.log("视频邀请音频加入合并音频："+workingSong);
				Logger.log("视频邀请音频加入合并音频："+aacFile);
				Logger.log("视频邀请音频加入合并音频："+mixFile);

				mp4Merge.mp4merge(workingSong.fileURL,workingSong.videoFileURL,mixFile.getPath());
				workingSong.fileURL = mixFile.getPath();
				workingSong.isVideo = true;
			}


			// Stored as a decimal string. File.length() gives 0 if the final file does not exist.
			workingSong.size = String.valueOf(new File(workingSong.fileURL).length());

			//uid用uuid
			workingSong.uid = workingSong.uuid;

			workingSong.initStatus();

			// Reads pitchMatcher from the background thread; onDestroy nulls that field.
			workingSong.delayTime = pitchMatcher.delayTime;

			if (coverFile != null) {
				workingSong.uploadCoverImg = coverFile.getPath();
			}

			workingSong.makeTime = System.currentTimeMillis();
			workingSong.mRecordType = recordType;

			// Sets isVideo again from the media type, so only video-invite chorus songs are saved
			// as video.
			workingSong.isVideo = workingSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo;
			workingSong.saveLocal();
			Logger.log(TAG, "doInback end");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			onSaveFinished(result);
		}

		protected void onSaveFinished(Void result) {

			finishWithResult();

			Logger.log(TAG, "dialog cancel");
			Logger.log(TAG, "end SaveTask");
		}
	}

	/**
	 * Starts page tracking and registers the lyric view with the lyric player.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
		LyricPlayer.getInstance().register(lyricView);

		// The screen-bright wake lock is acquired on each resume where none is held. onPause
		// releases it and nulls the field, so the pair stays balanced.
		if (wakeLock == null) {
			// lazy loading: first call, create wakeLock via PowerManager.
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
			wakeLock.acquire();
		}
		// A pending calibration result is used only once: ResumeDelayTask runs after 1 s and the
		// enabled flag is cleared at once. If handler is null, the flag stays set.
		if ( VoiceOffsetUtils.isEnabled(getActivity()) ){
			if( handler!=null ){ //微差校准设置后的回调
				handler.postDelayed(new ResumeDelayTask(this), 1000);
				VoiceOffsetUtils.setEnabled(false, getActivity());
			}
		}

		// The hint appears only when the stored calibration offset equals the matcher's matched
		// value. Positive values read as forward; zero and negative values use the backward
		// wording.
		long calibrationOffset = VoiceOffsetUtils.getOffset(getActivity());
		if ( calibrationOffset == pitchMatcher.matchedOffset ){
			if ( calibrationOffset > 0 ){
				pitchMatcher.showHint("根据智能匹配，人声前移"+calibrationOffset+"ms");
			}else{
				pitchMatcher.showHint("根据智能匹配，人声后移"+calibrationOffset+"ms");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		if (songStudio != null) {
			// Playback is not paused while the studio is in the Saving state.
			if (songStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
				if (songStudio.isPlaying()) {
					songStudio.previewPause();
				}
			}
		}

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log(TAG, "onStop");
		LyricPlayer.getInstance().unregister(lyricView);
	}

	/**
	 * Order matters: the studio is stopped and destroyed before the handler loses its updater. The
	 * matcher, dialog and lyric manager are released afterwards, and each field is nulled so later
	 * calls find nothing to act on.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(TAG, "onDestroy");
		if (songStudio != null) {
			songStudio.stop(true);
			songStudio.destroy();
			songStudio = null;
		}
		if (handler != null)
			handler.removeCallbacks(progressUpdater);
		handler = null;

		if (pitchMatcher != null)
			pitchMatcher.release();
		pitchMatcher = null;

		if (saveDialog != null)
			saveDialog.cancel();
		LyricManager.getInstance().release();
		Logger.log(TAG, "onDestroy end");
	}

	/**
	 * Attached to saveDialog in bindViews.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
