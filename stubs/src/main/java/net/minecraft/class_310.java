// Stand-in for Minecraft's MinecraftClient (class_310): the client state SensCalc reads and the attack
// it hooks.
package net.minecraft;

public class class_310 {
    public class_746 field_1724;
    public class_1937 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public class_239 field_1765;
    public final class_312 mouse = new class_312(this);

    /**
     * Swings at the crosshair target; true when it was an entity.
     */
    public boolean method_1536() {
        return this.field_1765 instanceof class_3966;
    }
}
