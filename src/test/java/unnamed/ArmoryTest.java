/*
 * Drives the armory through the running game held by the Game helper. Each test boots to the main
 * menu, writes a save into the settings and enters the armory via continue. It then presses keys
 * and checks the armory screen's fields and the settings, read and written by class and field
 * name. Every key step waits until the armory takes input again, so assertions do not read a
 * half-finished action. The game is stopped after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The armory (PlayScreen): categories, buy, equip, upgrade, repair, the battle gate and leaving. */
public class ArmoryTest {
    /**
     * Class names: the settings with their save and load calls, and the screen holder whose
     * currentScreen is the shown screen.
     */
    static final String S = "unnamed.GameSettings", SCR = "unnamed.Screen";
    private Game game;

    /**
     * Runs even when a test fails, so no game keeps running into the next test.
     */
    @After
    public void halt() throws Exception {
        if (game != null) game.stop();
    }

    /** An instance field of a game object. */
    static Object f(Object o, String name) throws Exception {
        return Game.of(o, name);
    }

    /**
     * Reads any boxed Number field as an int.
     */
    static int i(Object o, String name) throws Exception {
        return ((Number) f(o, name)).intValue();
    }

    static Object screen(Game g) throws Exception {
        return g.get(SCR, "currentScreen");
    }

    /**
     * Compares the full class name, so only that exact class matches; it returns false while no
     * screen is set.
     */
    static boolean on(Game g, String simpleName) throws Exception {
        Object s = screen(g);
        return s != null && s.getClass().getName().equals("unnamed." + simpleName);
    }

    static Game toMenu() throws Exception {
        return toMenu(false);
    }

    /** Boots the game, answers the sound prompt and passes the menu intro. */
    static Game toMenu(boolean sound) throws Exception {
        // One 40-second deadline covers all three waits below.
        Game g = Game.start();
        long end = System.currentTimeMillis() + 40000;
        while (!on(g, "MenuScreen")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no menu");
            // SOFT_LEFT answers the sound prompt with sound on and SOFT_RIGHT with sound off;
            // other screens are polled every 100 ms.
            if (on(g, "SoundPrompt")) g.press(sound ? Game.SOFT_LEFT : Game.SOFT_RIGHT); else Thread.sleep(100);
        }
        // Any key ends the intro; digit 0 has no meaning in the open menu.
        while (g.getInt("unnamed.MenuScreen", "sceneState") != -1) {
            if (System.currentTimeMillis() > end) throw new AssertionError("menu intro did not end");
            g.press('0');
        }
        // Callers press menu keys next, so this waits for panelState 3 as well.
        while (i(screen(g), "panelState") != 3) {
            if (System.currentTimeMillis() > end) throw new AssertionError("menu did not open");
            Thread.sleep(50);
        }
        return g;
    }

    /** Menu "continue" with a save holding this money, hp and armour points: the armory. */
    static Game toArmory(int money, int hp, int armour) throws Exception {
        return toArmory(toMenu(), money, hp, armour);
    }

    static Game toArmory(Game g, int money, int hp, int armour) throws Exception {
        // Loads the saved score first so fields not set here keep their saved values, then
        // overwrites money, hp and armour and saves them.
        g.call(S, "loadScoreData");
        g.set(S, "money", money);
        g.set(S, "hp", hp);
        g.set(S, "armor", armour);
        g.call(S, "saveScoreData");
        // The saved flag in the options is what offers continue; the assertion checks the cursor
        // is already on it before FIRE.
        g.set(S, "gameSaved", true);
        g.call(S, "saveOptions");
        assertEquals("the cursor starts on continue", 1, g.getInt("unnamed.MenuScreen", "menuIndex"));
        g.press(Game.FIRE);
        g.waitForType(SCR, "currentScreen", "PlayScreen", 30000);
        // PlayScreen is shown before it reads keys, so the input wait follows.
        waitInput(g);
        return g;
    }

    /** Waits until the armory reads keys again (message over, input on). */
    static void waitInput(Game g) throws Exception {
        // Captures the screen once, so the condition follows this armory object: mode 6, not busy,
        // and input enabled on the screen holder.
        final Object p = screen(g);
        g.waitFor("armory input", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return i(p, "mode") == 6 && !(Boolean) f(p, "busy") && (Boolean) g.get(SCR, "inputEnabled");
            }
        }, 30000);
    }

    /** Presses a key in the armory and waits until it takes keys again. */
    static void arm(Game g, int key) throws Exception {
        g.press(key);
        waitInput(g);
    }

    /** FIRE on an item that asks first: its dialog opens. */
    static String open(Game g) throws Exception {
        final Object p = screen(g);
        g.press(Game.FIRE);
        g.waitFor("a confirm dialog", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return i(p, "mode") == 2; }
        }, 30000);
        // The dialog's question is promptTexts indexed by the armory's state.
        return ((String[]) f(p, "promptTexts"))[i(p, "state")];
    }

    /** Confirms a dialog with FIRE and returns the message the armory shows for it. */
    static String confirm(Game g) throws Exception {
        // Fails at once if no dialog is open, instead of firing into another mode.
        assertEquals("a confirm dialog is open", 2, i(screen(g), "mode"));
        return fireMessage(g);
    }

    /** Presses FIRE and returns the short message (~4 frames) the armory shows, caught while it shows. */
    static String fireMessage(Game g) throws Exception {
        Object p = screen(g);
        String[] texts = (String[]) f(p, "promptTexts");
        // Uses a raw press and release around the loop, so the message can be sampled while it
        // shows.
        g.key("keyPressed", Game.FIRE);
        String seen = null;
        long end = System.currentTimeMillis() + 5000;
        while (seen == null && System.currentTimeMillis() < end) {
            int st = i(p, "state");
            // Polls every 2 ms for up to 5 s. A text counts only while the armory is busy in mode
            // 5 with a state other than 0, 1, 6 or 9; if none appears, seen stays null.
            if ((Boolean) f(p, "busy") && i(p, "mode") == 5 && st != 0 && st != 1 && st != 6 && st != 9) seen = texts[st];
            else Thread.sleep(2);
        }
        // Waits for input after the release so the next step starts from a settled armory.
        g.key("keyReleased", Game.FIRE);
        waitInput(g);
        return seen;
    }

    static int[] ints(Game g, String name) throws Exception {
        // Int arrays of the settings, such as the 7-entry owned and equipped item flags.
        return (int[]) g.get(S, name);
    }

    @Test
    public void upDownChangeCategoryLeftRightChangeItemWithItsInfo() throws Exception {
        // 2000 money with full hp and armour: the armory opens on category 0 with weapon 0
        // equipped.
        game = toArmory(2000, 100, 100);
        Object p = screen(game);
        assertEquals("\u91D1\u989D\uFF1A2000", f(p, "moneyText"));
        assertEquals(0, i(p, "category"));
        assertEquals("weapon 1 is equipped", "\u5DF2\u88C5\u5907", f(p, "infoText"));
        arm(game, Game.RIGHT);
        assertEquals(1, i(p, "selectedIndex"));
        assertEquals("\u4EF7\u683C\uFF1A1200", f(p, "infoText"));
        arm(game, Game.LEFT);
        // From index 1, two LEFTs go to 0 and then wrap to 3, the last of the four weapons.
        arm(game, Game.LEFT);
        assertEquals("left wraps to the last weapon", 3, i(p, "selectedIndex"));
        assertEquals("\u4EF7\u683C\uFF1A5000", f(p, "infoText"));
        arm(game, Game.DOWN);
        assertEquals(1, i(p, "category"));
        assertEquals("armour II costs 1500", "\u4EF7\u683C\uFF1A1500", f(p, "infoText"));
        arm(game, Game.DOWN);
        assertEquals(2, i(p, "category"));
        assertEquals("the tracking missile is equipped", "\u5DF2\u88C5\u5907", f(p, "infoText"));
        // Category 2's items keep indices across the whole list, so RIGHT lands on 6.
        arm(game, Game.RIGHT);
        assertEquals(6, i(p, "selectedIndex"));
        assertEquals("\u4EF7\u683C\uFF1A1500", f(p, "infoText"));
        // Three UPs from category 2 go to 1, then 0, then wrap to 4.
        arm(game, Game.UP);
        arm(game, Game.UP);
        arm(game, Game.UP);
        assertEquals("up wraps to start battle", 4, i(p, "category"));
    }

    @Test
    public void buyTakesTheMoneyAndEquipsTheItem() throws Exception {
        game = toArmory(2000, 100, 100);
        // Item 1 costs 1200, so buying it from 2000 leaves 800.
        arm(game, Game.RIGHT);
        assertEquals("\u662F\u5426\u8D2D\u4E70\uFF1F", open(game));
        assertEquals("\u6210\u529F\u8D2D\u4E70\uFF01", confirm(game));
        assertEquals(800, game.getInt(S, "money"));
        assertEquals("\u91D1\u989D\uFF1A800", f(screen(game), "moneyText"));
        assertEquals(1, ints(game, "ownedItems")[1]);
        // The weapon setting is the item index plus 1, and buying moves the equipped flag from
        // item 0 to item 1.
        assertEquals(2, game.getInt(S, "weapon"));
        assertEquals(1, ints(game, "equippedItems")[1]);
        assertEquals("the old weapon is taken off", 0, ints(game, "equippedItems")[0]);
        assertEquals("\u5DF2\u88C5\u5907", f(screen(game), "infoText"));
    }

    @Test
    public void equipAnOwnedItem() throws Exception {
        game = toMenu();
        // Items 0, 1, 4 and 5 are owned and saved before entering, so item 1 shows as owned and
        // FIRE asks to equip it.
        game.set(S, "ownedItems", new int[] {1, 1, 0, 0, 1, 1, 0});
        game.call(S, "saveStageData");
        toArmory(game, 2000, 100, 100);
        arm(game, Game.RIGHT);
        assertEquals("\u5DF2\u62E5\u6709", f(screen(game), "infoText"));
        assertEquals("\u662F\u5426\u88C5\u5907\uFF01", open(game));
        confirm(game);
        assertEquals(2, game.getInt(S, "weapon"));
        assertEquals(0, ints(game, "equippedItems")[0]);
        assertEquals(1, ints(game, "equippedItems")[1]);
        assertEquals("equipping is free", 2000, game.getInt(S, "money"));
        assertEquals("\u5DF2\u88C5\u5907", f(screen(game), "infoText"));
    }

    @Test
    public void notEnoughMoneyChangesNothing() throws Exception {
        // Item 2's price is above 1000. hp 50 sets up the repair check further down.
        game = toArmory(1000, 50, 100);
        arm(game, Game.RIGHT);
        arm(game, Game.RIGHT);
        open(game);
        assertEquals("\u91D1\u989D\u4E0D\u8DB3\uFF01", confirm(game));
        assertEquals(1000, game.getInt(S, "money"));
        assertEquals(0, ints(game, "ownedItems")[2]);
        assertEquals("the equipped weapon stays", 1, game.getInt(S, "weapon"));
        assertEquals(1, ints(game, "equippedItems")[0]);
        assertEquals(0, ints(game, "equippedItems")[2]);
        // repair of 50 hp costs 100 but the money was set short below
        game.set(S, "money", 99);
        // Three DOWNs from category 0 reach category 3, the repair row.
        arm(game, Game.DOWN);
        arm(game, Game.DOWN);
        arm(game, Game.DOWN);
        open(game);
        assertEquals("\u91D1\u989D\u4E0D\u8DB3\uFF01", confirm(game));
        assertEquals(99, game.getInt(S, "money"));
        assertEquals(50, game.getInt(S, "hp"));
    }

    @Test
    public void upgradeArmourUpToTheTopLevel() throws Exception {
        game = toArmory(2000, 100, 100);
        // Upgrading armour from level 1 to 2 costs 1500 and raises armor from 100 to 130.
        arm(game, Game.DOWN);
        assertEquals("\u662F\u5426\u5347\u7EA7\uFF1F", open(game));
        assertEquals("\u6210\u529F\u5347\u7EA7\uFF01", confirm(game));
        assertEquals(2, game.getInt(S, "armorLevel"));
        assertEquals(130, game.getInt(S, "armor"));
        assertEquals(500, game.getInt(S, "money"));
        open(game);
        assertEquals("\u91D1\u989D\u4E0D\u8DB3\uFF01", confirm(game));
        assertEquals("level III costs 2500", 2, game.getInt(S, "armorLevel"));
        assertEquals(500, game.getInt(S, "money"));
        // Level 3 costs 2500 and raises armor to 200. Exactly 2500 leaves 0, so equal money is
        // enough.
        game.set(S, "money", 2500);
        open(game);
        assertEquals("\u6210\u529F\u5347\u7EA7\uFF01", confirm(game));
        assertEquals(3, game.getInt(S, "armorLevel"));
        assertEquals(200, game.getInt(S, "armor"));
        assertEquals(0, game.getInt(S, "money"));
        assertEquals("\u9876\u7EA7", f(screen(game), "infoText"));
        // At level 3 FIRE opens no dialog, so fireMessage catches the message without open.
        assertEquals("at the top level the key only tells so", "\u5DF2\u6700\u9AD8\u7EA7\uFF01", fireMessage(game));
        assertEquals(3, game.getInt(S, "armorLevel"));
        assertEquals(0, game.getInt(S, "money"));
    }

    @Test
    public void repairCostsTwiceTheMissingPoints() throws Exception {
        // Missing 40 hp and 30 armour. Two UPs go 0 to 4 (wrap) and then 3.
        game = toArmory(2000, 60, 70);
        arm(game, Game.UP);
        arm(game, Game.UP);
        assertEquals(3, i(screen(game), "category"));
        assertEquals("\u662F\u5426\u4FEE\u590D?", open(game));
        assertEquals("\u5DF2\u4FEE\u590D\uFF01", confirm(game));
        assertEquals("(40 hp + 30 armour) x 2", 2000 - 140, game.getInt(S, "money"));
        assertEquals(100, game.getInt(S, "hp"));
        assertEquals(100, game.getInt(S, "armor"));
    }

    @Test
    public void startBattleOpensTheOfferUnlessActivated() throws Exception {
        // Without hintOn, start battle opens the Stage screen with option 1 selected instead of
        // the battle.
        game = toArmory(2000, 100, 100);
        arm(game, Game.UP);
        game.press(Game.FIRE);
        game.waitForType(SCR, "currentScreen", "Stage", 30000);
        assertEquals("activation offer", 1, i(screen(game), "selectedOption"));
        assertFalse((Boolean) game.get(S, "hintOn"));
        game.stop();

        // A second run with sound on: the menu music carries into the armory, and with hintOn set
        // start battle enters BattleScene and clears the music.
        game = toArmory(toMenu(true), 2000, 100, 100);
        assertTrue("the menu music plays in the armory", game.get(SCR, "music") != null);
        game.set(S, "hintOn", true);
        arm(game, Game.UP);
        game.press(Game.FIRE);
        game.waitForType(SCR, "currentScreen", "BattleScene", 30000);
        assertEquals("the menu music is closed", null, game.get(SCR, "music"));
    }

    @Test
    public void rightSoftSavesAndReturnsToTheMenu() throws Exception {
        // Buys item 1, leaving 800, so there is new data to find saved after leaving.
        game = toArmory(2000, 100, 100);
        arm(game, Game.RIGHT);
        open(game);
        confirm(game);
        game.press(Game.SOFT_RIGHT);
        game.waitForType(SCR, "currentScreen", "MenuScreen", 30000);
        assertEquals("the frame is released for the next story", null, game.get(SCR, "menuFrame"));
        // Money and owned items are cleared in memory, so the reloads below pass only if leaving
        // saved them.
        game.set(S, "money", 0);
        game.set(S, "ownedItems", new int[7]);
        game.call(S, "loadScoreData");
        game.call(S, "loadStageData");
        assertEquals(800, game.getInt(S, "money"));
        assertEquals(1, ints(game, "ownedItems")[1]);
    }

    @Test
    public void theEndOfALevelsStoryOpensTheArmory() throws Exception {
        game = toMenu();
        // UP moves the cursor off continue to the row above, whose FIRE opens the new-game text;
        // SOFT_RIGHT goes on into the story.
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals("new-game text", 1, game.getInt("unnamed.MenuScreen", "sceneState"));
        game.press(Game.SOFT_RIGHT);
        game.waitForType(SCR, "currentScreen", "SceneNavigator", 30000);
        long end = System.currentTimeMillis() + 60000;
        // FIRE pages through the story for up to 60 s until the armory appears.
        while (!on(game, "PlayScreen")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the story did not end in the armory");
            game.press(Game.FIRE);
        }
        waitInput(game);
        assertEquals("\u91D1\u989D\uFF1A2000", f(screen(game), "moneyText"));
        assertEquals(null, game.get(SCR, "playScreen"));
        // Clears the flag in memory and reloads the options, showing that the story itself saved
        // gameSaved as true.
        game.set(S, "gameSaved", false);
        game.call(S, "loadOptions");
        assertTrue("the story saved the campaign", (Boolean) game.get(S, "gameSaved"));
        arm(game, Game.DOWN);
        assertEquals("keys work", 1, i(screen(game), "category"));
    }
}
