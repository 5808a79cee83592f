/*
 * Runs a live karaoke session: a decoded song and the microphone are mixed and played on the
 * speaker, and the same audio is mixed again and published over RTMP, with optional camera video.
 * The constructors call configRealTime, which wires the graph: decoder and mic feed mixer1, whose
 * output goes to the speaker, and whose render callback copies each block into fifo (song) and
 * fifo1 (mic). The second mixer pulls those fifos through mixCallbackRT and feeds the audio
 * encoder. record() builds the RTMP channels, starts the decoder and speaker, and starts the mic
 * and encoder when the speaker reports its first marker. A shared finish listener counts node
 * completions to decide when the session has stopped.
 */
package com.garretra.songstudio;

import cn.symetix.gallavia.rtmpclient.AudioPubChannel;
import cn.symetix.gallavia.rtmpclient.Client;
import cn.symetix.gallavia.rtmpclient.NetStream;
import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.VideoPlayerInterface;
import cn.symetix.gallavia.rtmpclient.VideoPubChannel;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.melnodex.child.story.App;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.utils.DpUtil;
import com.gallavia.ksing.utils.YuvUtils;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.PreferenceUtils;
import com.gallavia.ksing.utils.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiveSongStudio extends BaseSongStudio {
    final public static String TAG = "SongStudio2";

    /**
     * Bus indices shared by both mixers and by setVolume: bus 0 carries the song and bus 1 the
     * recorded voice.
     */
    final public static int songBus = 0;
    final public static int recordBus = 1;

    static {
        // Runs once when the class is first loaded, before any studio is built; if a native
        // library cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    FFAudioDecoder decoder = new FFAudioDecoder();

    RtmpClientAudioEncoder encoder = new RtmpClientAudioEncoder();
    private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder(false);
    AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    AudioNodeMixer mixer = new AudioNodeMixer();
    AudioNodeMixer mixer1 = new AudioNodeMixer();
    AudioNodeMic mic = new AudioNodeMic(524288);
    /**
     * Takes the effect instead of the mic while the status is Saving or Previewing (see
     * enableEffect); record() detaches it again.
     */
    private AudioNodeStub stub = new AudioNodeStub();

    /**
     * Set by onValueChanged during recording; together with isRealTime it decides whether the
     * voice bus on mixer1 is heard on the speaker.
     */
    boolean isHeadPhone = false;
    boolean isRealTime = false;

    // Skip the first skipTime millis in record.
    long skipTime = 0;
    /**
     * skipFrame holds the remaining mic samples to drop, set from skipTime in record(). totalFrame
     * counts every mic sample seen while recording, skipped or not, and drives getDuration.
     * isReady gates mic writes into fifo1.
     */
    boolean isTimeAdjusted = false;
    long totalFrame = 0;
    long savedFrame = 0;
    long skipFrame = 0;
    boolean imStop = true;
    boolean isReady = false;

    // video data
    private int mWidth, mHeight;
    /**
     * Input and output video sizes passed to VideoPubChannel; they are applied only when
     * isSetInOutSize finds all four above zero.
     */
    private int mOutWidth, mOutHeight;
    private VideoPlayerInterface mPlayView = null;
    private int mBitRate = -1;
    private int mQuality = 0;

    /**
     * Only Perform mode allows ChangeSong to swap tracks while recording.
     */
    public enum SongStudioMod {
        Normal,
        Perform,
    }
    public SongStudioMod mMod = SongStudioMod.Normal;

    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();

    /**
     * mixerFrameSize is the byte size of one sample frame in mixer's output format; mixCallbackRT
     * multiplies sample counts by it to get byte counts.
     */
    int latency = 0;
    int mixerFrameSize = 0;
    public String recordFifoFileURL = DpUtil.getStoragePath() + "/recorFifo.mp4";
    File outputFile = new File(recordFifoFileURL);
    FileOutputStream fos = null;

    /**
     * fifo holds song-bus audio and fifo1 mic-bus audio; mix1Callback writes them and
     * mixCallbackRT reads them, so these fifos are the only link between the speaker path and the
     * encoder path.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;

    /**
     * Supplies mixer's buses from the fifos. While recording it waits until the fifo for this bus
     * holds a full block, sleeping half a block's duration per pass. It gives up waiting once the
     * decoder is Stopped with less than a block left. An interrupt is printed and the wait goes
     * on.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int nodeIdx, byte[] data, int samples) {
            AudioWrapBuffer tmpFifo;
            if (nodeIdx == songBus) {
                tmpFifo = fifo;
            } else {
                tmpFifo = fifo1;
            }

            if (status == SongStudioStatus.Recording) {
                // Wait for enough data in the fifo, unless the decoder is Stopped with too little buffered.
                while (!(decoder.getStatus() == FFAudioDecoder.Stopped &&
                        decoder.getBufferUsedSize() < samples * mixerFrameSize) &&
                        tmpFifo.contentSize() < samples * mixerFrameSize) {

                    long mills = mixer.getOutputStreamFormat().getMillsByFrame(samples);
                    try {
                        Thread.sleep(mills / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                // A short read returns fewer samples than asked. It stops the mic and the speaker,
                // so the encoder receives the last partial block and the graph winds down through
                // the finish listener.
                int readed = tmpFifo.read(data, samples * mixerFrameSize);
                int readSamples = readed / mixerFrameSize;

                if (readSamples < samples && status == SongStudioStatus.Recording) {
                    if (mic.isRunning) mic.syncStop();
                    speaker.syncStop();
                }
                samples = readSamples;
            } //endif

            return samples;
        }
    };

    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;

    /**
     * Called as mixer1 pulls each block from the decoder and the mic. It copies the block into the
     * matching fifo and returns the sample count actually stored, so a full fifo shortens the
     * block reported back. Outside Recording it passes data through untouched.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int nodeIdx, byte[] data, int samples) {
            if (status == SongStudioStatus.Recording) {
                AudioWrapBuffer tmpFifo;
                if (nodeIdx == songBus) {
                    tmpFifo = fifo;
                } else {
                    tmpFifo = fifo1;
                }

                // Mic data is stored only after record() has set isReady and the mic has started.
                // Skipping subtracts whole blocks, so it overshoots. With skipFrame 1000 and
                // 480-sample blocks it goes 520, 40, -440: three blocks are dropped and the fourth
                // is written.
                if (nodeIdx == recordBus) {
                    if (mic.isRunning && isReady) {
                        totalFrame += samples;

                        if (skipFrame > 0) {
                            skipFrame -= samples;
                        } else {
                            int size = samples * mixer1.getSampleSize();
                            int written = tmpFifo.write(data, size);
                            samples = written / mixer1.getSampleSize();
                        }
                    } //endif
                } else if (nodeIdx == songBus) {
                    int size = samples * mixer1.getSampleSize();
                    int written = tmpFifo.write(data, size);
                    samples = written / mixer1.getSampleSize();
                } //endif
            }

            return samples;
        }

    };

    // Mic data passes through unchanged.
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {
        // Installed on the mic's bus 0 in configRealTime; returning the count unchanged keeps
        // every captured sample.
        @Override
        public int renderCallback(int nodeIdx, byte[] data, int samples) {
            return samples;
        }
    };

    /**
     * Called once from each constructor. It sets all node formats to sd_24K, gives every node the
     * shared finish listener, and routes encoder interrupts to interruptlistener. It sets up the
     * voice effect and the song pitch effect at pitch 0, and connects mixer1 to the speaker and
     * mixer to the encoder.
     */
    void configRealTime() {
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
        soundEffect.reset();
        soundEffect.setPitch(0);

        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);

        mixer1.setOutputStreamFormat(sd_24K);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);

        mixer.setOutputStreamFormat(sd_24K);
        mixer.setInputBusNumber(2);
        // Only bus 1 is bound here; bus 0 of mixer gets the same callback in record(), where its
        // input node is also cleared so both buses read from the fifos.
        mixer.setRenderCallback(1, mixCallbackRT);
        // Must follow setOutputStreamFormat, because mixCallbackRT depends on this size for every
        // byte count.
        this.mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();
        mic.setOutputStreamFormat(sd_24K);

        mixer.setName("mixer");
        mixer1.setName("mixer1");

        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(0, mixer1);

        encoder.setInputNode(0, mixer);

        latency = sd_24K.getByteSize(speaker.getLatency() + mic.getLatency());
        // The value ends up as the byte size of 1000 ms in sd_24K, so each fifo below holds about
        // ten seconds of audio.
        latency = sd_24K.getByteSize(1000);
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);
    }

    public void attachPlayView(VideoPlayerInterface playView) {
        // The view receives each processed frame from pushVideoData, whether or not that frame is
        // throttled.
        mPlayView = playView;
    }

    /**
     * Only stores the sizes; they take effect when initRtmpClient next builds a video channel.
     */
    public void initInOutVideo(int width, int height, int outWidth, int outHeight, int bitrate, int quality) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitrate;
        mQuality = quality;
    }

    /**
     * Like initInOutVideo, but also resizes a video channel that is already publishing.
     */
    public void updateInOutVideo(int width, int height, int outWidth, int outHeight, int bitrate, int quality) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitrate;
        mQuality = quality;
        if (mVideoInput != null) {
            mVideoInput.updateVideoSize(new VideoSize(mWidth, mHeight), new VideoSize(mOutWidth, mOutHeight), mBitRate, mQuality);
        }
    }

    public boolean isSetInOutSize() {
        return mWidth > 0 && mHeight > 0 && mOutWidth > 0 && mOutHeight > 0;
    }

    /**
     * Delegates with real-time on and Normal mode, storing the three strings as the record URL,
     * params and checksum rather than as mAudioUrl or mVideoUrl.
     */
    public LiveSongStudio(Song song, String xtcpub, String xtcpuburl, String opt) {
        this(song, true, xtcpub, xtcpuburl, opt, SongStudioMod.Normal);
    }

    // @param SongStudioMod, The default value is SongStudioMod.Normal
    public LiveSongStudio(Song song, boolean isRealTime, String pubUrl, String pubParams, String pubToken, SongStudioMod mod) {
        this.song = song;
        this.isRealTime = isRealTime;
        mRecordUrl = pubUrl;
        mParams = pubParams;
        mChecksum = pubToken;
        if (mod != null) {
            mMod = mod;
        }
        configRealTime();
    }

    // @param SongStudioMod, The default value is SongStudioMod.Normal
    public LiveSongStudio(Song song, boolean isRealTime, String audio_url, String video_url, SongStudioMod mod , boolean isVideo) {
        this.song = song;
        this.isRealTime = isRealTime;
        mAudioUrl = audio_url;
        mVideoUrl = video_url;
        if (mod != null) {
            mMod = mod;
        }
        mPushVideo = isVideo;
        configRealTime();
    }

    @Override
    public void setSkipTime(long time) {
        skipTime = time;
    }

    @Override
    public void onValueChanged(String key, Object value) {
        if (status == SongStudioStatus.Recording && key.equals("headphone")) {
            isHeadPhone = (Boolean) value;
            if (isHeadPhone) {
                mic.changeVoicePlayBack(1);
            } else {
                mic.changeVoicePlayBack(0);
            }

            if (!isRealTime) {
                mixer1.disableBus(recordBus, true);
            } else {
                if(!isHeadPhone) {
                    mixer1.disableBus(recordBus, true);
                } else {
                    mixer1.disableBus(recordBus, false);
                }
            }
        }
    }

    /**
     * sd_24K is the single format used by every node, fifo size and time conversion in this class.
     */
    StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
    StreamDescription sd_44K = new StreamDescription(44100, 2, 1);

    public String mRecordUrl = null;
    public String mParams = null;
    public String mChecksum = null;
    public String mAudioUrl = null;
    public String mVideoUrl = null;
    private boolean mPushVideo = false;
    // Pub Objects
    private PubInterface mAudioInput = null;
    private PubInterface mVideoInput = null;
    private PubInterface mOnlyAudioInput = null;

    @Override
    public boolean ChangeSong(Song song) {
        if (this.mMod != SongStudioMod.Perform) {
            return false;
        }
        if (this.status != SongStudioStatus.Recording) {
            return false;
        }

        this.song = song;

        if (decoder.getStatus() == FFAudioDecoder.Playing ||
                decoder.getStatus() == FFAudioDecoder.Completed) {
            decoder.setMod(mMod);
            decoder.stopDecoder();
            if (song != null)
                decoder.setDataSource(song.fileURL, sd_24K);
            decoder.reset();
            decoder.startNode();
            speaker.changeLastPlaybackHeadPosition();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Always builds an audio-only client from mAudioUrl, with cid 3 and sid 2. When video
     * publishing is on, it also builds clients from mVideoUrl in the layout that processURLS
     * reports. Clients are registered first, then channels are started, and the manager starts
     * last. Any exception leaves record() to report an error.
     */
    public void initRtmpClient() throws Exception {
        boolean isPub = mPushVideo;

        // Each URL is split into at least two parts: the first is passed to Client and the second
        // to NetStream. mVideoUrl is split into two separate arrays, and both are given to
        // processURLS.
        String[] audio_urls = UrlUtil.split(mAudioUrl);
        String[] video_urls = UrlUtil.split(mVideoUrl);
        String[] videourls = UrlUtil.split(mVideoUrl);

        // 检查 url 地址正确性
        if (audio_urls == null || audio_urls.length < 2) throw new Exception();

        Client client = null;
        AudioPubChannel audiochannel = null;
        AudioPubChannel onlyaudiochannel = new AudioPubChannel(audio_urls[0], null);
        VideoPubChannel videochannel = null;
        Client vclient = null;

        onlyaudiochannel.setSid(2);
        onlyaudiochannel.setCid(3);

        NetStream onlyaudioStream = new NetStream(audio_urls[1], onlyaudiochannel, null, true);
        onlyaudioStream.setSid(2);
        Client onlyclient = new Client(audio_urls[0], null);
        onlyclient.setCid(3);
        onlyclient.addStream(onlyaudioStream);

        if (isPub) {
            RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(video_urls, videourls);
            Logger.log("devlog", "initRtmpClient processURLS type: " + type);
            audiochannel = new AudioPubChannel(video_urls[0], null);
            audiochannel.setSid(2);
            audiochannel.setCid(2);
            NetStream audioStream, videoStream;
            switch (type) {
                // One NetStream carries both the audio and the video channel on a single client
                // with cid 2.
                case ONE_STREAM:
                    // 1 audio 2 video urls same
                    // audio client as client | audio stream, audio pub, video pub | 1 -> 1
                    if (isPub) {
                        videochannel = new VideoPubChannel(videourls[1], null);
                        videochannel.setSid(2);
                        videochannel.setCid(2);
                        videochannel.setOutQuality(mBitRate, mQuality);
                        if (isSetInOutSize()) {
                            videochannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                        }
                    }

                    audioStream = new NetStream(video_urls[1], audiochannel, videochannel, true);
                    audioStream.setSid(2);
                    client = new Client(video_urls[0], null);
                    client.setCid(2);
                    client.addStream(audioStream);
                    vclient = null;
                    break;
                // Video gets its own client, with cid 3 like the audio-only client, while the
                // combined audio stays on cid 2.
                case TWO_CLIENT:
                    // 2 clients
                    // audio client as client | audio stream+pub | 1 -> 1, video client as vclient | video stream+pub | 1 -> 1
                    if (isPub) {
                        videochannel = new VideoPubChannel(videourls[1], null);
                        videochannel.setSid(2);
                        videochannel.setCid(3);
                        videochannel.setOutQuality(mBitRate, mQuality);
                        if (isSetInOutSize()) {
                            videochannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                        }
                        videoStream = new NetStream(videourls[1], null, videochannel, true);
                        vclient = new Client(videourls[0], null);
                        videoStream.setSid(2);
                        vclient.setCid(3);
                        vclient.addStream(videoStream);
                    }
                    audioStream = new NetStream(video_urls[1], audiochannel, null, true);
                    client = new Client(video_urls[0], null);
                    audioStream.setSid(2);
                    client.setCid(2);
                    client.addStream(audioStream);
                    break;
                // One client with cid 2 carries two streams: audio on sid 2 and video on sid 3.
                case ONE_CLIENT:
                    // 1 client 2 streams
                    // client as client | audio stream+pub, video stream+pub | 1 -> 1
                    if (isPub) {
                        videochannel = new VideoPubChannel(videourls[1], null);
                        videochannel.setSid(3);
                        videochannel.setCid(2);
                        videochannel.setOutQuality(mBitRate, mQuality);
                        if (isSetInOutSize()) {
                            videochannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                        }
                        videoStream = new NetStream(videourls[1], null, videochannel, true);
                        videoStream.setSid(3);
                    } else {
                        videoStream = null;
                        videochannel = null;
                    }
                    audioStream = new NetStream(video_urls[1], audiochannel, null, true);
                    client = new Client(video_urls[0], null);
                    audioStream.setSid(2);
                    client.setCid(2);
                    client.addStream(audioStream);
                    client.addStream(videoStream);
                    vclient = null;
                    break;
                // Audio only; no video channel is created, so mVideoInput is not replaced.
                case ERROR:
                    audioStream = new NetStream(video_urls[1], audiochannel, null, true);
                    audioStream.setSid(2);
                    client = new Client(video_urls[0], null);
                    client.setCid(2);
                    client.addStream(audioStream);
                    vclient = null;
                    videochannel = null;
                    break;
            }
        }

        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
        if (client != null) {
            Logger.log("devlog", "audio client cid: " + client.cid);
            Logger.log("devlog", "audio url 0: " + video_urls[0]);
            Logger.log("devlog", "audio url 1: " + video_urls[1]);
            manager.addClient(client);
        }
        if (vclient != null) {
            Logger.log("devlog", "video client cid: " + vclient.cid);
            Logger.log("devlog", "video url 0: " + videourls[0]);
            Logger.log("devlog", "video url 1: " + videourls[1]);
            manager.addClient(vclient);
        }
        Logger.log("devlog", "audio client cid: " + onlyclient.cid);
        Logger.log("devlog", "audio url 0: " + audio_urls[0]);
        Logger.log("devlog", "audio url 1: " + audio_urls[1]);
        manager.addClient(onlyclient);
        if (audiochannel != null) {
            Logger.log("devlog", "audiochannel sid: " + audiochannel.getSid() + "; cid: " + audiochannel.getCid());
            // Any channel left from an earlier call is stopped before the new one takes its place.
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput = null;
            }
            mAudioInput = audiochannel;
            audiochannel.startChannel();
        }
        if (videochannel != null) {
            Logger.log("devlog", "videochannel sid: " + videochannel.getSid() + "; cid: " + videochannel.getCid());
            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput = null;
            }
            mVideoInput = videochannel;
            videochannel.startChannel();
        }
        Logger.log("devlog", "onlyaudiochannel sid: " + onlyaudiochannel.getSid() + "; cid: " + onlyaudiochannel.getCid());
        if (mOnlyAudioInput != null) {
            mOnlyAudioInput.stop();
            mOnlyAudioInput = null;
        }
        mOnlyAudioInput = onlyaudiochannel;
        onlyaudiochannel.startChannel();
        manager.startManager();
    }

    /**
     * Stops all three channels, then the manager connections numbered 2 and 3, the same numbers
     * used as cids in initRtmpClient. The finish listener also calls this when the encoder
     * finishes.
     */
    public void stopRtmpClient() {
        if (mAudioInput != null) {
            mAudioInput.stop();
            mAudioInput = null;
        }
        if (mVideoInput != null) {
            mVideoInput.stop();
            mVideoInput = null;
        }
        if (mOnlyAudioInput != null) {
            mOnlyAudioInput.stop();
            mOnlyAudioInput = null;
        }
        RtmpClientManager2.getInstance().stopConnect(2);
        RtmpClientManager2.getInstance().stopConnect(3);
        Logger.log("devlog", "stopRtmpClient");
    }

    /**
     * A failure in initRtmpClient (no or a malformed audio url) is reported to the interrupt
     * listener as an error, and recording does not start, since nothing could be published.
     */
    @Override
    public void record() {
        // Resets the video throttle so the first frame of a new session is not dropped against the
        // old timestamp.
        lastPlayTime = 0;
        try {
            initRtmpClient();
        } catch (Exception e) {
            e.printStackTrace();
            if (onInterruptListener != null) {
                onInterruptListener.OnInterrupted(this, AudioNode.InterruptAction.Error);
            }
            return;
        }
        // Status becomes Recording only after the channels exist; the render callbacks and
        // pushVideoData check it on every block.
        status = SongStudioStatus.Recording;
        if (!isRealTime) {
            mixer1.disableBus(recordBus, true);
        }
        fifo.clear();
        fifo1.clear();
        effect.reset();

        totalFrame = 0;
        // Only mixer1 gets a node on bus 0. mixer's song bus reads fifo instead, and the encoder
        // side is fed entirely from the fifos.
        mixer1.setInputNode(0, decoder);    // decoder->mixer1->speaker
        mixer.setInputNode(0, null);
        mixer.setRenderCallback(songBus, mixCallbackRT);
        decoder.setMod(mMod);
        if (song != null)
            decoder.setDataSource(song.fileURL, sd_24K);
        decoder.reset();
        soundEffect.reset();
        decoder.attachEffect(soundEffect);

        if (isSlice) {
            decoder.setStartEndTime(sliceBegin, sliceEnd);
        } else {
            decoder.setStartEndTime(-1, -1);
        }

        decoder.startNode();

        // With a combined channel, the encoder publishes to both it and the audio-only channel;
        // otherwise it publishes only to the audio-only channel.
        if (mAudioInput != null) {
            encoder.setPubChannel(mAudioInput);
            encoder.setPubChannel2(mOnlyAudioInput);
        } else {
            encoder.setPubChannel(mOnlyAudioInput);
        }

        if (mVideoInput != null) {
            videoencoder.setPubChannel(mVideoInput);
            // Stopped before starting, so a retry does not leave a running encoder from the
            // previous take.
            videoencoder.stopNode();
            videoencoder.startNode();
        }

        mic.setRecordException(mRecordException);
        mic.reset();

        enableEffect(EffectEnable);
        stub.attachEffect(null);

        if (status == SongStudioStatus.Previewing ||
                status == SongStudioStatus.Stopped)
            return;

        mixer1.setInputNode(recordBus, mic);    // mic->mixer1->speaker

        if (skipTime > 0) {
            // Example of the negative branch: skipTime -200 writes 200 ms of zero bytes into fifo1
            // ahead of any mic data, delaying the voice by that much against the song in the
            // encoded mix.
            skipFrame = sd_24K.getSamples(skipTime);
        } else if (skipTime < 0) {
            byte[] bytes = new byte[sd_24K.getByteSize(-skipTime)];
            fifo1.write(bytes, bytes.length);
        }
        Logger.log(TAG, "skipTime: " + skipTime);

        // Must be set before the speaker starts, since mic data reaching mix1Callback is discarded
        // until then.
        isReady = true;

        speaker.prepare();
        mic.prepare();

        speaker.startNode();

        // 监听扬声器的进度，开始录制。
        speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
            @Override
            public void onMarkerFirst(int currentPostition) {
                if (status == SongStudioStatus.Previewing ||
                        status == SongStudioStatus.Stopped)
                    return;
                Logger.log(TAG, "setOnMarkerListen: status " + status + "; current: " + currentPostition);
                mic.startNode();
                //往前剪切一段低延迟时间的buff
                mic.cutBuffer(currentPostition);
                encoder.startNode();
            }
        });
    }

    public boolean isPlaying(){
        return speaker.isPlaying();
    }

    long  lastPlayTime = 0;

    /**
     * Close errors are printed and ignored, so stop() always continues to the node shutdown.
     */
    private void closeFile(FileOutputStream fs){
        if (fs != null) {
            try {
                fs.close();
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
     * Stops the nodes for the status held on entry. While recording it also stops the mic, the
     * encoder, the video encoder and the RTMP channels. Only imstop sets Stopped at once;
     * otherwise Stopped comes from the finish listener once enough nodes report. The mic's record
     * exception handler is detached in both cases.
     */
    private void stop(boolean imstop) {
        Logger.log(TAG, "status " + status + " imstop " + imstop);
        SongStudioStatus old_status = status;
        closeFile();
        switch (old_status) {
            case Previewing:
                speaker.stopNode();
                decoder.stopNode();
                break;
            case Recording:
            case Paused:
                speaker.stopNode();
                decoder.stopNode();

                mic.setRecordException(null);
                mic.stopNode();

                if (!imstop) {
                    // Plain stop passes 1 to encoder.stop and retry passes 0.
                    encoder.stop(1);
                } else {
                    encoder.stop(0);
                }

                videoencoder.stopNode();

                stopRtmpClient();

                break;
            default:
                break;
        }

        if (imstop) {
            status = SongStudioStatus.Stopped;
        }

        mRecordException = null;
    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void retry() {
        // Stops at once with Stopped status, replaces the voice effect with a new "reverb"
        // instance, and records again; record() attaches the new effect through enableEffect.
        stop(true);

        effect = new AudioEffect();
        effect.attachEffect("reverb");

        record();
    }

    public void prepareForPlay() {
        speaker.prepare();
        decoder.prepare();
    }

    /**
     * Connects the decoder straight to the speaker for a preview. This replaces mixer1 as the
     * speaker's input, and record() does not reattach mixer1.
     */
    public void play(String urlString) {
        status = SongStudioStatus.Previewing;
        decoder.prepare();
        decoder.setDataSource(urlString, sd_24K);
        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(0, decoder);
        speaker.prepare();
        decoder.startNode();
        speaker.startNode();
    }

    /**
     * These overrides have no effect; pausing, resuming, saving and delay changes leave every node
     * as it is.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void saveBuffer() {
    }

    @Override
    public void setDelay(long delay, boolean enabled) {
    }

    /**
     * 开启 或者 关闭 特效
     * @param enabled
     */
    public void enableEffect(boolean enabled) {
        // While Saving or Previewing the effect goes on the stub; in every other status it goes on
        // the mic. The mic's own effect switch is updated either way.
        final AudioNode node;
        switch (status) {
            case Saving:
            case Previewing:
                {
                    node = stub;
                    break;
                }
            default:
                node = mic;
                break;
        }


        EffectEnable = enabled;
        if (enabled) {
            node.attachEffect(effect);
        } else {
            node.attachEffect(null);
        }

        mic.enableEffect(enabled);
    }

    /**
     * 修改背景音/录音的音量
     * @param bus
     * @param volume
     */
    @Override
    public void setVolume(int bus, float volume) {
        // With the "vivo_karaoke" preference set during recording, both mixers keep the voice bus
        // at 1 and only the mic applies the volume. Otherwise the same volume is given to both
        // mixers and the mic, for either bus.
        if (bus == recordBus) {
            if (status == SongStudioStatus.Recording &&
                    PreferenceUtils.getBoolean(App.getContext(), "vivo_karaoke", false)) {
                // 混音器中的录音音量固定为 1
                mixer.setInputVolume(bus, 1);
                mixer1.setInputVolume(bus, 1);

                // mic 音量更改
                mic.setInputVolume(bus, volume);
            } else {
                mixer.setInputVolume(bus, volume);
                mixer1.setInputVolume(bus, volume);
                mic.setInputVolume(bus, volume);
            }
        } else {
            //背景音
            mixer.setInputVolume(bus, volume);
            mixer1.setInputVolume(bus, volume);
            mic.setInputVolume(bus, volume);
        }
    }


    private boolean EffectEnable = false;

    @Override
    public void setEffectByName(int effect_id) {
        // Id 4 turns the effect off; any other id turns it on and passes the id to both the effect
        // object and the mic.
        if (effect_id == 4) {
            enableEffect(false);
        } else {
            enableEffect(true);
            effect.setEffectParam(effect_id);
            mic.setEffectParam(effect_id);
            Logger.log("devlogsetEffectParam", "setEffectParam: " + effect_id);
        }
    }
    @Override
    public void setEffectEnable(boolean enabled) {
        enableEffect(enabled);
    }

    @Override
    public long getDuration() {
        if (totalFrame == 0)
            return (long) (decoder.getDuration() * 1000.0);
        return sd_24K.getMillsByFrame(totalFrame);
    }

    public void setSongEndListener(FFAudioDecoder.OnSongEndListener mSongEndListener) {
        if (decoder != null) {
            decoder.setSongEndListener(mSongEndListener);
        }
    }

    public long getRecordRosLength() {
        return 0;
    }

    public long getRecordRosPointer() {
        return 0;
    }

    public long getSongRosLength() {
        return 0;
    }

    public long getSongRosPointer() {
        return 0;
    }

    int finishFlag = 0;
    @Override
    public boolean isSinging() {
        return false;
    }

    @Override
    public boolean isWritingByteBuffer() {
        return false;
    }

    /**
     * Forwards encoder interrupts to the studio's listener, with this studio as the source.
     */
    AudioNode.InterruptListener interruptlistener = new AudioNode.InterruptListener() {
        @Override
        public void onInterrupted(AudioNode node, AudioNode.InterruptAction action) {
            if (onInterruptListener != null) {
                onInterruptListener.OnInterrupted(LiveSongStudio.this, action);
            }
        }
    };

    /**
     * Counts finished nodes in finishFlag until the count matches the quit count for the current
     * status: 4 while recording (decoder, encoder, speaker, mic), 2 while previewing,
     * savingQuitCount while saving. It then resets the count, sets Stopped and notifies
     * onFinishListener. Other node types are logged but not counted. A finishing encoder also
     * stops the RTMP client.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {
        @Override
        public void onFinished(AudioNode node) {
            Logger.log(TAG, "onFinished status = " + status + " :" + node.getClass());
            int quitCount = 4;
            switch (status) {
                case Recording: {
                    quitCount = 4;
                    break;
                }

                case Saving: {
                    quitCount = savingQuitCount;
                    break;
                }

                case Previewing: {
                    quitCount = 2;
                    break;
                }

                default:
                    break;
            }
            final AudioNode.AudioNodeType type = node.getType();
            switch (type) {
                case AudioNodeType_Decoder:
                    break;
                case AudioNodeType_Encoder:
                    stopRtmpClient();
                    break;
                case AudioNodeType_Speaker:
                    break;
                case AudioNodeType_Mic:
                    break;
                default:
                    break;
            }

            switch (type) {
                case AudioNodeType_Decoder:
                case AudioNodeType_Encoder:
                case AudioNodeType_Speaker:
                case AudioNodeType_Mic:

                    finishFlag++;
                    break;
            }

            if (finishFlag == quitCount) {
                finishFlag = 0;
                status = SongStudioStatus.Stopped;
                if (onFinishListener != null) {
                    Logger.log(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(LiveSongStudio.this);
                }
            }
        }
    };

    FFAudioDecoder.DecodeListener decodeListener = new FFAudioDecoder.DecodeListener() {
        @Override
        public void onStatusChanged(FFAudioDecoder decoder) {
        }
    };

    /**
     * Crops a YUV420 frame with interleaved chroma to dstWidth by dstHeight, copying dstHeight
     * luma rows and half as many chroma rows, each dstWidth bytes wide. For 360 by 480 the output
     * holds 172800 luma bytes plus 86400 chroma bytes. Rotations 90 and 270 are applied
     * afterwards; 180 only changes which side the crop is taken from.
     */
    private byte[] cutYUV420(byte[] data, int srcWidth, int srcHeight,
                             int dstWidth, int dstHeight, int rotation, long max_cut_percent) {

        int py = srcWidth * srcHeight;
        int rh = dstWidth;
        int rw = dstHeight;
        int ph = dstWidth * dstHeight;
        byte[] resultByte = new byte[(int) (ph + 2 * (ph * 0.25))];

        // The left margin is max_cut_percent of the source width: 640 pixels at 10 percent give
        // 64, which is already even.
        int xTop = (int) (srcWidth * max_cut_percent / 100L);
        // start on an even column so each interleaved U/V pair is copied whole
        xTop &= ~1;
        if (rotation == 180 || rotation == 270) {
            // y data
            int srcTop = srcWidth - rh - xTop;
            if (srcTop < 0) {
                srcTop = 0;
            }
            for (int i = 0; i < rw; i++) {
                System.arraycopy(data, i * srcWidth + srcTop, resultByte, i * rh, rh);
            }

            // Uv data
            for (int i = 0; i < rw / 2; i++) {
                System.arraycopy(data, i * srcWidth + py + srcTop, resultByte, i * rh + ph, rh);
            }

        } else {
            // y data
            for (int i = 0; i < rw; i++) {
                System.arraycopy(data, i * srcWidth + xTop, resultByte, i * rh, rh);
            }
            // Uv data
            for (int i = 0; i < rw / 2; i++) {
                System.arraycopy(data, i * srcWidth + py + xTop, resultByte, i * rh + ph, rh);
            }
        }

        if (rotation == 90) {
            resultByte = YuvUtils.rotate90(resultByte, rh, rw);
        } else if (rotation == 270) {
            resultByte = YuvUtils.rotate270(resultByte, rh, rw);
        }

        return resultByte;
    }

    /**
     * Every non-RGBA frame is cropped to 360 by 480 before rotation, whatever the camera size.
     */
    private byte[] processVideoData(byte[] data, int width, int height, int rotation, long max_cut_percent) {
        int outWidth = 360;
        int outHeight = 480;
        return cutYUV420(data, width, height, outWidth, outHeight, rotation, max_cut_percent);
    }

    /**
     * Accepts frames only when video publishing is on and the studio is recording. RGBA data is
     * copied as is; other data is cropped and rotated. A frame is encoded only if the speaker's
     * total playback time has moved more than MIN_DELAY_TIME past the last pushed frame. With the
     * last push at 1000 ms, a frame at 1030 ms is dropped and one at 1050 ms is sent with 1050 as
     * its timestamp.
     */
    public void pushVideoData(byte[] data, int size, int width, int height, int rotation, long max_cut_percent, boolean isRgba) {
        if (!mPushVideo) {
            return;
        }
        if (videoencoder == null || status != SongStudioStatus.Recording) {
            return;
        }
        byte[] tmp_data = new byte[size];
        if (!isRgba) {
            tmp_data = processVideoData(data, width, height, rotation, max_cut_percent);
        } else {
            System.arraycopy(data, 0, tmp_data, 0, size);
        }
        long  currentPlayTime = getTotalPlaybackTime();
        if (currentPlayTime - lastPlayTime > MIN_DELAY_TIME) {
            Logger.log(TAG, "push video: " + currentPlayTime);
            videoencoder.pushVideo(tmp_data, currentPlayTime, isRgba);
            lastPlayTime = currentPlayTime;
        } else {
            Logger.log(TAG, "drop video: " + currentPlayTime);
        }

        if (mPlayView != null) {
            mPlayView.drawFrame(480, 360, tmp_data);
        }
    }

    /**
     * Minimum gap in milliseconds between encoded video frames, measured on the speaker's playback
     * clock.
     */
    private static long MIN_DELAY_TIME = 42;

    @Override
    public long getCurrentPlaybackTime() {
        // Both playback times come from the speaker, which also supplies the timestamps for the
        // video frames.
        return speaker.getCurrentPlaybackTime();
    }

    @Override
    public long getTotalPlaybackTime() {
        return speaker.getTotalPlaybackTime();
    }

    public long getMillsByByte(long length) {
        return sd_24K.getMillsByByte(length);
    }

    public double getSavingProgress() {
        // Converts savedFrame to seconds in the 24 kHz format.
        return sd_24K.getMillsByFrame(savedFrame) / 1000.0;
    }

    public void seek(double pos) {
        decoder.seek(pos);
    }

    @Override
    public void setPitch(int pitch) {
        // soundEffect is attached to the decoder in record(), so pitch changes apply to the song
        // and not to the voice.
        if ( soundEffect != null) {
            soundEffect.setPitch(pitch);
        }
    }

    /**
     * Closed by closeFile() at the start of every stop(); null entries are skipped.
     */
    FileOutputStream mFile = null;
    FileOutputStream mFile2 = null;
    FileOutputStream mFile3 = null;
}
