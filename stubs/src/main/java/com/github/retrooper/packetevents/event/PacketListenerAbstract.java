// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.event;

/** Stand-in for PacketEvents: the base class of a plug-in's packet listener. */
public abstract class PacketListenerAbstract extends PacketListenerCommon {

    protected PacketListenerAbstract(PacketListenerPriority priority) {
        super(priority);
    }
}
