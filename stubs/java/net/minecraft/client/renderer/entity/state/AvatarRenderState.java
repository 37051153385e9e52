// Stand-in for Minecraft's player render state: what the renderer and its layers read for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

public class AvatarRenderState {
    public record Swing(InteractionHand hand) {}

    public int id;
    public float ageInTicks, yRot, xRot, swingAnimation, walkAnimationSpeed;
    public boolean isCrouching, isUsingItem, isInvisible, isInvisibleToPlayer, isSpectator;
    public int outlineColor;
    public Swing currentSwing;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public boolean wearsArmor, wearsElytra, showCape;
    /** The item in the right hand, or null. */
    public String rightHandItem;
}
