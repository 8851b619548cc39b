/*
 * Contract for a persisted model that exposes an int id and its table name.
 */
package com.zendavel.mobile.oceanktv.dao.utils;

public interface DbModel {

    void setId(int id);

    int getId();

    String getTableName();
}
