// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for PacketEvents: keeps the listeners in priority order and passes each sent packet through them. */
public final class EventManager {

    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerCommon registerListener(PacketListenerCommon listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(PacketListenerCommon::getPriority));
        return listener;
    }

    public void unregisterListener(PacketListenerCommon listener) {
        listeners.remove(listener);
    }

    /** Each listener sees the packet as the ones before it left it. */
    public void callEvent(PacketSendEvent event) {
        for (PacketListenerCommon listener : listeners) {
            listener.onPacketSend(event);
            event.reEncode();
        }
    }
}
