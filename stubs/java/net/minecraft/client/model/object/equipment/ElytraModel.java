// Stand-in for Minecraft's elytra model: two wings hanging from the back.
package net.minecraft.client.model.object.equipment;

import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Builds wing boxes that never tilt or spread; Minecraft's elytra model angles its wings.
 */
public class ElytraModel extends Model<AvatarRenderState> {
    public ElytraModel() {
        super(part(0, 0, 0, null, Map.of(
                "left_wing", part(5, 0, 0, new ModelPart.Cube(-10, 0, 0, 10, 20, 2, 1), Map.of()),
                "right_wing", part(-5, 0, 0, new ModelPart.Cube(0, 0, 0, 10, 20, 2, 1), Map.of()))));
    }
}
