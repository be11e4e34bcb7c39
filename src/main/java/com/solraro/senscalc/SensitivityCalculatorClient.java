/*
 * Registers the client command /senscalc with start, stop, results and info subcommands. Each
 * forwards to the shared analysis service and sends every returned line back as feedback.
 */
package com.solraro.senscalc;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

public final class SensitivityCalculatorClient implements ClientModInitializer {
    private static final String PREFIX = "[SensCalc] ";

    @Override
    public void onInitializeClient() {
        // None of the subcommands takes arguments; a bare /senscalc has no executes handler of its
        // own.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("senscalc")
            .then(ClientCommandManager.literal("start")
                .executes(context -> start(context.getSource())))
            .then(ClientCommandManager.literal("stop")
                .executes(context -> stop(context.getSource())))
                .then(ClientCommandManager.literal("results")
                        .executes(context -> showResults(context.getSource())))
                .then(ClientCommandManager.literal("info")
                        .executes(context -> showInfo(context.getSource())))
        ));
    }

    /**
     * Starting always resets the session, even if one is running, then sends a confirmation.
     */
    private static int start(final FabricClientCommandSource source) {
        SensitivityAnalysisService.getInstance().start(source.getClient());
        source.sendFeedback(class_2561.method_43470(PREFIX + "Started a new capture session. Sword misses are now being recorded against Minecraft's 0-200% sensitivity slider."));
        return 1;
    }

    /**
     * Each handler returns 1 whatever the service reports; errors reach the player only as
     * feedback text.
     */
    private static int stop(final FabricClientCommandSource source) {
        class_2561[] messages = SensitivityAnalysisService.getInstance().stop();
        for (class_2561 message : messages) {
            source.sendFeedback(message);
        }

        return 1;
    }

    private static int showResults(final FabricClientCommandSource source) {
        class_2561[] messages = SensitivityAnalysisService.getInstance().buildResults(source.getClient());
        for (class_2561 message : messages) {
            source.sendFeedback(message);
        }

        return 1;
    }

    private static int showInfo(final FabricClientCommandSource source) {
        class_2561[] messages = SensitivityAnalysisService.getInstance().buildInfo(source.getClient());
        for (class_2561 message : messages) {
            source.sendFeedback(message);
        }

        return 1;
    }
}
