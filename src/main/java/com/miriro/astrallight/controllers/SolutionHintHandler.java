package com.miriro.astrallight.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.AbstractClusterHintInfo;
import com.miriro.astrallight.models.Cluster;
import com.miriro.astrallight.screens.GameScreen;

import java.util.Iterator;

public class SolutionHintHandler {
    /**
     * SOL for a solution without roll. SOL_FLIPPED accounts for flipped camera
     * orientation (rotated 180 deg on Y axes)
     */
    public static final Quaternion SOL = new Quaternion(0f, 0f, 0f, 1f),
            SOL_FLIPPED = new Quaternion(0f, 1f, 0f, 0f);

    private final String TAG = this.getClass().getSimpleName();
    private final boolean IS_MULTIPLE_SOLUTION_SUPPORTED = false;

    private GameScreen gameScreen;
    private LevelController levelController;
    private Timer hintTimer;

    /**
     * Scratch objects are reused by the distance and pair methods. Their contents are overwritten
     * by the next call.
     */
    private Quaternion tempQuat = new Quaternion(), currentSolutionTarget;
    private Vector3 tempVec3 = new Vector3();
    private float totalProgress = 0f;
    private int numberOfClusters = 0;
    private float[] clustersExpectedRelativeDistances, clustersExpectedRelativeAngles;
    private Vector2 tempVec2 = new Vector2();
    /**
     * The rotation threshold is on the 0..1 scale of getDistanceBetweenQuatsIgnoreRoll. The roll
     * threshold is on the normalizeRoll scale.
     */
    private final float ROTATION_HINT_THRESHOLD = 0.0001f, ROLL_HINT_THRESHOLD = 0.0001f;

    public SolutionHintHandler(GameScreen gameScreen, LevelController levelController) {
        this.gameScreen = gameScreen;
        this.levelController = levelController;
        hintTimer = new Timer();
    }

    /**
     * Applies a hint towards currentSolutionTarget: a rotation hint on one cluster first
     * (the selected cluster is preferred), otherwise roll hints on all clusters that still need them.
     */
    public void applyHint() {
        // Try rotation hint first, no roll
        // Choose selected cluster for rotation hint, preferred
        if(getDistanceBetweenQuatsIgnoreRoll(levelController.getSelectedCluster().getRotation(),
                currentSolutionTarget) >= ROTATION_HINT_THRESHOLD) {
            applyRotationHint(levelController.getSelectedCluster());
            enableInputAfter(levelController.getSelectedCluster().getRotationSlerpHint().getDuration());
            return;
        }

        // Choose the first cluster that still needs a rotation hint
        for(Cluster c : levelController.getClusters()) {
            if(getDistanceBetweenQuatsIgnoreRoll(c.getRotation(), currentSolutionTarget) >= ROTATION_HINT_THRESHOLD) {
                applyRotationHint(c);
                enableInputAfter(c.getRotationSlerpHint().getDuration());
                return;
            }
        }

        // Apply roll hints to all clusters
        boolean isRollHint = false;
        for(Cluster c : levelController.getClusters()) {
            // Threshold on the roll/180 scale. 0.0001 is about 0.018°.
            if(normalizeRoll(c.getRoll()) >= ROLL_HINT_THRESHOLD) {
                applyRollHint(c);
                isRollHint = true;
            }
        }

        if (isRollHint) {
            enableInputAfter(levelController.getClusters().first().getRotationSlerpHint().getDuration());
        }
    }

    /**
     * Application of this method is the same as applyHint(), however SLERP hint durations are ignored and the
     * target for each cluster is set to the currentSolutionTarget
     */
    public void slerpToSolution() {
        for (Cluster c : levelController.getClusters()) {
            AbstractClusterHintInfo rotateHintInfo = c.getSolutionRotationSlerp(),
                    translateHintInfo = c.getSolutionTranslationSlerp();

            // Flings and pending hints are stopped before the source is captured, so the slerp
            // starts from where the cluster actually is.
            c.interruptAllFling();
            c.cancelOngoingHints();

            rotateHintInfo.setElapsed(0f);
            // Alpha 1 drives each cluster fully onto the target instead of stepping toward it.
            rotateHintInfo.setAlpha(1f);
            ((Quaternion)rotateHintInfo.getSource()).set(c.getRotation());
            ((Quaternion)rotateHintInfo.getTarget()).set(currentSolutionTarget);
            rotateHintInfo.setOnGoing(true);

            Gdx.app.log(TAG, String.format("Cluster TEAM: [%s] Applying solution.", c.getTeam()));
        }
    }

    /**
     * Apply quaternion rotation interpolation and set duration
     * @param cluster cluster that needs hinting
     */
    public void applyRotationHint(Cluster cluster) {
        AbstractClusterHintInfo hintInfo = cluster.getRotationSlerpHint();

        // Allow multiple hints to be triggered only if the previous one ended
        if(hintInfo.isOnGoing() && hintInfo.getAlpha() >= 1f) {
            return;
        }

        // Stop cluster from rotating, if it's currently
        cluster.interruptAllFling();

        // Carry over last hint
        float lastHintIndex =
                (hintInfo.isOnGoing()) ? 1f - hintInfo.getInterpolation().apply(hintInfo.getElapsed() / hintInfo.getDuration()) :
                        0; // percentage remaining
        // Carries the unfinished part of the previous hint into the new one, so repeated presses
        // don't lose progress. With no ongoing hint this is 0.
        float lastHintRemaining = (lastHintIndex * hintInfo.getStepSize()); // This is the sum of step sizes for next hint
        // Doubled so the 0..1 quaternion measure matches the alpha scale. Example: step 0.1,
        // distance 0.25, no carry-over gives 0.1 / 0.5 = alpha 0.2.
        float totalHintDistance = (getDistanceBetweenQuatsIgnoreRoll(cluster.getRotation(), currentSolutionTarget) * 2f);
        float targetAlpha = MathUtils.clamp((lastHintRemaining + hintInfo.getStepSize()) / totalHintDistance, 0f, 1f);

        hintInfo.setElapsed(0f);
        hintInfo.setAlpha(targetAlpha);
        hintInfo.setOnGoing(true);

        ((Quaternion)hintInfo.getSource()).set(cluster.getRotation());
        ((Quaternion)hintInfo.getTarget()).setEulerAngles(currentSolutionTarget.getYaw(), currentSolutionTarget.getPitch(), cluster.getRoll());

        Gdx.app.log(TAG, String.format("Cluster TEAM: [%s] Applying rotation hint.", cluster.getTeam()));
    }

    /**
     * Rolls the cluster back to a rotation value of 0, even on flipped solutions
     */
    public void applyRollHint(Cluster cluster) {
        AbstractClusterHintInfo hintInfo = cluster.getRollSlerpHint();

        if(hintInfo.isOnGoing() && hintInfo.getAlpha() >= 1f) {
            return;
        }

        cluster.interruptAllFling();

        // Carry over last hint
        float lastHintIndex =
                (hintInfo.isOnGoing()) ? 1f - hintInfo.getInterpolation().apply(hintInfo.getElapsed() / hintInfo.getDuration()) :
                        0; // percentage remaining
        float lastHintRemaining = (lastHintIndex * hintInfo.getStepSize()); // This is the sum of step sizes for next hint
        // Roll on a 0..1 scale per 180°. Example: roll 90 gives 0.5, so a 0.1 step with no
        // carry-over gives alpha 0.2.
        float totalHintDistance = normalizeRoll(cluster.getRoll());
        float targetAlpha = MathUtils.clamp((lastHintRemaining + hintInfo.getStepSize()) / totalHintDistance, 0f, 1f);

        hintInfo.setElapsed(0f);
        hintInfo.setAlpha(targetAlpha);
        hintInfo.setOnGoing(true);

        ((Quaternion)hintInfo.getSource()).set(cluster.getRotation());
        ((Quaternion)hintInfo.getTarget()).setEulerAngles(cluster.getRotation().getYaw(), cluster.getRotation().getPitch(), 0);

        Gdx.app.log(TAG, String.format("Cluster TEAM: [%s] Applying roll hint.", cluster.getTeam()));
    }

    /**
     * Update the solution progress, a numeric value between 0 and 1.
     * can be used to calculate how close the player is to solving the puzzle.
     */
    public void updateProgress() {
        // The expected pair values come from starting centers and are rebuilt whenever the cluster
        // count changes.
        if(numberOfClusters != levelController.getClusters().size) {
            resetData(levelController.getClusters());
        }

        if(levelController.getClusters().size == 1) {
            float rollDistance, rotationDistance;

            // Get units to a 0 - 1 scale

            // Only use the pre-defined solution
            currentSolutionTarget = SOL;
            // Calculate the distance of the current solution
            rotationDistance = getAverageClusterRotationDistance(levelController.getClusters(),
                    SOL, true);
            // Only NaN fails this comparison. In that case the flipped target is used.
            if(!(rotationDistance <= Float.MAX_VALUE)) {
                currentSolutionTarget = SOL_FLIPPED;
            }
            // Any distance at or above 0.08 gives 0 progress. Example: 0.04 gives 0.5. The weights
            // 0.85 and 0.15 sum to 1.
            rotationDistance = 1f - MathUtils.clamp(rotationDistance, 0f, 0.08f) / 0.08f;

            rollDistance = (1f - normalizeRoll(levelController.getClusters().first().getRoll()));
            totalProgress = Math.max(rotationDistance, 0f) * 0.85f + rollDistance * 0.15f;
        } else {
            float rotationDistance, flippedRotationDistance, simpleAngularDistance, flippedAngularDistance, rollDistance, translationDelta;

            rotationDistance = 1f - MathUtils.clamp(getAverageClusterRotationDistance(levelController.getClusters(),
                    SOL, true), 0f, 0.1f) / 0.1f;
            flippedRotationDistance = 1f - MathUtils.clamp(getAverageClusterRotationDistance(levelController.getClusters(),
                    SOL_FLIPPED, true), 0f, 0.1f) / 0.1f;
            // Hints head for whichever orientation is closer. Ties go to SOL.
            currentSolutionTarget = rotationDistance >= flippedRotationDistance ? SOL : SOL_FLIPPED;
            simpleAngularDistance = 1f - getAverageClusterAngleOffset(levelController.getClusters(), false);
            flippedAngularDistance = 1f - getAverageClusterAngleOffset(levelController.getClusters(), true);
            rollDistance = 1f - MathUtils.clamp(getClustersRelativeRollsDistance(levelController.getClusters()), 0f, 0.5f) / 0.5f;
            translationDelta = 1f - getAverageClusterTranslationOffset(levelController.getClusters());

            // Progress is the better of the normal and flipped readings. Each weight set sums to
            // 1.
            totalProgress = Math.max(rotationDistance * 0.5f + simpleAngularDistance * 0.2f + rollDistance * 0.2f + translationDelta * 0.1f,
                    flippedRotationDistance * 0.5f + flippedAngularDistance * 0.2f + rollDistance * 0.2f + translationDelta * 0.1f);
        }
    }

    private void resetData(Array<Cluster> clusters) {
        int index = 0;
        numberOfClusters = clusters.size;

        // Get every possible cluster pairs
        for(int i = 1; i < numberOfClusters; i++) {
            for(int j = 1; j <= i; j++) {index += 1;}
        }

        clustersExpectedRelativeDistances = new float[index];
        clustersExpectedRelativeAngles = new float[index];
        index = 0;

        // Pairs are stored in i<j order. The translation and angle loops read the arrays by the
        // same running index, so they must keep this order.
        for(int i = 0, j; i < clusters.size; i++) {
            for(j = i+1; j < clusters.size; j++) {
                tempVec2.set(clusters.get(i).getStartingCenter().x, clusters.get(i).getStartingCenter().y);
                tempVec2.sub(clusters.get(j).getStartingCenter().x, clusters.get(j).getStartingCenter().y);
                clustersExpectedRelativeDistances[index] = tempVec2.len();
                clustersExpectedRelativeAngles[index] = tempVec2.angleDeg();
                index++;
            }
        }
    }

    /**
     * Return the average rotation distance from the clusters to a target.
     */
    private float getAverageClusterRotationDistance(Array<Cluster> clusters, Quaternion solution, boolean ignoreRoll) {
        float tempDistance, sumDistance = 0f;
        for (Cluster cluster : clusters) {
            tempDistance = (ignoreRoll) ? getDistanceBetweenQuatsIgnoreRoll(cluster.getRotation(), solution) :
                    getDistanceBetweenQuats(cluster.getRotation(), solution);
            sumDistance += tempDistance;
        }

        // With no clusters this divides 0 by 0 and gives NaN.
        return sumDistance / clusters.size;
    }

    /**
     * Return the average distance offset between cluster pairs, compared to their distance at the
     * start of the level, normalized between 0 and 1. (0 on correct position)
     */
    private float getAverageClusterTranslationOffset(Array<Cluster> clusters) {
        int index = 0, j;
        float sumDistanceDelta = 0f;

        for(int i = 0; i < clusters.size; i++) {
            for(j = i + 1; j < clusters.size; j++) {
                tempVec2.set(clusters.get(i).getCenter().x, clusters.get(i).getCenter().y);
                tempVec2.sub(clusters.get(j).getCenter().x, clusters.get(j).getCenter().y);
                sumDistanceDelta += Math.abs(tempVec2.len() - clustersExpectedRelativeDistances[index++]);
            }
        }

        // Mean pair error divided by half the world width, clamped so large drifts score 1.
        return MathUtils.clamp(sumDistanceDelta / index / (MyGame.WORLD_WIDTH / 2f), 0f, 1f);
    }

    private float getAverageClusterAngleOffset(Array<Cluster> clusters, boolean shouldFlip) {
        int index = 0, j;
        float sumAngleDelta = 0f;
        float currentAngle, expectedAngle, angleDelta, roll1, roll2;

        for(int i = 0; i < clusters.size; i++) {
            for(j = i + 1; j < clusters.size; j++) {
                tempVec2.set(clusters.get(i).getCenter().x, clusters.get(i).getCenter().y);
                tempVec2.sub(clusters.get(j).getCenter().x, clusters.get(j).getCenter().y);
                currentAngle = tempVec2.angleDeg();
                expectedAngle = clustersExpectedRelativeAngles[index];
                if(shouldFlip) {
                    // Mirrors the expected direction for the flipped orientation, wrapped into [0,
                    // 360). Examples: 30 becomes 150, and 200 becomes -20, then 340.
                    expectedAngle = 180f - expectedAngle;
                    expectedAngle = (expectedAngle < 0f) ? expectedAngle + 360f : expectedAngle;
                }
                angleDelta = currentAngle - expectedAngle;
                // Wraps the difference into [-180, 180]. Example: 350 becomes -10.
                angleDelta -= ((Math.abs(angleDelta) > 180f) ? ((angleDelta >= 0) ? 360 : -360) : 0f);
                // The change in pair direction is compared with each cluster's roll, so rolling
                // both clusters with their layout counts as correct.
                roll1 = Math.abs(angleDelta - clusters.get(i).getRoll());
                roll2 = Math.abs(angleDelta - clusters.get(j).getRoll());
                sumAngleDelta += Math.min(roll1, 360f - roll1);
                sumAngleDelta += Math.min(roll2, 360f - roll2);
                index++;
            }
        }

        // Each pair adds two terms of at most 180, so dividing by the pair count and 360 gives at
        // most 1.
        return sumAngleDelta / index / 360f;
    }

    private float getClustersRelativeRollsDistance(Array<Cluster> clusters) {
        // A single cluster has no pairs, and index would stay 0 below.
        if(clusters.size == 1) {
            return 1f;
        }

        float sumRollDeltas = 0f, rollDelta;
        int index = 0;

        for(int i = 0, j; i < clusters.size; i++) {
            for(j = i + 1; j < clusters.size; j++) {
                rollDelta = Math.abs(clusters.get(i).getRoll() - clusters.get(j).getRoll());
                sumRollDeltas += Math.min(rollDelta, 360f - rollDelta);
                index++;
            }
        }

        // Normalize between 0 and 1, considering number of clusters (possible combinations)
        return sumRollDeltas / index / (360f / clusters.size);
    }

    /**
     * Angular distance between two rotations, normalized between 0 and 1
     */
    private float getDistanceBetweenQuats(Quaternion q1, Quaternion q2) {
        tempQuat.set(q1);
        tempQuat.conjugate();
        tempQuat.mul(q2);
        tempVec3.set(tempQuat.x, tempQuat.y, tempQuat.z);
        // The relative rotation angle is in [0, 2π]. Folding it with 2π - angle keeps the shorter
        // way round, and dividing by π maps it to 0..1. Example: 90° gives 0.5.
        float radDistance = MathUtils.atan2(tempVec3.len(), tempQuat.w) * 2f;
        return Math.min(MathUtils.PI2 - radDistance, radDistance) / MathUtils.PI;
    }

    /**
     * For measuring the distance of solutions without taking Roll value into account
     */
    private float getDistanceBetweenQuatsIgnoreRoll(Quaternion q1, Quaternion q2) {
        tempQuat.set(q1);
        tempQuat.conjugate();
        tempQuat.mul(q2);
        // For unit quaternions this equals x² + y² of the relative rotation. It is 0 when the two
        // rotations differ only about Z (roll) and 1 for a 180° turn about X or Y, such as SOL
        // against SOL_FLIPPED.
        return Math.abs(tempQuat.w * tempQuat.w - tempQuat.x * tempQuat.x
                - tempQuat.y * tempQuat.y + tempQuat.z * tempQuat.z - 1) / 2f;
    }

    private float normalizeRoll(float roll) {
        return Math.abs(roll) / 180f;
    }

    public float getTotalProgress() {
        return totalProgress;
    }

    private void enableInputAfter(float duration) {
    }
}
