package com.gallavia.ksing.player;

/**
 * Receives the scoring player's events while a recording is previewed: start, device, per-line
 * and total scores, warnings and status. A subclass answers the ones it needs.
 */
public abstract class PlayerListener {

    /**
     * Null until setSource is called.
     */
    private String source;

    /** The file being previewed, or null for the studio's own output. */
    public void setSource(String source) {
        this.source = source;
    }


    /**
     * Every callback below is abstract, so a subclass must give each one a body, left empty where
     * it has nothing to do.
     */
    protected abstract void onStartStudio(int type);

    protected abstract int onInitStudio();

    protected abstract void onDeviceStart(int channels, int sampleRate);

    protected abstract void onPreview(int score, int smile, long sentenceScore, long totalScore, long lineIndex);

    protected abstract void onPreviewNative(int state, int blank, int smile, long sentenceScore, long totalScore);

    protected abstract void onNaviConfig(int args);

    protected abstract void onFree();

    protected abstract void appendScore(int score);

    protected abstract void onInitProcessor();

    protected abstract long getMimusicFileRosLen();

    protected abstract void setStatus(int state);

    public abstract void onWarning(int warningType);
}
