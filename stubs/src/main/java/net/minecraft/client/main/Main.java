// Stand-in for Minecraft's client main: builds the client with the local player in a world, starts the
// mods' client entrypoints, registers the client commands and then reads one action a line from
// standard input (/command, spawn, hold, sensitivity, mouse, wait, attack).
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Optional;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class Main {
    private Main() {
    }

    /**
     * Takes mod entrypoint class names as arguments and runs a script from standard input;
     * Minecraft's main parses launch options and starts the game window and loop.
     */
    public static void main(final String[] clientEntrypoints) throws Exception {
        class_310 client = new class_310();
        class_1937 world = new class_1937();
        class_746 player = new class_746(world, "Player", 0.0D, 0.0D, 0.0D);
        client.field_1687 = world;
        client.field_1724 = player;
        world.entities.add(player);

        for (String entrypoint : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitializeClient();
        }

        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Passes null for registry access, where Fabric API supplies the game's
        // CommandRegistryAccess.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null));
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public class_310 getClient() {
                return client;
            }

            @Override
            public void sendFeedback(final class_2561 message) {
                System.out.println(message.getString());
            }
        };

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }

            if (words[0].startsWith("/")) {
                try {
                    dispatcher.execute(line.trim().substring(1), source);
                } catch (IllegalArgumentException exception) {
                    System.out.println(exception.getMessage());
                }
                continue;
            }

            switch (words[0]) {
                case "spawn" -> world.entities.add(new class_1657(world, words[1],
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                case "hold" -> player.mainHand = new class_1799(class_7923.field_41178.get(words[1]));
                case "sensitivity" -> client.field_1690.method_42495().setValue(Double.parseDouble(words[1]) / 200.0D);
                case "mouse" -> {
                    client.mouse.cursorDeltaX += Double.parseDouble(words[1]);
                    client.mouse.cursorDeltaY += Double.parseDouble(words[2]);
                    client.mouse.method_1606(0.0D);
                }
                case "wait" -> Thread.sleep(Long.parseLong(words[1]));
                case "attack" -> {
                    // The crosshair target is computed only on attack and from entities alone;
                    // Minecraft updates it every frame and checks blocks first.
                    client.field_1765 = crosshairTarget(player);
                    client.method_1536();
                }
                default -> System.out.println("Unknown action: " + line);
            }
        }
    }

    /**
     * The nearest other player whose box, grown by its targeting margin, the look ray meets within
     * the interaction range; otherwise a miss.
     */
    private static class_239 crosshairTarget(final class_746 player) {
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(class_243.method_1030(player.method_36455(), player.method_36454()).method_1021(player.method_55755()));
        class_239 target = new class_239();
        double nearest = Double.MAX_VALUE;

        for (class_1297 entity : player.method_73183().entities) {
            Optional<class_243> hit = entity.method_5829().method_1014(entity.method_5871()).method_992(eye, end);
            double distance = hit.map(eye::method_1022).orElse(Double.MAX_VALUE);
            if (entity != player && distance < nearest) {
                nearest = distance;
                target = new class_3966(entity);
            }
        }

        return target;
    }
}
