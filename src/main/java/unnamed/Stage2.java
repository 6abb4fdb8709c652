/*
 * Holds the dialogue cursor for the current level as static state: load reads the talk sets for
 * the level's three chapters, and the getters index them by the chapter's offset within the level
 * and by lineIndex. load must run before any getter, nextScene moves to the next chapter at line
 * zero, and finish drops the sets.
 */
package unnamed;

import java.io.IOException;

public final class Stage2
{
    private static int lineIndex                       = 0;
    /**
     * One entry per chapter of the level, indexed by chapter - 1 - (level - 1) * 3, so for level 2
     * chapter 5 maps to entry 1.
     */
    private static ConfigLoader[] talkSets                 = null;

    public static final void load() {
        try {
            // Starts at the level's first chapter, so a chapter saved mid-story cannot shift the index.
            GameSettings.chapter = (GameSettings.level - 1) * 3 + 1;
            final int chapterIds[] = { GameSettings.chapter, GameSettings.chapter + 1, GameSettings.chapter + 2 };
            talkSets = ConfigLoader.load("/config/talk.bin", chapterIds);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final int getLineIndex(){
        return lineIndex;
    }

    public static final int getLineCount(){
        return talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].names.length;
    }

    public static final int getSpeaker(){
        return talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].getId(lineIndex);
    }

    public static final int getLineType(){
        return talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].getValue(lineIndex);
    }

    public static final void setLineType(int value){
        talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].setValue(lineIndex,value);
    }

    /**
     * Returns the first line whose value equals id; with no match the last pass leaves the current
     * lineIndex as the result, and an empty set returns 0.
     */
    public static final int getBranch(int id) {
        int result = 0;
        for (int i = 0; i < talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].names.length; ++i) {
            if (talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].getValue(i) == id) {
                result = i;
                break;
            }
            result = Stage2.getLineIndex();
        }
        return result;
    }

    public static final void jumpTo(int index){
        lineIndex = index;
    }

    /**
     * Stops at the last line and returns false there, leaving lineIndex unchanged, so false marks
     * the end of the chapter.
     */
    public static final boolean nextLine() {
        if (lineIndex < talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].names.length - 1) {
            ++lineIndex;
            return true;
        }
        return false;
    }

    public static final void nextScene() {
        ++GameSettings.chapter;
        lineIndex = 0;
    }

    public static final int getChapter(){
        return GameSettings.chapter;
    }

    public static final String getText(){
        return talkSets[GameSettings.chapter - 1 - (GameSettings.level - 1) * 3].names[lineIndex];
    }

    public static final void finish() {
        talkSets = null;
        lineIndex = 0;
        Runtime.getRuntime().gc();
    }
}
