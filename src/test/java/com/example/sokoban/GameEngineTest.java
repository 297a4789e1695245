/*
 * Exercises GameEngine directly, without Android, on small hand-written grids. Each test loads a
 * grid, feeds moves as unit dx, dy steps and checks the returned move kind, the grid and the undo
 * history held by the shared ItemManager. Grids need no outer wall, so the engine must treat the
 * grid's edge as blocking.
 */
package com.example.sokoban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameEngineTest {
    /**
     * The same ItemManager is handed to the engine and inspected by the tests, so it is where undo
     * states are recorded.
     */
    private final ItemManager itemManager = new ItemManager();
    private final GameEngine engine = new GameEngine(itemManager);

    /**
     * Each string becomes one row. Rows are not padded, so callers keep them equal in length.
     */
    private static char[][] grid(String... rows) {
        char[][] map = new char[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            map[i] = rows[i].toCharArray();
        }
        return map;
    }

    @Test
    public void walkPushAndPushOntoTargetThenCompleted() {
        engine.loadLevel(grid("#@ $ .#"));
        assertEquals(GameEngine.MOVE_WALK, engine.move(1, 0));
        assertEquals(GameEngine.MOVE_PUSH, engine.move(1, 0));
        assertArrayEquals(grid("#  @$.#"), engine.getMap());
        assertFalse(engine.isCompleted());
        assertEquals(GameEngine.MOVE_PUSH_TO_TARGET, engine.move(1, 0));
        // '*' marks a box standing on a target, taking the place of both '$' and '.'.
        assertArrayEquals(grid("#   @*#"), engine.getMap());
        assertTrue(engine.isCompleted());
        // Once the level is completed, every move is refused, even one onto open floor.
        assertEquals(GameEngine.MOVE_BLOCKED, engine.move(-1, 0));
        assertArrayEquals(grid("#   @*#"), engine.getMap());
    }

    @Test
    public void blockedMovesChangeNothingAndAddNoUndoState() {
        // wall on the left, a box behind a box on the right, the grid's edge above and below
        engine.loadLevel(grid("#@$$ ."));
        assertEquals(GameEngine.MOVE_BLOCKED, engine.move(-1, 0));
        assertEquals(GameEngine.MOVE_BLOCKED, engine.move(1, 0));
        assertEquals(GameEngine.MOVE_BLOCKED, engine.move(0, -1));
        assertEquals(GameEngine.MOVE_BLOCKED, engine.move(0, 1));
        assertArrayEquals(grid("#@$$ ."), engine.getMap());
        // Blocked moves record nothing, so there is still nothing to undo.
        assertFalse(itemManager.canUndo());

        engine.loadLevel(grid(".@ $")); // a box against the grid's edge
        engine.move(1, 0);
        assertEquals(GameEngine.MOVE_BLOCKED, engine.move(1, 0));
        // The walk succeeded, and the following push was blocked because the cell past the box
        // lies outside the grid.
        assertArrayEquals(grid(". @$"), engine.getMap());
    }

    @Test
    public void undoRestoresGridPositionAndFacing() {
        engine.loadLevel(grid("#@ $.#", "#    #"));
        engine.move(1, 0); // faces right
        engine.move(0, 1); // faces down
        engine.move(0, -1); // faces up, back beside the box
        engine.move(1, 0); // faces right, pushes the box onto the target and completes
        assertTrue(engine.isCompleted());
        engine.undo();
        assertArrayEquals(grid("# @$.#", "#    #"), engine.getMap());
        // The state before the final push was saved while facing up, so 0 is the code undo
        // restores for facing up.
        assertEquals(0, engine.getPlayerDirection());
        assertFalse(engine.isCompleted());
        assertEquals(GameEngine.MOVE_PUSH_TO_TARGET, engine.move(1, 0)); // from the restored position
    }

    @Test
    public void historyKeepsAtMostFiftyStates() {
        // Alternating right and left only walks, so 60 moves succeed, yet only the last 50 states
        // remain undoable.
        engine.loadLevel(grid("#@  #", "#$ .#")); // the box keeps the level open
        for (int i = 0; i < 60; i++) {
            engine.move(i % 2 == 0 ? 1 : -1, 0);
        }
        for (int i = 0; i < 50; i++) {
            assertTrue(itemManager.canUndo());
            engine.undo();
        }
        assertFalse(itemManager.canUndo());
    }

    @Test
    public void resetRestoresTheLevelAsLoaded() {
        engine.loadLevel(grid("#@$.#"));
        engine.move(1, 0);
        engine.reset();
        assertArrayEquals(grid("#@$.#"), engine.getMap());
        assertFalse(engine.isCompleted());
        assertFalse(itemManager.canUndo());
        // Reset restores facing 1, the facing a freshly loaded level starts with.
        assertEquals(1, engine.getPlayerDirection());
        // From the loaded position, the first move pushes the box straight onto the target.
        assertEquals(GameEngine.MOVE_PUSH_TO_TARGET, engine.move(1, 0));
    }
}
