/*
 * Generic per-model persistence contract keyed by a long primary key in the ID column, with Cursor
 * and ContentValues conversion.
 */
package com.zendavel.mobile.oceanktv.dao.utils;

import android.content.ContentValues;
import android.database.Cursor;

public interface DAO<T> {

    String ID = "_id";

    void create(T model);

    void update(T model);

    void createOrUpdate(T model);

    void delete(long id);

    boolean exists(long id);

    T findByPrimaryKey(long id);

    T fromCursor(Cursor cursor);

    ContentValues values(T model);

}
