// Stand-in for Minecraft's Mouse (class_312): the pending cursor movement and the update that turns
// the player by it.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;
    public double cursorDeltaX;
    public double cursorDeltaY;

    public class_312(final class_310 client) {
        this.field_1779 = client;
    }

    /**
     * Turns the player by the cursor movement times 0.15 degrees times the step of the sensitivity
     * slider, (0.6u + 0.2)^3 * 8; pitch stays in -90..90.
     */
    public void method_1606(final double timeDelta) {
        double scaled = (this.field_1779.field_1690.method_42495().method_41753() * 0.6D) + 0.2D;
        double step = scaled * scaled * scaled * 8.0D;
        class_746 player = this.field_1779.field_1724;
        if (player != null) {
            player.yaw += (float) (this.cursorDeltaX * step * 0.15D);
            player.pitch = class_3532.method_15363(player.pitch + (float) (this.cursorDeltaY * step * 0.15D), -90.0F, 90.0F);
        }

        this.cursorDeltaX = 0.0D;
        this.cursorDeltaY = 0.0D;
    }
}
