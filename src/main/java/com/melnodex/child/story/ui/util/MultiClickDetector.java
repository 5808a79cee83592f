/*
 * Counts quick repeated clicks per tag in a static map. Once a tag reaches the given count, the
 * listener is called and that tag is forgotten.
 */
package com.melnodex.child.story.ui.util;

import java.util.HashMap;

/**
 * 用来检测某个view是否被多次连续点击，以触发某些操作。
 * 点击间隔小于1000毫秒时，被视为连续点击。
 * */
public class MultiClickDetector {

    /**
     * One record per tag, dropped when the threshold fires.
     */
    private static HashMap<String, ClickRecord> clickRecords = new HashMap<>();

    public static void registerClick(int clickThreshold, String tag, OnMultiClickListener listener) {
        if (listener == null) {
            return;
        }
        ClickRecord clickRecord = clickRecords.get(tag);
        if (clickRecord == null) {
            clickRecord = new ClickRecord();
            clickRecords.put(tag, clickRecord);
        }

        if (clickRecord.count == 0) {
            clickRecord.count = 1;
            clickRecord.lastClickTime = System.currentTimeMillis();
        } else {
            long currentTime = System.currentTimeMillis();
            // For example, with threshold 3, clicks at 0, 500 and 900 ms reach count 3 and fire. A
            // gap of 1000 ms or more restarts the count at 1.
            if (currentTime - clickRecord.lastClickTime < 1000) {
                clickRecord.count++;
                clickRecord.lastClickTime = currentTime;
                if (clickRecord.count == clickThreshold) {
                    listener.onClick();
                    // Removing the record makes the next click start a fresh run.
                    clickRecords.remove(tag);
                }
            } else {
                clickRecord.count = 1;
                clickRecord.lastClickTime = currentTime;
            }
        }
    }

    private static class ClickRecord {
        public int count;
        public long lastClickTime;
    }

    public interface OnMultiClickListener {
        void onClick();
    }
}
