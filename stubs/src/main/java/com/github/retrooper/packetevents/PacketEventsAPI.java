// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;

/** Stand-in for PacketEvents: the API, holding the packet listeners. */
public final class PacketEventsAPI {

    private final EventManager eventManager = new EventManager();

    public EventManager getEventManager() {
        return eventManager;
    }
}
