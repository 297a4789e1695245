/*
 * Replays every stored solution on a fresh load of its level through GameEngine, turning each move
 * letter into a unit step. Each step must succeed and the level must end completed. Solutions are
 * keyed from 1 while levels are indexed from 0, hence the i + 1.
 */
package com.example.sokoban;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolutionManagerTest {

    @Test
    public void everyStoredSolutionCompletesItsLevel() {
        LevelManager levelManager = new LevelManager(RuntimeEnvironment.getApplication());
        SolutionManager solutionManager = new SolutionManager(RuntimeEnvironment.getApplication());
        GameEngine engine = new GameEngine(new ItemManager());
        for (int i = 0; i < levelManager.getLevelCount(); i++) {
            engine.loadLevel(levelManager.getLevel(i));
            // Lower-casing drops the push marking, since the engine decides for itself whether a
            // step pushes.
            for (char move : solutionManager.getSolution(i + 1).toLowerCase().toCharArray()) {
                int dx = move == 'l' ? -1 : move == 'r' ? 1 : 0;
                int dy = move == 'u' ? -1 : move == 'd' ? 1 : 0;
                assertNotEquals("level " + (i + 1), GameEngine.MOVE_BLOCKED, engine.move(dx, dy));
            }
            assertTrue("level " + (i + 1), engine.isCompleted());
        }
        // One past the last level has no stored solution, so the lookup returns null.
        assertNull(solutionManager.getSolution(levelManager.getLevelCount() + 1));
    }
}
