// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents;

/**
 * Stand-in for PacketEvents: the API is there only when the stand-in server is started with
 * PacketEvents present; otherwise {@link #getAPI()} is null.
 */
public final class PacketEvents {

    private static PacketEventsAPI api;

    private PacketEvents() {}

    public static PacketEventsAPI getAPI() {
        return api;
    }

    public static void setAPI(PacketEventsAPI api) {
        PacketEvents.api = api;
    }
}
