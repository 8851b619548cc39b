/*
 * A mutable description of one request: its URL, method, headers, body, form parameters and an
 * endpoint label, read by APIClient.requestApi. Every setter that returns the model returns this
 * same instance, so calls can be chained. setParam appends query parameters straight onto
 * requestUrl, so setRequestUrl must be called first; setRequestUrl also decides whether the
 * request uses HTTPS. addParams collects pairs that APIClient form-encodes into the body.
 */
package com.zendavel.mobile.networklibrary;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseAbstractApiModel {

    private static String BASE_URL = "http://%s:8080/";

    public List<NameValuePair> getNameValueParams() {
        return parameters;
    }

    /**
     * The constant's name is sent as the HTTP method.
     */
    public enum MethodType {

        GET,            /*HTTP methods*/
        POST,
        PUT,
        DELETE,
        HEAD,
        OPTIONS,
        TRACE

    }


    public MethodType getMethodName() {
        return mMethodType;
    }

    public void setMethodName(MethodType methodName) {
        this.mMethodType = methodName;
    }

    public boolean isSecured() {
        return mSecured;
    }

    public String getEndPoint() {
        return endPoint;
    }

    /**
     * The endpoint is never used to build the URL; ApiCallAsyncTask only copies it onto the
     * response.
     */
    public BaseAbstractApiModel setEndPoint(String endPoint) {

        this.endPoint = endPoint;
        return mBaseAbstractApiModel;

    }

    private String endPoint;

    /**
     * Assigning this public field directly skips the HTTPS check done in setRequestUrl.
     */
    public String requestUrl;
    /**
     * Defaults to "", so no body is written unless setPostData is called.
     */
    private String postData = "";
    private boolean mSecured;
    private MethodType mMethodType = MethodType.GET;

    private List<NameValuePair> parameters = new ArrayList<>();

    public String getRequestUrl() {
        return this.requestUrl;
    }

    public void setRequestUrl(final String requestUrl) {
        this.requestUrl = requestUrl;
        if (this.requestUrl.startsWith("https")) {
            mSecured = true;
        }
    }

    public String getPostData() {
        return postData;
    }

    public BaseAbstractApiModel setPostData(final String postData) {

        this.postData = postData;
        return mBaseAbstractApiModel;

    }

    /**
     * A repeated key replaces the earlier value, because the headers are held in a HashMap.
     */
    public BaseAbstractApiModel putHeader(String key, String value) {
        this.headerMap.put(key, value);
        return mBaseAbstractApiModel;
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public BaseAbstractApiModel setHeaderMap(HashMap<String, String> mHeaderMap) {

        this.headerMap = mHeaderMap;
        return mBaseAbstractApiModel;

    }

    /**
     * Holds this, and is what every chaining method returns.
     */
    private BaseAbstractApiModel mBaseAbstractApiModel = this;
    private HashMap<String, String> headerMap = new HashMap<>();

    public BaseAbstractApiModel setParam(final String key, final float value) {

        if (this.requestUrl == null) {

            return mBaseAbstractApiModel;

        }

        if (!requestUrl.contains("?")) {

            this.requestUrl += "?" + key + "=" + value;

        } else {

            this.requestUrl += "&" + key + "=" + value;

        }

        return mBaseAbstractApiModel;
    }


    /**
     * Only the value is encoded, not the key: value "a b" is appended as "a%20b".
     */
    public BaseAbstractApiModel setParam(final String key, final String value) {

        if (this.requestUrl == null) {

            return mBaseAbstractApiModel;

        }

        if (!requestUrl.contains("?")) {

            this.requestUrl += "?" + key + "=" + Uri.encode(value);

        } else {

            this.requestUrl += "&" + key + "=" + Uri.encode(value);

        }

        return mBaseAbstractApiModel;
    }

    public BaseAbstractApiModel setParam(final String key, final int value) {

        if (this.requestUrl == null) {

            return mBaseAbstractApiModel;

        }

        if (!requestUrl.contains("?")) {

            this.requestUrl += "?" + key + "=" + value;

        } else {

            this.requestUrl += "&" + key + "=" + value;

        }

        return mBaseAbstractApiModel;
    }

    /**
     * Appends value.toString() without encoding; a null value is appended as "null".
     */
    public BaseAbstractApiModel setParam(final String key, final Object value) {

        if (this.requestUrl == null) {

            return mBaseAbstractApiModel;

        }

        if (!requestUrl.contains("?")) {

            this.requestUrl += "?" + key + "=" + value;

        } else {

            this.requestUrl += "&" + key + "=" + value;

        }

        return mBaseAbstractApiModel;
    }


    /**
     * Pairs go into the body, not the URL. Duplicate keys are kept in the order they were added.
     */
    public BaseAbstractApiModel addParams(final String key, final String value) {

        NameValuePair parameter = new NameValuePair();
        parameter.setName(key);
        parameter.setValue(value);
        this.parameters.add(parameter);
        return mBaseAbstractApiModel;

    }

}
