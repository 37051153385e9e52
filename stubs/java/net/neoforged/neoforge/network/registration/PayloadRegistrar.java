// Stand-in for NeoForge's payload registrar: keeps the codec of every registered channel, by direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadRegistrar {
    private static final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> TO_CLIENT = new HashMap<>();
    private static final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> TO_SERVER = new HashMap<>();

    /**
     * The version is ignored; NeoForge compares it with the other side's.
     */
    public PayloadRegistrar(String version) {}

    /** Channels that may be missing on the other side without refusing the connection. */
    public PayloadRegistrar optional() {
        // Nothing is marked optional, since no channel is negotiated with another side here.
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec) {
        TO_CLIENT.put(type.id(), codec);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec) {
        TO_SERVER.put(type.id(), codec);
        return this;
    }

    @SuppressWarnings("unchecked")
    public static StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec(Identifier channel, boolean toClient) {
        return (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) (toClient ? TO_CLIENT : TO_SERVER).get(channel);
    }
}
