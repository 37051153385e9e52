/*
 * Adjusts the cape model inside CapeLayer.submit just after setupAnim has posed it for the player
 * and before it is drawn. It hands the model and the render state to MonkeyPlayerLayer.fitArmor,
 * the same helper the armour mixin uses.
 */
package com.raldelor.ui.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CapeLayer.class)
abstract class CapeLayerMixin {
    /**
     * Gives access to the layer's own cape model instance, the one that setupAnim has just posed.
     */
    @Shadow
    @Final
    private PlayerCapeModel model;

    /** Hangs the cape from the monkey's back once the cape model has taken the player's pose. */
    @Inject(method = "submit", at = @At(value = "INVOKE", shift = At.Shift.AFTER, target =
            "Lnet/minecraft/client/model/player/PlayerCapeModel;setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V"))
    private void primalrealms$fitCape(PoseStack stack, SubmitNodeCollector collector, int light,
            AvatarRenderState state, float yRot, float xRot, CallbackInfo info) {
        // Because this runs after setupAnim, the fit starts from the player's pose rather than
        // being replaced by it on the same frame.
        MonkeyPlayerLayer.fitArmor(model, state);
    }
}
