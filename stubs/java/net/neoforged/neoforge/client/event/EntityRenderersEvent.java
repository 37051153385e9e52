// Stand-in for NeoForge's renderer events on the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Lets mods add layers to the player renderers, one per skin model. */
    public static final class AddLayers extends EntityRenderersEvent {
        private final Map<String, AvatarRenderer<AbstractClientPlayer>> players;

        public AddLayers(Map<String, AvatarRenderer<AbstractClientPlayer>> players) {
            this.players = players;
        }

        public Set<String> getSkins() {
            return players.keySet();
        }

        public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(String skin) {
            return players.get(skin);
        }
    }
}
