/*
 * Loads every level into a list of padded char grids at construction and keeps the highest
 * unlocked level in SharedPreferences. The main source is an XML asset read with a pull parser:
 * each Level element's L children become rows, and levels are ordered by the numeric part of their
 * Id. If anything in that parse throws, a plain-text asset is read instead. getLevel returns deep
 * copies, so callers can edit a grid without changing the stored one.
 */
package com.example.sokoban;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LevelManager {
    /**
     * Filled once in the constructor; getLevel indexes follow this list's order.
     */
    private List<char[][]> levels;
    private Context context;
    private static final String PREFS_NAME = "SokobanPrefs";
    private static final String KEY_UNLOCKED_LEVEL = "unlocked_level";

    public LevelManager(Context context) {
        this.context = context;
        levels = new ArrayList<>();
        loadLevels();
    }

    private void loadLevels() {
        // Parse new Boxxle file
        // The stream is closed when parsing ends, whether it succeeds or falls back.
        try (InputStream input = context.getAssets().open("Boxxle1.txt")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(input, "ISO-8859-1"); 
            
            int eventType = parser.getEventType();
            List<String> currentLevelLines = new ArrayList<>();
            // Use TreeMap to store levels by ID, ensuring they are sorted
            Map<Integer, char[][]> levelMap = new TreeMap<>();
            // -1 means no usable Id. It is reset after each Level ends, so a Level without an Id
            // attribute does not inherit the previous level's Id.
            int currentId = -1;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                 if(eventType == XmlPullParser.START_TAG) {
                     if (parser.getName().equals("Level")) {
                         currentLevelLines.clear();
                         String idStr = parser.getAttributeValue(null, "Id");
                         if (idStr != null) {
                             // For example, an Id of L-07 becomes 07 and parses to 7; an Id that
                             // fails to parse as an int leaves -1, and that level is skipped.
                             idStr = idStr.replaceAll("\\D+", ""); // Keep only digits
                             try {
                                 currentId = Integer.parseInt(idStr);
                             } catch (NumberFormatException e) {
                                 currentId = -1;
                             }
                         }
                     } else if (parser.getName().equals("L")) {
                         String line = "";
                         // Moves the parser onto the L element's content; an empty L produces no
                         // TEXT event and becomes an empty row, which createLevelMap pads later.
                         if (parser.next() == XmlPullParser.TEXT) {
                             line = parser.getText();
                         }
                         currentLevelLines.add(line);
                     }
                 } else if (eventType == XmlPullParser.END_TAG) {
                     if (parser.getName().equals("Level")) {
                         // A Level with no rows or no Id is dropped, and a repeated Id replaces
                         // the earlier level, so only the last level with that number is kept.
                         if (!currentLevelLines.isEmpty() && currentId != -1) {
                             char[][] map = createLevelMap(currentLevelLines);
                             // Immediate add to Map to ensure Sort and Uniqueness
                             levelMap.put(currentId, map);
                         }
                         currentId = -1;
                     }
                 }
                 eventType = parser.next();
            }
            
            // Add all sorted levels to the main list
            levels.clear();
            for (char[][] map : levelMap.values()) {
                levels.add(map);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback to original level loading if XML fails
            loadOriginalLevels();
        }
    }

    /**
     * Each line whose trimmed form starts with ';' or is blank ends the current level; any other
     * line is kept as a row exactly as written, leading spaces included. The last level needs no
     * terminator.
     */
    private void loadOriginalLevels() {
        try {
             // Fallback: read levels from levels.txt
             BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("levels.txt")));
            
            List<String> currentLevelLines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith(";")) {
                    if (!currentLevelLines.isEmpty()) {
                        levels.add(createLevelMap(currentLevelLines));
                        currentLevelLines.clear();
                    }
                    continue;
                }
                if (line.trim().isEmpty()) {
                    if (!currentLevelLines.isEmpty()) {
                        levels.add(createLevelMap(currentLevelLines));
                        currentLevelLines.clear();
                    }
                    continue;
                }
                currentLevelLines.add(line);
            }
            if (!currentLevelLines.isEmpty()) {
                levels.add(createLevelMap(currentLevelLines));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // Helper to convert lines to map
    private char[][] createLevelMap(List<String> lines) {
        int height = lines.size();
        int width = 0;
        for (String line : lines) {
            if (line.length() > width) {
                width = line.length();
            }
        }
        char[][] map = new char[height][width];
        for (int y = 0; y < height; y++) {
            String line = lines.get(y);
            for (int x = 0; x < width; x++) {
                if (x < line.length()) {
                    map[y][x] = line.charAt(x);
                } else {
                    map[y][x] = ' ';
                }
            }
        }
        return map;
    }


    /**
     * An out-of-range index returns null. Each row is cloned so the caller can move pieces without
     * changing the stored level.
     */
    public char[][] getLevel(int index) {
        if (index >= 0 && index < levels.size()) {
            char[][] original = levels.get(index);
            char[][] copy = new char[original.length][];
            for (int i = 0; i < original.length; i++) {
                copy[i] = original[i].clone();
            }
            return copy;
        }
        return null;
    }

    public int getLevelCount() {
        return levels.size();
    }

    public int getUnlockedLevel() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to 1 when nothing has been saved yet.
        return prefs.getInt(KEY_UNLOCKED_LEVEL, 1);
    }

    public void unlockNextLevel(int currentLevel) {
        int unlocked = getUnlockedLevel();
        // Only ever raises the stored value: with 3 unlocked, finishing 3 stores 4, while
        // finishing 2 changes nothing.
        if (currentLevel >= unlocked) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit().putInt(KEY_UNLOCKED_LEVEL, currentLevel + 1).apply();
        }
    }
}
