package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView of items sorted by index letter; its fast-scroll thumb shows the adapter's sections.
 */
public class IndexListView extends ListView {

    /**
     * Adds no behaviour to ListView beyond this constructor.
     */
    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
