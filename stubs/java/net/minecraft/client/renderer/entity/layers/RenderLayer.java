// Stand-in for Minecraft's render layer: drawn by its renderer after the body.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public abstract class RenderLayer<S, M> {
    private final LivingEntityRenderer<?, S, M> renderer;

    /**
     * Takes the living-entity renderer itself, where Minecraft's constructor takes any
     * RenderLayerParent.
     */
    protected RenderLayer(LivingEntityRenderer<?, S, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    public abstract void submit(PoseStack stack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot);
}
