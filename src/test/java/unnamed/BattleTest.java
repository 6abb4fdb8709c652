/*
 * Tests the player's side of a battle against one game booted once for the class and shared by
 * every test. battle and built write a fresh campaign save and request scene 10003. Tests then
 * read and set fields, call the ship's methods and press keys through Game. After every test,
 * leave closes a revive offer or quits a running battle through its pause menu, so the next test
 * starts outside a battle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Battle, player side: the ship Clock in BattleScene (scene 10003) on MicroEmulator:
 * movement, automatic fire, damage, death and lives, the pause menu, lost and won.
 */
public class BattleTest {
    /**
     * WAIT is the default timeout in milliseconds for scene and state waits.
     */
    static final String S = "unnamed.GameSettings", SCREEN = "unnamed.Screen";
    static final long WAIT = 30000;
    /**
     * Shared across tests, so each test must end out of battle; tidy sees to that.
     */
    private static Game game;

    @BeforeClass
    public static void boot() throws Exception {
        game = toMenu();
    }

    @AfterClass
    public static void halt() throws Exception {
        game.stop();
    }

    /** Boots com.GameMIDlet, answers the sound prompt (no) and waits for the main menu. */
    static Game toMenu() throws Exception {
        Game g = Game.start();
        g.waitFor("the main menu", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                // The condition is checked repeatedly, so SOFT_RIGHT (sound off) is pressed on
                // each check that finds the prompt taking input, until the menu shows.
                if ("unnamed.SoundPrompt".equals(g.typeOf(SCREEN, "currentScreen")) && (Boolean) g.get(SCREEN, "inputEnabled")) {
                    g.press(Game.SOFT_RIGHT);
                }
                return "unnamed.MenuScreen".equals(g.typeOf(SCREEN, "currentScreen"));
            }
        }, 60000);
        return g;
    }

    /**
     * Starts a campaign save (new game defaults, campaign on), changes it by name/value pairs,
     * saves it and opens the battle as PlayScreen does; returns once the battle runs.
     */
    static Object battle(Game g, Object... settings) throws Exception {
        built(g, settings);
        g.waitForType(SCREEN, "currentScreen", "BattleScene", WAIT);
        return g.get(SCREEN, "currentScreen");
    }

    /** As battle, but returns the BattleScene as soon as it is built, before its first wave. */
    static Object built(Game g, Object... settings) throws Exception {
        // resetSettings gives new-game values. Setting lives to 0 means a death ends the battle
        // unless a test sets lives itself.
        g.call(S, "resetSettings");
        g.set(S, "gameSaved", true);
        g.set(S, "lives", 0);
        // settings must be name/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < settings.length; i += 2) g.set(S, (String) settings[i], settings[i + 1]);
        g.call(S, "saveScoreData");
        // The wait below compares against this object by identity, so only a newly built
        // BattleScene satisfies it.
        final Object before = g.get(SCREEN, "currentScene");
        g.set(SCREEN, "transitionPending", true);
        g.call(SCREEN, "requestScene", 10003);
        g.waitFor("a new BattleScene", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                Object o = g.get(SCREEN, "currentScene");
                return o != before && o != null && o.getClass().getName().equals("unnamed.BattleScene");
            }
        }, WAIT);
        return g.get(SCREEN, "currentScene");
    }

    /** Ends a battle still in play through its pause menu (quit), so no battle outlives a test. */
    static void leave(Game g) throws Exception {
        g.waitFor("no splash", new Game.Condition() { // a battle built but not yet shown is waited for
            public boolean holds(Game g) throws Exception { return !"unnamed.SplashScreen".equals(g.typeOf(SCREEN, "currentScreen")); }
        }, WAIT);
        if ("unnamed.Stage".equals(g.typeOf(SCREEN, "currentScreen"))) { // the revive offer: close it
            g.press(Game.SOFT_RIGHT);
            Thread.sleep(1500);
        }
        if (!"unnamed.BattleScene".equals(g.typeOf(SCREEN, "currentScreen"))) return;
        Object scene = g.get(SCREEN, "currentScreen");
        // State 1 is play, and SOFT_RIGHT opens the pause menu (state 4). There selection 1 is
        // quit, so DOWN moves off continue (0) before FIRE. Other states only wait for the scene
        // change.
        int state = g.getInt(S, "gameState");
        if (state == 1) g.press(Game.SOFT_RIGHT);
        if (state == 1 || state == 4) {
            if (num(scene, "menuSelection") == 0) g.press(Game.DOWN);
            g.press(Game.FIRE);
        }
        waitScene(g, null);
    }

    /** Waits until the scene change in progress is done (and, if named, that scene is shown). */
    static void waitScene(Game g, final String simpleName) throws Exception {
        g.waitFor("the next scene", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                String t = g.typeOf(SCREEN, "currentScreen");
                // Holds once the shown screen is neither the battle nor the splash between scenes;
                // a name narrows it to that screen.
                return t != null && !t.endsWith("BattleScene") && !t.endsWith("SplashScreen")
                        && (simpleName == null || t.equals("unnamed." + simpleName));
            }
        }, WAIT);
    }

    static int num(Object o, String path) throws Exception {
        // path may name nested fields with dots, as in gameStage.wave.
        return ((Number) Game.of(o, path)).intValue();
    }

    static void waitInt(Game g, final String cls, final String name, final int value) throws Exception {
        g.waitFor(cls + "." + name + " == " + value, new Game.Condition() {
            public boolean holds(Game g) throws Exception { return g.getInt(cls, name) == value; }
        }, WAIT);
    }

    /** Holds a key for a while: long enough for the ship to reach the edge from anywhere. */
    private void hold(int keyCode) throws Exception {
        game.key("keyPressed", keyCode);
        Thread.sleep(1500);
        game.key("keyReleased", keyCode);
        Thread.sleep(100);
    }

    @After
    public void tidy() throws Exception {
        // Leaves any battle still running after each test.
        leave(game);
    }

    @Test
    public void armoryStartsTheBattleAndTheShipMovesWithArrowsAndDigitsWithinTheScreen() throws Exception {
        // Opens the armory (scene 10002) from a fresh campaign save. hintOn lets start battle
        // enter the battle instead of the offer.
        game.call(S, "resetSettings");
        game.set(S, "gameSaved", true);
        game.set(S, "hintOn", true); // the activation, set by test code only
        game.set(SCREEN, "transitionPending", true);
        game.call(SCREEN, "requestScene", 10002);
        game.waitForType(SCREEN, "currentScreen", "PlayScreen", WAIT);
        Thread.sleep(500);
        game.press(Game.UP); // the last row: start battle
        game.press(Game.FIRE);
        game.waitForType(SCREEN, "currentScreen", "BattleScene", WAIT);
        Object ship = Game.of(game.get(SCREEN, "currentScreen"), "player");
        game.set(S, "hp", 30000); // keeps the ship alive whatever hits it meanwhile
        // posX 120 is the middle of the 240 px wide screen.
        assertEquals("starts bottom centre", 120, num(ship, "posX"));

        // The ship stops 18 px from the left and right edges, 28 px from the top and 18 px from
        // the bottom of 240 x 320. Keys 2, 4 and 8 move up, left and down like the arrows, and
        // facing follows the last direction.
        hold(Game.LEFT);
        assertEquals(18, num(ship, "posX"));
        assertEquals("faces left", 3, game.getInt(S, "facing"));
        hold('2');
        assertEquals(28, num(ship, "posY"));
        assertEquals("faces up", 2, game.getInt(S, "facing"));
        hold(Game.RIGHT);
        assertEquals(240 - 18, num(ship, "posX"));
        hold('8');
        assertEquals(320 - 18, num(ship, "posY"));
        hold('4');
        assertEquals(18, num(ship, "posX"));
        hold(Game.UP);
        assertEquals(28, num(ship, "posY"));
        assertTrue("the whole ship stays on screen", num(ship, "x") >= 0 && num(ship, "y") >= 0);
    }

    /** The shots in flight: the weapon's shared list. */
    private Set<Object> shots(int millis) throws Exception {
        // Samples the list every 10 ms and collects distinct shot objects. The vector is locked
        // during the copy because shots are added and removed while it is iterated.
        Set<Object> seen = new HashSet<Object>();
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Vector items = (Vector) game.get("unnamed.ShotPattern", "items");
            synchronized (items) {
                seen.addAll(items);
            }
        }
        return seen;
    }

    /** The newest shot (or group) in flight. */
    private Object newest() throws Exception {
        for (long end = System.currentTimeMillis() + WAIT;; Thread.sleep(5)) {
            Vector items = (Vector) game.get("unnamed.ShotPattern", "items");
            synchronized (items) {
                // Returns as soon as the list holds a shot. If WAIT passes with it still empty,
                // lastElement throws NoSuchElementException.
                if (!items.isEmpty() || System.currentTimeMillis() > end) return items.lastElement();
            }
        }
    }

    @Test
    public void theShipFiresOnItsOwnWithTheEquippedWeaponsPattern() throws Exception {
        // Weapon 1 shots are single int arrays with y at index 2. The same array is read again 60
        // ms later, so a smaller y shows it is moved in place.
        battle(game, "weapon", 1);
        assertTrue("several shots a second without a key", shots(1000).size() >= 4);
        int[] shot = (int[]) newest();
        int y = shot[2];
        Thread.sleep(60);
        assertTrue("weapon 1 shots fly up", shot[2] < y);
        leave(game);

        // Weapon 3 shots are int[3][] groups. All three share index 2, and index 1 steps by 6 from
        // one shot to the next.
        battle(game, "weapon", 3);
        assertTrue("weapon 3 keeps firing", shots(1000).size() >= 4);
        int[][] group = (int[][]) newest();
        assertEquals("three shots at a time", 3, group.length);
        assertEquals("in a row", group[0][2], group[2][2]);
        assertEquals("6 px apart", 6, group[0][1] - group[1][1]);
        y = group[0][2];
        Thread.sleep(30);
        assertTrue("weapon 3 shots fly up", group[0][2] < y);
    }

    @Test
    public void enemyHitsTakeTheArmourFirstThenHpAndTheHudBarsFollow() throws Exception {
        Object scene = battle(game);
        final Object ship = Game.of(scene, "player");
        int full = num(ship, "energyBarWidth");
        // Waits up to 60 s for enemies to land each hit. hp is then raised to 30000 so the ship
        // outlives the remaining checks.
        game.waitFor("a first hit", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return g.getInt(S, "armor") < 100; }
        }, 60000);
        assertEquals("the armour is hit first", 100, game.getInt(S, "hp"));
        assertTrue("armour bar shorter", num(ship, "energyBarWidth") < full);
        assertEquals("hp bar full", full, num(ship, "powerBarWidth"));
        game.waitFor("a hit on the hp", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return g.getInt(S, "hp") < 100; }
        }, 60000);
        game.set(S, "hp", 30000);
        assertTrue("only once the armour is gone", game.getInt(S, "armor") <= 0);
        assertEquals(0, num(ship, "energyBarWidth"));
        assertTrue("hp bar shorter", num(ship, "powerBarWidth") < full);
    }

    @Test
    public void armourTakesWholeHitsUntilSpentThenHpAndTheShieldStopsAHitAndRecharges() throws Exception {
        Object ship = Game.of(battle(game, "bonusItem", 6), "player"); // shield equipped
        game.set(S, "cancelled", true); // the game-level freeze: no enemy moves or shoots meanwhile
        // takeDamage is called directly, so the amounts are exact.
        Game.invoke(ship, "takeDamage", 30);
        assertEquals("the shield takes the first hit", 100, game.getInt(S, "armor"));
        assertFalse((Boolean) Game.of(ship, "shieldUp"));
        Game.invoke(ship, "takeDamage", 30);
        assertEquals(70, game.getInt(S, "armor"));
        // 70 armour takes the whole 90 hit: the armour is spent and hp is untouched, not split.
        Game.invoke(ship, "takeDamage", 90);
        assertEquals("the armour takes a whole hit", 100, game.getInt(S, "hp"));
        assertEquals(0, num(ship, "energyBarWidth"));
        Game.invoke(ship, "takeDamage", 25);
        assertEquals(75, game.getInt(S, "hp"));
        int bar = num(ship, "powerBarWidth");
        assertTrue(bar > 0 && bar < 60);
        Game.setOf(ship, "hurtTime", System.currentTimeMillis() - 4100); // the recharge time has passed
        // 300 ms gives the running ship time to raise shieldUp again.
        Thread.sleep(300);
        assertTrue("the shield is back", (Boolean) Game.of(ship, "shieldUp"));
        Game.invoke(ship, "takeDamage", 25);
        assertEquals(75, game.getInt(S, "hp"));
        game.set(S, "cancelled", false);
    }

    @Test
    public void theMissileShipsLaunchReturnsWhenEverySpriteOfTheWaveIsDead() throws Exception {
        final Object scene = battle(game, "bonusItem", 5); // the ship with the two homing missiles
        game.waitFor("a wave", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return Game.of(scene, "gameStage.wave") != null; }
        }, WAIT);
        game.set(S, "cancelled", true); // the wave thread keeps this wave meanwhile
        Thread.sleep(200);
        // Every sprite of the wave is marked dead before launch runs.
        for (Object sprite : (Object[]) Game.of(scene, "gameStage.wave.entities")) Game.setOf(sprite, "alive", false);
        final Object missile = ((Object[]) Game.of(scene, "player.arrows"))[0];
        final Exception[] failed = {null};
        // launch runs on a daemon thread joined for 5 s, so a launch that never returns fails the
        // assertion without keeping the JVM alive.
        Thread launch = new Thread() {
            public void run() {
                try {
                    Game.invoke(missile, "launch", 100, 200);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        };
        launch.setDaemon(true);
        launch.start();
        launch.join(5000);
        game.set(S, "cancelled", false);
        assertFalse("the launch returns", launch.isAlive());
        assertEquals(null, failed[0]);
    }

    /** Empties armour and hp through the ship's own damage method. */
    private static void kill(Object ship) throws Exception {
        // Under the whole-hit rule, the first 500 is spent on the armour and the second empties
        // hp.
        Game.invoke(ship, "takeDamage", 500);
        Game.invoke(ship, "takeDamage", 500);
    }

    @Test
    public void atZeroHpTheShipExplodesLosesALifeRespawnsAndWithoutLivesTheBattleIsLostToTheArmory() throws Exception {
        // armorLevel 2 makes full armour 130, which the respawn check expects.
        Object scene = battle(game, "armorLevel", 2);
        Object ship = Game.of(scene, "player");
        game.set(S, "lives", 1); // one life, as a paid revive gives
        // Death goes to playerState 1 and then the revive offer. Closing it unpaid spends the one
        // life on a respawn.
        kill(ship);
        waitInt(game, S, "playerState", 1); // exploding
        assertFalse("the ship stops", (Boolean) Game.of(ship, "alive"));
        game.waitForType(SCREEN, "currentScreen", "Stage", WAIT); // the revive offer
        game.press(Game.SOFT_RIGHT); // closed unpaid
        waitInt(game, S, "playerState", 3); // respawned
        assertEquals("a life is used", 0, game.getInt(S, "lives"));
        assertEquals(100, game.getInt(S, "hp"));
        assertEquals("armour refilled", 130, game.getInt(S, "armor"));
        assertEquals(120, num(ship, "posX"));
        assertEquals(1, game.getInt(S, "gameState"));

        // With no life left, the second death loses (gameState 2). gameSaved is set, so the game
        // returns to the armory.
        kill(ship);
        game.waitForType(SCREEN, "currentScreen", "Stage", WAIT);
        game.press(Game.SOFT_RIGHT);
        waitInt(game, S, "gameState", 2);
        waitScene(game, "PlayScreen"); // a campaign goes back to the armory
    }

    @Test
    public void withoutACampaignADeathLosesEvenWithALifeAndTheSaveIsResetToTheMenu() throws Exception {
        // With gameSaved false the death loses despite lives 1, and the saved score goes back to
        // level 1 and 2000 money.
        Object ship = Game.of(battle(game, "gameSaved", false, "level", 3, "money", 9000), "player");
        game.set(S, "lives", 1);
        kill(ship);
        game.waitForType(SCREEN, "currentScreen", "Stage", WAIT);
        game.press(Game.SOFT_RIGHT);
        waitInt(game, S, "gameState", 2);
        waitScene(game, "MenuScreen");
        game.call(S, "loadScoreData");
        assertEquals(1, game.getInt(S, "level"));
        assertEquals(2000, game.getInt(S, "money"));
    }

    @Test
    public void pauseMenuChoosesWithUpDownContinuesAndQuitsWithHpAndArmourRestoredAndSaved() throws Exception {
        // In the pause menu, 0 is continue and 1 is quit, and DOWN and UP wrap between them.
        Object scene = battle(game, "armorLevel", 2);
        game.press(Game.SOFT_RIGHT);
        assertEquals("paused", 4, game.getInt(S, "gameState"));
        game.press(Game.DOWN);
        assertEquals(1, num(scene, "menuSelection"));
        game.press(Game.DOWN);
        assertEquals("wraps", 0, num(scene, "menuSelection"));
        game.press(Game.UP);
        assertEquals("wraps", 1, num(scene, "menuSelection"));
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals("continue", 1, game.getInt(S, "gameState"));

        // hp and armour are low before quitting. Clearing them and reloading shows that quit
        // restored and saved 100 and 130 (armour level 2).
        game.set(S, "hp", 40);
        game.set(S, "armor", 5);
        game.press(Game.SOFT_RIGHT);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        waitScene(game, "MenuScreen");
        game.set(S, "hp", 0);
        game.set(S, "armor", 0);
        game.call(S, "loadScoreData");
        assertEquals("hp restored and saved", 100, game.getInt(S, "hp"));
        assertEquals("armour restored and saved", 130, game.getInt(S, "armor"));
    }

    @Test
    public void aWonStageAddsLevelTimes2000MoneyAndTheNextLevelSavesAndOpensTheStory() throws Exception {
        // A win at level 2 adds 2 x 2000 to 1000, so 5000 and level 3 are expected after reload.
        final Object ship = Game.of(battle(game, "level", 2, "money", 1000), "player");
        game.set(S, "gameState", 3); // the boss is dead (the enemy side's hand-over)
        // The ship flies off the top past posY -30 before the story screen opens.
        game.waitFor("the ship flies off the top", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return num(ship, "posY") < -30; }
        }, WAIT);
        waitScene(game, "SceneNavigator");
        assertEquals("the story", 2, game.getInt("unnamed.SceneNavigator", "mode"));
        game.set(S, "money", 0);
        game.set(S, "level", 0);
        game.call(S, "loadScoreData");
        assertEquals(5000, game.getInt(S, "money"));
        assertEquals(3, game.getInt(S, "level"));
    }

    @Test
    public void wonLevel4EndsTheCampaignWithTheEndingTextOnTheMenu() throws Exception {
        // Level 4 is the last: winning goes to the menu's ending text (sceneState 7), and the save
        // starts over at level 1.
        battle(game, "level", 4);
        game.set(S, "gameState", 3);
        waitScene(game, "MenuScreen");
        assertEquals("the ending text", 7, game.getInt("unnamed.MenuScreen", "sceneState"));
        game.call(S, "loadScoreData");
        assertEquals("a new campaign starts at level 1", 1, game.getInt(S, "level"));
    }
}
