/*
 * Checks the level grid. It lists every level and enables only unlocked ones, which open
 * GameActivity with their 0-based index. It also rebinds on resume, so progress made on another
 * screen shows up. Locked entries are disabled, drawn at half alpha and show a lock icon.
 */
package com.example.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectActivityTest {

    /**
     * Works only for positions the RecyclerView has laid out; an unbound position gives a null
     * holder.
     */
    private static View item(LevelSelectActivity grid, int position) {
        RecyclerView levels = grid.findViewById(R.id.rv_levels);
        return levels.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsEveryLevelWithLockedOnesDisabled() {
        LevelSelectActivity grid = Robolectric.setupActivity(LevelSelectActivity.class);
        RecyclerView levels = grid.findViewById(R.id.rv_levels);
        assertEquals(6, levels.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.ad_container).getVisibility());

        Button first = item(grid, 0).findViewById(R.id.btn_level);
        assertEquals("1", first.getText().toString());
        assertTrue(first.isEnabled());
        // With fresh progress only level 1 is unlocked, so its lock icon is gone.
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.iv_lock).getVisibility());
        Button second = item(grid, 1).findViewById(R.id.btn_level);
        assertEquals("2", second.getText().toString());
        assertFalse(second.isEnabled());
        // The disabled button is dimmed to half alpha.
        assertEquals(0.5f, second.getAlpha(), 0f);
        assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.iv_lock).getVisibility());

        first.performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The button text is 1-based while the extra carries the 0-based index.
        assertEquals(0, next.getIntExtra("LEVEL_INDEX", -1));
    }

    @Test
    public void gridRefreshesOnReturnWithTheNewlyUnlockedLevel() {
        ActivityController<LevelSelectActivity> controller =
                Robolectric.buildActivity(LevelSelectActivity.class).setup();
        LevelSelectActivity grid = controller.get();
        // Pausing first lets the unlock happen while the grid is in the background, as when a game
        // screen covers it.
        controller.pause();
        new LevelManager(grid).unlockNextLevel(1); // as GameActivity does when level 1 is solved
        controller.resume();
        // Idling lets the refresh done on resume rebind the items before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Button second = item(grid, 1).findViewById(R.id.btn_level);
        assertTrue(second.isEnabled());
        assertEquals(1.0f, second.getAlpha(), 0f);
        second.performClick();
        assertEquals(1, shadowOf(grid).getNextStartedActivity().getIntExtra("LEVEL_INDEX", -1));
        // Only one level was unlocked, so level 3 stays locked.
        assertFalse(item(grid, 2).findViewById(R.id.btn_level).isEnabled());
    }
}
