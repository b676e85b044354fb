/*
 * Checks that Utils.mergePlayerLevelStates joins two saved progress strings, entries split by ';'
 * and fields by ',', and reads the result back with playerLevelStatesFromString.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.astrallight.components.PlayerLevelState;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UtilsTest {

    @Test
    public void mergingTwoSavesKeepsEverySolvedLevelTheBestTimeAndAnyUnlock() {
        // la-001 is solved at 30 in the first save and unsolved at 20 in the second, yet comes out
        // solved with 20; la-002 is solved only in the second and comes out solved and unlocked;
        // la-003 appears only in the second and is kept.
        String merged = Utils.mergePlayerLevelStates(
                "la-001,30.0,S,F;la-002,0.0,U,T",
                "la-001,20.0,U,F;la-002,0.0,S,F;la-003,5.0,S,F");

        ObjectMap<String, PlayerLevelState> states = Utils.playerLevelStatesFromString(merged);
        assertEquals(PlayerLevelState.State.SOLVED, states.get("la-001").getState());
        assertEquals(20f, states.get("la-001").getBestTime(), 0);
        assertEquals(PlayerLevelState.State.SOLVED, states.get("la-002").getState());
        assertFalse(states.get("la-002").isLocked());
        assertEquals(PlayerLevelState.State.SOLVED, states.get("la-003").getState());
    }
}
