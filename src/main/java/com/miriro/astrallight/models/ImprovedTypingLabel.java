/*
 * Extends TypingLabel so a restart can carry over typing time already spent. restart with
 * shouldPreserveDelta true saves the elapsed running time. act later hands that time to the engine
 * in one extra step, after ten draw and ten act calls have passed since the restart. The restarts
 * without the flag throw, so every caller must choose whether to keep that time.
 */
package com.miriro.astrallight.models;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.rafaskoberg.gdx.typinglabel.TypingLabel;

public class ImprovedTypingLabel extends TypingLabel {

    private final int CALLS_COUNT = 10;
    private int waitingForDrawCalls = CALLS_COUNT;
    private int waitingForActCalls = CALLS_COUNT;

    private float preservedDelta = 0;
    private float deltaTracker = 0;     // keep track of delta

    public ImprovedTypingLabel(CharSequence text, Label.LabelStyle style) {
        super(text, style);
    }

    @Override
    public void restart() {
        throw new UnsupportedOperationException("This operation is not supported, please use the other restart methods.");
    }

    @Override
    public void restart(CharSequence newText) {
        throw new UnsupportedOperationException("This operation is not supported, please use the other restart methods.");
    }

    public void restart(boolean shouldPreserveDelta){
        restart(this.getOriginalText(), shouldPreserveDelta);
    }

    public void restart(CharSequence newText, boolean shouldPreserveDelta ){
        // keep the paused state across the restart, so the typing doesn't start running immediately
        boolean wasPaused = this.isPaused();

        super.restart(newText);

        if(wasPaused) { this.pause(); }

        // When preserving, deltaTracker is not reset, so it keeps summing. A later preserved
        // restart then carries the full total since the last non-preserved one.
        if(shouldPreserveDelta){
            preservedDelta = deltaTracker;
        }else {
            preservedDelta = 0;
            deltaTracker = 0;
        }

        waitingForDrawCalls = CALLS_COUNT;
        waitingForActCalls = CALLS_COUNT;
    }

    @Override  // hands the preserved delta to the engine once enough draw and act calls have passed
    public void act(float delta) {
        if(!isPaused() && !this.hasEnded()) {
            deltaTracker += delta;
            waitingForActCalls--;
        }
        // Example: with 1.5 s preserved, on the tenth running act call after at least ten draws,
        // super.act receives delta plus 1.5. Clearing preservedDelta afterwards makes this happen
        // only once per restart.
        boolean notifyEngine = preservedDelta > 0 && waitingForDrawCalls <= 0 && waitingForActCalls <= 0 && !isPaused() && !hasEnded();
        super.act(notifyEngine ? delta + preservedDelta : delta);   // provide preserved delta to the engine once conditions are met
        if(notifyEngine){
            preservedDelta = 0;
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        waitingForDrawCalls--;
    }
}
