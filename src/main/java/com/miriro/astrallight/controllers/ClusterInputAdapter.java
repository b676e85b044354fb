/*
 * Turns touch gestures into cluster movement: one finger orbits the selected clusters around a
 * pivot. In translation mode, one finger instead moves every cluster by the change in its distance
 * from the cluster button's center. Two fingers roll the selected clusters by the change in the
 * angle between them. touchDown checks that the touch lies inside a margin-trimmed area and resets
 * the fling history; touchDragged applies each movement and records it as a sample; touchUp turns
 * the recent samples into an orbit, translation or rotation fling. Up to two pointers are tracked
 * by index in shared arrays, and totals of rotation and spin input are kept for callers to read
 * and reset.
 */
package com.miriro.astrallight.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.components.InputAttributes;
import com.miriro.astrallight.customButtons.ClusterButton;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.models.Cluster;

import java.util.Iterator;

public class ClusterInputAdapter extends InputAdapter {

    /**
     * Single-finger drags are ignored for this long after a two-finger release, so a finger still
     * down after a roll does not immediately orbit the clusters.
     */
    private final float MULTIPLE_TOUCH_TO_SINGLE_TOUCH_DELAY = 0.15f;    //In seconds

    private ClusterButton clusterButton;
    private LevelController levelController;
    private InputAttributes inputAttributes;
    private Viewport viewport;
    /**
     * Orbit pivot reused by the drag and release handlers: the origin in ALL cluster mode,
     * otherwise the selected cluster's center.
     */
    private Vector3 tempVec = new Vector3();

    //TOUCH VARIABLES
    private final int MAX_TOUCH_COUNT = 2;
    /**
     * Pointers currently down, limited to indices below MAX_TOUCH_COUNT; its size is the finger
     * count that chooses between orbit and roll handling.
     */
    private final ObjectSet<Integer> pointerTouched = new ObjectSet<Integer>();
    /**
     * World-space positions and per-event movement, indexed by pointer; each slot is filled with a
     * vector in the constructor.
     */
    private final Vector2[] lastTouchPos = new Vector2[MAX_TOUCH_COUNT];
    private final Vector2[] deltaTouchPos = new Vector2[MAX_TOUCH_COUNT];
    /**
     * Release time of each pointer in nanoseconds, or -1 when it has not been released since the
     * last touchDown reset.
     */
    private final float[] touchUpTime = new float[MAX_TOUCH_COUNT];
    private Vector2 tempCoords = new Vector2();
    private Vector2 tempCoords2 = new Vector2();

    //ROTATION VARIABLES
    private final Vector2 rotationVector = new Vector2();
    /**
     * Angles in degrees of the vector from pointer 0 to pointer 1; currentRotation starts at 0 and
     * previousRotation at -1 until a second finger lands.
     */
    private float currentRotation, previousRotation = -1;

    //FLING VARIABLES
    private float lastRollTimestamp = 0;    //ns
    /**
     * Timestamp of the latest fling sample or reset, in nanoseconds; both sample buffers share it,
     * so each time delta counts from whichever kind of sample was recorded last.
     */
    private long lastTime;
    /**
     * Minimum gap between two recorded finger releases for the last release to start an orbit or
     * translation fling.
     */
    private final float TIME_BETWEEN_TOUCHUP_TO_CONSIDER_ROTATION = 1;    //In seconds
    private int samplesCount;
    private int angleSamplesCount;
    private final int SAMPLE_SIZE = 10;
    /**
     * Every weight is set to 1 in the constructor, so the weighted average equals a plain mean.
     */
    private final float WEIGHTS[] = new float[SAMPLE_SIZE];
    /**
     * Rolling buffers of at most SAMPLE_SIZE recent samples, oldest first: movement deltas and
     * their times for orbit and translation, and angle deltas and their times for roll.
     */
    private float[] xDeltas = new float[SAMPLE_SIZE];
    private float[] yDeltas = new float[SAMPLE_SIZE];
    private float[] timeDeltas = new float[SAMPLE_SIZE];
    private float[] angleDeltas = new float[SAMPLE_SIZE];
    private float[] angleTimeDeltas = new float[SAMPLE_SIZE];
    
    //AREAS CUTTING VARIABLES
    private final float xBoundRatio = 0.04f;
    private final float yBoundRatio = 0.06f;
    private final Rectangle touchBounds = new Rectangle();

    /**
     * Running totals for callers: summed absolute x and y finger movement in rotation mode, and
     * summed absolute roll angle in degrees.
     */
    private float rotationAmount = 0;
    private float spinAmount = 0;

    public ClusterInputAdapter(LevelController levelController, ClusterButton clusterButton, InputAttributes inputAttributes, Viewport viewport) {
        super();
        this.clusterButton = clusterButton;
        this.levelController = levelController;
        this.inputAttributes = inputAttributes;
        this.viewport = viewport;
        for (int i = 0; i < MAX_TOUCH_COUNT; i++) {
            lastTouchPos[i] = new Vector2();
            deltaTouchPos[i] = new Vector2();
        }
        for (int i = 0; i < SAMPLE_SIZE; i++) {
            WEIGHTS[i] = 1;
        }
    }

    /**
     * Accepts a touch only while input is enabled, a level is loaded and the point lies inside
     * touchBounds, rebuilt on each touch from the current viewport and orientation. In landscape a
     * 1000x600 world gives x 40, y 36, width 920, height 528; in portrait only the top and bottom
     * 6% are cut.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (inputAttributes.isEnabled() && levelController.isLevelLoaded()) {
            if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
                touchBounds.set(viewport.getWorldWidth() * xBoundRatio, viewport.getWorldHeight() * yBoundRatio, viewport.getWorldWidth() * (1 - 2 * xBoundRatio), viewport.getWorldHeight() * (1 - 2 * yBoundRatio));
            } else {
                touchBounds.set(0, viewport.getWorldHeight() * yBoundRatio, viewport.getWorldWidth(), viewport.getWorldHeight() * (1 - 2 * yBoundRatio));
            }
            screenToWorldCoords(tempCoords.set(screenX, screenY));

            if (!touchBounds.contains(tempCoords.x, tempCoords.y)) {
                return false;
            }
            System.out.format("CLUSTER POS: %s, %s \t\t TOUCH POS: %s, %s\n", clusterButton.getX(Align.center), clusterButton.getY(Align.center), tempCoords.x, tempCoords.y);
            // Pointers at index 2 or above are not consumed.
            if (pointer < MAX_TOUCH_COUNT) {
                for (Cluster c : levelController.getSelectedClusters()) {
                    c.cancelOngoingHints();
                }
                // Each new touch clears both sample buffers and the release times, so a fling
                // reflects only movement since the latest finger landed. Clearing
                // lastRollTimestamp also lifts the single-finger delay.
                resetFlingTracking(Gdx.input.getCurrentEventTime());
                lastRollTimestamp = 0;
                pointerTouched.add(pointer);
                lastTouchPos[pointer].set(tempCoords.x, tempCoords.y);
                deltaTouchPos[pointer].setZero();
                // When the second finger lands, the starting angle is captured so the first drag
                // yields only the change from here. With two fingers the set holds pointers 0 and
                // 1, so the vector runs from pointer 0 to pointer 1.
                if (getFingerCount() == 2) {
                    rotationVector.set(lastTouchPos[pointerTouched.get(1)]);
                    rotationVector.sub(lastTouchPos[pointerTouched.get(0)]);
                    previousRotation = rotationVector.angleDeg();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (inputAttributes.isEnabled() && levelController.isLevelLoaded()) {
            screenToWorldCoords(tempCoords.set(screenX, screenY));
            // Only pointers accepted by touchDown are handled; the delta is taken before the
            // stored position is overwritten.
            if (pointer < MAX_TOUCH_COUNT && pointerTouched.contains(pointer)) {
                deltaTouchPos[pointer].set(tempCoords.x - lastTouchPos[pointer].x, tempCoords.y - lastTouchPos[pointer].y);
                lastTouchPos[pointer].set(tempCoords.x, tempCoords.y);

                if (inputAttributes.getClusterMode() == InputAttributes.ClusterMode.ALL) {
                    tempVec.set(Vector3.Zero);
                } else {
                    tempVec.set(levelController.getSelectedCluster().getCenter());
                }

                // One finger acts only once the post-roll delay has passed; event times are
                // nanoseconds, hence the division by 1e9. Within the delay the drag is consumed
                // without moving anything.
                if (getFingerCount() == 1 && ((Gdx.input.getCurrentEventTime() - lastRollTimestamp) / 1e9f > MULTIPLE_TOUCH_TO_SINGLE_TOUCH_DELAY)) {
                    // The sample is stored already scaled by the yaw and pitch speed, so the
                    // release velocity is in the same units as the orbit steps.
                    updateFlingTracking(getYawPitchSpeed() * deltaTouchPos[pointer].x, getYawPitchSpeed() * deltaTouchPos[pointer].y, Gdx.input.getCurrentEventTime());
                    if (inputAttributes.getActionMode() == InputAttributes.ActionMode.ROTATION) {
                        rotationAmount += Math.abs(deltaTouchPos[pointerTouched.first()].x) + Math.abs(deltaTouchPos[pointerTouched.first()].y);
                    }
                    if (inputAttributes.getActionMode() == InputAttributes.ActionMode.TRANSLATION) {
                        // Every cluster, not only the selected ones, stops its translation fling
                        // and moves by the change in the finger's distance from the button center,
                        // the previous position being the last one minus the delta. Finger from
                        // (30,40) to (60,80) with the center at (0,0): distance 50 to 100, so at
                        // NORMAL precision each cluster moves by 0.05.
                        for (Cluster cluster : levelController.getClusters()) {
                            cluster.interruptTransFling();
                            final float oldDist = tempCoords2.set(lastTouchPos[pointerTouched.first()]).sub(deltaTouchPos[pointerTouched.first()]).sub(clusterButton.getX(Align.center), clusterButton.getY(Align.center)).len();
                            final float newDist = tempCoords2.set(lastTouchPos[pointerTouched.first()]).sub(clusterButton.getX(Align.center), clusterButton.getY(Align.center)).len();
                            final float deltaDist = newDist - oldDist;
                            cluster.translateFromCenterBy(getTranslationSpeed() * deltaDist);
                        }
                    } else {
                        for (Cluster cluster : levelController.getSelectedClusters()) {
                            cluster.interruptOrbitFling();
                            // The y movement is negated for the second orbit angle, and the roll
                            // angle stays 0.
                            cluster.orbitAroundCenter(deltaTouchPos[pointerTouched.first()].x * getYawPitchSpeed(), -deltaTouchPos[pointerTouched.first()].y * getYawPitchSpeed(), 0, tempVec);
                        }
                    }
                    return true;
                }

                if (getFingerCount() == 2) {
                    // getRotationDelta must run before previousRotation is overwritten, since it
                    // is what updates currentRotation.
                    float deltaAngle = getRotationDelta();
                    updateFlingTracking(deltaAngle * getRollSpeed(), Gdx.input.getCurrentEventTime());
                    previousRotation = currentRotation;
                    spinAmount += Math.abs(deltaAngle);
                    for (Cluster cluster : levelController.getSelectedClusters()) {
                        cluster.interruptRotationFling();
                        cluster.orbitAroundCenter(0f, 0f, deltaAngle * getRollSpeed(), tempVec);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (inputAttributes.isEnabled() && levelController.isLevelLoaded()) {
            screenToWorldCoords(tempCoords.set(screenX, screenY));
            if (pointer < MAX_TOUCH_COUNT && pointerTouched.contains(pointer)) {
                deltaTouchPos[pointer].set(tempCoords.x - lastTouchPos[pointer].x, tempCoords.y - lastTouchPos[pointer].y);
                lastTouchPos[pointer].set(tempCoords.x, tempCoords.y);
                // Stored before the count check so getSmallestTouchUpTime already sees this
                // release.
                touchUpTime[pointer] = Gdx.input.getCurrentEventTime();

                if (inputAttributes.getClusterMode() == InputAttributes.ClusterMode.ALL) {
                    tempVec.set(Vector3.Zero);
                } else {
                    tempVec.set(levelController.getSelectedCluster().getCenter());
                }

                // The lifting pointer is still in pointerTouched here, so 1 means the last finger
                // is leaving and 2 means one of two fingers is leaving.
                if (getFingerCount() == 1) {
                    // The last finger flings only if no other release since the latest touchDown
                    // came within one second of it. A single recorded release leaves the gap at
                    // Float.MAX_VALUE; two fingers lifted 0.3 s apart keep only the rotation
                    // fling.
                    if (getSmallestTouchUpTime() > TIME_BETWEEN_TOUCHUP_TO_CONSIDER_ROTATION) {
                        updateFlingTracking(getYawPitchSpeed() * deltaTouchPos[pointer].x, getYawPitchSpeed() * deltaTouchPos[pointer].y, Gdx.input.getCurrentEventTime());
                        for (Cluster cluster : levelController.getSelectedClusters()) {
                            if (inputAttributes.getActionMode() == InputAttributes.ActionMode.TRANSLATION) {
                                cluster.setTranslationFling(getVelocityX(), getVelocityY());
                            } else {
                                cluster.setOrbitFling(getVelocityX(), -getVelocityY(), tempVec);
                            }
                        }
                    }
                } else if (getFingerCount() == 2) {
                    // A final angle sample is recorded, the single-finger delay is started, and
                    // each selected cluster gets a rotation fling at the averaged angle change per
                    // second around tempVec.
                    updateFlingTracking(getRotationDelta() * getRollSpeed(), Gdx.input.getCurrentEventTime());
                    lastRollTimestamp = Gdx.input.getCurrentEventTime();
                    for (Cluster cluster : levelController.getSelectedClusters()) {
                        cluster.setRotationFling(getAngleVelocity(), tempVec);
                    }
                }
            }
        }
        // Removal runs whatever the enabled or loaded state, so a pointer below the limit is no
        // longer counted as down once its touchUp arrives.
        if (pointer < MAX_TOUCH_COUNT) {
            pointerTouched.remove(pointer);
            return true;
        }
        return false;
    }

    /**
     * Returns lastTime, the nanosecond timestamp of the last fling sample or touchDown reset, as a
     * float.
     */
    public float getLastTouchTime() {
        return lastTime;
    }

    //ROTATION
    private float getYawPitchSpeed() {
        // Each speed returns the larger factor for NORMAL precision and the smaller one for any
        // other mode.
        return inputAttributes.getInputPrecision() == InputAttributes.InputPrecision.NORMAL ? 0.1f : 0.02f;
    }

    private float getRollSpeed() {
        return inputAttributes.getInputPrecision() == InputAttributes.InputPrecision.NORMAL ? 1.5f : 0.5f;
    }

    private float getTranslationSpeed() {
        return inputAttributes.getInputPrecision() == InputAttributes.InputPrecision.NORMAL ? 0.001f : 0.0002f;
    }

    /**
     * Unprojects in place through the viewport, turning screen pixels into world coordinates, and
     * returns the same vector.
     */
    private Vector2 screenToWorldCoords(Vector2 vector) {
        viewport.unproject(vector);
        return vector;
    }

    /**
     * Returns the signed angle change since previousRotation and stores the new angle in
     * currentRotation. angleDeg gives 0 to 360, so a jump beyond 180 is wrapped: going from 350 to
     * 10, the raw -340 becomes 20.
     */
    private float getRotationDelta() {
        rotationVector.set(lastTouchPos[pointerTouched.get(1)]);
        rotationVector.sub(lastTouchPos[pointerTouched.get(0)]);
        currentRotation = rotationVector.angleDeg();
        float result = currentRotation - previousRotation;
        if (Math.abs(result) > 180) {
            result += currentRotation > previousRotation ? -360 : 360;
        }
        return result;
    }

    //TOUCHES
    private float getSmallestTouchUpTime() {
        float result = Float.MAX_VALUE;
        for (int i = 0; i < touchUpTime.length; i++) {
            if (touchUpTime[i] != -1) {
                for (int j = i + 1; j < touchUpTime.length; j++) {
                    if (touchUpTime[j] != -1) {
                        result = Math.min(result, Math.abs(touchUpTime[i] - touchUpTime[j]));
                    }
                }
            }
        }
        return result / 1e9f;
    }

    private int getFingerCount() {
        return pointerTouched.size;
    }

    /**
     * Clears all samples and marks every pointer as not released; lastTime becomes the touchDown
     * event time, so the first sample's delta counts from the touch.
     */
    private void resetFlingTracking(long timestamp) {
        samplesCount = 0;
        angleSamplesCount = 0;
        lastTime = timestamp;
        for (int i = 0; i < SAMPLE_SIZE; i++) {
            xDeltas[i] = 0;
            yDeltas[i] = 0;
            timeDeltas[i] = 0;
            angleDeltas[i] = 0;
            angleTimeDeltas[i] = 0;
        }
        for (int i = 0; i < MAX_TOUCH_COUNT; i++) {
            touchUpTime[i] = -1;
        }
    }

    /**
     * Appends a movement sample. When the buffer is full the oldest sample is dropped by shifting
     * left, so the arrays hold the newest SAMPLE_SIZE samples in order.
     */
    private void updateFlingTracking(float deltaX, float deltaY, long timestamp) {

        if (samplesCount == SAMPLE_SIZE) {
            for (int i = 1; i < SAMPLE_SIZE; i++) {
                xDeltas[i - 1] = xDeltas[i];
                yDeltas[i - 1] = yDeltas[i];
                timeDeltas[i - 1] = timeDeltas[i];
            }
            samplesCount--;
        }

        xDeltas[samplesCount] = deltaX;
        yDeltas[samplesCount] = deltaY;
        timeDeltas[samplesCount] = timestamp - lastTime;
        lastTime = timestamp;
        samplesCount = MathUtils.clamp(samplesCount + 1, 0, SAMPLE_SIZE);
    }

    /**
     * Same rolling scheme for roll samples, with its own count but the shared lastTime.
     */
    private void updateFlingTracking(float deltaAngle, long timestamp) {
        if (angleSamplesCount == SAMPLE_SIZE) {
            for (int i = 1; i < SAMPLE_SIZE; i++) {
                angleDeltas[i - 1] = angleDeltas[i];
                angleTimeDeltas[i - 1] = angleTimeDeltas[i];
            }
            angleSamplesCount--;
        }

        angleDeltas[angleSamplesCount] = deltaAngle;
        angleTimeDeltas[angleSamplesCount] = timestamp - lastTime;
        lastTime = timestamp;
        angleSamplesCount = MathUtils.clamp(angleSamplesCount + 1, 0, SAMPLE_SIZE);
    }

    private float getAngleVelocity() {
        float delta = getWeightedAverage(angleDeltas, angleSamplesCount);
        float time = getAverage(angleTimeDeltas, angleSamplesCount) / 1e9f;
        return time == 0 ? 0 : delta / time;
    }

    /**
     * Velocity is the mean delta divided by the mean time delta in seconds, and is 0 when the mean
     * time is 0. X deltas of 2, 4 and 6, each 16 ms apart, give 4 / 0.016 = 250 units per second.
     */
    private float getVelocityX() {
        float delta = getWeightedAverage(xDeltas, samplesCount);
        float time = getAverage(timeDeltas, samplesCount) / 1e9f;
        return time == 0 ? 0 : delta / time;
    }

    private float getVelocityY() {
        float delta = getWeightedAverage(yDeltas, samplesCount);
        float time = getAverage(timeDeltas, samplesCount) / 1e9f;
        return time == 0 ? 0 : delta / time;
    }

    /**
     * Only the first numSamples entries count, capped at SAMPLE_SIZE.
     */
    private float getAverage(float[] values, int numSamples) {
        numSamples = Math.min(SAMPLE_SIZE, numSamples);
        float sum = 0.0f;
        for (int i = 0; i < numSamples; i++) {
            sum += values[i];
        }
        return sum / numSamples;
    }

    private float getWeightedAverage(float[] values, int numSamples) {
        numSamples = Math.min(SAMPLE_SIZE, numSamples);
        float sum = 0.0f;
        float weightSum = 0.0f;
        for (int i = 0; i < numSamples; i++) {
            sum += values[i] * WEIGHTS[i];
            weightSum += WEIGHTS[i];
        }
        return sum / weightSum;
    }

    public float getRotationAmount() {
        return rotationAmount;
    }

    public float getSpinAmount() {
        return spinAmount;
    }

    public void resetInputAmountsCounters() {
        rotationAmount = 0;
        spinAmount = 0;
    }

}
