/*
 * Drives the game's enemy side from outside, through Game's reflection helpers on one game that
 * every test shares. Each test builds a battle with BattleTest, then reads or forces fields of
 * GameStage, its current EntityManager wave, the wave's sprites and their handlers, or of the
 * boss. It then waits or steps frames and asserts on what changed. Tests that set the static
 * "cancelled" flag drive startWave and updateAll by hand, so the stage moves only when the test
 * moves it. The @After step clears that flag and leaves the battle, so the next test starts from
 * the same place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Battle, enemy side: GameStage's waves through EntityManager and the behaviours, the
 * bosses of levels 1-4 (StageController, MachineController) and the stage won by the boss's death.
 */
public class EnemyTest {
    private static final String S = BattleTest.S, SCREEN = BattleTest.SCREEN;
    /**
     * Indexed by wave type: entry k is the simple class name of the handler EntityManager must
     * pair with every sprite of wave type k, the same k as startWaveK and GameStage's static
     * "stage".
     */
    private static final String[] BEHAVIOUR = {"FlyInBehavior", "StageOneBehavior", "CornerBehavior",
        "ZigzagBehavior", "DirectionalAi", "ScriptedAi", "UnitAi", "EnemyController"};
    /**
     * Started once in boot and stopped once in halt, so each test must hand it back through tidy
     * rather than stopping it.
     */
    private static Game game;

    @BeforeClass
    public static void boot() throws Exception {
        game = BattleTest.toMenu();
    }

    @AfterClass
    public static void halt() throws Exception {
        game.stop();
    }

    @After
    public void tidy() throws Exception {
        // Cleared before leaving because several tests set it to true; otherwise the next battle
        // would start with the flag still set.
        game.set(S, "cancelled", false);
        BattleTest.leave(game);
    }

    private static int num(Object o, String path) throws Exception {
        return BattleTest.num(o, path);
    }

    private static boolean is(Object o, String path) throws Exception {
        // Unboxes a Boolean field, so a path that ends on a null or non-Boolean field fails with
        // an exception instead of returning false.
        return (Boolean) Game.of(o, path);
    }

    /** Some of the sprite's frame is inside the 240 x 320 screen. */
    private static boolean onScreen(Object sprite) throws Exception {
        int x = num(sprite, "x"), y = num(sprite, "y"); // top-left; posX/posY is the centre
        // Since posX is the centre and x the left edge, the right edge is 2 * posX - x; with x =
        // -10 and posX = 5 the right edge is 20 > 0, so a frame that hangs off the left side still
        // counts.
        return x < 240 && y < 320 && 2 * num(sprite, "posX") - x > 0 && 2 * num(sprite, "posY") - y > 0;
    }

    @Test
    public void eachWaveTypeEntersFiresAtTheShipAndLeavesOrDiesWhenShot() throws Exception {
        // The ship's hp of 30000 lets it outlast all eight waves, so the loop below is never cut
        // short by a lost battle.
        Object stage = Game.of(BattleTest.built(game, "hp", 30000), "gameStage");
        // Runs wave types 0 to 7 once each, in order, so every type is recorded exactly once
        // below.
        Game.setOf(stage, "script", new int[] {0, 1, 2, 3, 4, 5, 6, 7});
        Object[] waves = (Object[]) Game.of(stage, "waves");
        // Starts at 1: wave 0 keeps its normal hp so the ship can shoot some down, while types 1
        // to 7 cannot die and must leave, which the hp > 0 check later depends on.
        for (int k = 1; k < 8; k++) {
            for (Object sprite : (Object[]) waves[k]) Game.setOf(sprite, "hp", 1000000); // these can only leave
        }
        boolean[][] entered = new boolean[8][];
        boolean[] fired = new boolean[8];
        Object[][] sprites = new Object[8][];
        Object wave = null;
        int type = -1;
        // Polls every 20 ms while currentWave is 8 or less, with a 200-second limit on the whole
        // run.
        for (long end = System.currentTimeMillis() + 200000; num(stage, "currentWave") <= 8; Thread.sleep(20)) {
            assertTrue("the waves end in time", System.currentTimeMillis() < end);
            Object w = Game.of(stage, "wave");
            // A different non-null wave object marks the next wave; its type comes from
            // GameStage's static "stage" and its sprite array is captured once, so the later
            // checks index by type.
            if (w != wave && w != null) {
                type = game.getInt("unnamed.GameStage", "stage");
                sprites[type] = (Object[]) Game.of(w, "entities");
                entered[type] = new boolean[sprites[type].length];
            }
            wave = w;
            if (w == null) continue;
            for (int i = 0; i < sprites[type].length; i++) {
                Object sprite = sprites[type][i];
                if (is(sprite, "alive") && onScreen(sprite)) entered[type][i] = true;
                // A set visible flag counts as that sprite having fired, the same reading
                // showFiresAndHideChases uses on show.
                if (is(sprite, "visible")) fired[type] = true;
            }
        }
        int shot = 0;
        // Only wave 0 kept hp the ship could exhaust, so it alone is checked for kills.
        for (Object sprite : sprites[0]) if (num(sprite, "hp") <= 0) shot++;
        assertTrue("wave 0 loses sprites to the ship's fire", shot > 0);
        for (int k = 0; k < 8; k++) {
            assertTrue("wave type " + k + " ran", sprites[k] != null);
            assertTrue("wave type " + k + " fired at the ship", fired[k]);
            for (int i = 0; i < sprites[k].length; i++) {
                assertTrue("wave type " + k + " sprite " + i + " entered the screen", entered[k][i]);
                // Every sprite ends not alive: shot down in wave 0, gone off the screen in the
                // others.
                assertFalse(is(sprites[k][i], "alive"));
                if (k > 0) assertTrue("wave type " + k + " sprite " + i + " left", num(sprites[k][i], "hp") > 0);
            }
        }
    }

    @Test
    public void eachLevelsBossEntersAttacksTakesHitsDiesAndOnlyTheEndOfItsDeathWinsTheStage() throws Exception {
        for (int level = 1; level <= 4; level++) {
            // Each level gets a freshly built battle; the boss's own level field is 6 + level, for
            // example 7 for level 1.
            Object stage = Game.of(BattleTest.built(game, "level", level, "hp", 30000), "gameStage");
            Game.setOf(stage, "script", new int[0]); // no waves: straight to the boss
            final Object boss = Game.of(stage, "boss.bossSprite");
            assertEquals(6 + level, num(boss, "level"));
            game.waitFor("boss " + level + " enters", new Game.Condition() {
                public boolean holds(Game g) throws Exception { return is(boss, "alive") && num(boss, "y") > 30; }
            }, BattleTest.WAIT);
            // flags starts at the ship's built hp of 30000 and then holds the previous poll's hp,
            // so now < flags means the ship lost hp since the last poll.
            int full = num(boss, "hp"), flags = 30000;
            boolean hurt = false, attacked = false;
            // Leaves only once the boss has been hurt, has attacked and the ship's hp has dropped
            // below 30000.
            for (long end = System.currentTimeMillis() + 60000; !(hurt && attacked && flags < 30000); Thread.sleep(20)) {
                assertTrue("boss " + level + " attacks, hits the ship and takes hits in time", System.currentTimeMillis() < end);
                hurt |= num(boss, "hp") < full;
                // hurt is sampled before this reset, so a hit still counts although the boss never
                // loses hp overall.
                Game.setOf(boss, "hp", full); // kept alive until all is seen
                int now = game.getInt(S, "hp");
                // bosses 1-3 run an attack; boss 4's arms grab the ship when it closes in (phase 3)
                attacked |= level < 4 ? is(boss, "attacking") : num(stage, "boss.bossPattern.phase") == 3 && now < flags;
                flags = now;
            }
            // With hp 1 the next hit kills it; state 1 is then taken as its death sequence.
            Game.setOf(boss, "hp", 1);
            game.waitFor("boss " + level + " dies", new Game.Condition() {
                public boolean holds(Game g) throws Exception { return num(boss, "state") == 1; }
            }, BattleTest.WAIT);
            // gameState stays 1 while the boss is dying and visible, and turns 3 only after it is
            // neither visible nor alive.
            assertEquals("not won while the death volley plays", 1, game.getInt(S, "gameState"));
            assertTrue(is(boss, "visible"));
            BattleTest.waitInt(game, S, "gameState", 3);
            assertFalse("won once the boss is gone", is(boss, "visible") || is(boss, "alive"));
            BattleTest.waitScene(game, null);
        }
    }

    @Test
    public void entityManagerPairsEachWaveTypeWithItsBehaviourAndStartsEverySprite() throws Exception {
        Object stage = Game.of(BattleTest.built(game), "gameStage");
        game.set(S, "cancelled", true); // the wave thread stays idle; the waves are started here
        for (int k = 0; k < 8; k++) {
            // Starting the wave directly leaves the new EntityManager in "wave" and the wave type
            // in GameStage's static "stage".
            Game.invoke(stage, "startWave" + k);
            Object wave = Game.of(stage, "wave");
            assertEquals(k, game.getInt("unnamed.GameStage", "stage"));
            Object[] handlers = (Object[]) Game.of(wave, "handlers");
            Object[] sprites = (Object[]) Game.of(wave, "entities");
            // One handler per sprite slot, each of the class BEHAVIOUR names for this type.
            assertEquals(sprites.length, handlers.length);
            for (int i = 0; i < handlers.length; i++) {
                assertEquals("wave type " + k, "unnamed." + BEHAVIOUR[k], handlers[i].getClass().getName());
                assertTrue("sprite " + i + " of wave type " + k + " is on its way", is(sprites[i], "alive"));
            }
        }
    }

    @Test
    public void aWaveWithAnEmptySlotStartsAndEndsOnceItsSpritesAreGone() throws Exception {
        Object scene = BattleTest.built(game);
        game.set(S, "cancelled", true); // the wave thread stays idle; the wave is built here
        Object stage = Game.of(scene, "gameStage");
        Object[] full = ((Object[][]) Game.of(stage, "waves"))[7];
        // The array is built with the game loader's PlayerSprite type so it matches the
        // constructor's parameter; its last slot stays null.
        Object[] sprites = (Object[]) Array.newInstance(game.type("unnamed.PlayerSprite"), full.length);
        System.arraycopy(full, 0, sprites, 0, full.length - 1); // the last slot stays empty
        // Set to 7, as startWave7 would set it, before the EntityManager is built.
        game.set("unnamed.GameStage", "stage", 7);
        // Takes the first public constructor, the one that accepts sprites, scene and stage.
        Object wave = game.type("unnamed.EntityManager").getConstructors()[0].newInstance(sprites, scene, stage);
        // Every non-null sprite is marked dead, so updateAll must skip the null slot and still
        // report the wave ended.
        for (int i = 0; i < sprites.length - 1; i++) Game.setOf(sprites[i], "alive", false);
        assertTrue("ended", (Boolean) Game.invoke(wave, "updateAll"));
    }

    private static boolean waveThreadRuns() {
        // Looks through the stacks of every live thread for a GameStage.run frame and treats one
        // as the wave thread running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) if (e.getClassName().equals("unnamed.GameStage") && e.getMethodName().equals("run")) return true;
        }
        return false;
    }

    @Test
    public void releasingTheStageEndsItsWaveThread() throws Exception {
        final Object stage = Game.of(BattleTest.battle(game), "gameStage");
        game.waitFor("the first wave", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return Game.of(stage, "wave") != null; }
        }, BattleTest.WAIT);
        assertTrue(waveThreadRuns());
        // After release, waits up to 5 seconds for every GameStage.run frame to vanish.
        Game.invoke(stage, "release");
        game.waitFor("the wave thread ends", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return !waveThreadRuns(); }
        }, 5000);
    }

    /**
     * EntityManager calls show() in phase 3 and hide() in phase 2: the sprite fires, then heads for
     * the ship. Waves 6 and 7 fire from their airship (slot 0) and chase with the others.
     */
    private void showFiresAndHideChases(Object scene, int type) throws Exception {
        Object stage = Game.of(scene, "gameStage");
        Game.invoke(stage, "startWave" + type);
        Object wave = Game.of(stage, "wave");
        // Type 7's handler keeps its step in "state"; the other handlers keep it in "phase".
        String phase = type == 7 ? "state" : "phase", name = BEHAVIOUR[type];
        for (int step = 3; step >= 2; step--) {
            // For types 6 and 7 the hide step uses slot 1, because slot 0 is the airship that only
            // fires.
            int slot = step == 2 && type >= 6 ? 1 : 0;
            Object handler = ((Object[]) Game.of(wave, "handlers"))[slot];
            Object sprite = ((Object[]) Game.of(wave, "entities"))[slot];
            assertEquals("unnamed." + name, handler.getClass().getName());
            Game.invoke(sprite, "setPosition", 0, 200); // out of reach, above-left of the ship
            Game.setOf(handler, phase, step);
            // Setting lastTime to 0 makes the handler's timed wait look long expired, so it acts
            // on this very update.
            if (type >= 6) Game.setOf(handler, "lastTime", 0L); // its wait is over
            Game.invoke(wave, "updateAll");
            if (step == 3) {
                assertTrue(name + " fires on show", is(sprite, "visible"));
            } else {
                assertTrue(name + " moves on hide", is(sprite, "moving"));
                // Positive shifts mean the sprite moves right and down from (0, 200), towards the
                // ship.
                assertTrue(name + " heads for the ship", num(sprite, "shiftX") > 0 && num(sprite, "shiftY") > 0);
            }
        }
    }

    @Test
    public void everyChasingBehaviourFiresOnShowAndHeadsForTheShipOnHide() throws Exception {
        Object scene = BattleTest.built(game);
        game.set(S, "cancelled", true); // the wave thread stays idle; EntityManager is driven here
        // Covers types 2 to 7 only.
        for (int type = 2; type < 8; type++) showFiresAndHideChases(scene, type);
    }
}
