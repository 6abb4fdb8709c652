/*
 * Checks that GameSettings writes its fields to the "GameRms" record store and reads them back,
 * with one game booted for the whole class and stopped after it. Each test sets static fields
 * through Game, calls a save method, overwrites the fields and calls the matching load method, so
 * a passing assert can only come from the store. records() counts the store's records, expected to
 * be three: score, options and stage. The store and the game are shared by every test, so a test
 * that empties the store refills it with saveDefaults and the three-record count still holds for
 * the tests after it.
 */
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
    /**
     * Fully qualified name passed to every Game call; fields and methods are looked up by name on
     * this class.
     */
    private static final String S = "unnamed.GameSettings";
    private static Game game;

    @BeforeClass
    public static void boot() throws Exception {
        // One boot serves all tests, so any field a test sets stays set for the tests that run
        // after it.
        game = Game.start();
    }

    @AfterClass
    public static void halt() throws Exception {
        game.stop();
    }

    private static int records() throws Exception {
        // Opening with create set to true means a deleted store counts as zero records instead of
        // throwing.
        RecordStore store = RecordStore.openRecordStore("GameRms", true);
        int n = store.getNumRecords();
        // Each open is paired with a close, so counting leaves the store's open count where it
        // was.
        store.closeRecordStore();
        return n;
    }

    @Test
    public void bootWritesDefaultsAndEachRecordRoundTrips() throws Exception {
        assertEquals("score, options and stage records", 3, records());

        // Each group of fields goes out with one save call: money, level and armor with the score
        // record, the flags with options, the item arrays and armor level with stage data.
        game.set(S, "money", 4321);
        game.set(S, "level", 3);
        game.set(S, "armor", 250);
        game.call(S, "saveScoreData");
        game.set(S, "soundOn", 1);
        game.set(S, "gameSaved", true);
        game.set(S, "hintOn", false);
        game.call(S, "saveOptions");
        game.set(S, "ownedItems", new int[] {1, 1, 0, 0, 1, 1, 1});
        game.set(S, "equippedItems", new int[] {0, 1, 0, 0, 1, 0});
        game.set(S, "armorLevel", 2);
        game.call(S, "saveStageData");

        // Every saved field is cleared before loading, so each assert below fails unless the load
        // restored it.
        game.set(S, "money", 0);
        game.set(S, "level", 0);
        game.set(S, "armor", 0);
        game.set(S, "soundOn", 0);
        game.set(S, "gameSaved", false);
        game.set(S, "ownedItems", new int[7]);
        game.set(S, "equippedItems", new int[6]);
        game.set(S, "armorLevel", 0);
        game.call(S, "loadScoreData");
        game.call(S, "loadOptions");
        game.call(S, "loadStageData");

        assertEquals(4321, game.getInt(S, "money"));
        assertEquals(3, game.getInt(S, "level"));
        assertEquals(250, game.getInt(S, "armor"));
        assertEquals(1, game.getInt(S, "soundOn"));
        assertTrue((Boolean) game.get(S, "gameSaved"));
        assertEquals(1, ((int[]) game.get(S, "ownedItems"))[1]);
        assertEquals(1, ((int[]) game.get(S, "equippedItems"))[1]);
        assertEquals(2, game.getInt(S, "armorLevel"));
        // Saving over existing records replaced them: the count is still three, not six.
        assertEquals(3, records());
    }

    @Test
    public void defaultsAreWrittenOnlyIntoAnEmptyStore() throws Exception {
        game.set(S, "money", 777);
        game.call(S, "saveScoreData");
        // saveDefaults runs after a real save, and the reload must still give 777, not a default.
        game.call(S, "saveDefaults");
        game.set(S, "money", 0);
        game.call(S, "loadScoreData");
        assertEquals("an existing store is left untouched", 777, game.getInt(S, "money"));
        assertEquals(3, records());
    }

    @Test
    public void resetRestoresTheDefaultsAndRewritesThem() throws Exception {
        game.set(S, "money", 5);
        game.set(S, "level", 4);
        game.set(S, "gameSaved", true);
        game.call(S, "resetSettings");
        game.set(S, "money", 0);
        game.set(S, "level", 0);
        // gameSaved is set to true here, so the false asserted below can only come from the
        // reloaded options.
        game.set(S, "gameSaved", true);
        game.call(S, "loadScoreData");
        game.call(S, "loadOptions");
        assertEquals(2000, game.getInt(S, "money"));
        assertEquals(1, game.getInt(S, "level"));
        assertFalse((Boolean) game.get(S, "gameSaved"));
    }

    @Test
    public void aShipTypeAbove127RoundTrips() throws Exception {
        // 200 lies above the signed byte range of -128 to 127; read back as a signed byte it would
        // be -56, and the assert wants 200.
        game.set(S, "shipType", 200);
        game.call(S, "saveScoreData");
        game.set(S, "shipType", 0);
        game.call(S, "loadScoreData");
        assertEquals(200, game.getInt(S, "shipType"));
    }

    @Test
    public void aStoreThatFailedToOpenCountsNoRecords() throws Exception {
        // The null is cast to Object so the varargs call passes one null argument rather than a
        // null argument array.
        Object store = game.type("unnamed.RmsStore").getConstructor(String.class).newInstance((Object) null);
        assertEquals(0, Game.invoke(store, "size"));
    }

    @Test
    public void aMissingRecordLeavesTheFieldsAsTheyAre() throws Exception {
        game.set(S, "money", 1234);
        game.call(S, "saveScoreData");
        // With the store deleted, both loads find no records.
        RecordStore.deleteRecordStore("GameRms");
        game.set(S, "money", 99);
        game.call(S, "loadScoreData");
        game.call(S, "loadStageData");
        assertEquals(99, game.getInt(S, "money"));
        // Refills the empty store so the record count holds for the tests that run after this one.
        game.call(S, "saveDefaults");
        assertEquals(3, records());
    }
}
