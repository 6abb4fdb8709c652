package unnamed;

import java.io.IOException;

public final class DialogueManager
{
    private static int lineIndex                       = 0;
    private static ConfigLoader[] talkSets                 = null;

    public static final void load() {
        try {
            final int chapterIds[] = { GameSettings.sfxVolume, GameSettings.sfxVolume + 1, GameSettings.sfxVolume + 2 };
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
        return talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].names.length;
    }

    public static final int getLineId(){
        return talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].getId(lineIndex);
    }

    public static final int getLineFlag(){
        return talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].getValue(lineIndex);
    }

    public static final void setLineValue(int value){
        talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].setValue(lineIndex,value);
    }

    public static final int findLine(int id) {
        int result = 0;
        for (int i = 0; i < talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].names.length; ++i) {
            if (talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].getValue(i) == id) {
                result = i;
                break;
            }
            result = DialogueManager.getLineIndex();
        }
        return result;
    }

    public static final void setLineIndex(int index){
        lineIndex = index;
    }

    public static final boolean nextLine() {
        if (lineIndex < talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].names.length - 1) {
            ++lineIndex;
            return true;
        }
        return false;
    }

    public static final void advanceChapter() {
        ++GameSettings.sfxVolume;
        lineIndex = 0;
    }

    public static final int getChapter(){
        return GameSettings.sfxVolume;
    }

    public static final String getLineText(){
        return talkSets[GameSettings.sfxVolume - 1 - (GameSettings.mode - 1) * 3].names[lineIndex];
    }

    public static final void unload() {
        talkSets = null;
        lineIndex = 0;
        Runtime.getRuntime().gc();
    }
}
