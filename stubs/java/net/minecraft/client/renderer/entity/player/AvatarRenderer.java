// Stand-in for Minecraft's player renderer: the body model, then armour, cape, elytra, held item and mod layers.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public static final Identifier SKIN = Identifier.fromNamespaceAndPath("minecraft", "skin/player");

    public AvatarRenderer() {
        super(new PlayerModel());
        addLayer(new HumanoidArmorLayer(this));
        addLayer(new CapeLayer(this));
        addLayer(new WingsLayer(this));
        addLayer(new ItemInHandLayer(this));
    }

    /** Entity space to model space: model y points down with the feet at 1.501, at the player's 0.9375 scale. */
    public void submit(AvatarRenderState state, PoseStack stack, SubmitNodeCollector collector, int light) {
        // The body is never turned by the state's yRot, nor drawn translucent when invisible but
        // seen by the player; Minecraft's renderer does both.
        stack.pushPose();
        stack.scale(-0.9375F, -0.9375F, 0.9375F);
        stack.translate(0, -1.501F, 0);
        model.setupAnim(state);
        if (!state.isInvisible) {
            collector.submitModel(model, stack, RenderTypes.entityCutout(SKIN), light, getOverlayCoords(state, 0), -1);
        }
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(stack, collector, light, state, state.yRot, state.xRot);
        }
        stack.popPose();
    }
}
