// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.event;

/** Stand-in for PacketEvents: listeners run from the lowest priority to the highest. */
public enum PacketListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
