// Stand-in for Minecraft's submission collector: records every submission with the vertices it produced.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Runs each submission at once and keeps only the position and colour of its vertices; Minecraft's
 * collector is an interface that queues submissions to draw later.
 */
public class SubmitNodeCollector {
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }

    public record Vertex(float x, float y, float z, int color) {}

    /** One submission: its render type and the vertices it produced. */
    public record Submission(RenderType renderType, List<Vertex> vertices) {
        @Override
        public String toString() {
            float[] min = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
            float[] max = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
            for (Vertex vertex : vertices) {
                float[] position = {vertex.x(), vertex.y(), vertex.z()};
                for (int axis = 0; axis < 3; axis++) {
                    min[axis] = Math.min(min[axis], position[axis]);
                    max[axis] = Math.max(max[axis], position[axis]);
                }
            }
            return String.format(java.util.Locale.ROOT, "%s vertices=%d bounds x %.3f..%.3f y %.3f..%.3f z %.3f..%.3f%s",
                    renderType, vertices.size(), min[0], max[0], min[1], max[1], min[2], max[2],
                    vertices.isEmpty() ? "" : String.format(" colour %08X", vertices.getFirst().color()));
        }
    }

    public final List<Submission> submissions = new ArrayList<>();

    public void submitCustomGeometry(PoseStack stack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder recorder = new Recorder();
        renderer.render(stack.last(), recorder);
        submissions.add(new Submission(renderType, recorder.vertices));
    }

    public void submitModel(Model<?> model, PoseStack stack, RenderType renderType, int light, int overlay, int color) {
        Recorder recorder = new Recorder();
        model.root().render(stack, recorder, light, overlay, color);
        submissions.add(new Submission(renderType, recorder.vertices));
    }

    private static final class Recorder implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices.add(new Vertex(x, y, z, 0));
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            Vertex last = vertices.removeLast();
            vertices.add(new Vertex(last.x(), last.y(), last.z(), color));
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
