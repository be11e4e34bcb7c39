/*
 * Records the player's recent view movement and each analyzable sword swing at a nearby player,
 * then replays every recorded swing at each candidate sensitivity from 0 to 200 percent to
 * recommend settings. recordLookChange feeds a timestamped deque of yaw and pitch deltas.
 * recordSwordAttack sums the last 175 ms of those deltas into a swing sample, keeping it only when
 * a ray from the eye agrees with whether the attack landed. buildResults and buildInfo both go
 * through buildRecommendationSet, which scales each swing's lookback movement by the ratio of step
 * sizes and picks balanced, fastest-stable and max-accuracy settings. All state lives in one
 * shared instance: start must run before anything is recorded, and stop only halts capture, so
 * samples stay available for results.
 */
package com.solraro.senscalc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class SensitivityAnalysisService {
    /**
     * One shared instance; the command handlers reach the same session state through getInstance.
     */
    private static final SensitivityAnalysisService INSTANCE = new SensitivityAnalysisService();

    private static final String PREFIX = "[SensCalc] ";
    /**
     * Only look samples from the 175 ms before a swing are summed into that swing's lookback
     * movement.
     */
    private static final long LOOKBACK_NANOS = 175_000_000L;
    /**
     * Samples older than 3 s are dropped, which bounds the deque while still covering the 175 ms
     * lookback.
     */
    private static final long LOOK_HISTORY_NANOS = 3_000_000_000L;
    /**
     * Targets whose expanded-box center is farther than 3 blocks from the eye are rejected, and
     * replay reach is capped to this value.
     */
    private static final double MAX_TARGET_RANGE = 3.0D;
    /**
     * A miss target must lie within 18 degrees of the current view in both yaw and pitch.
     */
    private static final double MAX_CANDIDATE_ANGLE = 18.0D;
    /**
     * Composite weights: with hit retention 1.0, miss recovery 0.5 and an average error of 4
     * degrees, the score is 0.72 + 0.14 - 0.06 = 0.80.
     */
    private static final double HIT_RETENTION_WEIGHT = 0.72D;
    private static final double MISS_RECOVERY_WEIGHT = 0.28D;
    private static final double ERROR_WEIGHT = 0.015D;
    /**
     * Candidates whose composite score is within 0.015 of the top score form the plateau from
     * which the balanced pick is taken.
     */
    private static final double PLATEAU_SCORE_WINDOW = 0.015D;
    /**
     * The max-accuracy pick is taken from candidates within 0.01 of the best projected accuracy.
     */
    private static final double MAX_ACCURACY_WINDOW = 0.01D;

    /**
     * Deltas are kept in arrival order with the oldest first, so trimming only ever removes from
     * the front.
     */
    private final Deque<LookSample> lookSamples = new ArrayDeque<>();
    private final List<SwingSample> swingSamples = new ArrayList<>();

    /**
     * sessionStarted stays true after stop, so results remain available; capturing alone gates
     * recording.
     */
    private boolean sessionStarted;
    private boolean capturing;
    private int playerHitCount;
    private int playerMissCount;
    /**
     * Counts swings dropped for having no target, a non-positive step, or a ray check that
     * disagrees with the outcome.
     */
    private int ignoredSwingCount;

    private SensitivityAnalysisService() {
    }

    public static SensitivityAnalysisService getInstance() {
        return INSTANCE;
    }

    /**
     * Resets all counters and samples, so each start begins an empty session.
     */
    public void start(final class_310 client) {
        this.sessionStarted = true;
        this.capturing = true;
        this.playerHitCount = 0;
        this.playerMissCount = 0;
        this.ignoredSwingCount = 0;
        this.lookSamples.clear();
        this.swingSamples.clear();

        if (client.field_1724 != null) {
            this.trimLookSamples(System.nanoTime());
        }
    }

    /**
     * Three outcomes: with no session it returns an error line, if capture is already stopped it
     * repeats the summary, and otherwise it halts capture while keeping all samples.
     */
    public class_2561[] stop() {
        if (!this.sessionStarted) {
            return new class_2561[]{
                    class_2561.method_43470(PREFIX + "No session is running. Use /senscalc start first.").method_27692(class_124.field_1061)
            };
        }

        if (!this.capturing) {
            return new class_2561[]{
                    class_2561.method_43470(PREFIX + "Capture is already stopped."),
                    class_2561.method_43470(PREFIX + summaryLine())
            };
        }

        this.capturing = false;
        return new class_2561[]{
                class_2561.method_43470(PREFIX + "Stopped capture."),
                class_2561.method_43470(PREFIX + summaryLine()),
                class_2561.method_43470(PREFIX + "Use /senscalc results to review the session or /senscalc start to reset and begin again.")
        };
    }

    /**
     * Stores one sample per view change; the pitch delta is the raw difference, while the yaw
     * delta is passed through class_3532.method_15393.
     */
    public void recordLookChange(final class_746 player, final float previousYaw, final float previousPitch, final float currentYaw,
                                 final float currentPitch) {
        if (!this.capturing || player == null) {
            return;
        }

        float yawDelta = class_3532.method_15393(currentYaw - previousYaw);
        float pitchDelta = currentPitch - previousPitch;

        // Changes below 1e-4 degrees on both axes are dropped, so a still view adds nothing to the
        // deque.
        if (Math.abs(yawDelta) < 1.0E-4F && Math.abs(pitchDelta) < 1.0E-4F) {
            return;
        }

        long now = System.nanoTime();
        this.lookSamples.addLast(new LookSample(now, yawDelta, pitchDelta));
        this.trimLookSamples(now);
    }

    public void recordSwordAttack(final class_310 client, final class_239 preAttackHitResult) {
        // These early returns are silent and do not count as ignored swings; they include any time
        // field_1755 is set.
        if (!this.capturing || client == null || client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return;
        }

        class_746 player = client.field_1724;
        // A sword is any item whose registry path ends with "_sword"; other items return without
        // touching the counters.
        if (!isSword(player.method_6047())) {
            return;
        }

        PlayerTarget target;
        boolean wasHit;

        // A hit counts only when the pre-attack result is an entity hit on an eligible player
        // within 3 blocks; any other result is treated as a miss against the best-aimed nearby
        // candidate.
        if (preAttackHitResult instanceof class_3966 entityHitResult) {
            target = targetFromHit(player, entityHitResult);
            if (target != null) {
                wasHit = true;
            } else {
                target = findBestMissTarget(player);
                wasHit = false;
            }
        } else {
            target = findBestMissTarget(player);
            wasHit = false;
        }

        if (target == null) {
            this.ignoredSwingCount++;
            return;
        }

        long now = System.nanoTime();
        // Trimming first ensures the loop below sees at most 3 s of samples.
        this.trimLookSamples(now);

        double lookbackYawDelta = 0.0D;
        double lookbackPitchDelta = 0.0D;
        // Sums only the deltas stamped within the last 175 ms; for example, yaw samples of +2, +3
        // and +1.5 give a lookbackYawDelta of 6.5.
        for (LookSample sample : this.lookSamples) {
            if (sample.timestampNanos() < now - LOOKBACK_NANOS) {
                continue;
            }

            lookbackYawDelta += sample.yawDelta();
            lookbackPitchDelta += sample.pitchDelta();
        }

        double sensitivityUnit = client.field_1690.method_42495().method_41753();
        double currentStep = sensitivityStep(sensitivityUnit);
        // The replay divides by this step, so a zero or negative step causes the swing to be
        // ignored.
        if (currentStep <= 0.0D) {
            this.ignoredSwingCount++;
            return;
        }

        float attackYaw = player.method_36454();
        float attackPitch = player.method_36455();
        // The start orientation is the view 175 ms earlier, found by subtracting the summed
        // deltas. For example, an attackYaw of 30 with a lookback of 6.5 gives a startYaw of 23.5;
        // pitch is clamped to -90..90.
        float startYaw = attackYaw - (float) lookbackYawDelta;
        float startPitch = class_3532.method_15363(attackPitch - (float) lookbackPitchDelta, -90.0F, 90.0F);

        double reach = Math.min(player.method_55755(), MAX_TARGET_RANGE);
        // currentPercent is the rounded option value times 200, so 0.5 becomes 100.
        SwingSample sample = new SwingSample(
                wasHit,
                (int) Math.round(sensitivityUnit * 200.0D),
                currentStep,
                startYaw,
                startPitch,
                attackYaw,
                attackPitch,
                lookbackYawDelta,
                lookbackPitchDelta,
                player.method_33571(),
                reach,
                target.expandedBox(),
                target.center(),
                target.name()
        );

        // The recorded outcome must match a ray from the current eye into the cached box, so a
        // replay at the current step reproduces the real result. Swings that disagree are ignored.
        boolean currentRayHits = rayHits(sample.eyePos(), sample.attackYaw(), sample.attackPitch(), sample.reach(), sample.targetBox());
        if (wasHit && !currentRayHits) {
            this.ignoredSwingCount++;
            return;
        }

        if (!wasHit && currentRayHits) {
            this.ignoredSwingCount++;
            return;
        }

        // Only swings that pass every check reach the sample list and the hit and miss counters.
        this.swingSamples.add(sample);

        if (wasHit) {
            this.playerHitCount++;
        } else {
            this.playerMissCount++;
        }
    }

    /**
     * Returns either the single error line or three colored lines with the balanced,
     * fastest-stable and max-accuracy percentages.
     */
    public class_2561[] buildResults(final class_310 client) {
        RecommendationSet set = this.buildRecommendationSet(client);
        if (set.error() != null) {
            return new class_2561[]{set.error()};
        }

        return new class_2561[]{
                class_2561.method_43470("Balanced: " + set.best().percent() + "%")
                        .method_27692(class_124.field_1060),
                class_2561.method_43470("Fastest stable: " + set.fastestStable().score().percent() + "%")
                        .method_27692(class_124.field_1054),
                class_2561.method_43470("Max accuracy: " + set.maxAccuracy().percent() + "%")
                        .method_27692(class_124.field_1075)
        };
    }

    /**
     * Produces eight lines or the single error line. The top list shows up to three entries from
     * the eligible pool in ranking order.
     */
    public class_2561[] buildInfo(final class_310 client) {
        RecommendationSet set = this.buildRecommendationSet(client);
        if (set.error() != null) {
            return new class_2561[]{set.error()};
        }

        SensitivityScore best = set.best();
        SpeedRecommendation fastestStable = set.fastestStable();
        SensitivityScore maxAccuracy = set.maxAccuracy();
        class_2561 summary = class_2561.method_43470(PREFIX + "Best balanced in-game sensitivity: " + best.percent() + "%").method_27692(class_124.field_1060);
        class_2561 balance = class_2561.method_43470(PREFIX + "Hit retention: "
                + percent(best.hitRetention()) + "% (" + best.preservedHits() + "/" + set.totalHits() + ")"
                + ", miss recovery: " + percent(best.missRecovery()) + "% (" + best.recoveredMisses() + "/" + set.totalMisses() + ").");
        class_2561 speed = class_2561.method_43470(PREFIX + "Fastest stable sensitivity: " + fastestStable.score().percent() + "%"
                + " at about " + percent(fastestStable.score().projectedAccuracy()) + "% projected accuracy"
                + fastestStable.labelSuffix() + ".");
        class_2561 accuracy = class_2561.method_43470(PREFIX + "Max accuracy sensitivity: " + maxAccuracy.percent() + "%"
                + " at about " + percent(maxAccuracy.projectedAccuracy()) + "% projected accuracy.");
        class_2561 counts = class_2561.method_43470(PREFIX + summaryLine()
                + " Current sensitivity: " + formatPercent(set.currentPercent()) + "%.");
        class_2561 model = class_2561.method_43470(PREFIX + "Scoring favors keeping landed hits first, then recovering misses. Only players within 3 blocks are used.");

        List<String> topLines = new ArrayList<>();
        for (int index = 0; index < Math.min(3, set.sortedScores().size()); index++) {
            SensitivityScore score = set.sortedScores().get(index);
            topLines.add(score.percent() + "% -> keep " + score.preservedHits() + "/" + set.totalHits()
                    + ", fix " + score.recoveredMisses() + "/" + set.totalMisses());
        }
        class_2561 top = class_2561.method_43470(PREFIX + "Top balanced sensitivities: " + String.join(", ", topLines) + ".");
        class_2561 note = class_2561.method_43470(PREFIX + "Latest target: " + set.lastSwing().targetName() + ". Capture status: " + (this.capturing ? "running" : "stopped") + ".");

        return new class_2561[]{summary, balance, speed, accuracy, counts, model, top, note};
    }

    private RecommendationSet buildRecommendationSet(final class_310 client) {
        if (!this.sessionStarted) {
            return RecommendationSet.error(class_2561.method_43470(PREFIX + "No session found. Run /senscalc start first.").method_27692(class_124.field_1061));
        }

        // Stop does not clear samples, so results can still be built after capture ends.
        if (this.swingSamples.isEmpty()) {
            return RecommendationSet.error(class_2561.method_43470(PREFIX + "No analyzable PvP sword swings recorded yet.").method_27692(class_124.field_1061));
        }

        int totalHits = (int) this.swingSamples.stream().filter(SwingSample::wasHit).count();
        int totalMisses = this.swingSamples.size() - totalHits;
        // Reads the live option when field_1724 is present, and otherwise falls back to the last
        // swing's rounded percent.
        double currentPercent = client.field_1724 == null
            ? this.swingSamples.get(this.swingSamples.size() - 1).currentPercent()
            : client.field_1690.method_42495().method_41753() * 200.0D;

        List<SensitivityScore> scores = new ArrayList<>();
        // There are 201 candidates in all, with unit = percent / 200.
        for (int percent = 0; percent <= 200; percent++) {
            double unit = percent / 200.0D;
            double step = sensitivityStep(unit);

            int preservedHits = 0;
            int recoveredMisses = 0;
            double totalCenterError = 0.0D;

            // Example of the step ratio: at a current unit of 0.5 the step is 1.0, and at a
            // candidate unit of 1.0 it is 4.096, so 6.5 degrees of lookback becomes about 26.6
            // degrees.
            for (SwingSample sample : this.swingSamples) {
                // Replay the lookback movement scaled to the candidate sensitivity's step size.
                float altYaw = sample.startYaw() + (float) (sample.lookbackYawDelta() * (step / sample.currentStep()));
                float altPitch = class_3532.method_15363(
                        sample.startPitch() + (float) (sample.lookbackPitchDelta() * (step / sample.currentStep())),
                        -90.0F,
                        90.0F
                );

                boolean hit = rayHits(sample.eyePos(), altYaw, altPitch, sample.reach(), sample.targetBox());
                // Ray hits count as preserved hits for real hits and as recovered misses for real
                // misses. Either way, the center error adds to the running total.
                if (sample.wasHit()) {
                    if (hit) {
                        preservedHits++;
                    }
                } else if (hit) {
                    recoveredMisses++;
                }

                totalCenterError += centerAngularError(sample.eyePos(), altYaw, altPitch, sample.targetCenter());
            }

            int lostHits = totalHits - preservedHits;
            // With no real hits, retention counts as 1.0 so miss-only sessions are not penalized;
            // with no misses, recovery is 0.
            double hitRetention = totalHits == 0 ? 1.0D : (double) preservedHits / totalHits;
            double missRecovery = totalMisses == 0 ? 0.0D : (double) recoveredMisses / totalMisses;
            double averageCenterError = totalCenterError / this.swingSamples.size();
            double compositeScore = (hitRetention * HIT_RETENTION_WEIGHT) + (missRecovery * MISS_RECOVERY_WEIGHT) - (averageCenterError * ERROR_WEIGHT);

            // projectedAccuracy is (preserved + recovered) / all swings. For example, 8 of 10 hits
            // kept plus 3 of 5 misses fixed gives 11/15 ≈ 0.73.
            scores.add(new SensitivityScore(
                    percent,
                    preservedHits,
                    recoveredMisses,
                    lostHits,
                    hitRetention,
                    missRecovery,
                    (double) (preservedHits + recoveredMisses) / this.swingSamples.size(),
                    averageCenterError,
                    compositeScore
            ));
        }

        // The 1e-9 tolerance guards against rounding in ratios such as 9/10. If no candidate meets
        // the minimum, all 201 candidates are ranked.
        double minimumHitRetention = minimumHitRetention(totalHits);
        List<SensitivityScore> eligibleScores = scores.stream()
                .filter(score -> score.hitRetention() + 1.0E-9D >= minimumHitRetention)
                .toList();
        List<SensitivityScore> rankingPool = eligibleScores.isEmpty() ? scores : eligibleScores;

        List<SensitivityScore> sortedScores = new ArrayList<>(rankingPool);
        // Ranks by composite score descending, then by lower center error, then by fewer lost
        // hits, then by distance from the current percent.
        sortedScores.sort(Comparator.comparingDouble(SensitivityScore::compositeScore).reversed()
                .thenComparingDouble(SensitivityScore::averageCenterError)
                .thenComparingInt(SensitivityScore::lostHits)
                .thenComparingDouble(score -> Math.abs(score.percent() - currentPercent)));

        double bestScore = sortedScores.getFirst().compositeScore();
        // The plateau is at most the first 8 ranked candidates within 0.015 of the top score.
        List<SensitivityScore> plateau = sortedScores.stream()
            .filter(score -> bestScore - score.compositeScore() <= PLATEAU_SCORE_WINDOW)
                .limit(8)
                .toList();

        // Within the plateau, the lowest center error wins rather than the highest score.
        SensitivityScore best = plateau.stream()
            .min(Comparator.comparingDouble(SensitivityScore::averageCenterError)
                .thenComparingInt(SensitivityScore::lostHits)
                .thenComparingDouble(score -> Math.abs(score.percent() - currentPercent)))
            .orElse(sortedScores.getFirst());
            // These two picks use all 201 scores, not the eligible pool.
            SpeedRecommendation fastestStable = chooseFastestStableSensitivity(scores);
            SensitivityScore maxAccuracy = chooseMaxAccuracySensitivity(scores);

        return RecommendationSet.success(
            best,
            fastestStable,
            maxAccuracy,
            totalHits,
            totalMisses,
            currentPercent,
            sortedScores,
            this.swingSamples.get(this.swingSamples.size() - 1)
        );
    }

    /**
     * Relies on samples being appended in nanoTime order, so the first fresh sample ends the loop.
     */
    private void trimLookSamples(final long now) {
        while (!this.lookSamples.isEmpty() && this.lookSamples.peekFirst().timestampNanos() < now - LOOK_HISTORY_NANOS) {
            this.lookSamples.removeFirst();
        }
    }

    /**
     * Considers eligible players inside the player's box grown by 4, keeping only those within 3
     * blocks that pass method_6057. The lowest score wins, e.g. yaw error 5, pitch error 4 and
     * distance 2.5 give 5 + 5.4 + 0.875 = 11.275; on a tie the earlier entity is kept.
     */
    private PlayerTarget findBestMissTarget(final class_746 player) {
        class_243 eyePos = player.method_33571();
        class_238 searchBox = player.method_5829().method_1014(4.0D);

        PlayerTarget best = null;
        double bestScore = Double.MAX_VALUE;

        for (class_1297 entity : player.method_73183().method_8333(player, searchBox, this::isAttackCandidate)) {
            // Grows the box by method_5871 of the entity, the same way targetFromHit does, so hit
            // and miss samples use the same geometry.
            class_238 expandedBox = entity.method_5829().method_1014(entity.method_5871());
            class_243 center = expandedBox.method_1005();
            double distance = eyePos.method_1022(center);
            if (distance > MAX_TARGET_RANGE || !player.method_6057(entity)) {
                continue;
            }

            float targetYaw = yawTo(eyePos, center);
            float targetPitch = pitchTo(eyePos, center);
            float yawError = Math.abs(class_3532.method_15393(targetYaw - player.method_36454()));
            float pitchError = Math.abs(targetPitch - player.method_36455());

            if (yawError > MAX_CANDIDATE_ANGLE || pitchError > MAX_CANDIDATE_ANGLE) {
                continue;
            }

            double score = yawError + (pitchError * 1.35D) + (distance * 0.35D);
            if (score < bestScore) {
                bestScore = score;
                best = new PlayerTarget(expandedBox, center, entity.method_5477().getString());
            }
        }

        return best;
    }

    /**
     * Returns null for an ineligible entity or one whose box center is more than 3 blocks away;
     * the caller then searches for a miss target instead.
     */
    private PlayerTarget targetFromHit(final class_746 player, final class_3966 entityHitResult) {
        class_1297 entity = entityHitResult.method_17782();
        if (!this.isAttackCandidate(entity)) {
            return null;
        }

        class_238 expandedBox = entity.method_5829().method_1014(entity.method_5871());
        class_243 center = expandedBox.method_1005();
        if (player.method_33571().method_1022(center) > MAX_TARGET_RANGE) {
            return null;
        }

        return new PlayerTarget(expandedBox, center, entity.method_5477().getString());
    }

    /**
     * Requires a class_1657 instance that passes method_5805, method_5732 and a negated
     * method_7325.
     */
    private boolean isAttackCandidate(final class_1297 entity) {
        return entity instanceof class_1657 target
                && target.method_5805()
                && !target.method_7325()
                && target.method_5732();
    }

    private static boolean isSword(final class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()).method_12832().endsWith("_sword");
    }

    /**
     * Computes (0.6u + 0.2)^3 * 8, so u = 0 gives 0.064, u = 0.5 gives 1.0 and u = 1 gives 4.096.
     * Only ratios between steps matter in the replay.
     */
    private static double sensitivityStep(final double sensitivityUnit) {
        double scaled = (sensitivityUnit * 0.6D) + 0.2D;
        return scaled * scaled * scaled * 8.0D;
    }

    /**
     * Casts a segment of length reach from the eye along method_1030(pitch, yaw) and tests it
     * against the box with method_992.
     */
    private static boolean rayHits(final class_243 eyePos, final float yaw, final float pitch, final double reach, final class_238 targetBox) {
        class_243 look = class_243.method_1030(pitch, yaw);
        class_243 end = eyePos.method_1019(look.method_1021(reach));
        return targetBox.method_992(eyePos, end).isPresent();
    }

    /**
     * The error is the sum of absolute yaw and pitch differences in degrees, e.g. 3 + 2 = 5.
     */
    private static double centerAngularError(final class_243 eyePos, final float yaw, final float pitch, final class_243 targetCenter) {
        float targetYaw = yawTo(eyePos, targetCenter);
        float targetPitch = pitchTo(eyePos, targetCenter);

        double yawError = Math.abs(class_3532.method_15393(targetYaw - yaw));
        double pitchError = Math.abs(targetPitch - pitch);
        return yawError + pitchError;
    }

    private static float yawTo(final class_243 from, final class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        // A target straight along +z has atan2 = 90, which minus 90 gives a yaw of 0.
        return (float) class_3532.method_15338(Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
    }

    private static float pitchTo(final class_243 from, final class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double horizontal = Math.sqrt((dx * dx) + (dz * dz));

        // Negated so a target above the eye gives a negative pitch; for example, dy = 1 over a
        // horizontal distance of 1 gives -45.
        return (float) -Math.toDegrees(Math.atan2(dy, horizontal));
    }

    private static String formatPercent(final double percent) {
        return String.format(Locale.ROOT, "%.0f", percent);
    }

    /**
     * Converts a fraction to whole percent, e.g. 0.726 becomes "73"; Locale.ROOT keeps the
     * formatting the same in every locale.
     */
    private static String percent(final double value) {
        return String.format(Locale.ROOT, "%.0f", value * 100.0D);
    }

    /**
     * Requires 0.90 retention for 10 or more hits, 0.80 for 5 to 9, 0.65 for 2 to 4, and nothing
     * for 0 or 1.
     */
    private static double minimumHitRetention(final int hitCount) {
        if (hitCount >= 10) {
            return 0.90D;
        }

        if (hitCount >= 5) {
            return 0.80D;
        }

        if (hitCount >= 2) {
            return 0.65D;
        }

        return 0.0D;
    }

    /**
     * Takes the highest percent whose projected accuracy reaches 85%, then 80%, then 75%, breaking
     * ties by retention and then by lower error. Failing all three, it takes the best projected
     * accuracy and records that value as the threshold. The list always holds 201 scores here, so
     * orElseThrow is not reached.
     */
    private static SpeedRecommendation chooseFastestStableSensitivity(final List<SensitivityScore> scores) {
        double[] thresholds = new double[]{0.85D, 0.80D, 0.75D};

        for (double threshold : thresholds) {
            Optional<SensitivityScore> match = scores.stream()
                    .filter(score -> score.projectedAccuracy() + 1.0E-9D >= threshold)
                    .max(Comparator.comparingInt(SensitivityScore::percent)
                            .thenComparingDouble(SensitivityScore::hitRetention)
                            .thenComparingDouble(score -> -score.averageCenterError()));

            if (match.isPresent()) {
                return new SpeedRecommendation(match.get(), threshold, true);
            }
        }

        SensitivityScore fallback = scores.stream()
                .max(Comparator.comparingDouble(SensitivityScore::projectedAccuracy)
                        .thenComparingInt(SensitivityScore::percent)
                        .thenComparingDouble(score -> -score.averageCenterError()))
                .orElseThrow();

        return new SpeedRecommendation(fallback, fallback.projectedAccuracy(), false);
    }

    /**
     * Takes the lowest percent within 0.01 of the best projected accuracy, breaking ties by lower
     * error and then by higher retention.
     */
    private static SensitivityScore chooseMaxAccuracySensitivity(final List<SensitivityScore> scores) {
        double maxProjectedAccuracy = scores.stream()
                .mapToDouble(SensitivityScore::projectedAccuracy)
                .max()
                .orElse(0.0D);

        return scores.stream()
                .filter(score -> maxProjectedAccuracy - score.projectedAccuracy() <= MAX_ACCURACY_WINDOW)
                .min(Comparator.comparingInt(SensitivityScore::percent)
                        .thenComparingDouble(SensitivityScore::averageCenterError)
                        .thenComparing(Comparator.comparingDouble(SensitivityScore::hitRetention).reversed()))
                .orElseThrow();
    }

    private String summaryLine() {
        return "Tracked player hits: " + this.playerHitCount
                + ", player misses: " + this.playerMissCount
                + ", ignored swings: " + this.ignoredSwingCount + ".";
    }

    private record LookSample(long timestampNanos, double yawDelta, double pitchDelta) {
    }

    private record PlayerTarget(class_238 expandedBox, class_243 center, String name) {
    }

    /**
     * Freezes the eye position, reach and target box at swing time, so every replay uses the same
     * geometry.
     */
    private record SwingSample(
            boolean wasHit,
            int currentPercent,
            double currentStep,
            float startYaw,
            float startPitch,
            float attackYaw,
            float attackPitch,
            double lookbackYawDelta,
            double lookbackPitchDelta,
            class_243 eyePos,
            double reach,
            class_238 targetBox,
            class_243 targetCenter,
            String targetName
    ) {
    }

    private record SensitivityScore(
            int percent,
            int preservedHits,
            int recoveredMisses,
            int lostHits,
            double hitRetention,
            double missRecovery,
            double projectedAccuracy,
            double averageCenterError,
            double compositeScore
    ) {
    }

    /**
     * threshold holds the speed target when thresholdMet is true, and the fallback's own accuracy
     * otherwise.
     */
    private record SpeedRecommendation(SensitivityScore score, double threshold, boolean thresholdMet) {
        private String labelSuffix() {
            if (this.thresholdMet) {
                return " using the " + SensitivityAnalysisService.percent(threshold) + "% speed target";
            }

            return " (fallback to highest accuracy because no candidate reached the speed target)";
        }
    }

    /**
     * When error is non-null every other field is empty or null, so callers must check error
     * first.
     */
    private record RecommendationSet(
            class_2561 error,
            SensitivityScore best,
            SpeedRecommendation fastestStable,
            SensitivityScore maxAccuracy,
            int totalHits,
            int totalMisses,
            double currentPercent,
            List<SensitivityScore> sortedScores,
            SwingSample lastSwing
    ) {
        private static RecommendationSet error(final class_2561 error) {
            return new RecommendationSet(error, null, null, null, 0, 0, 0.0D, List.of(), null);
        }

        private static RecommendationSet success(
                final SensitivityScore best,
            final SpeedRecommendation fastestStable,
            final SensitivityScore maxAccuracy,
                final int totalHits,
                final int totalMisses,
                final double currentPercent,
                final List<SensitivityScore> sortedScores,
                final SwingSample lastSwing
        ) {
            return new RecommendationSet(null, best, fastestStable, maxAccuracy, totalHits, totalMisses, currentPercent, sortedScores, lastSwing);
        }
    }
}
