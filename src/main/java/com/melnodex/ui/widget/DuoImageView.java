package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is switched by drawable name.
 */
public class DuoImageView extends ImageView {

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the app's drawable of that name; a name with no drawable leaves the picture as it is. */
    public void setStatusImage(String name) {
        // getIdentifier returns 0 when no drawable has that name, and that case is skipped.
        int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (id != 0) {
            setImageResource(id);
        }
    }
}
