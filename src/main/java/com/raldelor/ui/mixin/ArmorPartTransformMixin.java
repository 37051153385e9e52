/*
 * Adds per-part armor posing to model parts: a replacement pose matrix, a leg-armor fit with the
 * part's transform relative to the root, and a cached bounding box of its cubes. Setters store
 * these values and resetPose clears them. translateAndRotate and compile check them and either
 * swap in the stored matrix or hand vertex output to LegArmorEmitter. A leg fit set on a part is
 * pushed down to every child part.
 */
package com.raldelor.ui.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.raldelor.ui.ArmorChildPose;
import com.raldelor.ui.ArmorPartTransform;
import com.raldelor.ui.LegArmorEmitter;
import com.raldelor.ui.LegArmorFit;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelPart.class)
abstract class ArmorPartTransformMixin implements ArmorPartTransform {
    @Shadow
    @Final
    private List<ModelPart.Cube> cubes;

    @Shadow
    @Final
    private Map<String, ModelPart> children;
    @Unique
    private Matrix4f primalrealms$armorTransform;

    @Unique
    private LegArmorFit primalrealms$legFit;

    @Unique
    private Matrix4f primalrealms$localToRoot;

    @Unique
    private double[] primalrealms$baseBox;

    /**
     * Gives the smallest axis-aligned box holding all of this part's cubes as {minX, minY, minZ,
     * maxX, maxY, maxZ}. For example, cubes spanning X from -4 to 0 and from -2 to 4 give X bounds
     * of -4 and 4.
     */
    @Override
    public double[] primalrealms$nativeBox() {
        // A part with no cubes has no box, so callers get null rather than an array still holding
        // infinities.
        if (this.cubes.isEmpty()) {
            return null;
        }
        // The box is built on the first call and reused on every later call.
        if (this.primalrealms$baseBox == null) {
            double[] box = {
                    Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                    Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY
            };
            for (ModelPart.Cube cube : this.cubes) {
                box[0] = Math.min(box[0], cube.minX);
                box[1] = Math.min(box[1], cube.minY);
                box[2] = Math.min(box[2], cube.minZ);
                box[3] = Math.max(box[3], cube.maxX);
                box[4] = Math.max(box[4], cube.maxY);
                box[5] = Math.max(box[5], cube.maxZ);
            }
            this.primalrealms$baseBox = box;
        }
        // A copy is returned so callers cannot change the cached bounds.
        return this.primalrealms$baseBox.clone();
    }

    @Override
    public void primalrealms$setArmorTransform(Matrix4fc matrix) {
        // The matrix is copied, so later changes to the caller's matrix do not alter this part's
        // pose.
        this.primalrealms$armorTransform = new Matrix4f(matrix);
    }

    @Override
    public void primalrealms$setLegFit(LegArmorFit fit) {
        this.primalrealms$setLegFit(fit, null);
    }

    @Override
    public void primalrealms$setLegFit(LegArmorFit fit, Matrix4fc matrix) {
        this.primalrealms$legFit = fit;
        this.primalrealms$localToRoot = matrix == null ? null : new Matrix4f(matrix);
        // Each child gets the same fit. When the fit is non-null, the child's matrix comes from
        // ArmorChildPose.append using this part's matrix; when the fit is cleared, the child gets
        // null too.
        for (ModelPart part : this.children.values()) {
            ((ArmorPartTransform) part).primalrealms$setLegFit(fit,
                    fit == null ? null : ArmorChildPose.append(matrix, part));
        }
    }

    /**
     * Runs before the native reset, so all armor state set for the previous pose is dropped.
     */
    @Inject(method = "resetPose", at = @At("HEAD"))
    private void clearArmorTransform(CallbackInfo info) {
        this.primalrealms$armorTransform = null;
        this.primalrealms$legFit = null;
        this.primalrealms$localToRoot = null;
    }

    @Inject(method = "translateAndRotate", at = @At("HEAD"), cancellable = true)
    private void applyArmorTransform(PoseStack stack, CallbackInfo info) {
        // A leg fit takes precedence and skips the native transform entirely, because
        // LegArmorEmitter places the vertices itself using localToRoot.
        if (this.primalrealms$legFit != null) {
            info.cancel();
        } else if (this.primalrealms$armorTransform != null) {
            stack.mulPose(this.primalrealms$armorTransform);
            info.cancel();
        }
    }

    @Inject(method = "compile", at = @At("HEAD"), cancellable = true)
    private void emitLegArmor(PoseStack.Pose pose, VertexConsumer consumer,
            int packedLight, int packedOverlay, int color, CallbackInfo info) {
        // With a leg fit, the cubes go through LegArmorEmitter instead of the native vertex
        // output. Parts without a fit render normally.
        if (this.primalrealms$legFit != null) {
            LegArmorEmitter.emit(this.cubes, this.primalrealms$legFit, this.primalrealms$localToRoot, pose, consumer,
                    packedLight, packedOverlay, color);
            info.cancel();
        }
    }
}
