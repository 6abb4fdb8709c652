package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Save and load: GameSettings on MicroEmulator's record store, with the game booted. */
public class SaveLoadTest {
    private static final String S = "unnamed.GameSettings";
    private static Game game;

    @BeforeClass
    public static void boot() throws Exception {
        game = Game.start();
    }

    @AfterClass
    public static void halt() throws Exception {
        game.stop();
    }

    private static int records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameRms", true);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    @Test
    public void bootWritesDefaultsAndEachRecordRoundTrips() throws Exception {
        assertEquals("score, options and stage records", 3, records());

        game.set(S, "saveScore", 4321);
        game.set(S, "saveUnlocked", 3);
        game.set(S, "startCoins", 250);
        game.call(S, "saveScoreData");
        game.set(S, "soundOn", 1);
        game.set(S, "musicOn", true);
        game.set(S, "hintOn", false);
        game.call(S, "saveOptions");
        game.set(S, "stageCounts", new int[] {1, 1, 0, 0, 1, 1, 1});
        game.set(S, "stageFlags", new int[] {0, 1, 0, 0, 1, 0});
        game.set(S, "selectedStage", 2);
        game.call(S, "saveStageData");

        game.set(S, "saveScore", 0);
        game.set(S, "saveUnlocked", 0);
        game.set(S, "startCoins", 0);
        game.set(S, "soundOn", 0);
        game.set(S, "musicOn", false);
        game.set(S, "stageCounts", new int[7]);
        game.set(S, "stageFlags", new int[6]);
        game.set(S, "selectedStage", 0);
        game.call(S, "loadScoreData");
        game.call(S, "loadOptions");
        game.call(S, "loadStageData");

        assertEquals(4321, game.getInt(S, "saveScore"));
        assertEquals(3, game.getInt(S, "saveUnlocked"));
        assertEquals(250, game.getInt(S, "startCoins"));
        assertEquals(1, game.getInt(S, "soundOn"));
        assertTrue((Boolean) game.get(S, "musicOn"));
        assertEquals(1, ((int[]) game.get(S, "stageCounts"))[1]);
        assertEquals(1, ((int[]) game.get(S, "stageFlags"))[1]);
        assertEquals(2, game.getInt(S, "selectedStage"));
        assertEquals(3, records());
    }

    @Test
    public void defaultsAreWrittenOnlyIntoAnEmptyStore() throws Exception {
        game.set(S, "saveScore", 777);
        game.call(S, "saveScoreData");
        game.call(S, "saveDefaults");
        game.set(S, "saveScore", 0);
        game.call(S, "loadScoreData");
        assertEquals("an existing store is left untouched", 777, game.getInt(S, "saveScore"));
        assertEquals(3, records());
    }

    @Test
    public void resetRestoresTheDefaultsAndRewritesThem() throws Exception {
        game.set(S, "saveScore", 5);
        game.set(S, "saveUnlocked", 4);
        game.set(S, "musicOn", true);
        game.call(S, "resetSettings");
        game.set(S, "saveScore", 0);
        game.set(S, "saveUnlocked", 0);
        game.set(S, "musicOn", true);
        game.call(S, "loadScoreData");
        game.call(S, "loadOptions");
        assertEquals(2000, game.getInt(S, "saveScore"));
        assertEquals(1, game.getInt(S, "saveUnlocked"));
        assertFalse((Boolean) game.get(S, "musicOn"));
    }

    @Test
    public void aBestScoreAbove127RoundTrips() throws Exception {
        game.set(S, "bestScore", 200);
        game.call(S, "saveScoreData");
        game.set(S, "bestScore", 0);
        game.call(S, "loadScoreData");
        assertEquals(200, game.getInt(S, "bestScore"));
    }

    @Test
    public void aStoreThatFailedToOpenCountsNoRecords() throws Exception {
        Object store = game.type("unnamed.RmsStore").getConstructor(String.class).newInstance((Object) null);
        assertEquals(0, Game.invoke(store, "size"));
    }

    @Test
    public void aMissingRecordLeavesTheFieldsAsTheyAre() throws Exception {
        game.set(S, "saveScore", 1234);
        game.call(S, "saveScoreData");
        RecordStore.deleteRecordStore("GameRms");
        game.set(S, "saveScore", 99);
        game.call(S, "loadScoreData");
        game.call(S, "loadStageData");
        assertEquals(99, game.getInt(S, "saveScore"));
        game.call(S, "saveDefaults");
        assertEquals(3, records());
    }
}
