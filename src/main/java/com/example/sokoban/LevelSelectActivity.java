/*
 * Shows every level from LevelManager as a numbered button in a four-column grid, with a banner ad
 * loaded into the container below it. Each cell compares its one-based level number with the
 * unlocked level, then either dims and disables it with a lock icon or opens GameActivity with the
 * zero-based index on tap. The grid is rebound on each resume, so unlock progress is read again
 * when this screen comes back.
 */
package com.example.sokoban;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LevelSelectActivity extends AppCompatActivity {
    private LevelManager levelManager;
    private RecyclerView rvLevels;
    private AdPlaceholderManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_select);

        levelManager = new LevelManager(this);
        adManager = new AdPlaceholderManager(this);

        rvLevels = findViewById(R.id.rv_levels);
        rvLevels.setLayoutManager(new GridLayoutManager(this, 4));
        rvLevels.setAdapter(new LevelAdapter());

        FrameLayout adContainer = findViewById(R.id.ad_container);
        adManager.loadBannerAd(adContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding every cell calls getUnlockedLevel again, so levels unlocked during play show
        // as open without recreating the activity.
        if (rvLevels.getAdapter() != null) {
            rvLevels.getAdapter().notifyDataSetChanged();
        }
    }

    private class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
        @NonNull
        @Override
        public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false);
            return new LevelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            // Positions are zero-based and map one-to-one to level indices, while the label and
            // the unlock check use the one-based number.
            int levelIndex = position;
            int levelNumber = levelIndex + 1;
            holder.btnLevel.setText(String.valueOf(levelNumber));

            int unlockedLevel = levelManager.getUnlockedLevel();
            // For example, with unlockedLevel 3, positions 0 to 2 (levels 1 to 3) are playable and
            // position 3 (level 4) is locked.
            boolean isLocked = levelNumber > unlockedLevel;

            if (isLocked) {
                holder.btnLevel.setEnabled(false);
                holder.btnLevel.setAlpha(0.5f);
                holder.ivLock.setVisibility(View.VISIBLE);
            } else {
                // Views are recycled, so both branches must set the enabled state, alpha and lock
                // visibility, or a cell reused from a locked level would keep its dimmed look.
                holder.btnLevel.setEnabled(true);
                holder.btnLevel.setAlpha(1.0f);
                holder.ivLock.setVisibility(View.GONE);
                holder.btnLevel.setOnClickListener(v -> {
                    SoundManager.getInstance(LevelSelectActivity.this).playClickSound();
                    Intent intent = new Intent(LevelSelectActivity.this, GameActivity.class);
                    // GameActivity receives the zero-based index, not the displayed number.
                    intent.putExtra("LEVEL_INDEX", levelIndex);
                    startActivity(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return levelManager.getLevelCount();
        }

        class LevelViewHolder extends RecyclerView.ViewHolder {
            Button btnLevel;
            ImageView ivLock; // Lock icon shown on locked levels

            LevelViewHolder(@NonNull View itemView) {
                super(itemView);
                btnLevel = itemView.findViewById(R.id.btn_level);
                ivLock = itemView.findViewById(R.id.iv_lock); // Find the lock icon
            }
        }
    }
}
