// Stands in for CyberLink UPnP's (org.cybergarage.upnp) DeviceList: the devices a control point found.
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {
}
