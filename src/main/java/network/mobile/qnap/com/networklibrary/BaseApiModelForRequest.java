/*
 * Provides a lazily created shared instance and a sample showing how a BaseAbstractApiModel is
 * filled in. The sample sets a URL, a JSON content-type header, POST, one query parameter, one
 * form pair and a JSON post body.
 */
package network.mobile.qnap.com.networklibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiModelForRequest {
    public static final String TAG = "BaseApiModelForRequest";
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String XML_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static BaseApiModelForRequest instance = null;

    /**
     * The instance is created on first call and returned unchanged afterwards.
     */
    public static BaseApiModelForRequest getInstance() {
        if (instance == null) {
            instance = new BaseApiModelForRequest();
        }
        return instance;
    }

    public BaseAbstractApiModel getExampleAbstractModel() {
        BaseAbstractApiModel abstractApiModel = new BaseAbstractApiModel();
        abstractApiModel.setRequestUrl("base url");
        abstractApiModel.putHeader("Content-Type", JSON_CONTENT_TYPE);
        abstractApiModel.setMethodName(BaseAbstractApiModel.MethodType.POST);

        // Since the URL has no "?", this yields "base url?key=value". APIClient would then write
        // both the JSON text and "key=value" into the request body.
        abstractApiModel.setParam("key", "value");
        abstractApiModel.addParams("key", "value");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "value");
            abstractApiModel.setPostData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return abstractApiModel;
    }
}
