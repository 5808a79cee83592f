package com.gallavia.ksing.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.gallavia.ksing.bean.Account;
import com.gallavia.ksing.bean.Session;
import com.gallavia.ksing.bean.User;
import lib.common.base.log.Logger;

/**
 * Singleton over two databases. One is per user, named after the current account uid. The other is
 * shared, named "account", and holds saved accounts.
 */
public class DBManager {

    public static final String TAG = "DBManager";

    private String userId = "-1";
    private static DBManager mInstance;
    private Context mContext;
    private DroidDatabaseHelper mHelper;
    private DroidDatabaseHelper1 mHelper1;

    private DBManager(Context context) {
        mContext = context;
        try {
            // This opens "account_gallavia12.db". If it fails, mHelper1 stays null.
            mHelper1 = new DroidDatabaseHelper1(mContext, "account");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取帮助类的实例，当前账号变化时重新创建
     *
     * @return 返回一个帮助类的实例
     */
    private DroidDatabaseHelper getHelper() {
        // The helper is rebuilt whenever the current uid differs, ignoring case, from the one it
        // was opened for. For example, going from "42" to "57" closes "42_gallavia12.db" and opens
        // "57_gallavia12.db".
        if (mHelper == null || !userId.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            if (mHelper != null) {
                mHelper.close();
            }
            userId = Session.getCurrentAccount().uid;
            // A null uid becomes the text "null" in the file name.
            mHelper = new DroidDatabaseHelper(mContext, userId + "");
        }
        return mHelper;
    }

    /*
     * 实例化这个管理类
     */
    public synchronized static DBManager getInstance(Context context) {
        // The first Context passed is kept for the singleton's life, and later ones are ignored.
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

    /**
     * 关闭读数据库和写数据库，并且销毁mInstance
     */
    private synchronized static void close() {
        // Closes both helpers and clears the instance so the next getInstance builds a fresh one.
        if (mInstance != null) {
            if (mInstance.mHelper1 != null) {
                mInstance.mHelper1.close();
            }
            if (mInstance.mHelper != null) {
                mInstance.mHelper.close();
            }

            mInstance = null;
        }
    }

    /**
     * 获取一个读数据库
     *
     * @return
     */
    private SQLiteDatabase getReadableDatabase() {
        // Each call goes through getHelper, so it may switch files if the account changed since
        // the last call.
        return new SQLiteDatabase(getHelper().getReadableDatabase());
    }

    private SQLiteDatabase getReadableDatabaseHelper1() {
        return new SQLiteDatabase(mHelper1.getReadableDatabase());
    }

    /**
     * 获取一个写数据库
     *
     * @return
     */
    private SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(getHelper().getWritableDatabase());
    }

    private SQLiteDatabase getWritableDatabaseHelper1() {
        return new SQLiteDatabase(mHelper1.getWritableDatabase());
    }


    public boolean insertUser(User user) {
        SQLiteDatabase database = getWritableDatabase();
        long reviewRow = -1;
        try {
            // The lookup, optional delete and replace commit together or not at all.
            // endTransaction rolls back if setTransactionSuccessful was not reached.
            database.beginTransaction();

            Cursor cursor;
            // A user with an empty uid skips the lookup and goes straight to replace.
            if (!TextUtils.isEmpty(user.mUid)) {
                cursor = database.query("gallavia_user", new String[]{
                                "full_name"},
                        "userId=?", new String[]{
                                user.mUid}, null,
                        null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(0);
                    // The old row is removed when its stored full_name is null or differs from the
                    // new one.
                    if (name == null || !name.equals(user.getFullName())) {
                        database.delete("gallavia_user",
                                "userId = ?",
                                new String[]{user.mUid + ""});
                    }
                }
                cursor.close();
            }

            reviewRow = database.replace("gallavia_user", null,
                    UserTable.contentValues(user));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // replace returns -1 on failure, which becomes false.
        return reviewRow != -1;
    }

    public User queryUserByUserId(String userId) {
        return queryUserByUserId(getReadableDatabase(), userId);
    }

    private User queryUserByUserId(SQLiteDatabase database, String userId) {

        User user = null;

        Cursor cursor = null;
        try {
            cursor = database.query("gallavia_user",
                    UserTable.TABLE_COLUMNS, "userId= ?",
                    new String[]{userId + ""}, null, null, null);

            // Any query or parse exception is printed, and null is returned.
            if (cursor == null) {
                return null;
            }
            user = UserTable.parseCursor(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    public int getAllUnreadCount(boolean collapsed) {
        // collapsed is bound as "1" or "0" to compare with the stored flag.
        String collapsedStr = String.valueOf((collapsed ? 1 : 0));

        int unreadCount = 0;
        SQLiteDatabase DATABASE = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = DATABASE
                    .rawQuery(
                            "select sum(unread) from im_talk where active = 1 and collapsed = ?",
                            new String[]{collapsedStr});
            if (cursor != null) {
                // sum() over no matching rows still returns one row, holding NULL, not zero rows.
                cursor.moveToFirst();
                int unreadUserCount = cursor.getInt(0);
                unreadCount += unreadUserCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadCount;
    }

    /**
     * 存用户
     *
     * @param user
     * @return
     */
    public boolean saveAccount(Account user) {
        // uid is the primary key, so an account without one is refused.
        if(user == null || user.uid == null){
            return false;
        }
        SQLiteDatabase database = getWritableDatabaseHelper1();
        return saveAccount(database, user);
    }

    private boolean saveAccount(SQLiteDatabase database, Account user) {


        // replace overwrites any row with the same account_Id, so saving again updates rather than
        // duplicates.
        long reviewRow = database.replace(AccountTable.TABLE_NAME, null,
                AccountTable.contentValues(user));

        Logger.log(TAG,"saveAccount: not null: " + user.uid + "; " + user.userName + "; " + user.nickname + "; " + user.gender );
        return reviewRow != -1;
    }

    /**
     * 删除用户
     *
     * @param userId
     * @return
     */
    public boolean deleteAccount(String userId) {
        // Any exception is reported as false, the same as when no row matched.
        try {

            Logger.log(TAG,"deleteAccount: not null: " + userId);
            int delete = getWritableDatabaseHelper1().delete(
                    AccountTable.TABLE_NAME, AccountTable.USER_ID + "= ?",
                    new String[]{userId + ""});
            return delete != 0;
        } catch (Exception e) {
        }
        return false;
    }

    public Account getAccount() {
        try {
            SQLiteDatabase database = getReadableDatabaseHelper1();
            // There is no selection, so with several saved accounts the first row in query order
            // is returned. Any error falls back to a blank Account.
            Cursor cursor = database.query(AccountTable.TABLE_NAME,
                    AccountTable.TABLE_COLUMNS, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();

                Account user = AccountTable.parseCursor(cursor);
                Logger.log(TAG,"getCurrentAccount: not null: " + user.uid + "; " + user.userName + "; " + user.nickname + "; " + user.gender );
                cursor.close();
                return user;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return new Account();
    }

}
