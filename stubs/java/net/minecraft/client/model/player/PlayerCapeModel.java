// Stand-in for Minecraft's cape model: a humanoid frame whose body carries the cape.
package net.minecraft.client.model.player;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerCapeModel extends HumanoidModel<AvatarRenderState> {
    public PlayerCapeModel() {
        super(humanoid(0, false, Map.of("cape", part(0, 0, 2, new ModelPart.Cube(-5, 0, -1, 10, 16, 1, 0), Map.of()))));
    }
}
