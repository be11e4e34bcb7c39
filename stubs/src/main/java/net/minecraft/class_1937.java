// Stand-in for Minecraft's World (class_1937): the entities in it and the query SensCalc calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();

    /**
     * The entities other than except whose box meets box and that pass predicate.
     */
    public List<class_1297> method_8333(final class_1297 except, final class_238 box, final Predicate<? super class_1297> predicate) {
        return this.entities.stream()
                .filter(entity -> entity != except && entity.method_5829().intersects(box) && predicate.test(entity))
                .toList();
    }
}
