// Stand-in for Minecraft's GameOptions (class_315): the mouse sensitivity slider, in units of
// 0..1 where 0.5 is 100%.
package net.minecraft;

public class class_315 {
    private final class_7172<Double> mouseSensitivity = new class_7172<>(0.5D);

    public class_7172<Double> method_42495() {
        return this.mouseSensitivity;
    }
}
