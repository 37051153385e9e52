/*
 * Holds the client's view of cosmetic choices. Sync packets fill a per-player map and update a
 * status line. A locally saved pending choice is sent once a connection offering the select
 * channel exists. tick drives that sending, one delayed retry after rate limiting and the
 * first-choice screen. checkConnection clears per-connection state whenever the packet listener
 * object changes, and both receive and tick call it first.
 */
package com.raldelor.ui;

import com.raldelor.cosmetics.CosmeticChoice;
import com.raldelor.cosmetics.CosmeticPackets;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class ClientCosmetics {
    /**
     * Keyed by player UUID and capped at 4096 entries; beyond the cap, only players already
     * present are updated.
     */
    private static final Map<UUID, CosmeticChoice> choices = new HashMap<>();
    private static final PendingCosmetic pending = new PendingCosmetic(FMLPaths.CONFIGDIR.get().resolve("primalrealms-pending-skin.txt"));
    /**
     * System.nanoTime deadline for resending after RATE_LIMITED; 0 means none is scheduled.
     */
    private static long retryAt;
    /**
     * Limits that retry to one per connection or queued choice, since retryAt is set only while
     * this is 0.
     */
    private static int retryCount;
    /**
     * True once the pending choice has been sent on this connection; clearing it makes tick send
     * again.
     */
    private static boolean sent;
    private static Object connection;
    private static boolean prompt;
    /**
     * UUID from a NEW sync, held until tick sees the local player, so the prompt still opens if
     * the packet arrived before the player existed.
     */
    private static UUID pendingPrompt;
    public static String status = "Join a server with the cosmetic companion to equip.";

    public static void receive(CosmeticPackets.Sync packet) {
        checkConnection();
        if (packet.style().isEmpty()) choices.remove(packet.player());
        else if (choices.size() < 4096 || choices.containsKey(packet.player()))
            CosmeticChoice.parse(packet.style(), packet.presentation()).ifPresent(value -> choices.put(packet.player(), value));
        if (packet.status().equals("NEW") && pending.get() == null) pendingPrompt = packet.player();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && packet.player().equals(minecraft.player.getUUID())) {
            status = packet.status().equals("ACCEPTED") ? "Equipped and saved on this server." :
                packet.status().equals("NEW") ? "Choose your first BlockMonkey." :
                    packet.status().equals("SYNC") ? "Server cosmetic restored." : "Server selection: " + packet.status();
            if (packet.status().equals("INVALID")) {
                // A refused choice is dropped from storage so tick does not resend it, and this
                // message overrides the one set above.
                pending.discard();
                status = "Selection was refused. Choose a catalogue skin again.";
            }
            if (packet.status().equals("RATE_LIMITED") && retryCount < 1) retryAt = System.nanoTime() + 11_000_000_000L;
            if (packet.status().equals("ACCEPTED")) CosmeticChoice.parse(packet.style(), packet.presentation()).ifPresent(pending::acknowledged);
            if (packet.status().equals("NEW") && pending.get() == null) prompt = true;
        }
    }
    public static CosmeticChoice forEntity(int id) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return null;
        Entity entity = minecraft.level.getEntity(id);
        if (!(entity instanceof Player)) return null;
        CosmeticChoice choice = choices.get(entity.getUUID());
        // Players without a synced choice get DEFAULT only when the server has the sync channel;
        // otherwise the result is null.
        return choice != null ? choice :
            minecraft.getConnection() != null && minecraft.getConnection().hasChannel(CosmeticPackets.Sync.TYPE)
                ? CosmeticChoice.DEFAULT : null;
    }
    public static void queue(WardrobeSettings settings) {
        boolean saved = pending.save(new CosmeticChoice(settings.styleId(), settings.presentation() == WardrobeSettings.Presentation.GIRL
            ? CosmeticChoice.Presentation.FEMALE : CosmeticChoice.Presentation.MALE));
        sent = false;
        retryAt = 0;
        retryCount = 0;
        status = saved ? "Skin selected. It will equip when you join a supported server." : "Skin selected for this session; local save unavailable.";
    }
    public static boolean equip(WardrobeSettings settings) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) {
            queue(settings);
            return true;
        }
        // On a server without the select channel, nothing is queued and false is returned.
        if (!minecraft.getConnection().hasChannel(CosmeticPackets.Select.TYPE)) return false;
        queue(settings);
        // Marks the immediate send so the next tick does not send the same choice again; queue has
        // just cleared this flag.
        sent = true;
        minecraft.getConnection().send(new CosmeticPackets.Select(settings.styleId(), settings.presentation() == WardrobeSettings.Presentation.GIRL ? "female" : "male"));
        status = "Waiting for server confirmation…";
        return true;
    }

    private static void checkConnection() {
        ClientPacketListener current = Minecraft.getInstance().getConnection();
        if (connection != current) {
            connection = current;
            choices.clear();
            prompt = false;
            pendingPrompt = null;
            sent = false;
            retryAt = 0;
            retryCount = 0;
        }
    }
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        checkConnection();
        // Once the retry deadline passes, clearing sent lets the block below resend the stored
        // choice.
        if (retryAt != 0 && System.nanoTime() >= retryAt) { retryAt = 0; retryCount++; sent = false; }
        if (!sent && pending.get() != null && minecraft.player != null && minecraft.getConnection() != null
            && minecraft.getConnection().hasChannel(CosmeticPackets.Select.TYPE)) {
            CosmeticChoice choice = pending.get();
            minecraft.getConnection().send(new CosmeticPackets.Select(choice.style(), choice.presentation().wire()));
            sent = true;
            prompt = false;
            pendingPrompt = null;
            status = "Waiting for server confirmation...";
        }
        if (pendingPrompt != null && minecraft.player != null && pendingPrompt.equals(minecraft.player.getUUID())) prompt = true;
        // Opens the screen only when no other screen or overlay is showing; otherwise it tries
        // again on later ticks.
        if (prompt && minecraft.player != null && minecraft.gui.screen() == null && minecraft.gui.overlay() == null) {
            prompt = false;
            pendingPrompt = null;
            minecraft.setScreenAndShow(new FirstCosmeticScreen());
        }
    }
    private ClientCosmetics() {}
}
