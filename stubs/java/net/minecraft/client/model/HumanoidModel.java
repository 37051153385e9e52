// Stand-in for Minecraft's humanoid model: head, body, arms and legs, grown by inflate for armour.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<S extends AvatarRenderState> extends Model<S> {
    public final ModelPart head, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(float inflate) {
        this(humanoid(inflate, true, Map.of()));
    }

    protected HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The humanoid parts; with boxes false they stay empty, as on models that only hang something off the body. */
    protected static ModelPart humanoid(float inflate, boolean boxes, Map<String, ModelPart> bodyChildren) {
        return part(0, 0, 0, null, Map.of(
                "head", part(0, 0, 0, boxes ? new ModelPart.Cube(-4, -8, -4, 8, 8, 8, inflate) : null, Map.of()),
                "body", part(0, 0, 0, boxes ? new ModelPart.Cube(-4, 0, -2, 8, 12, 4, inflate) : null, bodyChildren),
                "right_arm", part(-5, 2, 0, boxes ? new ModelPart.Cube(-3, -2, -2, 4, 12, 4, inflate) : null, Map.of()),
                "left_arm", part(5, 2, 0, boxes ? new ModelPart.Cube(-1, -2, -2, 4, 12, 4, inflate) : null, Map.of()),
                "right_leg", part(-1.9F, 12, 0, boxes ? new ModelPart.Cube(-2, 0, -2, 4, 12, 4, inflate) : null, Map.of()),
                "left_leg", part(1.9F, 12, 0, boxes ? new ModelPart.Cube(-2, 0, -2, 4, 12, 4, inflate) : null, Map.of())));
    }

    /**
     * Only crouching is posed; Minecraft's model also turns the head and swings arms and legs
     * while walking.
     */
    @Override
    public void setupAnim(S state) {
        super.setupAnim(state);
        if (state.isCrouching) {
            body.xRot = 0.5F;
            rightArm.xRot = leftArm.xRot = 0.4F;
            rightLeg.z = leftLeg.z = 4;
            head.y = body.y = 4.2F;
            rightLeg.y = leftLeg.y = 12.2F;
            rightArm.y = leftArm.y = 5.2F;
        }
    }

    public void translateToHand(S state, HumanoidArm arm, PoseStack stack) {
        root.translateAndRotate(stack);
        (arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(stack);
    }
}
