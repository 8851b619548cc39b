/*
 * A setter-filled holder for the outcome of one network request: HTTP status, body text, response
 * headers, error message and end point. Only status, body and headers have getters. Fields that
 * are never set stay 0 or null.
 */
package network.mobile.qnap.com.networklibrary;

import java.util.Map;

/**
 * The outcome of one request: status code, body, response headers, error message and end point.
 */
public class ApiResponseModel {
    private int statusCode;
    private String responseData;
    private Map<String, String> responseHeaderMap;
    private String errorMsg;
    private String endPoint;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public Map<String, String> getResponseHeaderMap() {
        return responseHeaderMap;
    }

    public void setResponseHeaderMap(Map<String, String> responseHeaderMap) {
        this.responseHeaderMap = responseHeaderMap;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
