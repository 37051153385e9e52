package com.raldelor.ui;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** A child part's pose appended to its parent's, in pixel units as the leg armour emitter uses them. */
public final class ArmorChildPose {
    private ArmorChildPose() {}

    /** parent (identity when null) · translate(x, y, z) · rotateZYX(zRot, yRot, xRot) · scale. */
    public static Matrix4f append(Matrix4fc parent, ModelPart child) {
        return (parent == null ? new Matrix4f() : new Matrix4f(parent)).translate(child.x, child.y, child.z)
                .rotateZYX(child.zRot, child.yRot, child.xRot).scale(child.xScale, child.yScale, child.zScale);
    }
}
