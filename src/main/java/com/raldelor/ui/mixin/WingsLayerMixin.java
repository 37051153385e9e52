/*
 * Hooks WingsLayer.submit right after the elytra model's setupAnim. It passes the layer's posed
 * elytra model and the render state to MonkeyPlayerLayer.fitWings before the wings are submitted.
 */
package com.raldelor.ui.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WingsLayer.class)
abstract class WingsLayerMixin {
    /**
     * Gives access to the layer's own elytra model instance, the one setupAnim has just posed for
     * this player.
     */
    @Shadow
    @Final
    private ElytraModel model;

    /** Fits the elytra to the monkey's back once the wings have taken the player's pose. */
    @Inject(method = "submit", at = @At(value = "INVOKE", shift = At.Shift.AFTER, target =
            "Lnet/minecraft/client/model/object/equipment/ElytraModel;setupAnim(Ljava/lang/Object;)V"))
    private void primalrealms$fitWings(PoseStack stack, SubmitNodeCollector collector, int light,
            AvatarRenderState state, float yRot, float xRot, CallbackInfo info) {
        // Because this runs after setupAnim, the fit starts from the player's wing pose rather
        // than being replaced by it on the same frame.
        MonkeyPlayerLayer.fitWings(model, state);
    }
}
