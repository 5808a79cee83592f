// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept and hands solid frames on, but draws nothing.
package project.android.imageprocessing;

/** A node of the pipeline. */
public abstract class GLRenderer {
    private final Object lock = new Object();
    protected int width;
    protected int height;
    private boolean destroyed;

    public Object getLockObject() {
        return lock;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Draws this node's next frame; a node with no output draws nothing. */
    public void drawFrame() {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
