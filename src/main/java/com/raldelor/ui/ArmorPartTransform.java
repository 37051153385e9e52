/*
 * Declares hooks for setting an armour matrix or leg fit on a part and for reading its native box.
 */
package com.raldelor.ui;

import org.joml.Matrix4fc;

public interface ArmorPartTransform {
    void primalrealms$setArmorTransform(Matrix4fc matrix);
    void primalrealms$setLegFit(LegArmorFit fit);
    void primalrealms$setLegFit(LegArmorFit fit, Matrix4fc matrix);
    double[] primalrealms$nativeBox();
}
