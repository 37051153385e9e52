// Stand-in for the client's connection to a server: payloads pass through the codec registered for their channel.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.StandInServer;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketListener {
    private final StandInServer server;
    private final UUID player;

    public ClientPacketListener(StandInServer server, UUID player) {
        this.server = server;
        this.player = player;
    }

    /** True only for the channels the server declares. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return server.channels().contains(type.id());
    }

    public void send(CustomPacketPayload payload) {
        Identifier channel = payload.type().id();
        var codec = PayloadRegistrar.codec(channel, false);
        if (codec == null || !hasChannel(payload.type())) throw new IllegalStateException("Unregistered channel " + channel);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encode(buffer, payload);
        server.receive(this, player, channel, buffer);
    }

    /** A payload from the server: decoded with its channel's codec and handed to the registered client handler. */
    public void deliver(Identifier channel, FriendlyByteBuf buffer) {
        var codec = PayloadRegistrar.codec(channel, true);
        var handler = RegisterClientPayloadHandlersEvent.handler(channel);
        if (codec == null || handler == null) return;
        handler.handle(codec.decode(buffer), Minecraft.getInstance()::execute);
    }

    public void chat(Component message) {
        Minecraft.getInstance().gui.chat.addMessage(message);
    }
}
