/*
 * Home screen with two buttons: each one plays the shared click sound and then opens either the
 * game at level index 0 or the level selection screen.
 */
package com.example.sokoban;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        SoundManager.getInstance(this); // Initialise the sound manager early

        Button btnStartGame = findViewById(R.id.btn_start_game);
        Button btnLevelSelect = findViewById(R.id.btn_level_select);

        btnStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(HomeActivity.this).playClickSound();

                Intent intent = new Intent(HomeActivity.this, GameActivity.class);
                // Start Game always begins at index 0, not at the furthest unlocked level.
                intent.putExtra("LEVEL_INDEX", 0);
                startActivity(intent);
            }
        });

        btnLevelSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(HomeActivity.this).playClickSound();

                Intent intent = new Intent(HomeActivity.this, LevelSelectActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only calls the superclass; the sound manager is not released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
