// Stand-in for Minecraft's Registry (class_2378): entries registered by path the first time the
// stand-in host asks for them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_2378<T> {
    private final Supplier<T> factory;
    private final Map<String, T> entries = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();

    public class_2378(final Supplier<T> factory) {
        this.factory = factory;
    }

    public T get(final String path) {
        return this.entries.computeIfAbsent(path, key -> {
            T entry = this.factory.get();
            this.ids.put(entry, new class_2960(key));
            return entry;
        });
    }

    public class_2960 method_10221(final T entry) {
        return this.ids.get(entry);
    }
}
