package cn.symetix.gallavia.rtmpclient;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Joins the audio track of one mp4 with the video track of another, or copies out the audio
 * track of an mp4, without re-encoding.
 */
public class Mp4Merge {

	/**
	 * Writes out with the audio of audioPath and the video of videoPath; returns 0, or -1 on
	 * failure.
	 */
	public int mp4merge(String audioPath, String videoPath, String out) {
		MediaMuxer muxer = null;
		try {
			muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			MediaExtractor audio = open(audioPath, "audio/");
			MediaExtractor video = open(videoPath, "video/");
			// Either side may be absent (mp4audio passes no video), but not both.
			if (audio == null && video == null) {
				return -1;
			}
			// getSampleTrackIndex is the one track that open selected.
			int at = audio == null ? -1 : muxer.addTrack(audio.getTrackFormat(audio.getSampleTrackIndex()));
			int vt = video == null ? -1 : muxer.addTrack(video.getTrackFormat(video.getSampleTrackIndex()));
			// Every track has to be added before start.
			muxer.start();
			copy(audio, muxer, at);
			copy(video, muxer, vt);
			muxer.stop();
			return 0;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (muxer != null) {
				try {
					muxer.release();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the audio track of src to out.
	 */
	public int mp4audio(String src, String out) {
		return mp4merge(src, null, out);
	}

	/**
	 * Returns the extractor with the first track whose mime starts with mimePrefix selected.
	 * Returns null if path is null, or if no track matches (the extractor is then released).
	 */
	private static MediaExtractor open(String path, String mimePrefix) throws IOException {
		if (path == null) {
			return null;
		}
		MediaExtractor ex = new MediaExtractor();
		ex.setDataSource(path);
		for (int i = 0; i < ex.getTrackCount(); i++) {
			String mime = ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith(mimePrefix)) {
				ex.selectTrack(i);
				return ex;
			}
		}
		ex.release();
		return null;
	}

	private static void copy(MediaExtractor ex, MediaMuxer muxer, int track) {
		if (ex == null) {
			return;
		}
		// A sample over 1 MB (1048576 bytes) does not fit. readSampleData then throws, and
		// mp4merge returns -1.
		ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (true) {
			int size = ex.readSampleData(buf, 0);
			if (size < 0) {
				break;
			}
			info.set(0, size, ex.getSampleTime(), ex.getSampleFlags());
			muxer.writeSampleData(track, buf, info);
			ex.advance();
		}
		ex.release();
	}
}
