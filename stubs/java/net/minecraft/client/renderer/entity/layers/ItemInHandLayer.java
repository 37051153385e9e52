// Stand-in for Minecraft's held item layer: the item, a small box, is drawn at the hand.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

public class ItemInHandLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final ModelPart item = new ModelPart(List.of(new ModelPart.Cube(-1, -1, -4, 2, 2, 8, 0)), Map.of());

    public ItemInHandLayer(LivingEntityRenderer<?, AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack stack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
        // Only the right hand is used, with a fixed box textured by name and not turned;
        // Minecraft's draws both hands' item models.
        if (state.rightHandItem != null) submitArmWithItem(state, HumanoidArm.RIGHT, stack, collector, light, state.rightHandItem);
    }

    protected void submitArmWithItem(AvatarRenderState state, HumanoidArm arm, PoseStack stack,
            SubmitNodeCollector collector, int light, String name) {
        stack.pushPose();
        getParentModel().translateToHand(state, arm, stack);
        // From the shoulder pivot down to the hand.
        stack.translate((arm == HumanoidArm.LEFT ? 1 : -1) / 16.0F, 0.625F, -0.125F);
        collector.submitCustomGeometry(stack, RenderTypes.entityCutout(Identifier.fromNamespaceAndPath("minecraft", "item/" + name)),
                (pose, vertices) -> item.compile(pose, vertices, light, OverlayTexture.NO_OVERLAY, -1));
        stack.popPose();
    }
}
