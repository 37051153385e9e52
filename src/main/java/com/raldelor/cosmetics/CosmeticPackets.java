package com.raldelor.cosmetics;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Payloads shared with the server-side cosmetic companion. */
public final class CosmeticPackets {
    /** Server to client: a player's stored choice (empty style for none) and the status of the last request. */
    public record Sync(UUID player, String style, String presentation, String status) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(Identifier.fromNamespaceAndPath("primalrealms_ui", "cosmetic_sync"));
        public static final StreamCodec<FriendlyByteBuf, Sync> STREAM_CODEC = CustomPacketPayload.codec(Sync::write, Sync::new);

        private Sync(FriendlyByteBuf buffer) {
            this(buffer.readUUID(), buffer.readUtf(), buffer.readUtf(), buffer.readUtf());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeUUID(player).writeUtf(style).writeUtf(presentation).writeUtf(status);
        }

        @Override
        public Type<Sync> type() { return TYPE; }
    }

    /** Client to server: the style and presentation wire word the player wants. */
    public record Select(String style, String presentation) implements CustomPacketPayload {
        public static final Type<Select> TYPE = new Type<>(Identifier.fromNamespaceAndPath("primalrealms_ui", "cosmetic_select"));
        public static final StreamCodec<FriendlyByteBuf, Select> STREAM_CODEC = CustomPacketPayload.codec(Select::write, Select::new);

        private Select(FriendlyByteBuf buffer) {
            this(buffer.readUtf(), buffer.readUtf());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeUtf(style).writeUtf(presentation);
        }

        @Override
        public Type<Select> type() { return TYPE; }
    }

    /**
     * Both channels are optional, so servers without the companion still accept this client; hasChannel tells
     * the two apart.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").optional().playToClient(Sync.TYPE, Sync.STREAM_CODEC).playToServer(Select.TYPE, Select.STREAM_CODEC);
    }

    private CosmeticPackets() {}
}
