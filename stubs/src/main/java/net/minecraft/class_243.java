// Stand-in for Minecraft's Vec3d (class_243): the members SensCalc and the stand-in host call.
package net.minecraft;

public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(final double x, final double y, final double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /**
     * Unit look direction: yaw 0 looks to +z, yaw 90 to -x, negative pitch looks up.
     */
    public static class_243 method_1030(final float pitch, final float yaw) {
        // Uses double Math trig; Minecraft computes this in float with its MathHelper sine table,
        // so results differ in the last digits.
        double pitchRadians = Math.toRadians(pitch);
        double yawRadians = Math.toRadians(yaw);
        double horizontal = Math.cos(pitchRadians);
        return new class_243(-Math.sin(yawRadians) * horizontal, -Math.sin(pitchRadians), Math.cos(yawRadians) * horizontal);
    }

    public class_243 method_1019(final class_243 other) {
        return new class_243(this.field_1352 + other.field_1352, this.field_1351 + other.field_1351, this.field_1350 + other.field_1350);
    }

    public class_243 method_1021(final double factor) {
        return new class_243(this.field_1352 * factor, this.field_1351 * factor, this.field_1350 * factor);
    }

    public double method_1022(final class_243 other) {
        double dx = other.field_1352 - this.field_1352;
        double dy = other.field_1351 - this.field_1351;
        double dz = other.field_1350 - this.field_1350;
        return Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
    }
}
