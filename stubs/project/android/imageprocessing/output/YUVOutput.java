// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept and hands solid frames on, but draws nothing.
package project.android.imageprocessing.output;

import java.util.Arrays;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** Reads each texture it gets back as YUV data for the callback (for recording); with no GL to read from, each frame is solid grey. */
public class YUVOutput extends GLRenderer implements GLTextureInputRenderer {
    public interface YUVCallback {
        void onYuvData(byte[] data, int width, int height);
    }

    private YUVCallback callback;

    public YUVOutput(YUVCallback callback) {
        this.callback = callback;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (callback == null || width <= 0 || height <= 0) return;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        callback.onYuvData(frame, width, height);
    }

    @Override
    public void destroy() {
        super.destroy();
        callback = null;
    }
}
