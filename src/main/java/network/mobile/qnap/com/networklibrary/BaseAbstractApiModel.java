/*
 * Mutable description of a single request: URL, HTTP method, headers, raw post data and form
 * pairs, consumed by APIClient. Query parameters are appended directly to the URL string. Form
 * pairs are kept in a list for the body. Setters return the same object, so calls can be chained.
 * setRequestUrl must come before any setParam call, because setParam does nothing while the URL is
 * null.
 */
package network.mobile.qnap.com.networklibrary;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contains all parameter configuration.
 */
public class BaseAbstractApiModel {
    public String requestUrl;
    /**
     * An empty default makes APIClient skip writing post data when it was never set.
     */
    private String postData = "";

    private List<NameValuePair> parameters = new ArrayList<>();


    /**
     * Holds this; it is returned by setters so calls can be chained.
     */
    private BaseAbstractApiModel mBaseAbstractApiModel;
    private boolean mSecured;

    /**
     * Contains base url for all api request.
     */
    private static String BASE_URL = "http://%s:8080/";
    private MethodType mMethodType;


    private HashMap<String, String> headerMap;

    private String endPoint;

    public MethodType getMethodName() {
        return mMethodType;
    }

    public void setMethodName(MethodType mMethodType) {
        this.mMethodType = mMethodType;
    }


    /**
     * New models use GET with an empty header map.
     */
    public BaseAbstractApiModel() {
        mBaseAbstractApiModel = this;
        mMethodType = MethodType.GET;
        headerMap = new HashMap<>();
        postData = "";
    }


    public boolean isSecured() {
        return mSecured;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public BaseAbstractApiModel setEndPoint(String endPoint) {
        this.endPoint = endPoint;
        return mBaseAbstractApiModel;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        if (this.requestUrl.startsWith("https")) {
            mSecured = true;
        }
    }

    public String getPostData() {
        return postData;
    }

    public BaseAbstractApiModel setPostData(String postData) {
        this.postData = postData;
        return mBaseAbstractApiModel;
    }


    public BaseAbstractApiModel putHeader(String key, String value) {
        headerMap.put(key, value);
        return mBaseAbstractApiModel;
    }

    /**
     * Returns the live map; APIClient removes entries from it while sending.
     */
    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public BaseAbstractApiModel setHeaderMap(HashMap<String, String> headerMap) {
        this.headerMap = headerMap;
        return mBaseAbstractApiModel;
    }


    public BaseAbstractApiModel setParam(String key, float value) {
        if (requestUrl == null) {
            return mBaseAbstractApiModel;
        }

        if (!requestUrl.contains("?")) {
            requestUrl += ("?" +
                    key +
                    "=" +
                    value);
        } else {
            requestUrl += ("&" +
                    key +
                    "=" +
                    value);
        }

        return mBaseAbstractApiModel;
    }


    /**
     * Only the value is percent-encoded: ("q", "a b") appends "q=a%20b", while the key is inserted
     * as given.
     */
    public BaseAbstractApiModel setParam(String key, String value) {
        if (requestUrl == null) {
            return mBaseAbstractApiModel;
        }

        if (!requestUrl.contains("?")) {
            requestUrl += ("?" +
                    key +
                    "=" +
                    Uri.encode(value));
        } else {
            requestUrl += ("&" +
                    key +
                    "=" +
                    Uri.encode(value));
        }

        return mBaseAbstractApiModel;
    }

    /**
     * Integers are appended in decimal, e.g. ("page", 2) adds "page=2".
     */
    public BaseAbstractApiModel setParam(String key, int value) {
        if (requestUrl == null) {
            return mBaseAbstractApiModel;
        }

        if (!requestUrl.contains("?")) {
            requestUrl += ("?" +
                    key +
                    "=" +
                    value);
        } else {
            requestUrl += ("&" +
                    key +
                    "=" +
                    value);
        }

        return mBaseAbstractApiModel;
    }

    /**
     * Uses the value's string form without encoding; a null value appends "key=null".
     */
    public BaseAbstractApiModel setParam(String key, Object value) {
        if (requestUrl == null) {
            return mBaseAbstractApiModel;
        }

        if (!requestUrl.contains("?")) {
            requestUrl += ("?" +
                    key +
                    "=" +
                    value);
        } else {
            requestUrl += ("&" +
                    key +
                    "=" +
                    value);
        }

        return mBaseAbstractApiModel;
    }


    /**
     * Adds a name/value pair that is written to the request body.
     */
    public BaseAbstractApiModel addParams(String key, String value) {

        NameValuePair nameValuePair = new NameValuePair();
        nameValuePair.setName(key);
        nameValuePair.setValue(value);
        // Pairs keep insertion order and duplicate names are kept, so all of them are sent.
        parameters.add(nameValuePair);

        return mBaseAbstractApiModel;
    }

    public List<NameValuePair> getNameValueParams() {
        return parameters;
    }

    /**
     * Support all httpconnection types methods.
     */
    public enum MethodType {
        /**
         * GET method get all data or used to perform specific operation.
         */
        GET,

        /**
         * POST method used for new data insert on server.
         */
        POST,

        /**
         * PUT method used for updating data on server.
         */
        PUT,

        /**
         * DELETE method used to remove data from server.
         */
        DELETE,
        /**
         * APIClient passes these names as the verb and still writes a body whenever post data or
         * pairs are present.
         */
        HEAD,
        OPTIONS,
        TRACE
    }
}
