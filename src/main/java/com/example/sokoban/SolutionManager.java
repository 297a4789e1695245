/*
 * Builds a map from level number to move string once, in the constructor, and serves every later
 * lookup from it. An unreadable asset is caught and logged, leaving the map empty or partial, so
 * lookups for levels not loaded return null.
 */
package com.example.sokoban;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the stored solutions once from assets/solutions.txt: one line a level, its number and its
 * moves (u, d, l, r; upper case marks a push).
 */
public class SolutionManager {
    private Map<Integer, String> solutions = new HashMap<>();

    public SolutionManager(Context context) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("solutions.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming and then splitting on runs of whitespace turns "3   uRdl" into two
                // parts. A blank line gives one part and a line with a third field gives three, so
                // the length check skips both.
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    // A repeated level number overwrites the earlier entry, so the last line for
                    // that number wins.
                    solutions.put(Integer.parseInt(parts[0]), parts[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Takes the 1-based level number; returns null when that level has no stored solution. */
    public String getSolution(int levelNumber) {
        return solutions.get(levelNumber);
    }
}
