package com.gallavia.ksing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.gallavia.ksing.bean.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Column names and row conversion for the saved-account table, which DroidDatabaseHelper1 creates.
 */
public final class AccountTable implements BaseColumns {

    private static final String TAG = AccountTable.class.getName();

    /**
     * 建表 语句
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + AccountTable.TABLE_NAME
            + " ("
            + AccountTable.USER_ID + " STRING PRIMARY KEY,"
            + AccountTable.FULL_NAME + " STRING,"
            + AccountTable.NAME + " STRING,"
            + AccountTable.JSON_TEXT + " TEXT" + ")";
    /**
     * 用户ID
     */
    public static final String USER_ID = "account_Id";
    /**
     * 全名
     */
    public static final String FULL_NAME = "account_full_name";
    /**
     * 用户名
     */
    public static final String NAME = "account_name";
    /**
     * 所有的用户信息
     */
    public static final String JSON_TEXT = "account_json_text";
    /**
     * 表名
     */
    public static final String TABLE_NAME = "gallavia_account";
    /**
     * 表中所有的Column
     */
    public static final String[] TABLE_COLUMNS = {USER_ID, FULL_NAME, NAME,
            JSON_TEXT};

    /**
     * 将Cursor中的数据转换成Account对象
     *
     * @param cursor
     * @return
     */
    public static Account parseCursor(Cursor cursor) {

        // A null or empty cursor gives a blank Account rather than null, so callers need no null
        // check.
        if (cursor == null || (cursor.getCount() == 0)) {
            return new Account();
        }
        // Only an unmoved cursor (position -1) is moved to the first row. A cursor already
        // positioned is read at its current row.
        if (-1 == cursor.getPosition()) {
            cursor.moveToFirst();
        }

        Account account = null;
        account = new Account();
        account.uid = cursor.getString(cursor.getColumnIndex(USER_ID));
        try {
            // Only uid is read from its own column, and every other field comes from the JSON
            // text. If parsing fails, an Account with just uid set is returned.
            JSONObject obj = new JSONObject(cursor.getString(cursor
                    .getColumnIndex(JSON_TEXT)));
            account = (Account) account.fromJson(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * 将用户信息对象转成ContentValues存到本地数据库中
     *
     * @param account
     * @return
     */
    public static ContentValues contentValues(Account account) {
        // FULL_NAME and NAME are not put here, so those columns stay null and readers must use
        // JSON_TEXT.
        ContentValues values = new ContentValues();
        values.put(USER_ID, account.uid);
        values.put(JSON_TEXT, account.toJson().toString());
        return values;
    }



}
