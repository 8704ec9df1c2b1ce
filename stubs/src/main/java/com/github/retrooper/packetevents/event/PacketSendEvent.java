// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTitle;

/**
 * Stand-in for PacketEvents: a chat-type packet on its way to a player, holding its text as JSON.
 * A wrapper's changes reach the packet only when the listener marks it for re-encoding.
 */
public final class PacketSendEvent {

    private final User user;
    private final PacketTypeCommon packetType;
    private final boolean overlay;
    private final WrapperPlayServerTitle.TitleAction titleAction;
    private String json;
    private PacketWrapper lastUsedWrapper;
    private boolean markedForReEncode;

    public PacketSendEvent(User user, PacketTypeCommon packetType, String json, boolean overlay,
                           WrapperPlayServerTitle.TitleAction titleAction) {
        this.user = user;
        this.packetType = packetType;
        this.json = json;
        this.overlay = overlay;
        this.titleAction = titleAction;
    }

    public User getUser() {
        return user;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    public void markForReEncode(boolean reEncode) {
        this.markedForReEncode = reEncode;
    }

    public PacketWrapper getLastUsedWrapper() {
        return lastUsedWrapper;
    }

    public void setLastUsedWrapper(PacketWrapper wrapper) {
        this.lastUsedWrapper = wrapper;
    }

    public String getJson() {
        return json;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public WrapperPlayServerTitle.TitleAction getTitleAction() {
        return titleAction;
    }

    void reEncode() {
        if (markedForReEncode && lastUsedWrapper != null) {
            json = lastUsedWrapper.getJson();
        }
        markedForReEncode = false;
        lastUsedWrapper = null;
    }
}
