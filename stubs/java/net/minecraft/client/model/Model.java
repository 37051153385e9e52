// Stand-in for Minecraft's entity model: a root part; setupAnim first returns every part to its rest pose.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }

    /** A part at a pivot holding one box, with optional children. */
    protected static ModelPart part(float x, float y, float z, ModelPart.Cube cube, Map<String, ModelPart> children) {
        return new ModelPart(cube == null ? List.of() : List.of(cube), children).at(x, y, z);
    }
}
