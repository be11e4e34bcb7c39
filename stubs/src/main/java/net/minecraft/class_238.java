// Stand-in for Minecraft's Box (class_238): the members SensCalc and the stand-in host call.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    private final double[] min;
    private final double[] max;

    public class_238(final double minX, final double minY, final double minZ, final double maxX, final double maxY, final double maxZ) {
        this.min = new double[]{minX, minY, minZ};
        this.max = new double[]{maxX, maxY, maxZ};
    }

    /**
     * Grown by the margin on every side.
     */
    public class_238 method_1014(final double margin) {
        return new class_238(this.min[0] - margin, this.min[1] - margin, this.min[2] - margin,
                this.max[0] + margin, this.max[1] + margin, this.max[2] + margin);
    }

    public class_243 method_1005() {
        return new class_243((this.min[0] + this.max[0]) / 2.0D, (this.min[1] + this.max[1]) / 2.0D, (this.min[2] + this.max[2]) / 2.0D);
    }

    public boolean intersects(final class_238 other) {
        for (int axis = 0; axis < 3; axis++) {
            if (this.min[axis] >= other.max[axis] || this.max[axis] <= other.min[axis]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Where the segment from..to enters the box, by clipping the segment against each axis' slab.
     */
    public Optional<class_243> method_992(final class_243 from, final class_243 to) {
        double[] start = {from.field_1352, from.field_1351, from.field_1350};
        double[] delta = {to.field_1352 - start[0], to.field_1351 - start[1], to.field_1350 - start[2]};
        // Because enter starts at 0, a segment beginning inside the box returns its start;
        // Minecraft's Box.raycast returns empty in that case.
        double enter = 0.0D;
        double exit = 1.0D;

        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0D) {
                if (start[axis] < this.min[axis] || start[axis] > this.max[axis]) {
                    return Optional.empty();
                }
                continue;
            }

            double toMin = (this.min[axis] - start[axis]) / delta[axis];
            double toMax = (this.max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(toMin, toMax));
            exit = Math.min(exit, Math.max(toMin, toMax));
        }

        if (enter > exit) {
            return Optional.empty();
        }

        return Optional.of(from.method_1019(new class_243(delta[0], delta[1], delta[2]).method_1021(enter)));
    }
}
