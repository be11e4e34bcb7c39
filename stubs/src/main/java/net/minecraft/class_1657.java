// Stand-in for Minecraft's PlayerEntity (class_1657): the members SensCalc and the stand-in host call.
package net.minecraft;

public class class_1657 extends class_1297 {
    public class_1799 mainHand = new class_1799(class_7923.field_41178.get("air"));

    public class_1657(final class_1937 world, final String name, final double x, final double y, final double z) {
        super(world, name, x, y, z);
    }

    public boolean method_7325() {
        return false;
    }

    public double method_55755() {
        return 3.0D;
    }

    public class_1799 method_6047() {
        return this.mainHand;
    }

    /**
     * The stand-in world has no blocks, so nothing stands in the line of sight.
     */
    public boolean method_6057(final class_1297 entity) {
        return true;
    }
}
