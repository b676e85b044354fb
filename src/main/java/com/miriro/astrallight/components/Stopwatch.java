/*
 * Adds frame deltas to the elapsed time while running; it starts paused at zero.
 */
package com.miriro.astrallight.components;

public class Stopwatch {

    private boolean running;
    private float time;

    public Stopwatch() {
        reset();
    }

    public void reset() {
        time = 0;
        pause();
    }

    public void start() {
        // Restarts from zero; call resume instead to continue without clearing the time.
        reset();
        resume();
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void update(float delta) {
        if (running) {
            time += delta;
        }
    }

    public float getTime() {
        return time;
    }
}
