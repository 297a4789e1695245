/*
 * Holds a bounded stack of board snapshots for undo, together with a count of hints that can be
 * spent.
 */
package com.example.sokoban;

import java.util.Stack;

public class ItemManager {
    private int hintCount = 3;
    private Stack<GameState> undoStack;

    public static class GameState {
        public char[][] map;
        public int playerX, playerY;
        public int playerDirection, playerStep;
        
        public GameState(char[][] map, int playerX, int playerY, int playerDirection, int playerStep) {
            this.map = new char[map.length][];
            // Each row is cloned, so later in-place edits to the engine's map leave the snapshot
            // unchanged.
            for(int i=0; i<map.length; i++) this.map[i] = map[i].clone();
            this.playerX = playerX;
            this.playerY = playerY;
            this.playerDirection = playerDirection;
            this.playerStep = playerStep;
        }
    }

    public ItemManager() {
        undoStack = new Stack<>();
    }

    public void reset() {
        undoStack.clear();
    }

    public void addUndoState(GameState state) {
        undoStack.push(state);
        // History is capped at 50: on the 51st push, remove(0) drops the oldest snapshot, which
        // sits at the bottom of the Stack.
        if (undoStack.size() > 50) {
            undoStack.remove(0);
        }
    }

    public GameState popUndoState() {
        if (!undoStack.isEmpty()) {
            return undoStack.pop();
        }
        return null;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * The count starts at 3 for each instance and is never restored; reset clears only the undo
     * history.
     */
    public boolean useHint() {
        if (hintCount > 0) {
            hintCount--;
            return true;
        }
        return false;
    }

    public int getHintCount() {
        return hintCount;
    }
}
