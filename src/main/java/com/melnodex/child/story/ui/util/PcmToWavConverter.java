/*
 * Turns a raw PCM file into a WAV file by writing a 44-byte RIFF/WAVE header, sized from the PCM
 * file's length, then an unchanged copy of the PCM bytes. The constructor fixes the sample rate,
 * channel count and bits per sample used for the header.
 */
package com.melnodex.child.story.ui.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmToWavConverter {

    private int sampleRate;
    private int channels;
    private int bitsPerSample;

    public PcmToWavConverter(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    // 读取pcm文件，加上wav头后写入wave文件
    public void convertToWav(String pcm, String wave) {
        // Bytes per second, computed in int before widening to long. For example, 16 bits at 16000
        // Hz with 2 channels gives 16 * 16000 * 2 / 8 = 64000.
        long byteRate = bitsPerSample * sampleRate * channels / 8;
        byte buffer[] = new byte[8192];
        int len = 0;
        try {
            FileInputStream out = new FileInputStream(pcm);
            FileOutputStream wavOs = new FileOutputStream(wave);
            long totalAudioLen = out.getChannel().size();
            // The RIFF chunk size leaves out the first 8 bytes of the 44-byte header, hence the
            // audio length plus 36.
            long totalDataLen = totalAudioLen + 36;
            writeWavHeader(wavOs, totalAudioLen, totalDataLen, sampleRate, channels, byteRate);
            // Copied in 8 KB chunks; I/O failures are only printed, so callers get no error
            // signal.
            while ((len = out.read(buffer)) != -1) {
                wavOs.write(buffer, 0, len);
            }
            wavOs.flush();
            wavOs.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeWavHeader(FileOutputStream output, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];

        header[0] = 'R';

        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        // Multi-byte fields are written little-endian, low byte first, and only the low 32 bits of
        // each length are kept.
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) (totalDataLen >> 8 & 0xff);
        header[6] = (byte) (totalDataLen >> 16 & 0xff);
        header[7] = (byte) (totalDataLen >> 24 & 0xff);

        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // fmt chunk size 16 and format tag 1, which is the PCM code in the WAVE standard.
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;

        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) (longSampleRate >> 8 & 0xff);
        header[26] = (byte) (longSampleRate >> 16 & 0xff);
        header[27] = (byte) (longSampleRate >> 24 & 0xff);

        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) (byteRate >> 8 & 0xff);
        header[30] = (byte) (byteRate >> 16 & 0xff);
        header[31] = (byte) (byteRate >> 24 & 0xff);

        // Block align is computed as channels * 16 / 8, and bits per sample at byte 34 is written
        // as 16.
        header[32] = (byte) (channels * 16 / 8);
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) (totalAudioLen >> 8 & 0xff);
        header[42] = (byte) (totalAudioLen >> 16 & 0xff);
        header[43] = (byte) (totalAudioLen >> 24 & 0xff);

        output.write(header, 0, 44);
    }
}
