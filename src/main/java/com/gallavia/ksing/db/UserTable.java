package com.gallavia.ksing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.gallavia.ksing.bean.User;

/**
 * The gallavia_user table (created by DatabaseHelperSupport): users by id with their full name.
 */
public final class UserTable {
    public static final String USER_ID = "userId";
    public static final String FULL_NAME = "full_name";
    public static final String[] TABLE_COLUMNS = {USER_ID, FULL_NAME};

    /** The first row's user, or null when there is none. */
    public static User parseCursor(Cursor cursor) {
        // Only the first row is read; any further rows are ignored.
        if (!cursor.moveToFirst()) {
            return null;
        }
        User user = new User();
        // getColumnIndex gives -1 for a column the cursor lacks, so the query must select both
        // columns of TABLE_COLUMNS.
        user.mUid = cursor.getString(cursor.getColumnIndex(USER_ID));
        user.mFullName = cursor.getString(cursor.getColumnIndex(FULL_NAME));
        return user;
    }

    public static ContentValues contentValues(User user) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.mUid);
        values.put(FULL_NAME, user.getFullName());
        return values;
    }
}
