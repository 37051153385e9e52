// Stand-in for Minecraft's elytra layer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class WingsLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "elytra");
    private final ElytraModel model = new ElytraModel();

    public WingsLayer(LivingEntityRenderer<?, AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack stack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
        // A flag stands in for a worn elytra, with one fixed texture; Minecraft's reads the chest
        // item's equipment.
        if (!state.wearsElytra) return;
        model.setupAnim(state);
        collector.submitModel(model, stack, RenderTypes.entityCutout(TEXTURE), light, OverlayTexture.NO_OVERLAY, -1);
    }
}
