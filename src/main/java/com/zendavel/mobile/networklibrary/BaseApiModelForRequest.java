/*
 * A singleton, created on first call, that holds content-type constants and a method building a
 * fully populated example request. The example shows the order setRequestUrl needs before
 * setParam, and uses each way of sending data: query parameter, form pairs and a JSON body.
 */
package com.zendavel.mobile.networklibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiModelForRequest {
    public static final String TAG = "BaseApiModelForRequest";
    public static BaseApiModelForRequest instance = null;
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String XML_CONTENT_TYPE = "application/x-www-form-urlencoded";

    public static BaseApiModelForRequest getInstance() {
        if (instance == null) {
            instance = new BaseApiModelForRequest();
        }
        return instance;
    }

    /**
     * "base url" does not start with https, so this model is not secured; setParam then appends
     * "?key=value" to that URL.
     */
    public BaseAbstractApiModel getExampleAbstractModel() {
        BaseAbstractApiModel baseAbstractApiModel = new BaseAbstractApiModel();
        baseAbstractApiModel.setRequestUrl("base url");
        baseAbstractApiModel.putHeader("Content-Type", BaseApiModelForRequest.JSON_CONTENT_TYPE);
        baseAbstractApiModel.setMethodName(BaseAbstractApiModel.MethodType.POST);
        baseAbstractApiModel.setParam("key", "value");
        baseAbstractApiModel.addParams("key", "value");

        // If building the JSON fails, the model is still returned with its default empty postData.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("key", "value");

            baseAbstractApiModel.setPostData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseAbstractApiModel;
    }


}
