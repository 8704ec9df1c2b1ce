// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents: the system chat packet, shown on the action bar when it is an overlay. */
public final class WrapperPlayServerSystemChatMessage extends PacketWrapper {

    private final boolean overlay;

    public WrapperPlayServerSystemChatMessage(PacketSendEvent event) {
        super(event);
        this.overlay = event.isOverlay();
    }

    public boolean isOverlay() {
        return overlay;
    }

    public String getMessageJson() {
        return getJson();
    }

    public void setMessageJson(String json) {
        setJson(json);
    }
}
