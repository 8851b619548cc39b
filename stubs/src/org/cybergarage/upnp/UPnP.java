// Stands in for CyberLink UPnP's (org.cybergarage.upnp) UPnP options. The stand-in's control point always
// searches over IPv4 at one set address, so no option changes what it does.
package org.cybergarage.upnp;

public class UPnP {

    public static void setEnable(int value) {
    }
}
