// Stand-in for Minecraft's ClientPlayerEntity (class_746), the local player.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(final class_1937 world, final String name, final double x, final double y, final double z) {
        super(world, name, x, y, z);
    }
}
