package com.gallavia.ksing.bean;

/**
 * A karaoke user as kept in the local user table.
 */
public class User {
    /**
     * Stored in the userId column; see UserTable.
     */
    public String mUid;
    public String mFullName;

    public String getFullName() {
        return mFullName;
    }
}
