/*
 * Karaoke studio that records a singer over a decoded song while publishing audio and camera video
 * through a local RTMP client, then previews and saves the take. While recording, the decoder
 * feeds mixer1 for the speaker. Callbacks copy song and mic frames into two fifos and into PCM
 * files, and mixer reads the fifos for the RTMP audio encoder, whose local file is videoFilePath.
 * Preview and save reread the PCM files and shift the vocal by totalDelayPos. Save encodes the mix
 * to audioFilePath, and FinishHandler merges both files into the mixed song. Record therefore has
 * to come first, since preview and save reopen the files it writes.
 */
package com.garretra.songstudio;

import android.os.AsyncTask;
import android.os.Handler;

import cn.symetix.gallavia.rtmpclient.FileInStream;
import cn.symetix.gallavia.rtmpclient.LocalAudioPubChannel;
import cn.symetix.gallavia.rtmpclient.LocalVideoPubChannel;
import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.VideoFrame;
import cn.symetix.gallavia.rtmpclient.VideoPlayerInterface;

import com.gallavia.ksing.bean.Song;
import com.melnodex.child.story.App;
import com.gallavia.ksing.utils.DpUtil;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.PreferenceUtils;
import com.gallavia.ksing.utils.YuvUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;

public class LocalVideoSongStudio extends BaseSongStudio{
    public static final String TAG = "SongStudio2";
    private int mWidth;
    private int mHeight;
    private int mOutWidth;
    private int mOutHeight;
	
	/**
	 * Mixer input bus indices: bus 0 carries the song and bus 1 the vocal.
	 */
	public static final int songBus = 0;
	public static final int recordBus = 1;
	/**
	 * Byte offset of the vocal file relative to the song file, set by setDelay. Negative values
	 * delay the vocal and positive values advance it.
	 */
	long totalDelayPos;
	
    /**
     * PCM files of the recorded voice and of the song. They are written while recording and
     * reopened read-only for preview and save, and each has a pair of buffers that the render
     * callbacks alternate between.
     */
    RandomAccessFile recordRos = null;
	PreviewByteBuffer recordBuffer1 = null;
	PreviewByteBuffer recordBuffer2 = null;
	
	PreviewByteBuffer songBuffer1 = null;
	PreviewByteBuffer songBuffer2 = null;
	RandomAccessFile songRos = null;
	
	/**
	 * Node graph: the decoder and mic feed mixer1 for the speaker, encoder streams mixer's output,
	 * saveEncoder writes mixer's output to a file during save, and stub stands in for the mic
	 * during preview and save.
	 */
	FFAudioDecoder decoder = new FFAudioDecoder();
	FFAudioEncoder saveEncoder = new FFAudioEncoder();
	RtmpClientAudioEncoder encoder = new RtmpClientAudioEncoder();
	private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder(false);
	private RtmpClientVideoEncoder videoBlockEncoder = new RtmpClientVideoEncoder(true);
	AudioNodeSpeaker speaker = new AudioNodeSpeaker();
	AudioNodeMixer mixer = new AudioNodeMixer();
	AudioNodeMixer mixer1 = new AudioNodeMixer();
	AudioNodeMic mic = new AudioNodeMic(8192);
	private AudioNodeStub stub = new AudioNodeStub();
	
	/**
	 * Minimum gap between pushed video frames, in the playback clock's units. The video encoder's
	 * own minimum is used when it is larger.
	 */
	static private long MIN_DELAY_TIME = 28;
	static {
        // The native libraries load once, when the class is first initialised.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
	}
	
	boolean isHeadPhone = false;
	boolean isRealTime = false;
	/**
	 * A positive skipTime drops that much mic audio at the start of a recording (through
	 * skipFrame). A negative skipTime pads fifo1 with silence instead.
	 */
	long skipTime = 0;
	boolean isTimeAdjusted = false;
	/**
	 * totalFrame counts mic frames accepted while recording and savedFrame counts frames emitted
	 * while saving. Both are converted to milliseconds for duration and progress.
	 */
	long totalFrame = 0;
	long savedFrame = 0;
	long skipFrame = 0;

	/**
	 * imStop lets stopNoCallback mark the studio Stopped. isReady keeps the mic callbacks idle
	 * until record has wired the graph.
	 */
	boolean imStop = true;
	boolean isReady = false;

	
	private VideoPlayerInterface mPlayView = null;

    public LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
	
	AudioEffect effect = new AudioEffect();
	AudioEffect soundEffect = new AudioEffect();
	
	/**
	 * latency is a byte size used to size the fifos. mixerFrameSize is mixer's bytes per frame and
	 * turns frame counts into byte counts.
	 */
	int latency = 0;
	int mixerFrameSize = 0;
	
	public String recordFifoFileURL = DpUtil.getStoragePath() + "/recorFifo.mp4";

	File outputFile = new File(recordFifoFileURL);
	
	FileOutputStream fos = null;
	
    /**
     * Falls back to sd_44K when no description is given. mixedSong is a clone of the song, or a
     * blank Song if cloning fails, and its recordFileURL names the merged output.
     */
    public LocalVideoSongStudio(Song song, boolean realTime, StreamDescription mDescription)  {
        this.song = song;
        this.isRealTime = realTime;
        if(mDescription!=null){
            this.mDescription = mDescription;
        }else{
            this.mDescription = sd_44K;
        }

        try {
			this.mixedSong = (Song) song.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
            this.mixedSong = new Song();
        }
        configRealTime();
    }

    public LocalVideoSongStudio(Song song, boolean realTime)  {
        this(song, realTime, null);
    }

    /**
     * Camera frame size and encoded output size, which startLocalFile passes to the local file
     * writer; set these before recording starts.
     */
    public void initInOutVideo(int width, int height, int outWidth, int outHeight) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
    }

    public void attachPlayView(VideoPlayerInterface playView) {
        mPlayView = playView;
    }

    /**
     * Acts only on the headphone key while recording. It switches the mic's playback mode and
     * leaves mixer1's vocal bus audible on the speaker only when real-time monitoring and
     * headphones are both on.
     */
    @Override
    public void onValueChanged(String key, Object value) {
        if (status == SongStudioStatus.Recording && key.equals("headphone")) {
            isHeadPhone = (Boolean) value;
            if (isHeadPhone) {
                mic.changeVoicePlayBack(1);
            } else {
                mic.changeVoicePlayBack(0);
            }
            Logger.log("dbgtraceonvaluechanged", "headPhone: " + isHeadPhone + "; isRealTime: " + isRealTime);
            if (!isRealTime) {
                mixer1.disableBus(recordBus, true);
                return;
            }
            if (!isHeadPhone) {
                mixer1.disableBus(recordBus, true);
            } else {
                mixer1.disableBus(recordBus, false);
            }
        }
    }

    /**
     * Plays back the recorded take. Both PCM files are reopened at the byte offset of
     * delayBeginMic (mStartDelay in slice mode) and the delay is reapplied. mixer1 is then rewired
     * so Mix1RenderCallback reads the song file on bus 0 and the stub's StubRenderCallback reads
     * the vocal file on bus 1.
     */
    public void preview() {
        stop();
        fifo.clear();
        fifo1.clear();
        effect.reset();
        if (isSlice) {
            delayBeginMic = mStartDelay;
        } else {
            delayBeginMic = 0;
        }
        // Both files start at the same offset, so song and vocal begin aligned before the delay
        // shifts the vocal.
        long start = mDescription.getByteSize(delayBeginMic);
        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(RecordFilePath, "r");
            recordRos.getChannel().position(start);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (songRos != null) {
                songRos.close();
            }
            songRos = new RandomAccessFile(songPcmFilePath, "r");
            songRos.getChannel().position(start);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "totaldealyTime: " + totalDelayTime);
        // With both delays at zero the record file stays where the song file is.
        if (totalDelayTime != 0 || initDelayTime != 0) {
            setDelay(totalDelayTime, true);
        }
        status = SongStudioStatus.Previewing;
        Logger.log(TAG, "status: " + status + "; preview");
        if (effect != null)
            effect.reset();
        enableEffect(EffectEnable);
        // Status is already Previewing, so enableEffect puts the effect on the stub, and the mic
        // is cleared because the vocal now comes from the file.
        mic.attachEffect(null);
        mixer1.setInputNode(recordBus, stub);
        stub.setRenderCallback(songBus, stubCallback);
        stub.clean();
        mixer1.disableBus(recordBus, false);
        mixer1.setRenderCallback(songBus, mix1Callback);
        mixer1.setRenderCallback(recordBus, null);
        mixer1.setInputNode(songBus, null);
        speaker.prepare();
        speaker.startNode();
    }

    /**
     * If playback has already stopped, this restarts the preview instead of pausing. It is ignored
     * during a save.
     */
    public void previewPause() {
        if (status == SongStudioStatus.Saving)
            return;
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.pause();
        }
    }

    public boolean isPreviewStop() {
        return speaker.isStopped() && status == SongStudioStatus.Previewing;
    }

    public boolean isPreviewPause() {
        return speaker.isPaused() && status == SongStudioStatus.Previewing;
    }

    public void previewPlay() {
        if (status == SongStudioStatus.Saving)
            return;
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.play();
        }
    }

    /**
     * Wires the node graph once, at construction. Each node reports to the shared FinishHandler,
     * and the mic gets the voice effect and its record callback. Both mixers get two input buses
     * in the studio's format; the speaker plays mixer1 and the encoder reads mixer.
     */
    void configRealTime(){
        decoder.setFinishListener(flistener);
        decoder.setDecodeListener(decodeListener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        encoder.setInterruptListener(interruptlistener);
        mic.setFinishListener(flistener);

        effect.attachEffect("sox");
        effect.setEffectParam(1);
        soundEffect.attachEffect("pitch");
        soundEffect.setPitch(0);
        mic.attachEffect(effect);
        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);
        
        mixer1.setOutputStreamFormat(mDescription);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);

        mixer.setOutputStreamFormat(mDescription);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(1, mixCallbackRT);
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(mDescription);
        speaker.setOutputStreamFormat(mDescription);
                
        speaker.setInputNode(0, mixer1);
        encoder.setInputNode(0, mixer);

        latency = mDescription.getByteSize(speaker.getLatency() + mic.getLatency());
        // latency ends up as the byte size of 1000 ms, so each fifo holds ten seconds of audio.
        latency = mDescription.getByteSize(1000);
        fifo = new AudioWrapBuffer(latency*10);
        fifo1 = new AudioWrapBuffer(latency*10);
    }
    
    /**
     * Which buffer of each double-buffered pair the callbacks are filling. The flag flips when the
     * active buffer reports that it cannot take a block.
     */
    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;
    
    /******* Render Callback Start ************/
    AudioNode.RenderCallback mixCallbackRT = new RealTimeMixCallback(this);
	AudioWrapBuffer fifo = null;
	AudioWrapBuffer fifo1 = null;
    AudioNode.RenderCallback mix1Callback = new Mix1RenderCallback(this);

    AudioNode.RenderCallback micCallback = new MicRenderCallback(this);

    AudioNode.RenderCallback stubCallback = new StubRenderCallback(this);

    /**
     * finishFlag counts node finish events. FinishHandler ends a save when the count equals
     * savingQuitCount.
     */
    int finishFlag = 0;
    public int savingQuitCount = 3;
	AudioNode.InterruptListener interruptlistener = new InterruptRelay(this);

	/**
	 * delayBeginMic is the millisecond offset into the PCM files where the take starts:
	 * mStartDelay in slice mode, otherwise 0. hasStartRtmp records whether the local file and
	 * pushing have started.
	 */
	long delayBeginMic = 0;
	boolean hasStartRtmp = false;
	
	/**
	 * Created on the thread that constructs the studio, so save's delayed encoder start runs on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler(); 
	
	/**
	 * Start time of the save, which FinishHandler logs to measure how long saving takes.
	 */
	long mBeginSave = 0;

	/**
	 * What the last save's merge of audio and video returned: 0, or nonzero when it failed.
	 */
	public int saveResult = 0;
	
	@Override
	public double getCurrentPitch(){
		return mic.getCurrentPitch();
	}

    AudioNode.FinishListener flistener = new FinishHandler(this);

    FFAudioDecoder.DecodeListener decodeListener = new DecodeStatusListener(this);

    private PubInterface mAudioInput = null;
	private PubInterface mVideoInput = null;
    /**
     * Creates fresh local audio and video publishing channels, stops any previous ones, registers
     * them with the shared RtmpClientManager2 and starts it. The local file opens only on request,
     * because slice recording opens it later from startRtmpTask.
     */
    public void initRtmpClient(boolean createLocalFile) throws Exception{
		// 创建新的推流channel
		LocalAudioPubChannel audiochannel;
		audiochannel = new LocalAudioPubChannel("local",null);

        audiochannel.setSid(2);
        audiochannel.setCid(2);

		 // 创建新的推流channel
		LocalVideoPubChannel videochannel;
		videochannel = new LocalVideoPubChannel("local",null);
		videochannel.setOutQuality(-1, 0);

        videochannel.setSid(2);
        videochannel.setCid(2);

        // 创建提供推流SDK核心能力的对象
		RtmpClientManager2 manager = RtmpClientManager2.getInstance();

        Logger.log("dbgtrace", "audiochannel sid: "+audiochannel.getSid()+"; cid: "+audiochannel.getCid());
        
		if(mAudioInput!=null){
			mAudioInput.stop();
			mAudioInput = null;
		}
        audiochannel.updateManager(manager);
        mAudioInput = audiochannel;
        audiochannel.startChannel();


		Logger.log("dbgtrace", "videochannel sid: "+videochannel.getSid()+"; cid: "+videochannel.getCid());
		if(mVideoInput!=null){
			mVideoInput.stop();
			mVideoInput = null;
		}
		videochannel.updateManager(manager);
		mVideoInput = videochannel;
		videochannel.startChannel();
		
		manager.startManager();

		if(createLocalFile)
			startLocalFile();
    }

    /**
     * Chooses the output path by status: videoFilePath while recording, audioFilePath while
     * saving, otherwise the mixed song's record file. FinishHandler later merges the first two
     * into the third.
     */
    private void startLocalFile(){
        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
		String filepath = mixedSong.recordFileURL;
		if(status == SongStudioStatus.Recording){
			filepath = videoFilePath;
		}
		if(status == SongStudioStatus.Saving){
			filepath = audioFilePath;
		}

		Logger.log("RtmpClientVideoEncoder", "startLocalFile: "+filepath);
		manager.startLocalFile(filepath, mWidth, mHeight, mOutWidth,mOutHeight,mDescription.mSampleRate, 0, 4000000);
    }

    /**
     * Stops both publishing inputs, then the manager's connection and local file. A video encoder
     * finish reaches this through FinishHandler more than once.
     */
    public void stopRtmpClient(){
        if(mAudioInput!=null){
        	mAudioInput.stop();
        }
		if(mVideoInput!=null){
			mVideoInput.stop();
		}
        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
        manager.stopConnect(-1);
		Logger.log(TAG, "stopLocalFile");
		manager.stopLocalFile();
		Logger.log(TAG, "stopRtmpClient");
    }

    public boolean isPlaying(){
        return speaker.isPlaying();
    }
    /**
     * Extra output streams that both stop paths close; null entries are skipped.
     */
    FileOutputStream mFile = null;
	FileOutputStream mFile2 = null;
	FileOutputStream mFile3 = null;
    private void closeFile(FileOutputStream file){
    	if(file!=null){
    		try {
    			file.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    private void closeFile(){
    	closeFile(mFile);
    	closeFile(mFile2);
    	closeFile(mFile3);
    }

    

    
    /**
     * Tears down whichever mode was running. From Recording or Paused it stops the RTMP client,
     * every recording node and the video encoder, passing encoder.stop 0 when isStop is true and 1
     * otherwise. From Previewing it stops only the speaker. Without isStop the status is left for
     * FinishHandler to change once enough nodes report finishing.
     */
    private void stop(boolean isStop){
    	Logger.log(TAG, "status "+status +" imstop "+isStop);
    	SongStudioStatus prevStatus = status;
    	closeFile();
		
		switch (prevStatus) {
		case Paused:
		case Recording:
			Logger.log(TAG, "prevStatus: Recording ;; stoprtmpclient()");
			stopRtmpClient();

			speaker.stopNode();
			decoder.stopNode();
			mic.stopNode();
			if (!isStop) {
				encoder.stop(1);
			} else {
				encoder.stop(0);
			}

			videoencoder.stopNode();
			mAudioInput.stop();
			break;
		case Previewing:
			speaker.stopNode();

			break;
		default:
			break;
		}
    	
    	if(isStop){
            status = SongStudioStatus.Stopped;
        }
    }
    /**
     * The public stop keeps the status; retry passes true to mark the studio Stopped at once.
     */
    @Override
    public void stop(){
    	Logger.log(TAG, "dbgtrace localvideoSong stop");
    	stop(false);
    	
    }
    /**
     * Restarts the take with a new reverb effect. record deletes and recreates both PCM files.
     */
    @Override
    public void retry(){
    	stop(true);
    	effect = new AudioEffect();
        effect.attachEffect("reverb");
    	record();
    }
    
    public void prepareForPlay(){
        speaker.prepare();
        decoder.prepare();
    }


    /**
     * Plays a file straight from the decoder to the speaker, bypassing both mixers, and marks the
     * studio Previewing.
     */
    public void play(String uri){
        status = SongStudioStatus.Previewing;
        decoder.prepare();
        decoder.setDataSource(uri, mDescription);
        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, decoder);
        speaker.prepare();
        decoder.startNode();
        speaker.startNode();
    }

    private boolean EffectEnable = false;

    /**
     * Attaches or detaches the voice effect on whichever node carries the vocal. That is the stub
     * while previewing or saving (Previewing falls through to Saving), otherwise the mic. The
     * mic's own effect flag follows enable in every case.
     */
    public void enableEffect(boolean enable){
        AudioNode node = mic;

        switch (status) {
        case Previewing:
            node = stub;
        case Saving:
            node = stub;
        default:
            break;
        }
        EffectEnable = enable;
        if(enable){
            node.attachEffect(effect);
        }else{
            node.attachEffect(null);
        }
        
        mic.enableEffect(enable);
        
    }

    /**
     * Applies one volume to the bus on both mixers and on the mic. For the vocal bus while
     * recording, a boolean app preference instead holds both mixers at unity and applies the
     * volume only on the mic.
     */
    @Override
    public void setVolume(int bus, float volume){
    	if(bus==recordBus){
            if(status == SongStudioStatus.Recording && PreferenceUtils.getBoolean(App.getContext(), "vivo_karaoke", false)){
                mixer.setInputVolume(bus, 1f);
                mixer1.setInputVolume(bus, 1f);
                mic.setInputVolume(bus, volume);
            }else{
                mixer.setInputVolume(bus, volume);
                mixer1.setInputVolume(bus, volume);
                mic.setInputVolume(bus, volume);
            }
    	}else{
    		mixer.setInputVolume(bus, volume);
            mixer1.setInputVolume(bus, volume);
            mic.setInputVolume(bus, volume);
    	}
    }

    /**
     * Turns effects on before setting the parameter index on both the shared effect and the mic.
     */
    @Override
    public void setEffectByName(int index){
        enableEffect(true);
        effect.setEffectParam(index);
        mic.setEffectParam(index);
        Logger.log("dbgtracesetEffectParam", "setEffectParam: "+index);
    }

    @Override
    public void setEffectEnable(boolean open) {
        enableEffect(open);
    }

    /**
     * Before any mic frames are counted, this returns the decoder's duration scaled by 1000.
     * Afterwards it converts totalFrame to milliseconds.
     */
    @Override
    public long getDuration(){
    	if(totalFrame==0){
    		return (long)(decoder.getDuration()*1000);
    	}
        return mDescription.getMillsByFrame(totalFrame);
    }
    
    /**
     * Starts a take. It deletes and reopens both PCM files for writing with their double buffers,
     * marks Recording and starts the RTMP client, opening videoFilePath now unless slicing. The
     * decoder feeds mixer1's song bus, the mic feeds its vocal bus, and mixer reads both fifos for
     * the encoder.
     */
    @Override
    public void record() {
		lastPlayTime = 0;
        try {
        	File f = new File(songPcmFilePath);
        	if(f.exists()){
        		f.delete();
        	}
        	f = new File(RecordFilePath);
        	if(f.exists()){
        		f.delete();
        	}
			songRos = new RandomAccessFile(songPcmFilePath, "rw");
			recordRos = new RandomAccessFile(RecordFilePath, "rw");
			recordBuffer1 = new PreviewByteBuffer(512000, recordRos);
			recordBuffer2 = new PreviewByteBuffer(512000, recordRos);
	        songBuffer1 = new PreviewByteBuffer(512000, songRos);
	        songBuffer2 = new PreviewByteBuffer(512000, songRos);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Status is set before initRtmpClient so that startLocalFile chooses videoFilePath.
		status = SongStudioStatus.Recording;
		try {
            initRtmpClient(!isSlice);
        } catch (Exception e1) {
			e1.printStackTrace();
		}
        
        if(!isRealTime){
            mixer1.disableBus(recordBus, true);
        }
        
        fifo.clear();
        fifo1.clear();

        effect.reset();

        totalFrame = 0;

        // mixer1's song bus pulls from the decoder. mixer's song bus has no node and is filled by
        // RealTimeMixCallback from fifo.
        mixer1.setInputNode(songBus, decoder);
        mixer.setInputNode(songBus, null);
        mixer.setRenderCallback(songBus, mixCallbackRT);
        
        decoder.setMod(mMod);

        if(song!=null)
        	decoder.setDataSource(song.fileURL, mDescription);
        decoder.reset();
        
        soundEffect.reset();

        decoder.attachEffect(soundEffect);
        // Slice mode limits decoding to sliceBegin through sliceEnd and defers the local file and
        // pushing until the mic passes delayBeginMic. Otherwise the whole song plays and pushing
        // starts at once.
        if(isSlice){
        	decoder.setStartEndTime(sliceBegin, sliceEnd);
        	delayBeginMic = mStartDelay;
        	hasStartRtmp = false;
        }else{
        	decoder.setStartEndTime(-1, -1);
        	delayBeginMic = 0;
        	hasStartRtmp = true;
        }
        decoder.startNode();
		encoder.setPubChannel(mAudioInput);
		encoder.setCanPub(false);
        
		if (mVideoInput != null) {
			videoencoder.setPubChannel(mVideoInput);
			videoencoder.stopNode();
			videoencoder.startNode();
		}
		
		mic.setRecordException(mRecordException);
		mic.reset();

        enableEffect(EffectEnable);

        stub.attachEffect(null);
        
        if(status == SongStudioStatus.Previewing || status == SongStudioStatus.Stopped){
        	return;
        }

        mixer1.setInputNode(recordBus, mic);
        
        // Example: a skipTime of 100 drops the first getSamples(100) mic frames. A skipTime of
        // -100 writes 100 ms of zero bytes into fifo1, so the vocal lags the song by that much.
        if(skipTime>0){
            skipFrame = mDescription.getSamples(skipTime);
        }else if(skipTime<0){
        	byte [] pad = new byte[mDescription.getByteSize(-skipTime)];
        	fifo1.write(pad, pad.length);
        }

        Logger.log(TAG, "skipTime: "+skipTime);
        // From here, MicRenderCallback and Mix1RenderCallback accept mic frames.
        isReady = true;

        speaker.prepare();
        mic.prepare();

        speaker.startNode();
        
        if(isSlice){
            encoder.pausePush();
            videoencoder.pausePush();
        }else{
        	encoder.resumePush();
        	videoencoder.resumePush();
        }
        // Mic capture and the audio encoder wait for the speaker's first marker, and the mic
        // buffer is cut using the marker's beginMsec.
        speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
			
			@Override
			public void onMarkerFirst( int beginMsec) {
                if(status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped){
                    Logger.log(TAG, "setOnMarkerListen: status "+status);
                    mic.startNode();
                    mic.cutBuffer(beginMsec);
                    encoder.startNode();
                }
			}
		});
    }
    
    /**
     * Renders the final audio. Both PCM files are reread from delayBeginMic, and totalDelayPos is
     * applied to the vocal: zero padding in fifo1 if negative, skipped bytes if positive. mixer is
     * rewired so bus 0 reads the song through Mix1RenderCallback and bus 1 reads the vocal through
     * the stub. The save encoder starts 500 ms later and writes audioFilePath.
     */
    public void save() {
    	stopNoCallback();
    	
    	finishFlag = 0;
    	fifo.clear();
    	fifo1.clear();
    	savedFrame = 0;
        status = SongStudioStatus.Saving;
        Logger.log(TAG, "status: "+status+"; totalDealyPos: "+totalDelayPos);
        // With a target of one, the first counted node finish completes the save and triggers the
        // merge.
        savingQuitCount = 1;

        encoder.setFinishListener(flistener);

        saveEncoder.setInputNode(0, mixer);
        mixer.setName("mixer");
        mixer1.setName("mixer1");

        long start = mDescription.getByteSize(delayBeginMic);
        try {
        	if(recordRos!=null){
        		recordRos.close();
        	}
        	recordRos = new RandomAccessFile(RecordFilePath, "r");
            recordRos.getChannel().position(start);
            if(totalDelayPos<0){
            	fifo1.clear();
            	// Example: a totalDelayPos of -8820 places 8820 zero bytes ahead of the vocal in
            	// fifo1.
            	byte[] out = new byte[(int) -totalDelayPos];
            	fifo1.write(out, out.length);
            }
            else if(totalDelayPos>0){
                recordRos.skipBytes((int)totalDelayPos);
            }
            
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
        	if(songRos!=null){
        		songRos.close();
        	}
        	songRos = new RandomAccessFile(songPcmFilePath, "r");
            songRos.getChannel().position(start);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (effect != null)
            effect.reset();


        {
            enableEffect(EffectEnable);
        }

        mic.attachEffect(null);

        {
            mixer.setInputNode(recordBus, stub);
            stub.setRenderCallback(songBus, stubCallback);
            mixer.disableBus(recordBus, false);
            mixer.setRenderCallback(songBus, mix1Callback);
            mixer.setRenderCallback(recordBus, null);
            mixer.setInputNode(songBus, null);
        }


        Logger.log("dbgtracesave", "begin");
		mBeginSave = System.currentTimeMillis();
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mixer.setFinishListener(flistener);
		        saveEncoder.setFinishListener(flistener);
		        saveEncoder.setFile(audioFilePath, mDescription);
		        saveEncoder.startNode();
			}
		}, 500);
		
        Logger.log(TAG, "save staring");
    }
    
    /**
     * Opens the local file and resumes audio and video pushing on a background thread.
     * Mix1RenderCallback launches it once in slice mode.
     */
    class startRtmpTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			startLocalFile();
			encoder.resumePush();
			videoencoder.resumePush();
			return null;
		}
    	
    }
    
    /**
     * Decodes videoFilePath on a new thread and re-pushes its frames through videoBlockEncoder,
     * resetting the save clock to zero first.
     */
    private void startVideoDecoder(){
    	mCurrentSaveTime  = 0;
    	FileInStream stream = new FileInStream(videoFilePath);
    	stream.startDecode();
    	new Thread(new readVideoRunner(stream)).start();
    }
    
    private long mCurrentSaveTime = 0;
    /**
     * Loops until the end frame, skipping empty reads and pushing each frame at its own timestamp.
     * The end frame is reported to FinishHandler as a video encoder finish, which stops the RTMP
     * client.
     */
    private class readVideoRunner implements Runnable {
    	private FileInStream inStream = null;
    	public readVideoRunner(FileInStream stream) {
    		inStream = stream;
    	}

		@Override
		public void run() {
			if(inStream == null) return;
			while(true){
				VideoFrame frame = inStream.readVideo();
				if(frame == null||frame.mData==null||frame.mSize==null) continue;
				if (frame.mSize.isEnd == 1) {
					Logger.log("FileInStream", "read end frame");
					Logger.log("SongStudio2", "video stop");
					AudioNode node = new AudioNode();
					node.setType(AudioNode.AudioNodeType.VideoNodeType_Encoder);
					flistener.onFinished(node);
					return;
				}
				Logger.log("ffmpeg_dev", "videoencoder push video: "+frame.mSize.mCurrent);
				videoBlockEncoder.pushVideo(frame.mData, frame.mSize.mCurrent, false);
				mCurrentSaveTime = frame.mSize.mCurrent;
			}
		}
    	
    }

	/**
	 * Unlike stop, this halts only a running preview, through the speaker's stopNoCallback. Status
	 * becomes Stopped while imStop is true.
	 */
	private void stopNoCallback() {
        SongStudioStatus prevStatus = status;
    	this.closeFile();
        switch (prevStatus) {
        case Previewing:
            speaker.stopNoCallback();
            break;
        default:
            break;
        }
    	if(imStop){
            status = SongStudioStatus.Stopped;
        }
	}
    
    /**
     * Acts only once the record file is open. It stores the delay and converts delay plus
     * initDelayTime into the byte offset totalDelayPos. It then moves the record file to the song
     * file's position plus that offset, rounded down to a multiple of four bytes or clamped to
     * zero. Example: song at 40000 with offset -44100 gives a negative position, so the vocal
     * starts at 0.
     */
    @Override
    public void setDelay(long delay, boolean isEffective){
        	if(recordRos!=null){
        		this.totalDelayTime = delay;
            this.allDelayTime = totalDelayTime+initDelayTime;
        	this.totalDelayPos = mDescription.getByteSize(allDelayTime);
            Logger.log(TAG,  "seek totalDelayPos :" +totalDelayPos);
            Logger.log(TAG,  "seekDelayTime :" +delay);
            Logger.log(TAG,  "totalDelayTime :" +totalDelayTime);
            Logger.log(TAG,  "initDelayTime: " +initDelayTime);
            Logger.log(TAG,  "allDelayTime: " +allDelayTime);
            try {
				synchronized(recordRos){
					long pos = songRos.getFilePointer()+totalDelayPos;
					if(pos<0){
						recordRos.seek(0);
					}else{
						pos = pos/4*4;
						recordRos.seek(pos);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        	}
    }

    @Override
    public void setPitch(int pitch){
        if (soundEffect != null){
            soundEffect.setPitch(pitch);
            if(pitchListener!=null){
            	pitchListener.OnChange(pitch);
            }
        }
    }

    /**
     * Only works from Recording; it freezes the encoders, mic and speaker in place until resume.
     */
    @Override
    public void pause(){
        if(status!=SongStudioStatus.Recording)
            return;
        status = SongStudioStatus.Paused;
		encoder.pause();
        videoencoder.pause();
        mic.pause();
        speaker.pause();
    }

    @Override
    public void resume(){
        if(status!=SongStudioStatus.Paused)
            return;
        status = SongStudioStatus.Recording;
        mic.resume();
        speaker.play();
		encoder.resume();
        videoencoder.resume();
    }

	/**
	 * A mic reading above 2 counts as singing.
	 */
	@Override
	public boolean isSinging(){
		int ret = mic.getVice();
		Logger.log("isSinging", "ret: "+ret);
		return ret>2;
	}
	
	long lastPlayTime = 0;
	

	
	/**
	 * Crops a requiredWidth by requiredHeight window from a YUV 420 frame with a Y plane followed
	 * by interleaved chroma at half height, then rotates it for 90 or 270. offset is a percentage
	 * of the input width. For a 640-wide input with offset 10 the crop starts at column 64, or for
	 * 180 and 270 at 640 − 360 − 64 = 216. Rows are copied from the top, so requiredHeight cannot
	 * exceed inputHeight.
	 */
	private byte[] cutYUV420(byte[] input, int inputWidth, int inputHeight, int requiredWidth, int requiredHeight, int angle, long offset) {
		int videoSize_I = inputHeight * inputWidth;

		int videoSize_OUT = requiredWidth * requiredHeight;
		byte[] videoData_Y_OUT = new byte[(int) ((videoSize_OUT) * 1.5)];
		int row = requiredHeight;
		int w_r = 0;
		int column_src = (int) (offset * inputWidth / 100) + w_r;
		int column_dst = requiredWidth;
		// mirrored orientations take the crop from the opposite side
		if(angle == 270 || angle == 180){
			column_src = inputWidth - requiredWidth - column_src;
			if(column_src<0){
				column_src = 0;
			}
		}

		// start on an even column so each interleaved U/V pair is copied whole
		column_src &= ~1;

		// copy Y
		for (int i = 0; i < row; ++i) {
			System.arraycopy(input, i * inputWidth + column_src, videoData_Y_OUT, i * column_dst, column_dst);
		}

		int row_u = row / 2;
		int column_u_dst = column_dst;
		int offset_u_src = column_src;

		// copy interleaved UV
		for (int i = 0; i < row_u; ++i) {
			// Chroma rows start at videoSize_I and advance one input width per output row, because
			// each chroma row serves two luma rows.
			System.arraycopy(input, offset_u_src + videoSize_I, videoData_Y_OUT, i * column_u_dst + videoSize_OUT, column_u_dst);
			offset_u_src += inputWidth;
		}

		if(angle == 90){
			videoData_Y_OUT = YuvUtils.rotate90(videoData_Y_OUT, requiredWidth, requiredHeight);
		}else if(angle == 270){
			videoData_Y_OUT = YuvUtils.rotate270(videoData_Y_OUT, requiredWidth, requiredHeight);
		}
		return videoData_Y_OUT;
	}
	
	/**
	 * Always crops to 360 by 480.
	 */
	private byte[] processVideoData(byte[] data, int w, int h, int angel, long offset){
			return cutYUV420(data, w, h, 360, 480, angel, offset);
	}
	/**
	 * Accepts camera frames only while recording. Unless copy is set the frame is cropped and
	 * rotated; with copy the first len bytes are used as they are. A frame is pushed only when
	 * playback time has advanced beyond the minimum gap since the last push. For example, with the
	 * last push at 1000 and a minimum of 28, a frame at 1020 is dropped and one at 1030 is pushed.
	 * The preview view draws every accepted frame.
	 */
	public void pushVideoData(byte[] data, int len, int w, int h, int angel, long offset, boolean copy){
		if (videoencoder == null || status != SongStudioStatus.Recording)
			return;
		byte[] rData = new byte[len];
		if (!copy)
			rData = processVideoData(data, w, h, angel, offset);
		else
			System.arraycopy(data, 0, rData, 0, len);
		long current = getTotalPlaybackTime();
		long delayPeriod = current - lastPlayTime;
		long minDelay = MIN_DELAY_TIME > videoencoder.getMinDealyTime() ? MIN_DELAY_TIME : videoencoder.getMinDealyTime();
		if (delayPeriod > minDelay) {

			videoencoder.pushVideo(rData, current, copy);
			lastPlayTime = current;
			Logger.log(TAG, "push video: " + current);
		} else {
			Logger.log(TAG, "drop video: " + current);
		}
		if (mPlayView != null) {
			mPlayView.drawFrame(480, 360, rData);
		}
	}

	/**
	 * Returns the video encoder's pause holder bytes, or null when there is no encoder.
	 */
	public byte[] getPauseData() {
		if (videoencoder != null) {
			return videoencoder.getPauseHolder();
		}
		return null;
	}


    @Override
    public long getCurrentPlaybackTime(){
        return speaker.getCurrentPlaybackTime();
    }
    
    @Override
    public long getTotalPlaybackTime(){
        return speaker.getTotalPlaybackTime();
    }
    
    /**
     * Song file length and position are reported relative to the byte offset of delayBeginMic; the
     * record file values are absolute. Each of these returns 0 when its file is closed or on an
     * I/O error.
     */
    public long getSongRosLength(){
    	if(songRos!=null)
			try {
				return songRos.length()-mDescription.getByteSize(delayBeginMic);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	return 0;
    }
    
    public long getSongRosPointer(){
    	try {
    		if(songRos!=null){
				return songRos.getFilePointer()-mDescription.getByteSize(delayBeginMic);
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return 0;
    }
    
    public long getRecordRosLength(){
    	try {
    		if(recordRos!=null)
				return recordRos.length();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return 0;
    }
    
    public long getRecordRosPointer(){
    	try {
    		if(recordRos!=null)
				return recordRos.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return 0;
    }
	
    public long getMillsByByte(long byteSize){
        return mDescription.getMillsByByte(byteSize);
    }

    /**
     * Milliseconds of audio that StubRenderCallback has emitted so far during the save.
     */
    public double getSavingProgress(){
        return mDescription.getMillsByFrame(savedFrame);
    }
    
    public void seek(double rate){
        decoder.seek(rate);
    }
    
    /**
     * Pending seek in bytes, which Mix1RenderCallback applies and clears on its next preview or
     * save block. Zero means no seek is pending.
     */
    int seekPos = 0;
    
	/**
	 * Clamps pos so that pos + totalDelayPos stays within the record file, then adds the byte
	 * offset of delayBeginMic. Example: with a length of 1000000, an offset of 2000 and pos
	 * 999000, pos becomes 998000. Nothing is queued while the record file is closed.
	 */
	public void seekToPosition(int pos) {
		try {
			if (recordRos != null) {
				if (pos + totalDelayPos > recordRos.length()) {
					pos = (int) (recordRos.length() - totalDelayPos);
				} else if (pos + totalDelayPos < 0) {
					pos = 0;
				}
				seekPos = pos;
				seekPos += mDescription.getByteSize(delayBeginMic);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.log(TAG, "PositionseekToPosition" + pos);
	}

	public void seekToMillsec(long mills) {
		seekToPosition(mDescription.getByteSize(mills));
	}

    @Override
    public void setSkipTime(long time) {
    }

    /**
     * Reports isWriting on any of the four buffers, and false until record has created all of
     * them.
     */
    @Override
    public boolean isWritingByteBuffer() {
    	if(recordBuffer1==null||recordBuffer2==null||songBuffer1==null||songBuffer2==null)
    		return false;
        return recordBuffer1.isWriting || recordBuffer2.isWriting || songBuffer1.isWriting || songBuffer2.isWriting;
    }

    /**
     * Flushes what the double buffers hold into their files. flip exposes the written bytes, the
     * channel writes them at its current position, and clear readies the buffer again. Null
     * buffers are skipped.
     */
    @Override
    public void saveBuffer(){
		try {
			if (recordBuffer1 != null) {
				((Buffer) recordBuffer1.getByteBuffer()).flip();
				recordRos.getChannel().write(recordBuffer1.getByteBuffer());
				((Buffer) recordBuffer1.getByteBuffer()).clear();
			}
			if (recordBuffer2 != null) {
				((Buffer) recordBuffer2.getByteBuffer()).flip();
				recordRos.getChannel().write(recordBuffer2.getByteBuffer());
				((Buffer) recordBuffer2.getByteBuffer()).clear();
			}

			if (songBuffer1 != null) {
				((Buffer) songBuffer1.getByteBuffer()).flip();
				songRos.getChannel().write(songBuffer1.getByteBuffer());
				((Buffer) songBuffer1.getByteBuffer()).clear();
			}
			if (songBuffer2 != null) {
				((Buffer) songBuffer2.getByteBuffer()).flip();
				songRos.getChannel().write(songBuffer2.getByteBuffer());
				((Buffer) songBuffer2.getByteBuffer()).clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Changing songs is not supported; this always returns false.
	 */
	@Override
	public boolean ChangeSong(Song song) {
		return false;
	}

}
