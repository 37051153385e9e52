// Stand-in for a game server in this process. A vanilla server declares no channels; one running the cosmetic
// companion declares the sync and select channels, stores each player's choice and answers every select.
package net.minecraft.server;

import com.raldelor.cosmetics.CosmeticChoice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class StandInServer {
    public static final Identifier SYNC = Identifier.fromNamespaceAndPath("primalrealms_ui", "cosmetic_sync");
    public static final Identifier SELECT = Identifier.fromNamespaceAndPath("primalrealms_ui", "cosmetic_select");
    private static final long RATE_LIMIT_NANOS = 10_000_000_000L;
    private final boolean companion;
    private final Map<UUID, String[]> stored = new HashMap<>();
    private final Map<UUID, Long> lastSelect = new HashMap<>();

    public StandInServer(boolean companion) {
        this.companion = companion;
    }

    public Set<Identifier> channels() {
        return companion ? Set.of(SYNC, SELECT) : Set.of();
    }

    public void join(ClientPacketListener client, UUID player) {
        client.chat(Component.literal("Welcome to the " + (companion ? "companion" : "vanilla") + " stand-in server."));
        if (companion) sync(client, player, stored.containsKey(player) ? "SYNC" : "NEW");
    }

    /** Select carries style then presentation; the answer is a sync of the player's stored choice with a status. */
    public void receive(ClientPacketListener client, UUID player, Identifier channel, FriendlyByteBuf buffer) {
        if (!companion || !channel.equals(SELECT)) return;
        String style = buffer.readUtf(), presentation = buffer.readUtf();
        long now = System.nanoTime();
        Long previous = lastSelect.put(player, now);
        String status;
        if (previous != null && now - previous < RATE_LIMIT_NANOS) {
            status = "RATE_LIMITED";
        } else if (CosmeticChoice.parse(style, presentation).isEmpty()) {
            status = "INVALID";
        } else {
            stored.put(player, new String[] {style, presentation});
            status = "ACCEPTED";
        }
        sync(client, player, status);
    }

    private void sync(ClientPacketListener client, UUID player, String status) {
        String[] choice = stored.getOrDefault(player, new String[] {"", ""});
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeUUID(player).writeUtf(choice[0]).writeUtf(choice[1]).writeUtf(status);
        client.deliver(SYNC, buffer);
    }
}
