// Stand-in for Minecraft's Entity (class_1297): a player-sized body in the stand-in world, with the
// members SensCalc and the stand-in host call.
package net.minecraft;

public class class_1297 {
    private final class_1937 world;
    private final String name;
    private final double x;
    private final double y;
    private final double z;
    public float yaw;
    public float pitch;

    public class_1297(final class_1937 world, final String name, final double x, final double y, final double z) {
        this.world = world;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * 0.6 wide and 1.8 high, feet at the entity's position.
     */
    public class_238 method_5829() {
        return new class_238(this.x - 0.3D, this.y, this.z - 0.3D, this.x + 0.3D, this.y + 1.8D, this.z + 0.3D);
    }

    public float method_5871() {
        return 0.0F;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(this.name);
    }

    public boolean method_5805() {
        return true;
    }

    public boolean method_5732() {
        return true;
    }

    public class_1937 method_73183() {
        return this.world;
    }

    public float method_36454() {
        return this.yaw;
    }

    public float method_36455() {
        return this.pitch;
    }

    public class_243 method_33571() {
        return new class_243(this.x, this.y + 1.62D, this.z);
    }
}
