/*
 * Wraps a native karaoke engine in Java: native methods drive playback, recording, effects and
 * audio mixing, while two background threads poll the native side, one for status codes (forwarded
 * to a status listener, with a finish callback when recording stops) and one for events. startLive
 * and startLocal each replace the current streaming client, give it the stored video sizes,
 * restart the status thread if it has ended, start the karaoke helper and then call native record.
 * Camera frames enter through pushVideoData, which stamps them with the native total time and
 * drops frames that come too close together. For live output, a MixDataThread pulls mixed audio
 * through getMixData. The constructor calls init before any other native call and starts both
 * polling threads, and destroy deallocates and joins them.
 */
package cn.gallavia.songstudio;

import android.text.TextUtils;
import android.util.Log;

import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.bean.Song;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.YuvUtils;
import com.gallavia.ksing.utils.DpUtil;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.io.File;
import java.math.BigDecimal;

public class SongStudio implements MixDataThread.GetMixData,
        SongStudioInterface, Runnable {

	private static final String TAG = "SongStudio2";
	/**
	 * Bus ids used by setInputVolume: 0 is the song track and 1 is the recorded voice.
	 */
	public static final int songBus = 0;
	public static final int recordBus = 1;
	/**
	 * Status codes returned by pollStatus; run() treats Stopped right after Recording as the end
	 * of a take, and any negative value ends polling.
	 */
	public static final int SongStudioStatus_Inited = 0;
	public static final int SongStudioStatus_Attached = 1;
	public static final int SongStudioStatus_Playing = 2;
	public static final int SongStudioStatus_Recording = 3;
	public static final int SongStudioStatus_Paused = 4;
	public static final int SongStudioStatus_Stopped = 5;
	public static final int SongStudioStatus_Seeking = 6;
	public static final int SongStudioStatus_Saving = 7;
	public static final int SongStudioStatus_Saved = 8;
	public static final int SongStudioStatus_Destory = 9;

	public static final int SongStudioStatus_OnMarker = 10;// 达到时间标志

	static {
		try {
			System.loadLibrary("openh264");
			System.loadLibrary("ffmpeg");
			System.loadLibrary("ffmpeg_jni");
		} catch (Exception e) {
		}
	}

	private int mFastRate;
	private int mFastFramesPerBuf;
	/**
	 * Slice bounds, rounded to three decimals by setSlice before they reach the native side.
	 */
	protected double sliceBegin, sliceEnd;

	/**
	 * Written by the status thread on each poll and read by getMixData on the mixing thread.
	 */
	public int status;// 当前状态
	public interface SongStudioStatusChangeListener {// 状态改变监听
		int onStatusChanged(int status);
	}

	public interface SongStudioEventsListener {//事件处理
		void onEvent(int event);
	};
	@Override
	public long getCurrentPlaybackTime(){
		return currentTime();
	}

	@Override
	public long getTotalPlaybackTime(){
		return totalTime();
	}

	@Override
	public long getDuration(){
		return 0;
	}
	/**
	 * 当前的播放时间
	 * 
	 * @return
	 */
	public native long currentTime();

	public native long totalTime();

	public native long duration();

	public static native boolean isRealTime();

	public native double getCurrentPitch();

	public native int getTone();
	public native int getSyncTime();
	public native int getRunSyncTime();


	public native void seekToTime(double time, long arriveInterval);

	public native long playedTime();

	public native void adjust(long interval);
	@Override
	public void setDelay(long delay,boolean b){
	}
	public native void setDelayTime();
	public native void setDelayTime(int delaytime);

	public native void enableOriginalType(int open);

	public native void setEffectParam(int param);//设置混响效果

	private native void enableEffect(boolean b);

	public native void init(int width, int height);
	public native void play();
	public native void pause();
	public native void resume();
	public native void stop();
	public native void seek(float pos);

	private native void setUseVoiceRecogntion(boolean b);

	private native void setLowLatency(boolean b);

	public native void setMarker(long marker);
	public native void setMod(int mod);
	public native void setFlag(boolean f1, boolean f2);
	public native void attachURL(String url);
	public native void changeURL(String url);
	public native void setOriginalUrl(String url);
	@Override
	public native void setVolume(int busID, float gain);
	public native void setSoundPitch(int pitch);

	public native void record(String filepath, int startTime, int endTime);


	public native void retry();
	public native void save(String filepathame);
	public native void dealloc();
	public native void exitPollStatus();
	public native int pollStatus();
	public native int pollEvents();
	public native int pullMixedData(byte[] data, int size);
	public native void setStartEndTime(double beginTime, double endTime);
	public native void setTempDir(String path);

	public native void skipTail();

	/**
	 * The value this listener returns steers the status loop: a negative return ends polling.
	 */
	SongStudioStatusChangeListener listener = null;
	SongStudioEventsListener eventsListener=null;
	private int mLastStatus = -1; // 上一次的播放状态
	public RtmpClient mRtmpClient = null;
	protected int mOutHeight;
	protected int mOutWidth;
	protected int mWidth;
	protected int mHeight;
	/**
	 * Stays -1 until initInOutVideo runs; startLive and startLocal copy these stored values into
	 * each new client.
	 */
	protected int mBitRate = -1;
	protected int mQuality = 0;
	/**
	 * Timestamp of the last frame actually pushed; each start method resets it to 0, so the first
	 * frame is never dropped for being too close.
	 */
	long lastPlayTime = 0;

	boolean isLive = false;
	public boolean isSlice = false;
	/**
	 * Lead time, in the same unit as totalTime(), that pushVideoData subtracts from frame
	 * timestamps while slicing; setStartDelay also sends it as the native marker.
	 */
	public long mStartDelay = 6 * 1000;


	// 开启录制
	public void startRecord(String aac, int before, int after) {
		Log.d(TAG, "start Record");
		if (!mThreadRunning) {// 防止workthread 退出时被join
			try {
				// mThreadRunning is cleared as the loop's last step, so this join only waits for
				// the old thread to return and two status loops never run at once.
				mThread.join();
			} catch (InterruptedException e) {
			}
			mThread = null;
			mThread = new Thread(this);
			mThreadRunning = true;
			mThread.start();
		}
		startVivoKaraoke();
		record(aac, before, after);
	}

	public void setStatusChangeListener(SongStudioStatusChangeListener l) {
		listener = l;
	}
	public void setEventListener(SongStudioEventsListener l) {
		eventsListener = l;
	}

	/**
	 * Started by the constructor; a Thread cannot be restarted, so each start method puts a fresh
	 * one here once the old loop has ended.
	 */
	Thread mThread = new Thread(this);
	private volatile boolean mThreadRunning = false;	// 线程是否继续运行
	MixDataThread mMixDataThread=null;

	private int lastTone=0;
	@Override
	public void run() {
		int ret = 1;
		mThreadRunning = true;
		Logger.log("EventList", "running start");
		do {
			status = pollStatus();

			Logger.log("SongStudio2", "get status "+status+"; laststatus: "+mLastStatus+"; this: "+this);

			if(status==SongStudioStatus_OnMarker)
			{
				Logger.log("SongStudio2", "songstudiostatus onmarker");
			}

			// A change from Recording (3) to Stopped (5) calls onFinished(null) and breaks out at
			// once, so that Stopped is neither stored in mLastStatus nor passed to the status
			// listener; without a finish listener it falls through to the normal path.
			if (mLastStatus != status) {
				if(status ==SongStudioStatus_Stopped && mLastStatus==SongStudioStatus_Recording)
				{
					Logger.log("SongStudio2", "onFinished: "+mOnFinishListener);
					if(mOnFinishListener!=null){
						mOnFinishListener.onFinished(null);
						Logger.log("SongStudio2", "onFinished");
						break;
					}
				}
			}

			mLastStatus = status;
			// A negative status ends the loop before the listener sees it.
			if (status < 0) break;
			if(listener != null)
			{
				ret = listener.onStatusChanged(status);
			}

		} while (ret >= 0);
		Logger.log("EventList", "running exit");
		mThreadRunning = false;
	}


	boolean isLowLatency = true;

	/**
	 * 构造函数
	 * @param width
	 * @param height
	 **/
	public SongStudio(int width, int height) {
		Logger.log(TAG, "SongStudio2 init");
		init(width, height);
		setUseVoiceRecogntion(OpenSLConfig.getInstance().isUseVoiceRecogntion());
		setTempDir(DpUtil.getTempDir());
		Logger.log(TAG, "SongStudio2 init later");
		mThreadRunning = true;
		this.mThread.start();
		this.mEventThread.start();
	}

	/**
	 * 释放资源并等待轮询线程退出
	 */
	public void destroy() {
		dealloc();
		try {
			mThread.join();
			mEventThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void eventCallback(int event){
		Logger.log("AudioPlayer", "eventCallback: "+event);
	}
	/**
	 * Event loop: every polled event, including the final negative one that ends the loop, goes to
	 * eventsListener if one is set.
	 */
	Thread mEventThread = new Thread(new Runnable() {
		int ret;
		@Override
		public void run() {
			do {
				int event = pollEvents();
				Logger.log("AudioPlayer", "pullEvents: "+event);
				ret = event;
				if (eventsListener != null)
					eventsListener.onEvent(ret);
			} while (ret >= 0);
		}
	});
	@Override
	public void finalize() {
		Logger.log("SongStudio2", "finalize");
		try {
			dealloc();
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Smallest gap between pushed video frames, in totalTime() units: 28 for local recording and
	 * 42 for live.
	 */
	private static long MIN_DELAY_TIME = 28;
	private static long MIN_DELAY_LIVE_TIME = 42;
	/**
	 * Passed to setEffectParam by startVivoKaraoke only when it is zero or more.
	 */
	private int initPreMode=-1;

	public void initInOutVideo(int width, int height,int outwidth,int outheight){
		// Uses a bitrate of 500000 and quality 1.
		initInOutVideo(width, height, outwidth, outheight, 500000,1);
	}

	/**
	 * Stores the sizes for clients created later and forwards them to the current client, if there
	 * is one.
	 */
	public void initInOutVideo(int width, int height,int outwidth,int outheight,int bitrate,int quality) {
		mWidth = width;
		mHeight = height;

		mOutWidth = outwidth;
		mOutHeight = outheight;
		mBitRate = bitrate;
		mQuality = quality;

		if(mRtmpClient!=null){
			mRtmpClient.initInOutVideo(width, height, outwidth, outheight, bitrate, quality);
		}

	}
	public void updateInOutVideo(int width, int height,int outwidth,int outheight,int bitrate,int quality) {
		mWidth = width;
		mHeight = height;

		mOutWidth = outwidth;
		mOutHeight = outheight;
		mBitRate = bitrate;
		mQuality = quality;



		if(mRtmpClient!=null){
			mRtmpClient.updateInOutVideo(width, height, outwidth, outheight, bitrate, quality);
		}

	}

	/**
	 * Crops an ow×oh window from a w×h frame with a full Y plane followed by interleaved chroma
	 * rows of w bytes, then rotates it. xpos is a percentage of the width: with w=640 and xpos=25,
	 * startPos is 160. The output holds ow*oh*1.5 bytes, which is 259200 for 360×480.
	 */
	private byte[] cutYUV420(byte[] data,int w,int h,int ow,int oh, int rotate,long xpos){
		int startPos = (int) (w*xpos/100);
		// start on an even column so each interleaved U/V pair is copied whole
		startPos &= ~1;
		int datay=w*h;
		int dataysize=ow*oh;
		byte[] ret = new byte[(int) (dataysize*1.5)];
		int i;
		if(rotate==180 || rotate==270){
			 // For 180 and 270 the offset is mirrored from the right edge: 640-360-160 gives 120;
			 // a negative result is clamped to 0.
			 startPos = w -ow - startPos;
			if(startPos<0)
			{
				startPos=0;
			}
			for(i=0;i<oh;++i)
			{
				System.arraycopy(data, i*w+startPos, ret, i*ow, ow);
			}
			// Only oh/2 chroma rows are copied, since each chroma row covers two Y rows.
			for(i=0;i<oh/2;++i)
			{
				System.arraycopy(data, i*w+datay+startPos, ret, i*ow+dataysize, ow);
			}
		}else{
			for(i=0;i<oh;++i)
			{
				System.arraycopy(data, i*w+startPos, ret, i*ow, ow);
			}

			for(i=0;i<oh/2;++i)
			{
				System.arraycopy(data, i*w+datay+startPos, ret, i*ow+dataysize, ow);
			}
		}
		// Only 90 and 270 rotate the buffer, using the cropped ow×oh size; 0 and 180 return it as
		// cropped.
		switch (rotate) {
		case 0:
			break;
		case 90:
			ret = YuvUtils.rotate90(ret, ow, oh);          // 顺时针旋转90度
			break;
		case 180:
			break;
		case 270:
			ret = YuvUtils.rotate270(ret, ow, oh);  // 逆时针旋转90
			break;
		}
		return ret;
	}

	/**
	 * Always crops to a fixed 360×480 output.
	 */
	private byte[] processVideoData(byte[] data,int w,int h, int rotate,long xpos){
		return cutYUV420(data, w, h, 360, 480, rotate, xpos);
	}
	/**
	 * Copies the first size bytes so the client keeps its own buffer. mRtmpClient must already
	 * exist, so startLive or startLocal has to run first. Example: totalTime 7000 while slicing
	 * with a delay of 6000 gives 1000; if the last push was at 980 in live mode, dt is 20, not
	 * above 42, so the frame is dropped.
	 */
	public void pushVideoData(byte[] data,int size,int w,int h, int rotate,long xpos,boolean isLand){
		byte[] bs = new byte[size];
		System.arraycopy(data, 0, bs, 0, size);
		long playtime = totalTime();
		// When not in low-latency mode, timestamps are moved back by 290.
		if(!isLowLatency){
			playtime = playtime - 290;

		}
		// While slicing, frames stamped before the start delay are dropped.
		if(isSlice){
			playtime -= mStartDelay;
			if(playtime < 0){
				return;
			}
		}
		long MIN_TIME = isLive?MIN_DELAY_LIVE_TIME:MIN_DELAY_TIME;
		long dt = playtime-lastPlayTime;
		// 只与上一帧时间比较，间隔不超过最小间隔则丢弃该帧
		if(dt>MIN_TIME){
			Logger.log(TAG, "push video: " + playtime);
			mRtmpClient.pushVideo(bs, playtime, isLand);
			lastPlayTime = playtime;
		}else{
			Logger.log(TAG, "drop video: " + playtime);
		}

	}

	/**
	 * Switches native output to live: maps the mode to setMod (modes other than these two leave
	 * the native mode as it is), replaces the client, and feeds it mixed audio through a
	 * MixDataThread that reads getMixData. The client is initialized before the video node and
	 * mixing thread start, and native record comes last, with the shared audio path and a zero
	 * range.
	 */
	public void startLive(String address,String orgineUrl,LiveSongStudio.SongStudioMod mod, boolean isflv){
		switch (mod) {
		case Normal:
			setMod(0);
			break;
		case Perform:
			setMod(1);
			break;
		default:
			break;
		}

		isLive = true;
		// startLocal passes the opposite flag pair.
		this.setFlag(false, true);
		if(mRtmpClient!=null){
			// The previous client is stopped before it is replaced, so two clients never push at
			// once.
			mRtmpClient.stopRtmpClient();
		}
		mRtmpClient = new LiveRtmpClient(address,orgineUrl,isflv);
		mRtmpClient.initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);
		mMixDataThread = new MixDataThread(this, mRtmpClient, 0);
		try {
			mRtmpClient.initRtmpClient(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!mThreadRunning) {// 防止workthread 退出时被join
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
			mThread = null;
			mThread = new Thread(this);
			mThreadRunning = true;
			mThread.start();
		}
		mRtmpClient.startVideoNode();
		mMixDataThread.start();

		lastPlayTime = 0;
		startVivoKaraoke();
		this.record(BaseSongStudio.audioFilePath, 0, 0);
	}
	public boolean hasCallSaveLocal=false;

	/**
	 * Records to the shared video file path instead of a live address.
	 */
	public void startLocal(String v2aurl, int before, int after){
		this.setFlag(true, false);
		isLive = false;
		if(mRtmpClient!=null){
			mRtmpClient.stopRtmpClient();
		}
		mRtmpClient = new LocalRtmpClient(BaseSongStudio.videoFilePath);
		mRtmpClient.initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);
		hasCallSaveLocal = false;
		try {
			// While slicing, pushing starts paused and initRtmpClient gets false.
			if(isSlice){
				mRtmpClient.pausePush();
			}else{
				mRtmpClient.resumePush();
			}
			mRtmpClient.initRtmpClient(!isSlice);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!mThreadRunning) {// 防止workthread 退出时被join
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
			mThread = null;
			mThread = new Thread(this);
			mThreadRunning = true;
			mThread.start();
		}
		mRtmpClient.startVideoNode();

		lastPlayTime = 0;
		startVivoKaraoke();
		this.record(v2aurl, before, after);
	}

	/**
	 * Stops the client and its video node, then native playback, then releases the status poll,
	 * then the karaoke helper, and stops the mixing thread last.
	 */
	public void stopLive(){
		Logger.log("SongStudio2", "stopLive 001");
		if(mRtmpClient!=null){
			mRtmpClient.stopRtmpClient();
			mRtmpClient.stopVideoNode();
		}
		Logger.log("SongStudio2", "stopLive 002");
		stop();
		Logger.log("SongStudio2", "stopLive 003");
		exitPollStatus();
		Logger.log("SongStudio2", "stopLive 004");
		stopVivoKaraoke();
		Logger.log("SongStudio2", "stopLive 005");
		if(mMixDataThread!=null)mMixDataThread.stop();
		Logger.log("SongStudio2", "stopLive 006");
	}
	/**
	 * isDestory skips the native stop; this path never calls exitPollStatus.
	 */
	public void stopLocal(boolean isDestory){
		if(mRtmpClient!=null){
			mRtmpClient.stopRtmpClient();
			mRtmpClient.stopVideoNode();
		}
		if(!isDestory)
			stop();
		stopVivoKaraoke();
	}
	private native void setInitSkipTime(long skipTime);

	/**
	 * The same value serves as both the video lead time and the native marker.
	 */
	public void setStartDelay(long time) {
		this.mStartDelay = time;

		this.setMarker(mStartDelay);
	}
	private int mPitch = 0;
	@Override
	public void setPitch(int pitch) {
		this.mPitch = pitch;
		this.setSoundPitch(pitch);
	}
	public int getPitch(){
		return this.mPitch;
	}

	/**
	 * Rounds each bound half-up to three decimals (12.3456 becomes 12.346); when not slicing, 0
	 * and 0 are sent to the native side.
	 */
	public void setSlice(boolean isslice, double beginTime, double endTime) {
		isSlice = isslice;
		BigDecimal beginDecimal = new BigDecimal(beginTime);
		BigDecimal endDecimal = new BigDecimal(endTime);
		sliceBegin = beginDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		sliceEnd = endDecimal.setScale(3, BigDecimal.ROUND_HALF_UP ).doubleValue();
		Logger.log(TAG, "isSlice: "+isSlice+"; begin: "+beginTime+"; end: "+endTime+"; begin: "+sliceBegin+"; end: "+sliceEnd);
		if (isSlice) {
			setStartEndTime(sliceBegin, sliceEnd);
		}else{
			setStartEndTime(0,0);
		}
	}

	public boolean isSlice() {
		return isSlice;
	}

	@Override
	public int getMixData(byte[] data, int size) {
		if(status==SongStudioStatus_Stopped) return 0;
		return pullMixedData(data, size);
	}

	@Override
	public void setSkipTime(long duration) {
		// The native side receives the duration negated: 500 becomes -500.
		setInitSkipTime(-duration);
		Logger.log(TAG, "setSkipTime: "+duration);
	}

	@Override
	public void setRecordException(AudioNodeMic.RecordException e) {
	}

	@Override
	public void setOnInterruptListener(BaseSongStudio.OnInterruptListener listener) {
	}


	/**
	 * Switches the track only when the file exists and is not empty, but returns true even when
	 * the song is ignored.
	 */
	@Override
	public boolean ChangeSong(Song song) {
		Logger.log(TAG, "changeSong: "+song+"; fileurl: "+(song != null ? song.fileURL : null));
		if(song != null && !TextUtils.isEmpty(song.fileURL))
		{
			File pathFile = new File(song.fileURL);
			Logger.log(TAG, "changesong fileexists: "+pathFile.exists()+"; size: "+pathFile.length()+"; song.size: "+song.size);
			if(pathFile.exists() && pathFile.length()>0)
			{
				changeURL(song.fileURL);
			}
		}
		return true;
	}

	@Override
	public native void setHeadSetPlug(boolean b);

	@Override
	public void onValueChanged(String key, Object value) {
		if ("headphone".equals(key)) {
			setHeadSetPlug((Boolean)value);
		}
	}

	private BaseSongStudio.OnFinishListener mOnFinishListener = null;
	@Override
	public void setOnFinishListener(BaseSongStudio.OnFinishListener listener) {
		Logger.log(TAG, "setOnFinishListener "+listener);
		mOnFinishListener = listener;
	}

	/**
	 * 连续两次检测到音调时视为正在演唱
	 * @return
	 */
	public boolean isSing(){
		int tone = getTone();
		Logger.log(TAG, "tone: "+tone);
		boolean sing = lastTone > 0 && tone > 0;
		lastTone = tone;
		return sing;
	}

	private int mLastEffectName = 0;

	// updateEffect为true时同时启用音效；
	// 直播时或支持回声效果且有麦克风时才设置效果参数。
	@Override
	public void setEffectByName(int pname) {
		setEffectByName(pname, true);
	}
	/**
	 * pname is stored even when it is not applied, so setHaveMic can apply it again once a mic is
	 * present.
	 */
	private void setEffectByName(int pname, boolean updateEffect) {
		mLastEffectName = pname;
		if (isLive || (OpenSLConfig.getInstance().isSupportEchoEffect() && mHaveMic))
		{
			Logger.log(TAG, "setEffect pname: "+pname);
			this.setEffectParam(pname);
		}

		if(updateEffect)
			enableEffect = true;
		Logger.log(TAG, "setEffectByName: " + mLastEffectName + "; enableEffect: " + enableEffect+"; updateeffect: "+updateEffect+
                "; support effect: "+ OpenSLConfig.getInstance().isSupportEchoEffect());
	}
	@Override
	public boolean isRT(){
		return isLowLatency;
	}
	/**
	 * Also changes pushVideoData: turning it off moves frame timestamps back by 290.
	 */
	public void setToLowLatency(boolean b){
		isLowLatency = b;
		this.setLowLatency(b);
	}

	// 混响效果开关
	boolean enableEffect = true;
	@Override
	public void setEffectEnable(boolean b) {
		enableEffect = b;
		enableEffect = true;	// 无视传入的开关，始终启用
		if (mHaveMic) {
			enableEffect(enableEffect);
		}
		Logger.log(TAG, "setEffectEnable: "+enableEffect+"; havemic: "+mHaveMic);
	}

	// 麦克风开关
	private boolean mHaveMic = false;
	@Override
	public void setHaveMic(boolean havemic) {
		mHaveMic = havemic;
		if (mHaveMic) {
			// 重新应用上一次的效果，并按照当前配置启用。
			setEffectByName(mLastEffectName, false);
			enableEffect(enableEffect);
		} else {
			enableEffect(true);
		}
		Logger.log(TAG, "setHaveMic: " + mHaveMic+"; lastEffectName: "+mLastEffectName+"; enableEffect: "+enableEffect);
	}

	/**
	 * Applies the pitch first, then notifies the listener if one is set.
	 */
	public void setPitchJava(int pitch){
		this.setPitch(pitch);
		if(pitchListener!=null){
			pitchListener.OnChange(pitch);
		}
	}

	protected SongStudioInterface.OnPitchChangeListener pitchListener;
	@Override
	public void setPitchListener(OnPitchChangeListener listener) {
		pitchListener = listener;
	}

	/**
	 * VIVO 调音效
	 */
	private boolean isVivoKaraoke() {
		return false;
	}
	private VivoKaraokeHelper mKaraokeHelper = null;
	/**
	 * Replaces any open helper and drops it when the device lacks support. Otherwise it sets the
	 * output and feedback parameters, applies the stored mode and volumes, and opens the device
	 * last.
	 */
	private void startVivoKaraoke(){
		Logger.log("VivoKaraoke", "startVivoKaraoke");
		if(mKaraokeHelper !=null )
		{
			stopVivoKaraoke();
		}
		mKaraokeHelper = new VivoKaraokeHelper();
		if(!mKaraokeHelper.isDeviceSupportKaraoke())
		{
			mKaraokeHelper = null;
			return;
		}
		Logger.log("VivoKaraoke", "startVivoKaraoke ok");
		mKaraokeHelper.setVoiceOutParam(1<<1);
		mKaraokeHelper.setPlayFeedbackParam(1);//开启返听模式
		if(initPreMode >= 0)
		{
			setEffectParam(initPreMode);
		}
		// The helper is set by now, so the record volume goes straight to it, while the song
		// volume call does nothing.
		setInputVolume(1, initRecordVol);
		setInputVolume(0, initSongVol);
		mKaraokeHelper.openKTVDevice();
	}
	/**
	 * Does nothing when no helper is open; otherwise it clears both parameters and closes the
	 * device.
	 */
	public void stopVivoKaraoke(){
		Logger.log("VivoKaraoke", "stopVivoKaraoke");
		if(mKaraokeHelper == null)return;
		mKaraokeHelper.setVoiceOutParam(0<<1);
		mKaraokeHelper.setPlayFeedbackParam(0);//关闭返听模式
		mKaraokeHelper.closeKTVDevice();
		mKaraokeHelper=null;
	}

	/**
	 * VIVO 音量处理：未开启设备时先保存，开启后应用
	 */
	private float initRecordVol=0.7f;
	private float initSongVol=0.7f;

	/**
	 * With a helper open, only the record bus has an effect, scaled by 12 and truncated (0.7
	 * becomes 8). Without a helper, both values are stored for the next start. Any other bus id is
	 * ignored.
	 */
	public void setInputVolume(int bus, float vol){
		if(mKaraokeHelper!=null)
		{
			if(bus==songBus)
			{
			}
			else if(bus==recordBus)
			{
				mKaraokeHelper.setMicVolParam((int)(vol*12));
			}
		}else
		{
			if(bus==songBus)
			{
				initSongVol=vol;
			}else if (bus==recordBus) {
				initRecordVol = vol;
			}
		}
	}
}
