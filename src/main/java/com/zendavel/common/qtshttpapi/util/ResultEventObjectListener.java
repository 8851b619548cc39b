/*
 * Callback that receives an operation's integer result code and an untyped result object.
 */
package com.zendavel.common.qtshttpapi.util;

public interface ResultEventObjectListener {
    void executeFinished(int result_code, Object resultObject);
}
