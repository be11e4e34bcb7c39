// Stand-in for Minecraft's MathHelper (class_3532): the members SensCalc and the stand-in host call.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /**
     * Degrees wrapped to -180..180.
     */
    public static float method_15393(final float degrees) {
        return (float) method_15338(degrees);
    }

    public static double method_15338(final double degrees) {
        double wrapped = degrees % 360.0D;
        if (wrapped >= 180.0D) {
            wrapped -= 360.0D;
        }

        if (wrapped < -180.0D) {
            wrapped += 360.0D;
        }

        return wrapped;
    }

    public static float method_15363(final float value, final float min, final float max) {
        return value < min ? min : Math.min(value, max);
    }
}
