package com.example.sokoban;

/**
 * Holds one level as a mutable grid of the cell characters below, along with the player's
 * position, facing and animation frame. Move history lives in the ItemManager.
 */
public class GameEngine {
    // Map cell characters
    public static final char WALL = '#';
    public static final char TARGET = '.';
    public static final char BOX = '$';
    public static final char BOX_ON_TARGET = '*';
    public static final char PLAYER = '@';
    public static final char PLAYER_ON_TARGET = '+';
    public static final char FLOOR = ' ';

    // Results of move()
    public static final int MOVE_BLOCKED = 0;
    public static final int MOVE_WALK = 1;
    public static final int MOVE_PUSH = 2;
    public static final int MOVE_PUSH_TO_TARGET = 3;

    private char[][] map;
    private int width, height;
    private int playerX, playerY;
    private int playerDirection = 1; // Default Down
    private int playerStep = 0;      // Default Frame 0
    private boolean isCompleted;
    private ItemManager itemManager;
    private char[][] originalMap; // Level as loaded, used by reset()

    public GameEngine(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    /**
     * Rows are copied into fresh arrays, so passing the current originalMap back in, as reset()
     * does, is fine. Width comes from the first row and shorter rows are padded. If there are
     * several player cells, the last one scanned wins. Clears the undo history.
     */
    public void loadLevel(char[][] levelData) {
        this.height = levelData.length;
        this.width = levelData[0].length;
        this.map = new char[height][width];
        this.originalMap = new char[height][width];
        this.isCompleted = false;

        // Copy the level and find the player's start position
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < levelData[y].length; x++) {
                char c = levelData[y][x];
                map[y][x] = c;
                originalMap[y][x] = c;
                if (c == PLAYER || c == PLAYER_ON_TARGET) {
                    playerX = x;
                    playerY = y;
                }
            }
            // Pad short rows with floor
            for (int x = levelData[y].length; x < width; x++) {
                map[y][x] = FLOOR;
                originalMap[y][x] = FLOOR;
            }
        }
        itemManager.reset();
    }

    /**
     * Returns one of the MOVE_ constants. Facing and animation frame change even when the move
     * turns out to be blocked. After completion, every move is blocked.
     */
    public int move(int dx, int dy) {
        if (isCompleted) return MOVE_BLOCKED;
        // Undo brings back the facing and frame from before this move, so keep them for the snapshot.
        int oldDirection = playerDirection, oldStep = playerStep;

        // Update direction
        int newDirection = playerDirection;
        // Vertical input is checked first, so a diagonal such as (1, -1) faces up.
        if (dy < 0) newDirection = 0; // Up
        else if (dy > 0) newDirection = 1; // Down
        else if (dx < 0) newDirection = 2; // Left
        else if (dx > 0) newDirection = 3; // Right

        // Animation Logic
        if (newDirection == playerDirection) {
            // Same direction, switch frame
            playerStep = 1 - playerStep;
        } else {
            // New direction, reset to first frame
            playerDirection = newDirection;
            playerStep = 0;
        }

        int nextX = playerX + dx;
        int nextY = playerY + dy;

        if (isWall(nextX, nextY)) {
            return MOVE_BLOCKED;
        }

        // The box must move before the player. movePlayer reads the destination cell, and only
        // after moveBox does that cell hold TARGET or FLOOR instead of a box character.
        if (isBox(nextX, nextY)) {
            int nextBoxX = nextX + dx;
            int nextBoxY = nextY + dy;

            // The box can only be pushed onto a free cell
            if (isWall(nextBoxX, nextBoxY) || isBox(nextBoxX, nextBoxY)) {
                // A blocked push returns before any snapshot is taken, so blocked moves never add
                // undo entries.
                return MOVE_BLOCKED;
            }

            // 1. Save the state for undo
            itemManager.addUndoState(new ItemManager.GameState(map, playerX, playerY, oldDirection, oldStep));
            
            // 2. Move the box
            int pushResult = moveBox(nextX, nextY, nextBoxX, nextBoxY);
            // 3. Move the player into the box's old cell
            movePlayer(nextX, nextY);
            
            checkCompletion();
            return pushResult;
        } else {
            itemManager.addUndoState(new ItemManager.GameState(map, playerX, playerY, oldDirection, oldStep));
            movePlayer(nextX, nextY);
            checkCompletion();
            return MOVE_WALK;
        }
    }

    /**
     * Assumes the destination holds FLOOR or TARGET; any other character there is overwritten with
     * PLAYER.
     */
    private void movePlayer(int nextX, int nextY) {
        // Clear the old cell, keeping a target if there was one
        if (map[playerY][playerX] == PLAYER_ON_TARGET) {
            map[playerY][playerX] = TARGET;
        } else {
            map[playerY][playerX] = FLOOR;
        }
        // Place the player on the new cell
        if (map[nextY][nextX] == TARGET) {
            map[nextY][nextX] = PLAYER_ON_TARGET;
        } else {
            map[nextY][nextX] = PLAYER;
        }
        playerX = nextX;
        playerY = nextY;
    }

    private int moveBox(int fromX, int fromY, int toX, int toY) {
        // Clear the box's old cell, keeping a target if there was one
        if (map[fromY][fromX] == BOX_ON_TARGET) {
            map[fromY][fromX] = TARGET;
        } else {
            map[fromY][fromX] = FLOOR;
        }
        // Place the box on its new cell
        if (map[toY][toX] == TARGET) {
            map[toY][toX] = BOX_ON_TARGET;
            return MOVE_PUSH_TO_TARGET;
        } else {
            map[toY][toX] = BOX;
            return MOVE_PUSH;
        }
    }

    private boolean isWall(int x, int y) {
        // Out-of-bounds counts as wall, so neither the player nor a box can ever leave the grid.
        if (x < 0 || x >= width || y < 0 || y >= height) return true;
        return map[y][x] == WALL;
    }

    private boolean isBox(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) return false;
        return map[y][x] == BOX || map[y][x] == BOX_ON_TARGET;
    }

    /**
     * Only BOX counts as unfinished, so a level with no boxes completes on its first successful
     * move.
     */
    private void checkCompletion() {
        // The level is complete when no box is left off a target
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (map[y][x] == BOX) {
                    isCompleted = false;
                    return;
                }
            }
        }
        isCompleted = true;
    }

    /**
     * Restores grid, position, facing and frame from the latest snapshot and always clears
     * completion. It replaces the map array, so holders of getMap() must fetch it again. Does
     * nothing when the history is empty.
     */
    public void undo() {
        if (itemManager.canUndo()) {
            ItemManager.GameState state = itemManager.popUndoState();
            this.height = state.map.length;
            this.width = state.map[0].length;
            this.map = new char[height][width];
            for (int i = 0; i < height; i++) {
                map[i] = state.map[i].clone();
            }
            this.playerX = state.playerX;
            this.playerY = state.playerY;
            this.playerDirection = state.playerDirection;
            this.playerStep = state.playerStep;
            this.isCompleted = false;
        }
    }

    /**
     * Restores the level as first loaded and clears the undo history. Facing and frame go back to
     * their defaults.
     */
    public void reset() {
        loadLevel(originalMap);
        this.playerDirection = 1;
        this.playerStep = 0;
    }

    /**
     * Returns the live array, not a copy. move() edits it in place, but loadLevel() and undo()
     * replace it.
     */
    public char[][] getMap() {
        return map;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public int getPlayerDirection() {
        return playerDirection;
    }

    public int getPlayerStep() {
        return playerStep;
    }
}
