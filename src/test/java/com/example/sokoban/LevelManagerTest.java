/*
 * Checks LevelManager against the bundled level data under Robolectric. It covers the level count,
 * row contents, padding of ragged rows, copies handed out, out-of-range indices, the fallback
 * loader and stored unlock progress. Robolectric gives each test a fresh application, so unlock
 * progress starts at level 1.
 */
package com.example.sokoban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {
    private final LevelManager levelManager = new LevelManager(RuntimeEnvironment.getApplication());

    @Test
    public void loadsEveryLevelInIdOrderWithPaddedRowsAndHandsOutCopies() {
        assertEquals(6, levelManager.getLevelCount());
        assertArrayEquals("#@ $ .#".toCharArray(), levelManager.getLevel(0)[1]);
        char[][] last = levelManager.getLevel(5);
        // Level 6 has rows of different lengths, and shorter ones are filled with spaces to 8
        // columns so the grid is rectangular.
        assertArrayEquals("   #  # ".toCharArray(), last[1]); // padded to the widest row
        assertEquals(8, last[6].length);

        // Writing into a returned grid must not reach the stored level, so each call hands out a
        // new copy.
        levelManager.getLevel(0)[1][1] = GameEngine.WALL;
        assertArrayEquals("#@ $ .#".toCharArray(), levelManager.getLevel(0)[1]);

        // Indices outside 0 to count - 1 return null rather than throwing.
        assertNull(levelManager.getLevel(-1));
        assertNull(levelManager.getLevel(6));
    }

    @Test
    public void fallbackFileHoldsTheSameLevels() throws Exception {
        LevelManager fallback = new LevelManager(RuntimeEnvironment.getApplication());
        Field levels = LevelManager.class.getDeclaredField("levels");
        levels.setAccessible(true);
        ((List<?>) levels.get(fallback)).clear();
        Method loadOriginalLevels = LevelManager.class.getDeclaredMethod("loadOriginalLevels");
        loadOriginalLevels.setAccessible(true);
        loadOriginalLevels.invoke(fallback);

        assertEquals(levelManager.getLevelCount(), fallback.getLevelCount());
        for (int i = 0; i < levelManager.getLevelCount(); i++) {
            assertArrayEquals(levelManager.getLevel(i), fallback.getLevel(i));
        }
    }

    @Test
    public void unlockOnlyEverRaisesTheStoredLevel() {
        assertEquals(1, levelManager.getUnlockedLevel());
        levelManager.unlockNextLevel(3);
        // Completing level 3 stores 4, one past it.
        assertEquals(4, levelManager.getUnlockedLevel());
        // A lower completed level leaves the higher stored value in place.
        levelManager.unlockNextLevel(2);
        assertEquals(4, levelManager.getUnlockedLevel());
    }
}
