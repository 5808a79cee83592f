// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept and hands solid frames on, but draws nothing.
package project.android.imageprocessing.input;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

import java.util.ArrayList;
import java.util.List;

/** A node whose output goes on to its targets. */
public abstract class GLTextureOutputRenderer extends GLRenderer {
    private final List<GLTextureInputRenderer> targets = new ArrayList<>();

    public void addTarget(GLTextureInputRenderer target) {
        synchronized (getLockObject()) {
            if (!targets.contains(target)) targets.add(target);
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        synchronized (getLockObject()) {
            targets.remove(target);
        }
    }

    /** Hands the new frame (texture 0: there are no textures here) on to the targets. */
    @Override
    public void drawFrame() {
        List<GLTextureInputRenderer> now;
        synchronized (getLockObject()) {
            now = new ArrayList<>(targets);
        }
        for (GLTextureInputRenderer target : now) target.newTextureReady(0, this, true);
    }

    public List<GLTextureInputRenderer> getTargets() {
        return targets;
    }

    @Override
    public void destroy() {
        super.destroy();
        targets.clear();
    }
}
