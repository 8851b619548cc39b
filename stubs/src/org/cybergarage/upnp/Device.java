// Stands in for CyberLink UPnP's (org.cybergarage.upnp) Device: a device's description URL and the
// friendlyName and manufacturer read from that description.
package org.cybergarage.upnp;

public class Device {

    private final String location;
    private final String friendlyName;
    private final String manufacture;

    public Device(String location, String friendlyName, String manufacture) {
        this.location = location;
        this.friendlyName = friendlyName;
        this.manufacture = manufacture;
    }

    public String getLocation() {
        return location;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacture() {
        return manufacture;
    }
}
