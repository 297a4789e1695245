/*
 * Drives GameActivity under Robolectric through its real views and dialogs. Each test starts the
 * screen on a level via the LEVEL_INDEX extra, acts through clicks, synthetic swipes or direct
 * onMove calls, then checks the step and level labels and the engine's grid read by reflection.
 * Dialogs and delayed auto-play moves only take effect once the main looper runs, so helpers idle
 * it after each click, and auto-play tests advance the looper clock. Most tests use level 1, a
 * single corridor that three moves right solve.
 */
package com.example.sokoban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Level 1 as loaded: the player is two cells left of the box, which is two cells left of the
     * target.
     */
    private static final char[][] LEVEL_1 = {
            "#######".toCharArray(),
            "#@ $ .#".toCharArray(),
            "#######".toCharArray()};
    /** The buttons that auto-play disables. */
    private static final int[] BUTTONS = {R.id.btn_undo, R.id.btn_reset, R.id.btn_hint, R.id.btn_select_level};

    /**
     * setup() runs create, start and resume, so the returned activity is fully on screen for the
     * given 0-based level index.
     */
    private GameActivity start(int levelIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("LEVEL_INDEX", levelIndex);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /**
     * Looks only at fields declared on the object's exact class, not on its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static GameEngine engine(GameActivity game) throws Exception {
        return (GameEngine) field(game, "gameEngine");
    }

    private static char[][] map(GameActivity game) throws Exception {
        return engine(game).getMap();
    }

    /**
     * From level 1's start, the three moves right walk, push, then push the box onto the target.
     * That completes the level and opens the completion dialog the tests answer.
     */
    private static void solveFirstLevel(GameActivity game) {
        game.onMove(1, 0);
        game.onMove(1, 0);
        game.onMove(1, 0);
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click lets posted work, such as a dialog being shown,
     * settle before the test inspects it.
     */
    private static void click(GameActivity game, int id) {
        game.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only after a click or move has opened an AlertDialog, since it presses a button on the
     * most recently shown dialog.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A swipe of dx, dy pixels over 30 ms on the game view. */
    private static void swipe(GameActivity game, float dx, float dy) {
        View view = game.findViewById(R.id.game_view);
        long t = SystemClock.uptimeMillis();
        float x = 200, y = 200;
        // The three events share one down time and are stamped 0, 15 and 30 ms apart. The gesture
        // is a straight drag from (200, 200) through its midpoint to (200 + dx, 200 + dy).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void gameScreenShowsLevelStepsAndBanner() {
        GameActivity game = start(0);
        // The label shows the 1-based level, so index 0 reads as level 1, and the step counter
        // starts at 0.
        assertEquals("关卡：1", text(game, R.id.tv_level_number));
        assertEquals("步数:0", text(game, R.id.tv_moves));
        assertEquals(View.VISIBLE, game.findViewById(R.id.ad_container).getVisibility());
    }

    /**
     * NATIVE graphics mode makes the canvas actually rasterise, so pixel colours can be read back
     * from the bitmap.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void boardDrawsTilesWithOutsideAsGlass() {
        GameView view = start(1).findViewById(R.id.game_view); // level 2: 6 x 5, open at the top left
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The test takes cells to be squares of the smaller of width / 6 and height / 5, centred
        // in the view. For example, a 600 x 400 view gives min(100, 80) = 80 px cells, offset (600
        // - 480) / 2 = 60 px horizontally and 0 vertically.
        float cell = Math.min(view.getWidth() / 6f, view.getHeight() / 5f);
        float left = (view.getWidth() - 6 * cell) / 2, top = (view.getHeight() - 5 * cell) / 2;
        int[][] expected = { // x, y, colour of the tile's centre
                {0, 0, 0xFF8BC34A}, // outside floor: glass
                {3, 1, 0xFFD7CCC8}, // inside floor: ground
                {2, 0, 0xFF5D4037}, // wall
                {2, 2, 0xFFEF6C00}, // box
                {1, 3, 0xFFE53935}, // target
                {3, 2, 0xFF1E88E5}}; // player facing down, first frame
        for (int[] e : expected) {
            // Sampling each tile at its centre keeps the check away from the border between
            // neighbouring tiles.
            int px = bitmap.getPixel((int) (left + (e[0] + 0.5f) * cell), (int) (top + (e[1] + 0.5f) * cell));
            // Comparing hex strings makes a failure print readable colours, with the tile
            // coordinates in the message.
            assertEquals("tile " + e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(px));
        }
    }

    @Test
    public void swipesMoveThePlayerWithTheirSounds() throws Exception {
        GameActivity game = start(0);
        // This is the activity's own SoundPool, not SoundManager's shared one. Its shadow records
        // every resource played.
        ShadowSoundPool sounds = shadowOf((SoundPool) field(game, "soundPool"));
        swipe(game, 50, 0); // under the 100 px threshold
        assertEquals("步数:0", text(game, R.id.tv_moves));

        swipe(game, 300, 0); // walk, before any sample has loaded
        assertEquals("步数:1", text(game, R.id.tv_moves));
        assertEquals('@', map(game)[1][2]);
        // A sample counts as playable only after a successful load notification, so this first
        // walk is silent even though it counts as a step.
        assertFalse(sounds.wasResourcePlayed(R.raw.run));

        // Robolectric never fires load callbacks by itself, so the test reports all three samples
        // as loaded.
        sounds.notifyResourceLoaded(R.raw.run, true);
        sounds.notifyResourceLoaded(R.raw.push_box, true);
        sounds.notifyResourceLoaded(R.raw.success, true);
        swipe(game, -300, 0);
        assertTrue(sounds.wasResourcePlayed(R.raw.run));
        swipe(game, 0, 300); // into the wall: no step
        // The count is 2 because the blocked move down neither counted nor moved the player, who
        // is back at column 1.
        assertEquals("步数:2", text(game, R.id.tv_moves));
        swipe(game, 300, 0);
        swipe(game, 300, 0); // push
        assertTrue(sounds.wasResourcePlayed(R.raw.push_box));
        // An ordinary push leaves the success sound unplayed. It waits for the final push, which
        // here both lands the box on the target and completes the level.
        assertFalse(sounds.wasResourcePlayed(R.raw.success));
        swipe(game, 300, 0); // push onto the target
        assertTrue(sounds.wasResourcePlayed(R.raw.success));
        assertEquals("步数:5", text(game, R.id.tv_moves));
    }

    @Test
    public void undoRestoresTheStateBeforeTheLastMove() throws Exception {
        GameActivity game = start(0);
        // With an empty history, undo shows a toast and changes nothing.
        click(game, R.id.btn_undo);
        assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());

        game.onMove(1, 0);
        game.onMove(1, 0);
        // Undo takes back the second move, the push, putting the player back at column 2 and the
        // box at column 3.
        click(game, R.id.btn_undo);
        assertArrayEquals("# @$ .#".toCharArray(), map(game)[1]);
        // The counter reads 3 rather than 1, so the undo itself adds a step: 2 moves plus 1 undo.
        assertEquals("步数:3", text(game, R.id.tv_moves));
    }

    @Test
    public void resetAsksThenRestoresTheLevel() throws Exception {
        GameActivity game = start(0);
        game.onMove(1, 0);
        game.onMove(1, 0);
        click(game, R.id.btn_reset);
        // Declining keeps the level as played and its count of 2.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("步数:2", text(game, R.id.tv_moves));

        click(game, R.id.btn_reset);
        // Confirming reloads the level exactly as LEVEL_1 and sets the counter back to 0.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(LEVEL_1, map(game));
        assertEquals("步数:0", text(game, R.id.tv_moves));
    }

    @Test
    public void hintPlaysTheStoredSolutionWithButtonsDisabled() throws Exception {
        GameActivity game = start(0);
        game.onMove(1, 0);
        click(game, R.id.btn_hint);
        // Confirming discards the step already made, because auto-play begins from a reset. While
        // moves remain queued, every button in BUTTONS is disabled.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("步数:1", text(game, R.id.tv_moves)); // reset, then the first move
        for (int id : BUTTONS) {
            assertFalse(game.findViewById(id).isEnabled());
        }
        // Advancing the clock 400 ms lets the two remaining queued moves run, so the delay between
        // moves fits in that span. The buttons come back once playback ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(engine(game).isCompleted());
        assertEquals("步数:3", text(game, R.id.tv_moves));
        for (int id : BUTTONS) {
            assertTrue(game.findViewById(id).isEnabled());
        }
    }

    @Test
    public void leavingTheScreenStopsAutoPlay() throws Exception {
        // Built without the LEVEL_INDEX extra. Confirming the hint still starts auto-play on the
        // level that opens.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        click(game, R.id.btn_hint);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Destroying the activity must cancel the pending moves, so after 400 ms the engine is
        // still not completed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(engine(game).isCompleted());
    }

    @Test
    public void completingALevelUnlocksTheNextAndOffersIt() {
        GameActivity game = start(0);
        solveFirstLevel(game);
        // Solving level 1 stores 2 as the highest unlocked level even before the dialog is
        // answered.
        assertEquals(2, new LevelManager(game).getUnlockedLevel());
        // The positive answer loads level 2 in the same activity, so the screen stays open with a
        // fresh counter.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("关卡：2", text(game, R.id.tv_level_number));
        assertEquals("步数:0", text(game, R.id.tv_moves));
        assertFalse(game.isFinishing());

        game = start(0);
        solveFirstLevel(game);
        answer(DialogInterface.BUTTON_NEGATIVE); // Menu
        // Choosing the menu finishes the game screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void nextLevelAfterTheLastSaysAllCompletedAndCloses() {
        // getLevelCount() - 1 is the 0-based index of the last level.
        GameActivity game = start(new LevelManager(RuntimeEnvironment.getApplication()).getLevelCount() - 1);
        click(game, R.id.btn_hint);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Ten seconds of looper time lets the whole stored solution play out and the completion
        // dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Asking for the level after the last shows a toast and finishes the activity instead of
        // loading anything.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("All levels completed!", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    @Test
    public void selectLevelOpensTheGridAndClosesTheGame() {
        GameActivity game = start(0);
        // Opening level select starts LevelSelectActivity and also finishes this game screen, so
        // going back does not return here.
        click(game, R.id.btn_select_level);
        assertEquals(LevelSelectActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
