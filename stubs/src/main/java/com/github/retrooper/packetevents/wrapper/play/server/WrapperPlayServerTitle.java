// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Stand-in for PacketEvents: the title packet; only its action-bar action is sent here. */
public final class WrapperPlayServerTitle extends PacketWrapper {

    public enum TitleAction {
        SET_ACTION_BAR
    }

    private final TitleAction action;

    public WrapperPlayServerTitle(PacketSendEvent event) {
        super(event);
        this.action = event.getTitleAction();
    }

    public TitleAction getAction() {
        return action;
    }

    public String getActionBarJson() {
        return getJson();
    }

    public void setActionBarJson(String json) {
        setJson(json);
    }
}
