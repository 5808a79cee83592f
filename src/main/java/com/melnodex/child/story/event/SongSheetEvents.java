package com.melnodex.child.story.event;

import com.gallavia.base.storage.db.sheets.MySongSheet;

/**
 * Song sheet (recorded works) events.
 */
public class SongSheetEvents {

    /**
     * A recorded work was saved as a song sheet.
     */
    public static class SongSheetEvent {
        private final MySongSheet sheet;

        /**
         * The sheet is kept by reference, so receivers see later changes made to it.
         */
        public SongSheetEvent(MySongSheet sheet) {
            this.sheet = sheet;
        }

        public MySongSheet getSheet() {
            return sheet;
        }
    }
}
