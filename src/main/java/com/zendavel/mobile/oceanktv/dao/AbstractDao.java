package com.zendavel.mobile.oceanktv.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: the open database they work on.
 */
public abstract class AbstractDao {
    /**
     * This stays null until a subclass assigns an open database.
     */
    protected SQLiteDatabase db;
}
