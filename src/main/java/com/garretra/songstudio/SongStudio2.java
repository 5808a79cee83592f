/*
 * Runs a karaoke session over native audio nodes in three phases: recording the mic against a
 * decoded backing track, previewing the recording with the track, and saving both into an encoded
 * file. mixer1 feeds the speaker and takes the decoder on bus 0 and either the mic (recording) or
 * a stub that reads the record file (previewing) on bus 1. mixer feeds the encoder and, while
 * saving, takes the decoder and the stub. Every render callback branches on the shared status
 * field and reads the shared record file, so status is set before each phase's nodes start. One
 * finish listener counts node finish events and ends the phase, while delay changes and preview
 * seeks are posted to a Handler and applied on its thread.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.App;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.utils.DpUtil;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.PreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SongStudio2 extends BaseSongStudio {
    public static final String TAG = "SongStudio2";

    static {
        // The native libraries are loaded when the class is initialised, so they are present
        // before any instance builds its audio nodes.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Bus indexes shared by both mixers: songBus carries the decoded backing track and recordBus
     * carries the voice, which is the mic while recording and the stub while previewing or saving.
     */
    public final static int songBus = 0;
    public final static int recordBus = 1;
    /**
     * Byte offset that shifts the voice against the track, derived from allDelayTime in
     * setDelayByMsg. save turns a negative value into leading silence and a positive value into
     * skipped recorded bytes.
     */
    long totalDelayPos;
    /**
     * Each FIFO holds ten times the byte size of one second (see configRealTime). mixCallbackRT
     * uses fifo for songBus and fifo1 for recordBus, and stubCallback uses fifo1 alone.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;
    /**
     * Voice file at RecordFilePath. record opens it read-write, preview and save reopen it
     * read-only, and flistener closes and nulls it when a phase ends.
     */
    RandomAccessFile recordRos = null;

    /**
     * Two 500 KB staging buffers that micCallback fills in turn; saveBuffer flushes both into
     * recordRos.
     */
    PreviewByteBuffer recordBuffer1 = null;
    PreviewByteBuffer recordBuffer2 = null;

    FFAudioDecoder decoder = new FFAudioDecoder();
    private FFAudioDecoder saveDecoder = new FFAudioDecoder();
    FFAudioEncoder encoder = new FFAudioEncoder();
    AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    AudioNodeMixer mixer = new AudioNodeMixer();
    AudioNodeMixer mixer1 = new AudioNodeMixer();
    AudioNodeMic mic = new AudioNodeMic(8192);
    AudioNodeStub stub = new AudioNodeStub();
    boolean isHeadPhone = false;
    boolean isRealTime = false;
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    long totalFrame = 0;
    long savedFrame = 0;
    long skipFrame = 0;
    boolean imStop = true;

    /**
     * Set by record just before the speaker starts; micCallback stores nothing until it is true.
     */
    boolean isReady = false;
    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();
    int latency = 0;
    /**
     * Bytes per frame of the mixer output, used by the callbacks to convert between frame counts
     * and byte counts.
     */
    int mixerFrameSize = 0;
    public String recordFifoFileURL = DpUtil.getStoragePath() + "/recorFifo.mp4";
    File outputFile = new File(recordFifoFileURL);
    FileOutputStream fos = null;

    /**
     * Render callback for mixer's recordBus, the path into the encoder. While saving or paused it
     * replays the record file through a FIFO, and while recording it drains a FIFO. In any other
     * state it leaves the buffer as given and reports a full period.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {
        @SuppressWarnings("resource")
        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {

            AudioWrapBuffer fifo2;
            // Bus 0 reads from fifo and any other bus reads from fifo1.
            if (bus == songBus) {
                fifo2 = fifo;
            } else {
                fifo2 = fifo1;
            }
            if (status == SongStudioStatus.Saving || status == SongStudioStatus.Paused) {
                int ret = 0;
                try {
                    // File data goes into the FIFO before anything is read out, so bytes already
                    // queued there come out ahead of the new file data.
                    ret = recordRos.read(buffer, 0, frames * mixerFrameSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (ret > 0) {
                    fifo2.write(buffer, ret);
                }
                // Integer division drops a trailing partial frame: with a frame size of 4 and 1023
                // bytes available, readframes is 255.
                int readframes = fifo2.read(buffer, frames * mixerFrameSize) / mixerFrameSize;
                // While saving, this throttles the render thread with half-period sleeps when the
                // encoder has less than five periods of room left, or the decoder holds less than
                // five periods. The loop ends once the decoder reaches Stopped, a short read
                // arrives, or the state leaves Saving.
                while (decoder.getStatus() != FFAudioDecoder.Stopped && readframes == frames
                        && ((encoder.getBufferRemainSize() < frames * mixerFrameSize * 5) || decoder.getBufferUsedSize() < frames * 5)
                        && status == SongStudioStatus.Saving) {
                    long time = mixer.getOutputStreamFormat().getMillsByFrame(frames);
                    try {
                        Thread.sleep(time / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Logger.log(TAG, "encoder buffer mixCallbackRT: " + encoder.getBufferRemainSize());
                }

                Logger.log(TAG, "recordRos readframes: " + readframes + "; frames: " + frames +
                        "; buffers: " + encoder.getBufferRemainSize() + "; min: " + frames * 3 * mixerFrameSize);
                // savedFrame is what getSavingProgress reports.
                savedFrame += readframes;
                // A short read on the record bus means the record file has run out. Setting the
                // decoder to Completed lets the pipeline wind down.
                if (readframes < frames && bus == recordBus
                        && decoder.getStatus() != FFAudioDecoder.Stopped) {  //录音完成
                    decoder.setStatus(FFAudioDecoder.Completed);
                }
                return readframes;
            } else if (status == SongStudioStatus.Recording) {
                // While recording, this waits until the FIFO holds a full period. The wait is
                // dropped once the decoder has reached Stopped and holds less than a period, or
                // the state changes, so a drained song cannot block forever.
                while ((decoder.getStatus() != FFAudioDecoder.Stopped
                        || decoder.getBufferUsedSize() >= mixerFrameSize * frames) &&
                        fifo2.contentSize() < mixerFrameSize * frames &&
                        status == SongStudioStatus.Recording) {
                    long time = mixer.getOutputStreamFormat().getMillsByFrame(frames);
                    try {
                        Thread.sleep(time / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If the wait above ended without a full period, recording is wound down by
                // stopping the mic and speaker, whose finish events then reach flistener.
                int readframes = fifo2.read(buffer, frames * mixerFrameSize) / mixerFrameSize;
                if (readframes < frames && status == SongStudioStatus.Recording) {
                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();

                }
                return readframes;

            }
            // States other than saving, paused and recording report a full period without filling
            // the buffer.
            return frames;

        }
    };

    /**
     * Chooses which staging buffer micCallback fills: true means recordBuffer1 and false means
     * recordBuffer2. It flips whenever hasCanPut returns false.
     */
    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;

    /**
     * Render callback that configRealTime installs on both buses of mixer1, the speaker path;
     * preview replaces it with null on both buses.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {
            if (status == SongStudioStatus.Recording) {
                // In the recording state, the mic and speaker are stopped only when no frames were
                // produced and the decoder is Stopped or Completed.
                if (frames <= 0 && (decoder.getStatus() == FFAudioDecoder.Stopped
                        || decoder.getStatus() == FFAudioDecoder.Completed)) {
                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();
                }

            } else if ((status == SongStudioStatus.Previewing || status == SongStudioStatus.Saving)) {
                // On the record bus, one period of bytes is read from the file; the song bus
                // yields 0. A read of -1 at end of file becomes 0 frames, and 4096 bytes at a
                // sample size of 4 become 1024 frames.
                int ret = frames;
                if (bus == recordBus) {
                    try {
                        ret = recordRos.read(buffer, 0, mixer1.getSampleSize() * frames);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (bus == songBus) {
                    ret = 0;
                }
                if (ret < 0) {
                    frames = 0;
                } else {
                    frames = ret / mixer1.getSampleSize();
                }
            }

            return frames;
        }
    };

    /**
     * Mic render callback. While recording and ready, it stores each captured period in the active
     * staging buffer, except during the pre-roll after a seek, when periods are counted and
     * dropped.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {
            if (status == SongStudioStatus.Recording && isReady) {

                // After seek the song restarts up to five seconds early. Mic frames are discarded
                // until hasSkipFrames reaches mSeekDelayFrames, so the stored voice resumes at the
                // seek point.
                if (hasSeek && hasSkipFrames < mSeekDelayFrames) {
                    hasSkipTime += mDescription.getMillsByFrame(frames);
                    hasSkipFrames += frames;
                    Logger.log(TAG, "hasSkipTime: " + hasSkipTime + "; ret: " + frames + "; time: " + mDescription.getMillsByFrame(frames) + "; seekDelay: " + mSeekDelay + "; hasSkipFrames: " + hasSkipFrames + "; seekDelayFrames: " + mSeekDelayFrames);
                    return frames;
                }
                // When hasCanPut reports that the active buffer could not take the period, the
                // next period goes to the other buffer.
                if (recordBufferBus1) {
                    if (recordBuffer1 != null) {
                        boolean b = recordBuffer1.hasCanPut(buffer, 0, mixer1.getSampleSize() * frames);
                        if (!b) {
                            recordBufferBus1 = false;
                        }
                    }
                } else {
                    if (recordBuffer2 != null) {
                        boolean b = recordBuffer2.hasCanPut(buffer, 0, mixer1.getSampleSize() * frames);
                        if (!b) {
                            recordBufferBus1 = true;
                        }
                    }

                }
            }

            return frames;
        }
    };

    /**
     * Render callback for the stub that supplies the voice bus while saving (into mixer) or
     * previewing (into mixer1). It either streams the record file or carries out a pending preview
     * seek.
     */
    @SuppressWarnings("resource")
    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {

        @SuppressWarnings({"resource"})
        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {
            if (status == SongStudioStatus.Saving) {
                int ret = 0;


                try {
                    // Reading through fifo1 places any silence that save queued for a negative
                    // totalDelayPos ahead of the file data, which delays the voice.
                    ret = recordRos.read(buffer, 0, frames * mixerFrameSize);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (ret > 0) {
                    fifo1.write(buffer, ret);
                }
                int readframes = fifo1.read(buffer, frames * mixerFrameSize) / mixerFrameSize;
                // This throttles like mixCallbackRT. It sleeps half a period while a full period
                // was read and either the encoder has room for fewer than five periods, or
                // decoder.mStatus is 2 with fewer than five periods of bytes decoded.
                while (readframes == frames
                        && ((encoder.getBufferRemainSize() < frames * mixerFrameSize * 5) ||
                        !(decoder.getBufferUsedSize() >= 5 * frames * mixerFrameSize || decoder.mStatus != 2))
                        && status == SongStudioStatus.Saving) {
                    long time = mixer.getOutputStreamFormat().getMillsByFrame(frames);
                    try {
                        Thread.sleep(time / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Logger.log(TAG, "decoder.stats: " + decoder.mStatus);
                    Logger.log(TAG, "encoder buffer: " + encoder.getBufferRemainSize() + "; decoder.getBufferUsedSize: " + decoder.getBufferUsedSize());
                }

                savedFrame += readframes;
                return readframes;
            }
            if (status == SongStudioStatus.Previewing) {
                int ret = mixer1.getSampleSize() * frames;

                // A positive seekPos, set by seekToPosition, is a pending seek that is handled
                // here on the render path.
                if (seekPos > 0) {

                    isSeeking = true;
                    previewPause();
                    // The position is rounded down to whole 4-byte units, then to a multiple of
                    // 1024 frames: 5000 frames becomes 4096 before being turned into milliseconds.
                    seekPos = seekPos / 4 * 4;
                    try {
                        long frame_rec = mDescription.getFramesByByte(seekPos);
                        frame_rec = frame_rec - frame_rec % 1024;
                        long time_decoder = mDescription.getMillsByFrame(frame_rec);

                        if (seekPos + totalDelayPos > 0) {
                            // This first positioning uses the requested time; it is redone below
                            // once the decoder reports where it actually began.
                            recordRos.getChannel().position(((mDescription.getByteSize(time_decoder) + totalDelayPos) / 4) * 4);

                            speaker.flush();
                            decoder.stopDecoder();
                            decoder.setDataSource(song.fileURL, mDescription);
                            // In slice mode the decoder time counts from the song start, so
                            // sliceBegin seconds are added to the offset.
                            if (isSlice) {
                                decoder.setStartEndTime(sliceBegin + (float) ((double) time_decoder / 1000), sliceEnd);
                            } else {
                                decoder.setStartEndTime((float) ((double) time_decoder / 1000), -1);
                            }
                            if (soundEffect != null) {
                                soundEffect.reset();
                            }
                            decoder.startDecoder();

                            // getBeginTime is the decoder's actual start in ms. In slice mode
                            // sliceBegin is removed so that the time counts from the slice start,
                            // as the file offset does.
                            long timeDecoder = decoder.getBeginTime();
                            Logger.log(TAG, "timeDecoder: " + timeDecoder + "; size: " + (44100 * 4 * timeDecoder / 1000) + "; len: " + recordRos.length());
                            if (isSlice) {
                                if (timeDecoder > sliceBegin * 1000) {
                                    timeDecoder = (long) (timeDecoder - sliceBegin * 1000);
                                }
                                Logger.log(TAG, " slice timeDecoder: " + timeDecoder);
                            }
                            stub.clean();
                            // The file is realigned to the decoder's real start plus the delay
                            // offset, rounded down to 4 bytes.
                            recordRos.getChannel().position(((mDescription.getByteSize(timeDecoder) + totalDelayPos) / 4) * 4);
                            hasSeek = true;
                            // mSeekTime lets getCurrentPlaybackTime add the seek target to the
                            // speaker's restarted clock.
                            mSeekTime = timeDecoder;
                            Logger.log(TAG, "recordRos.position: " + recordRos.getFilePointer() + "; time: " + mDescription.getMillsByByte(recordRos.getFilePointer()) + "; currentTime: " + decoder.getBeginTime());
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // seekPos is cleared before resuming so the next callback reads data instead
                    // of seeking again. The 200 ms pause gives the restarted decoder time to run
                    // before playback resumes.
                    seekPos = 0;
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    previewPlay();
                    isSeeking = false;
                } else {
                    try {
                        ret = recordRos.read(buffer, 0, frames * mixer1.getSampleSize());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // The seek branch does no read and leaves ret at a full period, so the frame count
                // passes through unchanged.
                if (ret < 0) {
                    frames = 0;
                } else {
                    frames = ret / mixer1.getSampleSize();
                }

            }
            return frames;
        }
    };

    /**
     * Counts finish events from decoder, encoder, speaker and mic nodes in the current phase;
     * flistener compares it with the phase's quit count.
     */
    int finishFlag = 0;
    /**
     * Number of counted finish events that ends a save; save sets it to 1.
     */
    public int savingQuitCount = 3;

    /**
     * Finish listener shared by the nodes. Recording ends after three counted events and saving
     * after savingQuitCount, while preview events return at once. On the last event it resets the
     * count, notifies onFinishListener, closes the record file and sets Stopped. It also restarts
     * recording if retry asked for that.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {

        @Override
        public void onFinished(AudioNode node) {
            Logger.log(TAG, "onFinished status = " + status + " :" + node.getClass() + "; savingQuitCount: " + savingQuitCount);
            Logger.log(TAG, "before finishFlag = " + finishFlag + "; quitCount: " + 3);

            int quitCount = 3;
            switch (status) {
                case Recording:
                    quitCount = 3;
                    break;
                case Saving:
                    quitCount = savingQuitCount;
                    break;
                case Previewing:
                    Logger.log(TAG, "status previewing: return");
                    return;
                default:
                    break;
            }

            AudioNode.AudioNodeType audioNodeType = node.getType();
            // Only these four node types advance the count; any other type falls to default.
            switch (audioNodeType) {
                case AudioNodeType_Decoder:
                    finishFlag++;
                    break;
                case AudioNodeType_Encoder:
                    finishFlag++;
                    break;
                case AudioNodeType_Speaker:
                    finishFlag++;
                    break;
                case AudioNodeType_Mic:
                    finishFlag++;
                    break;
                default:
                    break;
            }

            Logger.log(TAG, "finishFlag = " + finishFlag + "; quitCount: " + quitCount + "; type: " + audioNodeType);

            // The test is for equality, so the count is cleared here and at the start of save.
            if (finishFlag == quitCount) {
                finishFlag = 0;
                if (onFinishListener != null) {
                    Logger.log(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(SongStudio2.this);
                }
                try {
                    if (recordRos != null) {
                        recordRos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    recordRos = null;
                }

                status = SongStudioStatus.Stopped;
                Logger.log(TAG, "status: " + status + "; onFinished");
                // callRetry is set by retry, so a stopped recording starts again once its nodes
                // have finished.
                if (callRetry) {
                    record();
                }
            }

        }

    };


    /**
     * Start delay in ms of the voice in the record file: mStartDelay in slice mode and 0
     * otherwise. It is converted to bytes wherever the file is opened or measured.
     */
    private long delayBeginMic = 0;

    /**
     * Uses sd_44K when no stream description is given. mixedSong is a clone of song, or a blank
     * Song if cloning fails, and its recordFileURL names the encoder output. configRealTime then
     * wires the node graph.
     */
    public SongStudio2(Song song, boolean isRealTime, StreamDescription sDescription) {
        this.song = song;
        this.isRealTime = isRealTime;
        if (sDescription != null) {
            this.mDescription = sDescription;
        } else {
            this.mDescription = sd_44K;
        }

        try {
            mixedSong = (Song) song.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            this.mixedSong = new Song();
        }

        configRealTime();
    }

    @Override
    public void setSkipTime(long skipTime) {
        this.skipTime = skipTime;
    }

    boolean callRetry = false;

    /**
     * Starts a recording. It deletes the old PCM and record files, opens a new record file with
     * two staging buffers, and starts the decoder on mixer1's song bus. It then primes the speaker
     * and mic and attaches the finish listener to every node.
     */
    @Override
    public void record() {
        callRetry = false;

        try {
            File file = new File(songPcmFilePath);
            if (file.exists()) {
                file.delete();
            }
            file = new File(RecordFilePath);
            if (file.exists()) {
                file.delete();
            }
            recordRos = new RandomAccessFile(RecordFilePath, "rw");
            recordBuffer1 = new PreviewByteBuffer(500 * 1024, recordRos);
            recordBuffer2 = new PreviewByteBuffer(500 * 1024, recordRos);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        status = SongStudioStatus.Recording;
        Logger.log(TAG, "status: " + status + "; record");
        // Without real-time monitoring, the voice bus is kept out of the speaker mix.
        if (!isRealTime) {
            mixer1.disableBus(recordBus, true);
        }
        fifo.clear();
        fifo1.clear();
        speaker.setFinishListener(flistener);
        totalFrame = 0;
        mixer1.setInputNode(0, decoder);
        decoder.setDataSource(song.fileURL, this.mDescription);
        decoder.reset();
        if (soundEffect != null) {
            soundEffect.reset();
        }
        setPitch(mPitch);
        // In slice mode the decoder plays only from sliceBegin to sliceEnd, and the voice start
        // delay becomes mStartDelay.
        if (isSlice) {  //切割

            decoder.setStartEndTime(sliceBegin, sliceEnd);
            delayBeginMic = mStartDelay;
        } else {
            decoder.setStartEndTime(-1, -1);
            delayBeginMic = 0;
        }
        decoder.startNode();
        encoder.setFile(mixedSong.recordFileURL, this.mDescription);


        mic.setRecordException(mRecordException);
        mic.reset();
        enableEffect(this.EffectEnable);
        stub.attachEffect(null);

        if (status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped) {
            mixer1.setInputNode(recordBus, mic);
            // A positive skipTime is kept as a sample count in skipFrame. A negative one prefills
            // fifo1 with -skipTime ms of zero bytes, so the voice bus read by mixCallbackRT starts
            // late.
            if (skipTime > 0) {
                skipFrame = mDescription.getSamples(skipTime);
            } else if (skipTime < 0) {
                byte[] buf = new byte[mDescription.getByteSize(-skipTime)];
                fifo1.write(buf, buf.length);
            }
            Logger.log(TAG, "skipTime: " + skipTime);
            // isReady allows micCallback to start storing.
            isReady = true;
            speaker.prepare();
            mic.prepare();

            speaker.startNode();
            mixer.setFinishListener(flistener);
            encoder.setFinishListener(flistener);
            // The mic starts only when the speaker reports its first marker, passing that frame to
            // cutBuffer, so capture begins after playback does.
            speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
                @Override
                public void onMarkerFirst(int frame) {
                    if (status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped) {
                        mic.startNode();
                        mic.cutBuffer(frame);
                    }
                }
            });
            initAllListen();
        }
    }

    /**
     * Writes each staging buffer's pending bytes to the record file at its current position. flip
     * exposes the bytes that were put, and clear readies the buffer for reuse. seek calls this
     * before truncating the file.
     */
    @Override
    public void saveBuffer() {
        try {
            if (recordBuffer1 != null) {
                recordBuffer1.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                recordBuffer1.getByteBuffer().clear();
            }

            if (recordBuffer2 != null) {
                recordBuffer2.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                recordBuffer2.getByteBuffer().clear();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * True while either staging buffer reports isWriting; false if either buffer has not been
     * created.
     */
    @Override
    public boolean isWritingByteBuffer() {
        if (recordBuffer1 != null && recordBuffer2 != null) {
            return recordBuffer1.isWriting || recordBuffer2.isWriting;
        }
        return false;
    }

    /**
     * Rebuilds the graph to play the recorded voice from the record file, through the stub,
     * against a freshly started decoder on mixer1, with no listener counting finish events.
     */
    public void preview() {

        // stop(true) halts the speaker and decoder of a running preview; status becomes Previewing
        // below in any case.
        stop(true);
        fifo.clear();
        fifo1.clear();

        if (isSlice) {
            delayBeginMic = mStartDelay;
        } else {
            delayBeginMic = 0;
        }
        // The file is opened at delayByte so playback skips the start delay recorded in slice
        // mode.
        long delayByte = mDescription.getByteSize(delayBeginMic);
        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(RecordFilePath, "r");
            recordRos.getChannel().position(delayByte);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        hasSeek = false;
        mSeekTime = 0;
        status = SongStudioStatus.Previewing;
        Logger.log(TAG, "status: " + status + "; preview");
        Logger.log(TAG, "preview delayBeginMic: " + delayByte);
        if (effect != null) {
            effect.reset();
        }
        enableEffect(this.EffectEnable);
        mic.attachEffect(null);
        mixer1.setInputNode(recordBus, stub);
        stub.setRenderCallback(recordBus, stubCallback);
        mixer1.disableBus(recordBus, false);
        // Removing mixer1's callbacks leaves stubCallback to read the record file for the voice
        // bus.
        mixer1.setRenderCallback(songBus, null);
        mixer1.setRenderCallback(recordBus, null);

        mixer1.setInputNode(0, decoder);
        speaker.flush();
        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, mixer1);
        decoder.setDataSource(song.fileURL, mDescription);

        if (isSlice) {
            decoder.setStartEndTime(sliceBegin + (float) ((double) delayBeginMic / 1000), sliceEnd);
        } else {
            decoder.setStartEndTime(-1, -1);
        }

        decoder.reset();
        if (soundEffect != null) {
            soundEffect.reset();
        }
        setPitch(mPitch);
        decoder.startNode();
        // The decoder gets 200 ms before the speaker starts pulling from mixer1.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Listeners are removed before the speaker starts, so the end of a preview counts toward
        // no phase.
        cleanListen();
        speaker.prepare();
        speaker.startNode();

        Logger.log(TAG, "totaldealyTime: " + totalDelayTime);
        // A stored delay is reapplied through the Handler, which repositions the file and the
        // decoder together.
        if (totalDelayTime != 0 || initDelayTime != 0) {
            setDelay(totalDelayTime, true);
        }
    }

    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    /**
     * Does nothing while saving. If the speaker has already stopped, the whole preview is rebuilt
     * instead of being paused.
     */
    public void previewPause() {
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.pause();
        }

    }

    /**
     * Does nothing while saving. A stopped speaker is replaced by a fresh preview rather than
     * resumed.
     */
    public void previewPlay() {
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.play();
        }
    }

    /**
     * Recording and Paused stop the speaker, decoder and mic but leave status alone; the finish
     * events that follow drive flistener to Stopped. In other states imstop sets Stopped at once,
     * after Previewing has stopped its speaker and decoder.
     */
    public void stop(boolean imstop) {
        Logger.log(TAG, "status " + status + " imstop " + imstop);
        boolean b = true;
        switch (status) {
            case Paused:
            case Recording:
                Logger.log(TAG, "stop 001");
                speaker.stopNode();
                Logger.log(TAG, "stop 002");
                decoder.stopNode();
                Logger.log(TAG, "stop 003");
                mic.stopNode();
                Logger.log(TAG, "stop 004");
                b = false;
                break;
            case Previewing:
                speaker.stopNode();
                decoder.stopNode();
                break;
            default:
                break;
        }

        if (imstop && b) {
            status = SongStudioStatus.Stopped;
            Logger.log(TAG, "status: " + status + "; stop:" + imstop);
        }

    }

    /**
     * Stops nodes without forcing the Stopped state.
     */
    @Override
    public void stop() {
        stop(false);
    }

    /**
     * From Initted it records at once. From Paused or Recording it marks callRetry and stops, so
     * flistener calls record after the nodes finish.
     */
    @Override
    public void retry() {
        if (status == SongStudioStatus.Initted) {
            record();
        } else if (status == SongStudioStatus.Paused || status == SongStudioStatus.Recording) {
            callRetry = true;
            stop(true);
        }
    }

    /**
     * initAllListen attaches flistener to all five nodes, and cleanListen below removes it.
     */
    private void initAllListen() {
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);
    }

    private void cleanListen() {
        decoder.setFinishListener(null);
        mixer.setFinishListener(null);
        speaker.setFinishListener(null);
        encoder.setFinishListener(null);
        mic.setFinishListener(null);
    }

    /**
     * Mixes the track and the recorded voice into the encoder. It reopens the record file at the
     * start delay, applies the delay offset, and feeds mixer from the decoder and the stub. It
     * then starts the encoder after a 500 ms pause.
     */
    public void save() {
        finishFlag = 0;
        cleanListen();
        stop(true);
        fifo.clear();
        fifo1.clear();
        savedFrame = 0;
        finishFlag = 0;
        status = SongStudioStatus.Saving;
        // Only the mixer and encoder get the listener back, in the delayed task below, and a quit
        // count of 1 lets the first counted event end the save.
        savingQuitCount = 1;
        mixer.setName("mixer");
        mixer1.setName("mixer1");
        // delayBeginMic keeps the value set by the last record or preview.
        long delayByte = mDescription.getByteSize(delayBeginMic);
        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(RecordFilePath, "r");
            recordRos.getChannel().position(delayByte);
            // A negative totalDelayPos queues that many zero bytes in fifo1, which delays the
            // voice; a positive one skips that many recorded bytes, which advances it. For
            // example, -8820 queues 8820 bytes of silence.
            if (totalDelayPos < 0) {    //延时位置小于0
                fifo1.clear();
                byte[] buf = new byte[(int) (-totalDelayPos)];
                fifo1.write(buf, buf.length);
            } else if (totalDelayPos > 0) {   //延时位置大于0
                fifo1.clear();
                recordRos.skipBytes((int) totalDelayPos);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (effect != null) {
            effect.reset();
        }
        enableEffect(this.EffectEnable);
        mic.attachEffect(null);
        // The stub reads the record file into mixer's voice bus, and mixCallbackRT is detached
        // from mixer, so stubCallback does the reading.
        mixer.setInputNode(recordBus, stub);
        stub.setRenderCallback(recordBus, stubCallback);
        stub.clean();
        mixer.disableBus(recordBus, false);
        mixer.setRenderCallback(songBus, null);
        mixer.setRenderCallback(recordBus, null);
        mixer.setInputNode(0, decoder);

        mixer.disableBus(0, false);

        decoder.reset();
        decoder.setDataSource(song.fileURL, mDescription);
        if (isSlice) {
            decoder.setStartEndTime(sliceBegin + (float) ((double) delayBeginMic / 1000), sliceEnd);
        } else {
            decoder.setStartEndTime(-1, -1);
        }
        if (soundEffect != null) {
            soundEffect.reset();
        }
        setPitch(mPitch);
        decoder.startNode();

        // The encoder is configured and started 500 ms after the decoder, on the Handler's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mixer.setFinishListener(flistener);
                encoder.setFinishListener(flistener);
                encoder.setFile(mixedSong.recordFileURL, mDescription);
                encoder.startNode();
            }
        }, 500);
    }

    /**
     * Handler message codes; arg1 carries the delay in ms or the byte position.
     */
    private static final int DELAY_MSG = 10004;
    private static final int SEEK_TO_POSITION = 10005;

    /**
     * Runs on the Handler thread with a new voice delay. It stores totalDelayTime, recomputes
     * allDelayTime and totalDelayPos, then pauses. If the shifted position is still positive, it
     * reseeks the record file and decoder, and finally resumes playback.
     */
    public void setDelayByMsg(int time) {
        if (recordRos != null) {
            totalDelayTime = time;
            allDelayTime = totalDelayTime + initDelayTime;
            totalDelayPos = mDescription.getByteSize(allDelayTime);
            Logger.log(TAG, "seek totalDelayPos :" + totalDelayPos);
            Logger.log(TAG, "seekDelayTime :" + time);
            Logger.log(TAG, "totalDelayTime :" + totalDelayTime);
            Logger.log(TAG, "initDelayTime: " + initDelayTime);
            Logger.log(TAG, "allDelayTime: " + allDelayTime);
            Logger.log(TAG, "status: " + status);

            previewPause();

            try {
                long currentPos = recordRos.getFilePointer();
                long pos = currentPos;
                Logger.log(TAG, "setDelayByMsg totalDelayPos :" + totalDelayPos + "; currentPos: " + pos);
                if (totalDelayPos + pos > 0) {

                    // Backs up 500 ms when possible and rounds down to a 1024-frame boundary. File
                    // and decoder both restart from there, so playback resumes a little before the
                    // current point with the new offset applied.
                    long seekBack = currentPos - mDescription.getByteSize(500);
                    pos = seekBack > 0 ? seekBack : currentPos;
                    long frame = mDescription.getFramesByByte((int) pos);
                    frame = frame - frame % 1024;
                    long t = mDescription.getMillsByFrame(frame);

                    recordRos.getChannel().position(((mDescription.getByteSize(t) + totalDelayPos) / 4) * 4);

                    speaker.flush();
                    speaker.changeLastPlaybackHeadPosition();
                    decoder.stopDecoder();
                    decoder.setDataSource(song.fileURL, mDescription);
                    decoder.setStartEndTime((float) ((double) t / 1000), -1);
                    if (soundEffect != null) {
                        soundEffect.reset();
                    }
                    decoder.startDecoder();
                    // The file is positioned again from the decoder's actual begin time, and that
                    // time becomes mSeekTime.
                    long currentTime = decoder.getBeginTime();
                    hasSeek = true;
                    mSeekTime = currentTime;
                    recordRos.getChannel().position(((mDescription.getByteSize(currentTime) + totalDelayPos) / 4) * 4);

                    Thread.sleep(200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            previewPlay();
        }
    }

    @Override
    public void setDelay(long millis, boolean updateTime) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(DELAY_MSG, (int) millis, 0);
            msg.sendToTarget();
        }
    }

    public void seekToPositionOnHandler(int position) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(SEEK_TO_POSITION, position, 0);
            msg.sendToTarget();
        }
    }

    int seekPos = 0;
    boolean isSeeking = false;

    /**
     * Only acts while previewing and not mid-seek. It validates a byte position against the file
     * length with the delay offset and stores it in seekPos for stubCallback to apply.
     */
    public void seekToPosition(int position) {
        if (status != SongStudioStatus.Previewing) {
            seekPos = 0;
            return;
        }
        if (isSeeking) {
            return;
        }
        // 0 becomes 4 because stubCallback acts only on a seekPos greater than 0.
        if (position == 0) {
            position = 4;
        }
        try {
            // The position is accepted only when position + totalDelayPos falls within [0, file
            // length).
            if (recordRos != null &&
                    position + totalDelayPos < recordRos.length() &&
                    position + totalDelayPos >= 0) {
                seekPos = position;
                if (isSlice) {
                    seekPos += mDescription.getByteSize(delayBeginMic);
                }
                // If adding the slice delay overshoots the file, the unshifted position is used
                // instead.
                if (seekPos + totalDelayPos > recordRos.length()) {
                    seekPos = position;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Logger.log(TAG, "PositionseekToPosition" + position + "; seekPos: " + seekPos);

    }

    private boolean EffectEnable = false;

    /**
     * Attaches effect to the node that carries the voice in the current status, or detaches it:
     * the stub while previewing or saving, and the mic otherwise. The mic's own effect switch
     * follows enable in every state.
     */
    public void enableEffect(boolean enable) {
        AudioNode node;
        switch (status) {
            case Previewing:
            case Saving:
                node = stub;
                break;
            case Paused:

            default:
                node = mic;
                break;
        }
        this.EffectEnable = enable;
        if (enable) {
            node.attachEffect(effect);
        } else {
            node.attachEffect(null);
        }
        mic.enableEffect(enable);

    }

    @Override
    public void setVolume(int bus, float value) {
        switch (bus) {
            case recordBus:
                //实时回耳和人声增强同时开启时，屏蔽 耳机中录音音量的修改
                if (status == SongStudioStatus.Recording
                        && PreferenceUtils.getBoolean(App.getContext(), "vivo_karaoke", false)) {
                    mixer.setInputVolume(bus, 1.f);
                    mixer1.setInputVolume(bus, 1.f);
                    mic.setInputVolume(bus, value);
                } else {
                    mixer.setInputVolume(bus, value);
                    mixer1.setInputVolume(bus, value);
                    mic.setInputVolume(bus, value);
                }
                break;
            default:
                mixer.setInputVolume(bus, value);
                mixer1.setInputVolume(bus, value);
                mic.setInputVolume(bus, value);
                break;
        }
    }

    private int mPitch = 0;

    @Override
    public void setEffectByName(int effectId) {
        enableEffect(true);
        effect.setEffectParam(effectId);
        mic.setEffectParam(effectId);
        Logger.log("jdoe" + "setEffectParam", "setEffectParam: " + effectId);
    }

    @Override
    public void setEffectEnable(boolean enable) {
        enableEffect(enable);
    }

    @Override
    public void setPitch(final int pitch) {
        mPitch = pitch;
        if (mPitch == 0) {
            enablePitch(false);
        } else {
            enablePitch(true);
        }
        if (soundEffect != null) {
            soundEffect.setPitch(pitch);
        }
        if (pitchListener != null) {
            pitchListener.OnChange(pitch);
        }
    }

    private void enablePitch(boolean enable) {
        AudioNode node = decoder;
        if (enable) {
            node.attachEffect(soundEffect);
        } else {
            node.attachEffect(null);
        }
    }

    @Override
    public long getDuration() {

        if (totalFrame == 0) {
            return (long) (decoder.getDuration() * 1000);
        } else {
            if (delayBeginMic > 0) {
                long delayFrames = mDescription.getFramesByByte(mDescription.getByteSize(delayBeginMic));
                long recordedFrames = totalFrame - delayFrames;
                return mDescription.getMillsByFrame(recordedFrames);
            } else {
                return mDescription.getMillsByFrame(totalFrame);
            }

        }
    }

    /**
     * Target of the last seek in ms; getCurrentPlaybackTime adds it to the speaker clock while
     * hasSeek is true.
     */
    public double mSeekTime = 0;
    boolean hasSeek = false;
    /**
     * Pre-roll progress that micCallback counts after seek.
     */
    long hasSkipTime = 0;
    long hasSkipFrames = 0;

    @Override
    public long getCurrentPlaybackTime() {

        if (hasSeek) {
            long offset = 0;
            if (isSlice) {
                Logger.log(TAG, "sliceBegin: " + sliceBegin + "; sliceEnd: " + sliceEnd + "; delayBeginMic: " + delayBeginMic
                        + "; seektime: " + mSeekTime + "; seekDelay: " + mSeekDelay);
                offset = (long) (sliceBegin * 1000);
            }
            return speaker.getCurrentPlaybackTime() + (long) mSeekTime - offset;

        } else {
            return speaker.getCurrentPlaybackTime();
        }

    }

    /**
     * Record file length in bytes without the start delay; 0 when no file is open.
     */
    public long getRecordRosLength() {
        long len = 0;
        try {
            if (recordRos != null) {
                len = recordRos.length() - mDescription.getByteSize(delayBeginMic);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * File pointer in bytes measured past the start delay; 0 when no file is open.
     */
    public long getRecordRosPointer() {
        long len = 0;
        try {
            if (recordRos != null) {
                len = recordRos.getFilePointer() - mDescription.getByteSize(delayBeginMic);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return len;
    }

    public long getMillsByByte(long bytes) {
        return mDescription.getMillsByByte(bytes);
    }

    public long getBytePosByMills(int mills) {
        return mDescription.getBytePosByMills(mills);
    }


    /**
     * Saved audio in seconds, from the frames counted by the saving callbacks.
     */
    public double getSavingProgress() {
        return (double) mDescription.getMillsByFrame(savedFrame) / 1000.0;
    }

    /**
     * Rewinds a paused recording to time ms. It truncates the record file there and restarts the
     * decoder up to five seconds earlier as a pre-roll, and micCallback discards that many mic
     * frames.
     */
    public void seek(double time) {
        if (status != SongStudioStatus.Paused) {
            return;
        }
        long speakTime = getCurrentPlaybackTime();
        Logger.log(TAG, "seekto time: " + (time / 1000) + "; time: " + time + "; speakertime: " + speakTime);

        speaker.flush();
        speaker.changeLastPlaybackHeadPosition();
        long seekSize = mDescription.getByteSize((long) time);

        try {
            // Pending staging buffers are written out first, so the truncation below works on the
            // full file.
            saveBuffer();
            long filePosition = recordRos.getFilePointer();
            long micLeft = mic.getMinSize();
            long recordLength = recordRos.length();
            Logger.log(TAG, "seekto size: " + seekSize + ": filePosition: " + filePosition + "; playposition: "
                    + mDescription.getByteSize(speakTime) + "; minsize: " + micLeft + "; rectime: "
                    + mDescription.getMillsByByte(filePosition) + "; reclength: " + recordLength);
            long t = mDescription.getByteSize(speakTime) - filePosition;
            long adjustSize = mDescription.getByteSize(500);
            t = t > adjustSize ? adjustSize : t;
            Logger.log(TAG, "seekSize: " + seekSize + "; t: " + t + "; ajustsize: " + adjustSize);
            // In slice mode time counts from the song start while the file begins at the slice, so
            // sliceBegin's byte size is subtracted.
            if (isSlice && sliceBegin > 0) {
                seekSize = seekSize - mDescription.getByteSize((long) (sliceBegin * 1000));
            }
            Logger.log(TAG, "seeksize: " + seekSize + "; mic.left: " + mic.bufLeft() + "; micbuftime: " + mDescription.getMillsByByte(mic.bufLeft()));
            // Voice after the seek point is cut off, and the next writes continue from there.
            recordRos.setLength(seekSize);

            recordRos.seek(seekSize);


            // The pre-roll is min(time, 5000) ms: time 3000 restarts the decoder at 0 s, and time
            // 12000 restarts it at 7 s.
            if (time - 5000 < 0) {
                mSeekDelay = (long) time;
            } else {
                mSeekDelay = 5000;
            }
            mSeekDelayFrames = mDescription.getSamples(mSeekDelay);

            Logger.log(TAG, "recordRosSize: " + recordRos.getFilePointer());
            decoder.stopDecoder();
            decoder.setDataSource(song.fileURL, mDescription);
            decoder.setStartEndTime((float) ((time - (double) mSeekDelay) / 1000), isSlice ? sliceEnd : -1);
            decoder.startDecoder();

            // Resetting the mic and zeroing the counters restarts the pre-roll skip in
            // micCallback.
            mic.reset();
            hasSeek = true;
            hasSkipTime = 0;
            hasSkipFrames = 0;

        } catch (Exception e) {
            Logger.e(TAG, "seek: " + e);
        }
        // mSeekTime is set even if an exception interrupted the steps above.
        mSeekTime = time;
    }

    @Override
    public void pause() {
        if (status != SongStudioStatus.Recording) {
            return;
        }
        status = SongStudioStatus.Paused;
        Logger.log(TAG, "status: " + status + "; pause");
        encoder.pause();
        speaker.pause();
        mic.pause();

    }

    @Override
    public void resume() {
        if (status != SongStudioStatus.Paused) {
            return;
        }
        status = SongStudioStatus.Recording;
        Logger.log(TAG, "status: " + status + "; recording");
        speaker.play();
        mic.resume();
        encoder.resume();
        Logger.log(TAG, "resume end");

    }

    @Override
    public boolean isSinging() {
        int vice = this.mic.getVice();
        Logger.log("isSinging", "ret: " + vice);
        if (vice > 0) {
            return true;
        }
        return false;
    }

    @Override
    public long getTotalPlaybackTime() {
        return getCurrentPlaybackTime();
    }

    /**
     * Detaches listeners, callbacks and inputs, then nulls the FIFOs and nodes, so any later call
     * that uses them throws NullPointerException.
     */
    public void destroy() {
        decoder.setFinishListener(null);
        mixer.setFinishListener(null);
        speaker.setFinishListener(null);
        encoder.setFinishListener(null);
        mic.setFinishListener(null);
        mic.setRenderCallback(0, null);
        mic.setRecordException(null);
        mixer1.setRenderCallback(0, null);
        mixer1.setRenderCallback(1, null);
        mixer.setRenderCallback(1, null);
        speaker.setInputNode(0, null);
        encoder.setInputNode(0, null);
        fifo.clear();
        fifo = null;
        fifo1.clear();
        fifo1 = null;
        decoder = null;
        mixer = null;
        speaker = null;
        encoder = null;
        mic = null;
        mixer1 = null;
    }

    @Override
    protected void finalize() throws Throwable {
        Logger.log("SongStudio2", "finalize");
        super.finalize();
    }

    /**
     * Created with the default constructor, so it binds to the Looper of the thread that
     * constructs this object. Delay and seek requests run there, off the render path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_MSG:
                    int delayTime = msg.arg1;
                    setDelayByMsg(delayTime);
                    break;
                case SEEK_TO_POSITION:
                    int position = msg.arg1;
                    Logger.log(TAG, "seek to position: " + position);
                    seekToPosition(position);
                    break;
            }

        }
    };

    @Override
    public void onValueChanged(String key, Object value) {
        if (status != SongStudioStatus.Recording) {
            return;
        }
        if (key.equals("headphone")) {
            isHeadPhone = (boolean) value;
            if (isHeadPhone) {
                mic.changeVoicePlayBack(1);
            } else {
                mic.changeVoicePlayBack(0);
            }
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
     * Wires the graph: mic into micCallback, mixer1 into the speaker, and mixer into the encoder,
     * both with two buses at mDescription. It also attaches the effects and flistener and sizes
     * the FIFOs.
     */
    void configRealTime() {
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);
        effect.attachEffect("sox");
        soundEffect.attachEffect("pitch");
        soundEffect.reset();
        setPitch(0);
        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);
        mixer1.setOutputStreamFormat(mDescription);
        mixer1.setInputBusNumber(2);

        mixer1.setRenderCallback(songBus, mix1Callback);
        mixer1.setRenderCallback(recordBus, mix1Callback);

        mixer.setOutputStreamFormat(mDescription);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(recordBus, mixCallbackRT);
        // Taken after the mixer's format is set, because the callbacks divide by it.
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(mDescription);
        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, mixer1);
        encoder.setInputNode(0, mixer);
        latency = mDescription.getByteSize(speaker.getLatency() + mic.getLatency());
        // latency ends as the byte size of 1000 ms, so each FIFO holds ten seconds of audio.
        latency = mDescription.getByteSize(1000);
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);
    }

    @Override
    public boolean ChangeSong(Song song) {
        return false;
    }

    /**
     * Defaults to real-time monitoring and sd_44K.
     */
    public SongStudio2(Song song) {
        this(song, true, sd_44K);
    }

    public SongStudio2(Song song, boolean isRealTime) {
        this(song, isRealTime, sd_44K);
    }
}
