/*
 * Immutable snapshot of a player's progress on one level: best time, solved state and lock flag.
 * Instances come only from Builder; to change one, copy it with new Builder(old), adjust the
 * fields and call build.
 */
package com.miriro.astrallight.components;

public class PlayerLevelState {
    private String levelId;
    /**
     * Every path through Builder overwrites this initializer, and a fresh builder supplies 0.0f.
     */
    private float bestTime = Float.MAX_VALUE;
    private State state;
    private boolean locked;

    private PlayerLevelState() {}

    private PlayerLevelState(Builder builder) {
        this.levelId = builder.levelId;
        this.bestTime = builder.bestTime;
        this.state = builder.state;
        this.locked = builder.locked;
    }

    public String getLevelId() {
        return levelId;
    }

    public float getBestTime() {
        return bestTime;
    }

    public State getState() {
        return state;
    }

    public boolean isLocked() {
        return locked;
    }

    public static class Builder {
        private final String levelId;
        private float bestTime;
        private State state;
        private boolean locked;

        public Builder(String levelId, boolean initialLockStatus) {
            this.levelId = levelId;
            // New levels start unsolved with a best time of 0.0f, and the lock status comes from
            // the caller.
            bestTime = 0.0f;
            state = State.UNSOLVED;
            locked = initialLockStatus;
        }

        /**
         * Copies all four fields, so new Builder(old).state(State.SOLVED).build() keeps the id,
         * time and lock flag.
         */
        public Builder(PlayerLevelState initValue) {
            this.levelId = initValue.levelId;
            this.bestTime = initValue.bestTime;
            this.state = initValue.state;
            this.locked = initValue.isLocked();
        }

        public Builder personalBestTimeToComplete(float bestTime) {
            this.bestTime = bestTime;
            return this;
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public Builder locked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public PlayerLevelState build() {
            return new PlayerLevelState(this);
        }
    }

    public enum State {
        UNSOLVED("U"),
        SOLVED("S");

        /**
         * Short code for each state, "U" or "S", returned by getShortname.
         */
        private String shortname;
        State(String shortname) {
            this.shortname = shortname;
        }

        public String getShortname() {
            return shortname;
        }
    }
}
