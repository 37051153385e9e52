/*
 * Swaps the body-model submission in AvatarRenderer.submit for a conditional one. When
 * MonkeyPlayerLayer reports the player's monkey as ready, the humanoid body is left out; every
 * other call in submit runs as usual.
 */
package com.raldelor.ui.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AvatarRenderer.class)
abstract class AvatarRendererMixin {
    /** The vanilla body is not drawn while the player's monkey is ready; layers still are. */
    @Redirect(method = "submit", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel(Lnet/minecraft/client/model/Model;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;III)V"))
    private void primalrealms$skipBody(SubmitNodeCollector collector, Model<?> model, PoseStack stack, RenderType type,
            int light, int overlay, int color, AvatarRenderState state) {
        // The render state is captured from submit's own arguments. When the monkey is not ready,
        // the original call is forwarded with unchanged arguments, so rendering matches vanilla.
        if (!MonkeyPlayerLayer.ready(state)) collector.submitModel(model, stack, type, light, overlay, color);
    }
}
