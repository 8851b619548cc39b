package com.zendavel.common.upnpsearch;

import android.content.Context;

import org.cybergarage.upnp.ControlPoint;

/**
 * The app's UPnP control point: start() listens, search() sends the SSDP search, getDeviceList()
 * gives the devices whose descriptions were read.
 */
public class UPNPControllPoint extends ControlPoint {

    /**
     * The context argument is not used; the library's own constructor sets the control point up.
     */
    public UPNPControllPoint(Context context) {
        super();
    }
}
