// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.protocol.player;

import java.util.UUID;

/** Stand-in for PacketEvents: the connection of a player. */
public final class User {

    private final UUID uuid;

    public User(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
