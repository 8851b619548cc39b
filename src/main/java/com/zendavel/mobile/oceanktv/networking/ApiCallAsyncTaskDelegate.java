/*
 * Callback for both async tasks, invoked from onPostExecute on the main thread with either a
 * response or a cancellation notice.
 */
package com.zendavel.mobile.oceanktv.networking;

import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public interface ApiCallAsyncTaskDelegate {
    void apiCallResult(ApiResponseModel apiResponseModel);
    void onApiCancelled();
}
