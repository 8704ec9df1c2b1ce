// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.protocol.packettype;

/** Stand-in for PacketEvents: any packet type. */
public interface PacketTypeCommon {
}
