// Stand-in for Minecraft's armour layer: helmet, chestplate and boots on an outer model, leggings on an inner one.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class HumanoidArmorLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier OUTER = Identifier.fromNamespaceAndPath("minecraft", "armor/iron_outer");
    private static final Identifier INNER = Identifier.fromNamespaceAndPath("minecraft", "armor/iron_inner");
    private final HumanoidModel<AvatarRenderState> outerModel = new HumanoidModel<>(1.0F);
    private final HumanoidModel<AvatarRenderState> innerModel = new HumanoidModel<>(0.5F);

    public HumanoidArmorLayer(LivingEntityRenderer<?, AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
        innerModel.head.visible = innerModel.rightArm.visible = innerModel.leftArm.visible = false;
    }

    @Override
    public void submit(PoseStack stack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
        // One flag draws a whole iron set, with the outer model whole and the inner model without
        // head or arms; Minecraft's checks each slot's item and shows only that slot's parts.
        if (!state.wearsArmor) return;
        submitArmor(outerModel, state, stack, collector, light, OUTER);
        submitArmor(innerModel, state, stack, collector, light, INNER);
    }

    private void submitArmor(HumanoidModel<AvatarRenderState> model, AvatarRenderState state, PoseStack stack,
            SubmitNodeCollector collector, int light, Identifier texture) {
        model.setupAnim(state);
        collector.submitModel(model, stack, RenderTypes.entityCutout(texture), light, OverlayTexture.NO_OVERLAY, -1);
    }
}
