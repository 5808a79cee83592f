package com.melnodex.child.story.collect;

import com.gallavia.base.storage.db.sheets.MySongSheet;

/**
 * A recorded song in the app's own database (table my_song_sheet, see the MySongSheetDao of
 * base.db.greendao); the same row as the karaoke database's MySongSheet.
 */
public class FavoriteSong extends MySongSheet {

    public int getTableId() {
        // The table id is the row's record type.
        return getMRecordType();
    }

    /** The recorded length in milliseconds (the lists show it as the time). */
    public int getPlayCount() {
        // A null duration gives 0.
        return getDuration() == null ? 0 : getDuration().intValue();
    }

    public String getFileName() {
        // The file name is the row's bz id.
        return getMBzId();
    }
}
