/*
 * Checks the home screen under Robolectric. The package's launch intent must resolve to
 * HomeActivity, and its two buttons open the game on level index 0 or the level grid. The shared
 * SoundManager must play its click only once its sample reports loaded. Because SoundManager is a
 * process-wide singleton, the sound test clears it by reflection first, so the manager it inspects
 * is the one this launch creates.
 */
package com.example.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.sokoban");
        // Asserting the component keeps the manifest's launcher entry pointing at HomeActivity.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherOpensHomeScreen() {
        HomeActivity home = launch();
        assertNotNull(home.findViewById(R.id.btn_start_game));
        assertNotNull(home.findViewById(R.id.btn_level_select));
    }

    @Test
    public void startGameOpensFirstLevel() {
        HomeActivity home = launch();
        home.findViewById(R.id.btn_start_game).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, next.getIntExtra("LEVEL_INDEX", -1));
    }

    @Test
    public void levelSelectOpensGrid() {
        HomeActivity home = launch();
        home.findViewById(R.id.btn_level_select).performClick();
        assertEquals(LevelSelectActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clickSoundPlaysOnlyOnceLoaded() throws Exception {
        Field instance = SoundManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a fresh manager, as on a new start of the app
        HomeActivity home = launch();
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // The pool is read from the static instance that launching just created, not from the
        // activity.
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(instance.get(null)));

        home.findViewById(R.id.btn_level_select).performClick();
        // This click comes before any load notification, so clickLoaded is still false and nothing
        // plays.
        assertFalse(sounds.wasResourcePlayed(R.raw.game_select));

        sounds.notifyResourceLoaded(R.raw.game_select, true);
        home.findViewById(R.id.btn_start_game).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.game_select));
    }
}
