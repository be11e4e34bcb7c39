package com.solraro.senscalc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Starts the mod in the stand-in client of stubs/, as Fabric starts it, and reads its feedback.
 */
class SensCalcClientTest {
    private static final String PREFIX = "[SensCalc] ";
    /**
     * Steve's box spans z 2.2 to 2.8 and y 0 to 1.8, and the eye is at y 1.62, so the unturned ray
     * along +z meets it 2.2 blocks out, inside the 3-block reach.
     */
    private static final String TARGET_AHEAD = "spawn Steve 0 0 2.5\nhold diamond_sword\n/senscalc start\n";

    private static List<String> play(final String input) throws IOException, InterruptedException {
        Process client = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "stubs/target/standin-client.jar", "target/classes").redirectErrorStream(true).start();
        // Closing stdin makes the client's readLine return null so it exits; left open,
        // readAllBytes below would block for good.
        try (OutputStream stdin = client.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }

        List<String> lines = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines()
                .filter(line -> !line.contains("[mixin/INFO]"))
                .toList();
        assertEquals(0, client.waitFor(), String.join("\n", lines));
        return lines;
    }

    private static String summary(final int hits, final int misses, final int ignored) {
        return PREFIX + "Tracked player hits: " + hits + ", player misses: " + misses + ", ignored swings: " + ignored + ".";
    }

    private static int percentOf(final List<String> lines, final String label) {
        String line = lines.stream().filter(candidate -> candidate.startsWith(label)).findFirst().orElseThrow();
        // Strips the label and the trailing percent sign: "Balanced: 100%" with label "Balanced: "
        // gives 100; no matching line throws NoSuchElementException.
        return Integer.parseInt(line.substring(label.length(), line.length() - 1));
    }

    @Test
    void modStartRegistersSensCalc() throws Exception {
        assertEquals(List.of(PREFIX + "Started a new capture session. Sword misses are now being recorded against Minecraft's 0-200% sensitivity slider."),
                play("/senscalc start"));
    }

    @Test
    void startWipesAnEarlierSession() throws Exception {
        // Output runs start, stop, summary, hint, start, results, stop, summary; the first
        // session's hit must be gone after the second start.
        List<String> lines = play(TARGET_AHEAD + "attack\n/senscalc stop\n/senscalc start\n/senscalc results\n/senscalc stop");

        assertEquals(summary(1, 0, 0), lines.get(2));
        assertEquals(PREFIX + "No analyzable PvP sword swings recorded yet.", lines.get(5));
        assertEquals(List.of(PREFIX + "Stopped capture.", summary(0, 0, 0)), lines.subList(6, 8));
    }

    /**
     * At 100% the stub's slider step is (0.5 × 0.6 + 0.2)^3 × 8 = 1, so 80 counts × 0.15 gives the
     * 12 degrees; the test expects a setting below 100%.
     */
    @Test
    void lookCaptureReplaysTheTurnBeforeAMiss() throws Exception {
        // An 80-count turn swings the crosshair 12 degrees past the target; a smaller one would hit.
        List<String> lines = play(TARGET_AHEAD + "mouse 80 0\nattack\n/senscalc results");

        assertTrue(percentOf(lines, "Balanced: ") < 100, lines.toString());
    }

    /**
     * The test expects the 300 ms wait to leave the turn unreplayed, so no setting fixes the miss:
     * balanced stays 100% and info shows the fallback.
     */
    @Test
    void turnsOlderThanTheLookbackAreNotReplayedAndFastestStableFallsBack() throws Exception {
        List<String> lines = play(TARGET_AHEAD + "mouse 80 0\nwait 300\nattack\n/senscalc results\n/senscalc info");

        assertEquals(List.of("Balanced: 100%", "Fastest stable: 200%", "Max accuracy: 0%"), lines.subList(1, 4));
        assertEquals(PREFIX + "Fastest stable sensitivity: 200% at about 0% projected accuracy"
                + " (fallback to highest accuracy because no candidate reached the speed target).", lines.get(6));
    }

    /**
     * Only one swing is ignored, the 24-degree sword swing, as out-of-angle sword swings are
     * ignored in the next test; the stick swing enters no count.
     */
    @Test
    void swingCaptureCountsSwordHitsMissesAndIgnoredSwings() throws Exception {
        // A hit, a miss 12 degrees off, a stick swing that is not counted, a swing 24 degrees off.
        List<String> lines = play(TARGET_AHEAD + "attack\nmouse 80 0\nattack\nhold stick\nattack\nhold iron_sword\nmouse 80 0\nattack\n/senscalc stop");

        assertEquals(summary(1, 1, 1), lines.get(2));
    }

    /**
     * Far's box front is 2.9 blocks out, so the stub reports an entity hit, yet it is ignored; the
     * 19.5-degree swing is ignored too, and -50 counts bring yaw to 12 degrees for the one miss.
     */
    @Test
    void missTargetMustBeWithinThreeBlocksAndEighteenDegrees() throws Exception {
        // Far is in the crosshair but its centre is 3.28 blocks away; Near is 19.5, then 12 degrees off.
        List<String> lines = play("spawn Far 0 0 3.2\nhold diamond_sword\n/senscalc start\nattack\n"
                + "spawn Near 0 0 2.5\nmouse 130 0\nattack\nmouse -50 0\nattack\n/senscalc stop\n/senscalc info");

        assertEquals(summary(0, 1, 2), lines.get(2));
        assertEquals(PREFIX + "Latest target: Near. Capture status: stopped.", lines.get(11));
    }

    @Test
    void stopAnswersEachState() throws Exception {
        List<String> lines = play("/senscalc stop\n/senscalc start\n/senscalc stop\n/senscalc stop");

        assertEquals(List.of(
                PREFIX + "No session is running. Use /senscalc start first.",
                lines.get(1),
                PREFIX + "Stopped capture.",
                summary(0, 0, 0),
                PREFIX + "Use /senscalc results to review the session or /senscalc start to reset and begin again.",
                PREFIX + "Capture is already stopped.",
                summary(0, 0, 0)), lines);
    }

    @Test
    void resultsAndInfoNeedASessionWithSwings() throws Exception {
        List<String> lines = play("/senscalc results\n/senscalc info\n/senscalc start\n/senscalc results\n/senscalc info");

        String noSession = PREFIX + "No session found. Run /senscalc start first.";
        String noSwings = PREFIX + "No analyzable PvP sword swings recorded yet.";
        assertEquals(List.of(noSession, noSession, lines.get(2), noSwings, noSwings), lines);
    }

    @Test
    void resultsAndInfoReportTheRecommendations() throws Exception {
        // With one hit and no misses, 0%, 100% and 200% all project 100% accuracy; results prints
        // three unprefixed lines, info the eight after them.
        List<String> lines = play(TARGET_AHEAD + "attack\n/senscalc results\n/senscalc info");

        assertEquals(List.of("Balanced: 100%", "Fastest stable: 200%", "Max accuracy: 0%"), lines.subList(1, 4));
        assertEquals(List.of(
                PREFIX + "Best balanced in-game sensitivity: 100%",
                PREFIX + "Hit retention: 100% (1/1), miss recovery: 0% (0/0).",
                PREFIX + "Fastest stable sensitivity: 200% at about 100% projected accuracy using the 85% speed target.",
                PREFIX + "Max accuracy sensitivity: 0% at about 100% projected accuracy.",
                summary(1, 0, 0).replace("ignored swings: 0.", "ignored swings: 0. Current sensitivity: 100%."),
                PREFIX + "Scoring favors keeping landed hits first, then recovering misses. Only players within 3 blocks are used.",
                PREFIX + "Top balanced sensitivities: 100% -> keep 1/1, fix 0/0, 99% -> keep 1/1, fix 0/0, 101% -> keep 1/1, fix 0/0.",
                PREFIX + "Latest target: Steve. Capture status: running."), lines.subList(4, 12));
    }
}
