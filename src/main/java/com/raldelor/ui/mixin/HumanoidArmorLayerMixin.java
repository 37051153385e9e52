/*
 * Hooks HumanoidArmorLayer.submitArmor right after the armour model's setupAnim. The posed model
 * and the render state go to MonkeyPlayerLayer.fitArmor before the armour is submitted, so the fit
 * builds on the player's pose.
 */
package com.raldelor.ui.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidArmorLayer.class)
abstract class HumanoidArmorLayerMixin {
    /** Fits each armour model onto the monkey once it has taken the player's pose. */
    @Inject(method = "submitArmor", at = @At(value = "INVOKE", shift = At.Shift.AFTER, target =
            "Lnet/minecraft/client/model/HumanoidModel;setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V"))
    private void primalrealms$fitArmor(HumanoidModel<AvatarRenderState> model, AvatarRenderState state, PoseStack stack,
            SubmitNodeCollector collector, int light, Identifier texture, CallbackInfo info) {
        // Runs on every submitArmor call, so each armour model is fitted on its own. The texture,
        // light and collector arguments are captured only because the handler must match the
        // method's signature.
        MonkeyPlayerLayer.fitArmor(model, state);
    }
}
