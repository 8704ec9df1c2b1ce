// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.wrapper;

import com.github.retrooper.packetevents.event.PacketSendEvent;

/**
 * Stand-in for PacketEvents: reads the text of the packet in an event, as the last wrapper of that
 * event left it, and becomes the event's last used wrapper.
 */
public abstract class PacketWrapper {

    private String json;

    protected PacketWrapper(PacketSendEvent event) {
        PacketWrapper last = event.getLastUsedWrapper();
        json = last != null ? last.json : event.getJson();
        event.setLastUsedWrapper(this);
    }

    public String getJson() {
        return json;
    }

    protected void setJson(String json) {
        this.json = json;
    }
}
