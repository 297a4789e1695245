/*
 * Renders a GameEngine's character map as square tiles and turns swipe gestures into single-step
 * moves passed to an OnMoveListener. setGameEngine and update fetch the engine's current map array
 * and size, rebuild the outside-area mask when needed, and call invalidate so onDraw runs. onDraw
 * fits the tiles to the view, picks a background for each cell from the mask, and draws the cell's
 * object sprite on top, asking the engine for the player's facing and frame. The view never
 * changes the engine itself; a swipe only reaches the listener, so the picture changes only after
 * update or setGameEngine is called.
 */
package com.example.sokoban;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.LinkedList;
import java.util.Queue;

public class GameView extends View {
    private GameEngine gameEngine;
    /**
     * This is the engine's own array, not a copy; the engine builds a new array in loadLevel and
     * undo, so update must fetch it again after those calls.
     */
    private char[][] map;
    private int width;
    private int height;
    /**
     * Side of one square tile in pixels, recomputed in every onDraw from the current view and map
     * size.
     */
    private float cellSize;
    private Paint paint;
    private Drawable wallDrawable;
    private Drawable boxDrawable;
    private Drawable groundDrawable;
    private Drawable glassDrawable;

    /**
     * Two walking frames per facing; drawPlayer uses the first for step 0 and the second for any
     * other step.
     */
    private Drawable playerUp1;
    private Drawable playerUp2;
    private Drawable playerDown1;
    private Drawable playerDown2;
    private Drawable playerLeft1;
    private Drawable playerLeft2;
    private Drawable playerRight1;
    private Drawable playerRight2;
    
    private Drawable targetDrawable;
    private Drawable boxOnTargetDrawable;
    /**
     * Indexed [y][x]; true for floor cells joined to the map border through other floor cells,
     * which get the glass background instead of ground. Null until calculateOutsideArea runs with
     * a non-empty map.
     */
    private boolean[][] isOutside;

    private OnMoveListener onMoveListener;
    private GestureDetector gestureDetector;

    public GameView(Context context) {
        super(context);
        init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sprites are loaded once per view, and the drawing code checks each one for null before using
     * it.
     */
    private void init() {
        paint = new Paint();

        wallDrawable = ContextCompat.getDrawable(getContext(), R.drawable.wall);
        boxDrawable = ContextCompat.getDrawable(getContext(), R.drawable.box);

        groundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ground);
        glassDrawable = ContextCompat.getDrawable(getContext(), R.drawable.glass);
        
        // Load Player Sprites
        playerUp1 = ContextCompat.getDrawable(getContext(), R.drawable.push_up1);
        playerUp2 = ContextCompat.getDrawable(getContext(), R.drawable.push_up2);
        playerDown1 = ContextCompat.getDrawable(getContext(), R.drawable.push_down1);
        playerDown2 = ContextCompat.getDrawable(getContext(), R.drawable.push_down2);
        playerLeft1 = ContextCompat.getDrawable(getContext(), R.drawable.push_left1);
        playerLeft2 = ContextCompat.getDrawable(getContext(), R.drawable.push_left2);
        playerRight1 = ContextCompat.getDrawable(getContext(), R.drawable.push_right1);
        playerRight2 = ContextCompat.getDrawable(getContext(), R.drawable.push_right2);
        
        targetDrawable = ContextCompat.getDrawable(getContext(), R.drawable.target);
        boxOnTargetDrawable = ContextCompat.getDrawable(getContext(), R.drawable.box_success);

        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public void setGameEngine(GameEngine engine) {
        this.gameEngine = engine;
        // In-place edits the engine makes to this array show up on the next draw without another
        // call.
        this.map = engine.getMap();

        this.height = engine.getHeight();
        this.width = engine.getWidth();
        calculateOutsideArea();
        invalidate();
    }

    public void update() {
        if (gameEngine != null) {
            // Fetched on every update because loadLevel and undo replace the array instead of
            // editing it.
            this.map = gameEngine.getMap();

            int newHeight = gameEngine.getHeight();
            int newWidth = gameEngine.getWidth();
            // isOutside is null until the outside area has been calculated once
            if (newHeight != height || newWidth != width || isOutside == null) {
                height = newHeight;
                width = newWidth;
                calculateOutsideArea();
            }
            invalidate();
        }
    }

    // Flood-fills floor cells reachable from the map border to mark the area outside the walls
    private void calculateOutsideArea() {
        if (map == null || width == 0 || height == 0)
            return;
        isOutside = new boolean[height][width];
        // Cells are queued as one int, y * width + x; with width 5, the cell at x 3, y 2 is 13,
        // and 13 % 5 = 3 and 13 / 5 = 2 decode it back.
        Queue<Integer> q = new LinkedList<>();

        // Seed with floor cells on the top and bottom rows
        for (int i = 0; i < width; i++) {
            if (map[0][i] == GameEngine.FLOOR) {
                isOutside[0][i] = true;
                q.add(0 * width + i);
            }
            if (map[height - 1][i] == GameEngine.FLOOR) {
                isOutside[height - 1][i] = true;
                q.add((height - 1) * width + i);
            }
        }
        // Seed with floor cells on the left and right columns
        for (int i = 1; i < height - 1; i++) {
            if (map[i][0] == GameEngine.FLOOR) {
                isOutside[i][0] = true;
                q.add(i * width + 0);
            }
            if (map[i][width - 1] == GameEngine.FLOOR) {
                isOutside[i][width - 1] = true;
                q.add(i * width + (width - 1));
            }
        }

        int[] dx = { 0, 0, 1, -1 }; // Right, Left
        int[] dy = { 1, -1, 0, 0 }; // Down, Up

        while (!q.isEmpty()) {
            int curr = q.poll();
            int cx = curr % width;
            int cy = curr / width;

            for (int i = 0; i < 4; i++) {
                int nx = cx + dx[i];
                int ny = cy + dy[i];

                // A cell is marked when it is queued, not when it is polled, so no cell is queued
                // twice; walls, boxes, targets and the player stop the spread because only FLOOR
                // passes.
                if (nx >= 0 && nx < width && ny >= 0 && ny < height && !isOutside[ny][nx]) {
                    if (map[ny][nx] == GameEngine.FLOOR) {
                        isOutside[ny][nx] = true;
                        q.add(ny * width + nx);
                    }
                }
            }
        }
    }

    public interface OnMoveListener {
        void onMove(int dx, int dy);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.onMoveListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null || width == 0 || height == 0)
            return;

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Largest square cell that fits the whole map
        float cellWidth = (float) viewWidth / width;
        float cellHeight = (float) viewHeight / height;
        // With a 1080 x 1920 view and a 10 x 8 map, cellWidth is 108 and cellHeight is 240, so
        // cellSize is 108, startX is 0 and startY is (1920 - 864) / 2 = 528.
        cellSize = Math.min(cellWidth, cellHeight);

        // Center the map in the view
        float startX = (viewWidth - (width * cellSize)) / 2;
        float startY = (viewHeight - (height * cellSize)) / 2;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                char cell = map[y][x];
                float left = startX + x * cellSize;
                float top = startY + y * cellSize;
                float right = left + cellSize;
                float bottom = top + cellSize;
                // Edges are truncated to int, so neighbouring tiles can differ in size by a pixel.
                Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);

                //  Background 
                if (cell != GameEngine.WALL) {
                    // Wall cells get no background; any other cell gets glass when the mask marks
                    // it and ground otherwise.
                    if (isOutside != null && isOutside[y][x]) {
                        if (glassDrawable != null) {
                            glassDrawable.setBounds(rect);
                            glassDrawable.draw(canvas); // eye candy
                        }

                    } else {
                        if (groundDrawable != null) {
                            groundDrawable.setBounds(rect);
                            groundDrawable.draw(canvas);

                        }
                    }
                }

                //  Objects drawn over the background 
                switch (cell) {
                    case GameEngine.WALL:
                        if (wallDrawable != null) {
                            wallDrawable.setBounds(rect);
                            wallDrawable.draw(canvas);

                        }
                        break;

                    case GameEngine.BOX:
                        if (boxDrawable != null) {
                            boxDrawable.setBounds(rect);
                            boxDrawable.draw(canvas);

                        }
                        break;

                    case GameEngine.TARGET:
                        if (targetDrawable != null) {
                            targetDrawable.setBounds(rect);
                            targetDrawable.draw(canvas);
                        }
                        break;
                    case GameEngine.BOX_ON_TARGET:
                            if (boxOnTargetDrawable != null) {
                                boxOnTargetDrawable.setBounds(rect);
                                boxOnTargetDrawable.draw(canvas);
                            }
                        break;
                    case GameEngine.PLAYER:
                        drawPlayer(canvas, rect);
                        break;

                    case GameEngine.PLAYER_ON_TARGET:
                        // The target is drawn first so that the player sprite appears over it.
                        if (targetDrawable != null) {
                            targetDrawable.setBounds(rect);
                            targetDrawable.draw(canvas);
                        }
                        drawPlayer(canvas, rect);
                        break;
                    default:
                        break; // Nothing
                }
            }
        }
    }

    /**
     * Facing codes follow GameEngine.move: 0 up, 1 down, 2 left, 3 right, and any other value
     * falls back to the first down frame. Without an engine it draws facing down on frame 0, the
     * engine's starting pose.
     */
    private void drawPlayer(Canvas canvas, Rect rect) {
        int direction = 1; // Default Down
        int step = 0;      // Default Frame 0

        if (gameEngine != null) {
            direction = gameEngine.getPlayerDirection();
            step = gameEngine.getPlayerStep();
        }

        Drawable d = null;

        switch (direction) {
            case 0: // Up
                d = (step == 0) ? playerUp1 : playerUp2;
                break;
            case 1: // Down
                d = (step == 0) ? playerDown1 : playerDown2;
                break;
            case 2: // Left
                d = (step == 0) ? playerLeft1 : playerLeft2;
                break;
            case 3: // Right
                d = (step == 0) ? playerRight1 : playerRight2;
                break;
            default:
                d = playerDown1; // Fallback
        }
        
        if (d != null) {
            d.setBounds(rect);
            d.draw(canvas);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes to the gesture detector; the view keeps no touch state of its
        // own.
        return gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling counts only if it travels more than 100 pixels along its main axis and moves
         * faster than 100 pixels per second on that axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true; // สําคัญมาก ต้อง Return true เพราะ gesture ถึงจะ work
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement picks the axis, and a tie goes to vertical. For example,
                // diffX 150, diffY -40 and velocityX 500 give onMove(1, 0); a fling that is too
                // short or too slow returns false and moves nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (onMoveListener != null) {
                            if (diffX > 0)
                                onMoveListener.onMove(1, 0); // Right
                            else
                                onMoveListener.onMove(-1, 0); // Left
                        }
                        result = true;
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (onMoveListener != null) {
                            if (diffY > 0)
                                onMoveListener.onMove(0, 1); // Down
                            else
                                onMoveListener.onMove(0, -1); // Up
                        }
                        result = true;
                    }
                }
            } catch (Exception exception) {
                // Any exception thrown while reading the events or inside the listener is printed,
                // and the fling is reported as unhandled.
                exception.printStackTrace();
            }
            return result;
        }
    }
}
