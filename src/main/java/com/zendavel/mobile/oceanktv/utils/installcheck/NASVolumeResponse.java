/*
 * Wraps a volume listing: a status code, a message and the list of NASVolume entries, each
 * readable and settable. Until set, volumes is null and StatusCode is 0, so callers must check
 * both before use.
 */
package com.zendavel.mobile.oceanktv.utils.installcheck;

import java.io.Serializable;
import java.util.ArrayList;

public class NASVolumeResponse implements Serializable {

    private String ResponseMessage;
    private int StatusCode;
    private ArrayList<NASVolume> volumes;

    public ArrayList<NASVolume> getVolumes()
    {
        return volumes;
    }

    public void setVolumes(ArrayList<NASVolume> volumes)
    {
        this.volumes = volumes;
    }

    public int getStatusCode()
    {
        return StatusCode;
    }

    public void setStatusCode(int statusCode)
    {
        StatusCode = statusCode;
    }

    public String getResponseMessage()
    {
        return ResponseMessage;
    }

    public void setResponseMessage(String responseMessage)
    {
        ResponseMessage = responseMessage;
    }


}
