/*
 * Runs one Sokoban level screen. It reads the level index from the launching intent, builds the
 * engine and its helper managers, then feeds swipes from GameView into GameEngine.move, counts
 * steps, plays a sound chosen by the move result and shows a completion dialog. Undo, reset, hint
 * and level-select buttons act on the same engine. The hint button fetches a stored solution
 * string and replays it through onMove one character per tick, disabling the buttons and swipes
 * until stopAutoPlay restores them. moveCount, isAutoPlaying and currentLevelIndex are the state
 * these paths share.
 */
package com.example.sokoban;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class GameActivity extends AppCompatActivity implements GameView.OnMoveListener {
    private GameView gameView;
    private GameEngine gameEngine;
    private LevelManager levelManager;
    private ItemManager itemManager;
    private AdPlaceholderManager adManager;
    private SolutionManager solutionManager;
    private TextView tvLevelNumber;
    private TextView tvMoves;
    private Button btnUndo;
    private Button btnReset;
    private Button btnHint;
    private Button btnSelectLevel;

    /**
     * Zero-based index taken from the "LEVEL_INDEX" extra (default 0). It is shown to the player
     * and passed to the solution and unlock calls as index + 1, so index 4 appears as level 5.
     */
    private int currentLevelIndex;

    /**
     * Steps shown in tvMoves. It is set back to 0 by loadLevel, by a confirmed reset and at the
     * start of auto-play.
     */
    private int moveCount = 0;
    private android.os.Handler autoPlayHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Set only while a solution replays. Each auto-play step checks it, so clearing it in
     * stopAutoPlay ends the replay at its next tick.
     */
    private boolean isAutoPlaying = false;

    // Sound
    private android.media.SoundPool soundPool;
    private int soundRun;
    private int soundPushBox;
    private int soundSuccess;
    /**
     * Sample ids whose load finished with status 0. Loading is asynchronous, so onMove plays a
     * sound only once its id is in this set.
     */
    private java.util.Set<Integer> loadedSounds = new java.util.HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        currentLevelIndex = getIntent().getIntExtra("LEVEL_INDEX", 0);

        levelManager = new LevelManager(this);
        itemManager = new ItemManager();
        adManager = new AdPlaceholderManager(this);
        solutionManager = new SolutionManager(this);
        // Pass itemManager to engine
        gameEngine = new GameEngine(itemManager);

        // initViews must come before loadLevel, because loadLevel writes the level title and the
        // step count into the text views it finds.
        initViews();
        initSounds();
        loadLevel();

        // 加载横幅广告占位
        adManager.loadBannerAd(findViewById(R.id.ad_container));
    }

    private void initSounds() {
        android.media.AudioAttributes audioAttributes = new android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_GAME)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most three sounds play together. When a fourth is requested, SoundPool uses stream
        // priority to choose which to stop, which is why push sounds are played with priority 1
        // and walking with 0.
        soundPool = new android.media.SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();

        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0) {
                loadedSounds.add(sampleId);
            }
        });

        // load returns the sample id at once, before the listener confirms it. These ids are what
        // loadedSounds is later matched against.
        soundRun = soundPool.load(this, R.raw.run, 1);
        soundPushBox = soundPool.load(this, R.raw.push_box, 1);
        soundSuccess = soundPool.load(this, R.raw.success, 1);
    }

    private void initViews() {
        gameView = findViewById(R.id.game_view);
        gameView.setOnMoveListener(this);
        
        tvLevelNumber = findViewById(R.id.tv_level_number);
        tvMoves = findViewById(R.id.tv_moves);
        btnUndo = findViewById(R.id.btn_undo);
        btnReset = findViewById(R.id.btn_reset);
        btnHint = findViewById(R.id.btn_hint);
        btnSelectLevel = findViewById(R.id.btn_select_level);
        
        btnSelectLevel.setOnClickListener(v -> {
            SoundManager.getInstance(this).playClickSound();
            Intent intent = new Intent(this, LevelSelectActivity.class);
            startActivity(intent);
            finish(); // close game when going to select
        });

        // Undo runs only when ItemManager reports something to undo. A successful undo adds one to
        // the step count rather than subtracting.
        btnUndo.setOnClickListener(v -> {
            SoundManager.getInstance(this).playClickSound();
            if (itemManager.canUndo()) {
                gameEngine.undo();
                gameView.update();
                moveCount++;
                updateUI();
            } else {
                Toast.makeText(this, "Nothing to undo", Toast.LENGTH_SHORT).show();
            }
        });

        btnReset.setOnClickListener(v -> {
            SoundManager.getInstance(this).playClickSound();
            // 弹出确认框
            new AlertDialog.Builder(this)
                    .setTitle("Reset Level")
                    .setMessage("Are you sure you want to reset?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        gameEngine.reset();
                        gameView.update();
                        moveCount = 0;
                        updateUI();
                    })
                    .setNegativeButton("No", null)
                    .show();
        });

        btnHint.setOnClickListener(v -> {
            SoundManager.getInstance(this).playClickSound();
            if (isAutoPlaying)
                return;

            // Get solution for current level (index + 1 because solutions are 1-based)
            String solution = solutionManager.getSolution(currentLevelIndex + 1);
            // null, "NO_SOLUTION" and "TIMEOUT" all mean there is no playable move string, and
            // each leads to the toast.
            if (solution != null && !solution.equals("NO_SOLUTION") && !solution.equals("TIMEOUT")) {
                new AlertDialog.Builder(this)
                        .setTitle("Auto Solve")
                        .setMessage("This will reset the level and play the solution. Continue?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            startAutoPlay(solution);
                        })
                        .setNegativeButton("No", null)
                        .show();
            } else {
                Toast.makeText(this, "No solution available for this level.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The level is reset first because the solution string is a move sequence from the starting
     * position. All four buttons are then disabled until stopAutoPlay re-enables them.
     */
    private void startAutoPlay(String solution) {
        gameEngine.reset();
        gameView.update();
        moveCount = 0;
        updateUI();

        isAutoPlaying = true;
        btnUndo.setEnabled(false);
        btnReset.setEnabled(false);
        btnHint.setEnabled(false);
        btnSelectLevel.setEnabled(false);
        // Swipes are ignored until auto-play ends, so the solution runs from the position it expects.
        gameView.setOnMoveListener(null);

        final int len = solution.length();

        // The runnable keeps its own position in the string. The first step runs without delay and
        // later ones run 200 ms apart, so "RuL" moves at about 0, 200 and 400 ms. After the third
        // move index equals the length and replay stops at once.
        autoPlayHandler.post(new Runnable() {
            int index = 0;

            @Override
            public void run() {
                if (!isAutoPlaying || index >= len) {
                    stopAutoPlay();
                    return;
                }

                char move = solution.charAt(index);
                int dx = 0, dy = 0;
                // Lower-casing also accepts U, D, L and R. Any other character leaves dx and dy at
                // 0, makes no move, but still uses up one tick.
                switch (Character.toLowerCase(move)) {
                    case 'u':
                        dy = -1;
                        break;
                    case 'd':
                        dy = 1;
                        break;
                    case 'l':
                        dx = -1;
                        break;
                    case 'r':
                        dx = 1;
                        break;
                }

                if (dx != 0 || dy != 0) {
                    onMove(dx, dy); // Use the same handler to ensure consistent logic/sound
                }

                index++;
                // Replay also ends as soon as the level is completed, so leftover characters are
                // never applied once the completion dialog is up.
                if (index < len && isAutoPlaying && !gameEngine.isCompleted()) {
                    autoPlayHandler.postDelayed(this, 200); // 200ms delay
                } else {
                    stopAutoPlay();
                }
            }
        });
    }

    /**
     * Removing all callbacks cancels a queued step even when this is called from inside one.
     * Re-enabling the buttons and restoring this activity as move listener undo exactly what
     * startAutoPlay switched off.
     */
    private void stopAutoPlay() {
        isAutoPlaying = false;
        autoPlayHandler.removeCallbacksAndMessages(null);

        runOnUiThread(() -> {
            btnUndo.setEnabled(true);
            btnReset.setEnabled(true);
            btnHint.setEnabled(true);
            btnSelectLevel.setEnabled(true);
            gameView.setOnMoveListener(this);
        });
    }

    /**
     * A null level makes the screen show a toast and close. Otherwise the engine is loaded, handed
     * to the view, the title becomes the 1-based number and the step count restarts at 0.
     */
    private void loadLevel() {
        char[][] levelData = levelManager.getLevel(currentLevelIndex);
        if (levelData != null) {
            gameEngine.loadLevel(levelData);
            gameView.setGameEngine(gameEngine);
            tvLevelNumber.setText("关卡：" + (currentLevelIndex + 1));
            moveCount = 0;
            updateUI();
        } else {
            Toast.makeText(this, "Error loading level", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void updateUI() {
        tvMoves.setText("步数:" + moveCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-play step, so no move or dialog reaches the destroyed screen.
        autoPlayHandler.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onMove(int dx, int dy) {
        // Moves after completion are ignored, so swipes behind the completion dialog cannot change
        // the board or the count.
        if (gameEngine.isCompleted())
            return;

        // The returned code selects the sound: plain walking, pushing a box, or pushing a box onto
        // a target.
        int soundType = gameEngine.move(dx, dy);
        gameView.update();

        // A blocked move leaves the step count, sound and completion check untouched.
        if (soundType != GameEngine.MOVE_BLOCKED) {
            moveCount++;
            updateUI();

            // soundPool is null after onDestroy, and in that case steps are still counted but no
            // sound is played.
            if (soundPool != null) {
                // Play corresponding sound
                if (soundType == GameEngine.MOVE_WALK) {
                    if (loadedSounds.contains(soundRun)) {
                        soundPool.play(soundRun, 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                } else if (soundType == GameEngine.MOVE_PUSH) {
                    if (loadedSounds.contains(soundPushBox)) {
                        soundPool.play(soundPushBox, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                } else if (soundType == GameEngine.MOVE_PUSH_TO_TARGET) {
                    if (loadedSounds.contains(soundSuccess)) {
                        soundPool.play(soundSuccess, 1.0f, 1.0f, 1, 0, 1.0f);
                    }
                }
            }

            if (gameEngine.isCompleted()) {
                onLevelCompleted();
            }
        }
    }

    /**
     * The unlock call receives the index plus one. The dialog cannot be cancelled, so the player
     * must choose either the next level or the menu.
     */
    private void onLevelCompleted() {
        // Unlock next level
        levelManager.unlockNextLevel(currentLevelIndex + 1);

        new AlertDialog.Builder(this)
                .setTitle(R.string.level_completed)
                .setMessage("Congratulations! You finished Level " + (currentLevelIndex + 1))
                .setPositiveButton(R.string.next_level, (dialog, which) -> {
                    // Advances only when another level exists. With 10 levels, finishing index 9
                    // shows the toast and closes the screen instead. loadLevel also resets the
                    // step count for the new level.
                    if (currentLevelIndex + 1 < levelManager.getLevelCount()) {
                        currentLevelIndex++;
                        loadLevel();
                        // 模拟插屏广告触发
                        adManager.showInterstitialAd();
                    } else {
                        Toast.makeText(this, "All levels completed!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .setNegativeButton("Menu", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }
}
