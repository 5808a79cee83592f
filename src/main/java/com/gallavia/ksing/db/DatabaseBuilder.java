package com.gallavia.ksing.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Converts a cursor row into T, and T back into ContentValues for writing.
 */
public abstract class DatabaseBuilder<T> {
    public abstract T build(Cursor cursor);
    public abstract T buildOld(Cursor cursor);
    public abstract ContentValues deconstruct(T value);
}
