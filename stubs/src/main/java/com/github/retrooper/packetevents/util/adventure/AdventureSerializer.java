// Stand-in for PacketEvents, not the real one (see README).
package com.github.retrooper.packetevents.util.adventure;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

/** Stand-in for PacketEvents: JSON text to and from Adventure components, by Adventure's Gson serializer. */
public final class AdventureSerializer {

    private AdventureSerializer() {}

    public static String toJson(Component component) {
        return GsonComponentSerializer.gson().serialize(component);
    }

    public static Component parseComponent(String json) {
        return GsonComponentSerializer.gson().deserialize(json);
    }
}
