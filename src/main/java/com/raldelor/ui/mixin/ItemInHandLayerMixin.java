/*
 * Replaces the translateToHand call in submitArmWithItem. MonkeyPlayerLayer.itemInPaw gets the
 * first chance to position the pose stack for the held item and reports whether it did.
 */
package com.raldelor.ui.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ItemInHandLayer.class)
abstract class ItemInHandLayerMixin {
    /** Holds the item in the monkey's paw; players without a loaded monkey keep the vanilla hand placement. */
    @Redirect(method = "submitArmWithItem", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/model/player/PlayerModel;translateToHand(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;)V"))
    private void primalrealms$holdInPaw(PlayerModel model, AvatarRenderState state, HumanoidArm arm, PoseStack stack) {
        // The vanilla hand transform runs only when itemInPaw returns false, with the same model,
        // state, arm and stack.
        if (!MonkeyPlayerLayer.itemInPaw(model, state, arm, stack)) model.translateToHand(state, arm, stack);
    }
}
