// Stand-in for Minecraft's Identifier (class_2960): a registry id's path.
package net.minecraft;

public class class_2960 {
    private final String path;

    public class_2960(final String path) {
        this.path = path;
    }

    public String method_12832() {
        return this.path;
    }
}
