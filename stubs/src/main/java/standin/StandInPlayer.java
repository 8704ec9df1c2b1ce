// Stand-in server for trying and testing the plug-in (see README).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTitle;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Stand-in server: a player. Whatever reaches the player is printed: chat and action bar (after
 * PacketEvents' listeners, when the server has them) and, once a tick, the particles shown.
 */
public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final String locale;
    private final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);
    private Location location;
    private boolean online = true;

    StandInPlayer(StandInServer server, String name, String locale, Location location) {
        this.server = server;
        this.name = name;
        // Offline-mode UUID, the same for the same name across restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.locale = locale;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void quit() {
        online = false;
    }

    @Override
    public void sendMessage(String message) {
        receive(PacketType.Play.Server.SYSTEM_CHAT_MESSAGE, ComponentSerializer.toString(new TextComponent(message)), false, null);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent component) {
                receive(PacketType.Play.Server.SYSTEM_CHAT_MESSAGE, ComponentSerializer.toString(component),
                        position == ChatMessageType.ACTION_BAR, null);
            }
        };
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        particles.merge(particle, count, Integer::sum);
    }

    /** Folia's entity scheduler of this player. */
    public FoliaScheduler getScheduler() {
        return new FoliaScheduler(server, this);
    }

    /** Sends a chat-type packet: PacketEvents' listeners may rewrite it before the player sees its text. */
    void receive(PacketType.Play.Server type, String json, boolean overlay, WrapperPlayServerTitle.TitleAction action) {
        PacketSendEvent event = new PacketSendEvent(new User(uuid), type, json, overlay, action);
        if (PacketEvents.getAPI() != null) {
            PacketEvents.getAPI().getEventManager().callEvent(event);
        }
        boolean actionBar = type != PacketType.Play.Server.SYSTEM_CHAT_MESSAGE || overlay;
        server.print("[" + name + "] " + (actionBar ? "action bar: " : "chat: ")
                + legacyText(ComponentSerializer.deserialize(event.getJson())));
    }

    void flushParticles() {
        particles.forEach((particle, count) -> server.print("[" + name + "] particles: " + count + " " + particle));
        particles.clear();
    }

    /** The text with a § colour code wherever a component sets its own colour. */
    private static String legacyText(BaseComponent component) {
        StringBuilder text = new StringBuilder();
        if (component.getColorRaw() != null) {
            text.append(component.getColorRaw());
        }
        if (component instanceof TextComponent textComponent) {
            text.append(textComponent.getText());
        }
        if (component.getExtra() != null) {
            component.getExtra().forEach(extra -> text.append(legacyText(extra)));
        }
        return text.toString();
    }
}
