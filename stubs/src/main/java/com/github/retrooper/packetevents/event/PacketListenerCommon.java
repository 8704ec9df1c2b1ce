// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.event;

/** Stand-in for PacketEvents: a packet listener with its priority. */
public abstract class PacketListenerCommon {

    private final PacketListenerPriority priority;

    protected PacketListenerCommon(PacketListenerPriority priority) {
        this.priority = priority;
    }

    public PacketListenerPriority getPriority() {
        return priority;
    }

    public void onPacketSend(PacketSendEvent event) {
    }
}
