// Stand-in for Minecraft's cape layer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class CapeLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "cape");
    private final PlayerCapeModel model = new PlayerCapeModel();

    public CapeLayer(LivingEntityRenderer<?, AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack stack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
        // Draws one fixed texture that never swings, and does not check the chest item;
        // Minecraft's uses the skin's cape and hides the cape under an elytra.
        if (!state.showCape || state.isInvisible) return;
        model.setupAnim(state);
        collector.submitModel(model, stack, RenderTypes.entityCutout(TEXTURE), light, OverlayTexture.NO_OVERLAY, -1);
    }
}
