// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.protocol.packettype;

/** Stand-in for PacketEvents: the packet types that carry chat or action-bar text to a player. */
public final class PacketType {

    private PacketType() {}

    public static final class Play {

        private Play() {}

        public enum Server implements PacketTypeCommon {
            ACTION_BAR, SYSTEM_CHAT_MESSAGE, TITLE
        }
    }
}
