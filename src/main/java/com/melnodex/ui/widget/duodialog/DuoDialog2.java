package com.melnodex.ui.widget.duodialog;

import android.content.Context;

/**
 * The same dialog as {@link DuoDialog}, made by its own builder.
 */
public class DuoDialog2 extends DuoDialog {

    /**
     * Same settings as DuoDialog.Builder, but create returns a DuoDialog2.
     */
    public static class Builder extends BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public DuoDialog2 create() {
            return new DuoDialog2(this);
        }
    }

    /**
     * The whole layout comes from DuoDialog's constructor.
     */
    protected DuoDialog2(BaseBuilder<?> b) {
        super(b);
    }
}
