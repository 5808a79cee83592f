/*
 * Image view that keeps a checked flag and shows the switch-on or switch-off drawable to match it.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gallavia.ksing.R;

public class MyToggleButton extends AppCompatImageView {


    private boolean checked;

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image changes only through this method, so the flag and the image agree once it has been
     * called.
     */
    public void setChecked(boolean is_checked) {
        checked = is_checked;
        if (is_checked) {
            this.setImageResource(R.drawable.switch_on);
        }else {
            this.setImageResource(R.drawable.switch_off);
        }
    }

    public boolean isChecked() {
        return checked;
    }



}
