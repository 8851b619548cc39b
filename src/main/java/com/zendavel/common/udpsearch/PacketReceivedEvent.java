package com.zendavel.common.udpsearch;

/**
 * Told of each packet UDPControllPoint receives in async mode, on its receiving thread.
 */
public interface PacketReceivedEvent {
    void fire(PacketReceivedEventParam eventParam);
}
