// Stand-in for Minecraft's living entity renderer: its model and its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

public abstract class LivingEntityRenderer<T, S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    public void addLayer(RenderLayer<S, M> layer) {
        layers.add(layer);
    }

    /**
     * Ignores its arguments and always gives NO_OVERLAY; Minecraft's packs the white flash and the
     * red hurt tint.
     */
    public static int getOverlayCoords(Object state, float whiteOverlay) {
        return OverlayTexture.NO_OVERLAY;
    }
}
