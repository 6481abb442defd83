// Stand-in for Minecraft's PoseStack (host): keeps the 2D translate and scale of each pushed pose.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** x, y offsets and x, y scales of the current pose. */
    private float[] pose = {0f, 0f, 1f, 1f};
    private final Deque<float[]> saved = new ArrayDeque<>();

    public void pushPose() { saved.push(pose.clone()); }
    public void popPose() { pose = saved.pop(); }

    public void translate(float x, float y, float z) {
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    public void scale(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    /** Screen position of the point (x, y) under the current pose. */
    public float screenX(float x) { return pose[0] + x * pose[2]; }
    public float screenY(float y) { return pose[1] + y * pose[3]; }
}
