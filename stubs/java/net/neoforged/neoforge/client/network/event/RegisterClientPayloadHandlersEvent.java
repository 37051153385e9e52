// Stand-in for NeoForge's client payload handler registration event on the mod bus.
package net.neoforged.neoforge.client.network.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class RegisterClientPayloadHandlersEvent extends Event {
    private static final Map<Identifier, IPayloadHandler<?>> HANDLERS = new HashMap<>();

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        HANDLERS.put(type.id(), handler);
    }

    /**
     * A lookup that only this stub adds; NeoForge's event itself offers registration only.
     */
    @SuppressWarnings("unchecked")
    public static IPayloadHandler<CustomPacketPayload> handler(Identifier channel) {
        return (IPayloadHandler<CustomPacketPayload>) HANDLERS.get(channel);
    }
}
