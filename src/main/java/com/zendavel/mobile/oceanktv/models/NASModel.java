/*
 * Holds a NAS name and IP and converts them to and from a JSONObject with the keys "ip" and
 * "name". toJson and fromJson use the same keys, so one can read what the other wrote.
 */
package com.zendavel.mobile.oceanktv.models;

import org.json.JSONException;
import org.json.JSONObject;

public class NASModel {

    String nasIp;
    String nasName;

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public String getNasName() {
        return nasName;
    }

    public void setNasName(String nasName) {
        this.nasName = nasName;
    }


    /**
     * JSONObject.put with a null value leaves that key out, so an unset ip or name is absent from
     * the output.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ip",getNasIp());
            jsonObject.put("name",getNasName());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }


    /**
     * getString throws when a key is missing, and the exception is only printed. The partly filled
     * model is still returned. For example, JSON with only "ip" gives a model with that ip and a
     * null name.
     */
    public static NASModel fromJson(JSONObject jsonObject) {
        NASModel nasModel = new NASModel();

        try {
            nasModel.setNasIp(jsonObject.getString("ip"));
            nasModel.setNasName(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nasModel;
    }
}
