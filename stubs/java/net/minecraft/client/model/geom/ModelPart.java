// Stand-in for Minecraft's model part: box cubes in pixel units, a pose, and child parts.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final float[] initial = new float[6];

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /**
     * An unknown name gives null here, where Minecraft's ModelPart throws NoSuchElementException.
     */
    public ModelPart getChild(String name) {
        return children.get(name);
    }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    /** Places the part and remembers that place as the pose resetPose returns to. */
    public ModelPart at(float x, float y, float z) {
        initial[0] = this.x = x;
        initial[1] = this.y = y;
        initial[2] = this.z = z;
        return this;
    }

    /**
     * Rotations always return to zero here, because only the position is remembered; Minecraft's
     * part restores its whole initial pose, rotation included.
     */
    public void resetPose() {
        x = initial[0];
        y = initial[1];
        z = initial[2];
        xRot = yRot = zRot = 0;
        xScale = yScale = zScale = 1;
    }

    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) stack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) stack.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack stack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) return;
        stack.pushPose();
        translateAndRotate(stack);
        compile(stack.last(), consumer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(stack, consumer, light, overlay, color);
        stack.popPose();
    }

    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
        Vector3f normal = new Vector3f();
        for (Cube cube : cubes) {
            for (Polygon polygon : cube.polygons) {
                pose.transformNormal(polygon.normal().x, polygon.normal().y, polygon.normal().z, normal);
                for (Vertex vertex : polygon.vertices()) {
                    consumer.addVertex(pose.pose(), vertex.x() / 16.0F, vertex.y() / 16.0F, vertex.z() / 16.0F)
                            .setColor(color).setUv(vertex.u(), vertex.v()).setOverlay(overlay).setLight(light)
                            .setNormal(normal.x, normal.y, normal.z);
                }
            }
        }
    }

    public record Vertex(float x, float y, float z, float u, float v) {}

    public record Polygon(Vertex[] vertices, Vector3f normal) {}

    /** An axis-aligned box from origin to origin + size, one quad a face; only the quads grow by inflate. */
    public static final class Cube {
        public final Polygon[] polygons;
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float x, float y, float z, float width, float height, float depth, float inflate) {
            minX = x;
            minY = y;
            minZ = z;
            maxX = x + width;
            maxY = y + height;
            maxZ = z + depth;
            float[] xs = {minX - inflate, maxX + inflate}, ys = {minY - inflate, maxY + inflate},
                zs = {minZ - inflate, maxZ + inflate};
            // Each face: its corners as indices into xs, ys, zs, and its outward normal.
            int[][][] faces = {
                {{1, 0, 0}, {1, 0, 1}, {1, 1, 1}, {1, 1, 0}}, {{0, 0, 1}, {0, 0, 0}, {0, 1, 0}, {0, 1, 1}},
                {{0, 0, 1}, {1, 0, 1}, {1, 0, 0}, {0, 0, 0}}, {{0, 1, 0}, {1, 1, 0}, {1, 1, 1}, {0, 1, 1}},
                {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}}, {{1, 0, 1}, {0, 0, 1}, {0, 1, 1}, {1, 1, 1}}};
            Vector3f[] normals = {new Vector3f(1, 0, 0), new Vector3f(-1, 0, 0), new Vector3f(0, -1, 0),
                new Vector3f(0, 1, 0), new Vector3f(0, 0, -1), new Vector3f(0, 0, 1)};
            float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            polygons = new Polygon[6];
            for (int face = 0; face < 6; face++) {
                Vertex[] vertices = new Vertex[4];
                for (int corner = 0; corner < 4; corner++) {
                    int[] at = faces[face][corner];
                    // Every face spans the whole texture, with u and v from 0 to 1; Minecraft's
                    // cubes take each face's patch of the texture from an offset and the box size.
                    vertices[corner] = new Vertex(xs[at[0]], ys[at[1]], zs[at[2]], uv[corner][0], uv[corner][1]);
                }
                polygons[face] = new Polygon(vertices, normals[face]);
            }
        }
    }
}
