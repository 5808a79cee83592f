// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept and hands solid frames on, but draws nothing.
package project.android.imageprocessing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Holds the root renderers (the inputs); while rendering runs, each draws a frame every 40 ms (on the main thread here). */
public class FastImageProcessingPipeline {
    private final List<GLRenderer> rootRenderers = new ArrayList<>();
    private boolean rendering;
    private final Handler frames = new Handler(Looper.getMainLooper());
    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            List<GLRenderer> roots;
            synchronized (FastImageProcessingPipeline.this) {
                roots = new ArrayList<>(rootRenderers);
            }
            if (!rendering || roots.isEmpty()) return;
            for (GLRenderer root : roots) root.drawFrame();
            frames.postDelayed(this, 40);
        }
    };

    public synchronized void addRootRenderer(GLRenderer renderer) {
        rootRenderers.add(renderer);
    }

    public synchronized void removeRootRenderer(GLRenderer renderer) {
        rootRenderers.remove(renderer);
    }

    public void startRendering() {
        rendering = true;
        frames.removeCallbacks(drawFrame);
        frames.post(drawFrame);
    }

    public void pauseRendering() {
        rendering = false;
        frames.removeCallbacks(drawFrame);
    }

    public boolean isRendering() {
        return rendering;
    }
}
