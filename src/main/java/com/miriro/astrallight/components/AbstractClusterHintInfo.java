/*
 * Holds the timing and endpoint state for one cluster hint animation, generic over the value being
 * animated, which is a Quaternion or a Vector3 in the subclasses. Callers read and write elapsed,
 * alpha and onGoing from frame to frame; the class itself does no stepping.
 */
package com.miriro.astrallight.components;

import com.badlogic.gdx.math.Interpolation;

public abstract class AbstractClusterHintInfo<T> {

    protected float elapsed = 0f;
    protected float alpha = 0f;
    protected boolean onGoing = false;

    /**
     * Defaults: a 1.2 second run eased with pow3Out, with stepSize starting at one third.
     */
    protected float stepSize = 1f / 3f;
    protected float duration = 1.2f;
    protected Interpolation interpolation = Interpolation.pow3Out;

    /**
     * Subclasses allocate both endpoints, and the getters return these same objects, so callers
     * set them in place.
     */
    protected T source;
    protected T target;

    public float getStepSize() {
        return stepSize;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public Interpolation getInterpolation() {
        return interpolation;
    }

    public float getElapsed() {
        return elapsed;
    }

    public void setElapsed(float elapsed) {
        this.elapsed = elapsed;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isOnGoing() {
        return onGoing;
    }

    public void setOnGoing(boolean onGoing) {
        this.onGoing = onGoing;
    }

    public T getTarget() {
        return target;
    }

    public T getSource() {
        return source;
    }
}
