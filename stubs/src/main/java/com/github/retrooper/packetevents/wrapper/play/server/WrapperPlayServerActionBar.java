// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.util.adventure.AdventureSerializer;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

import net.kyori.adventure.text.Component;

/** Stand-in for PacketEvents: the action-bar packet. */
public final class WrapperPlayServerActionBar extends PacketWrapper {

    public WrapperPlayServerActionBar(PacketSendEvent event) {
        super(event);
    }

    public Component getActionBarText() {
        return AdventureSerializer.parseComponent(getJson());
    }

    public void setActionBarText(Component text) {
        setJson(AdventureSerializer.toJson(text));
    }
}
