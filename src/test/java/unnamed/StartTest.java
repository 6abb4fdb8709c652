/*
 * Drives the MIDlet through its start-up path (sound prompt, logo, menu intro, main menu and the
 * menu's rows) by pressing keys through Game and polling fields of the game's classes by
 * reflection. Each test boots its own game, and the @After hook stops it. Polls read whatever
 * object Screen.currentScreen holds at that moment, so a condition is re-evaluated against the
 * live screen rather than a saved reference. The static helpers read, readInt, waitScreen,
 * bootToPrompt and toMenu are package-visible and are also used by StoryTest, so their waits are
 * the shared way to reach a given screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Start: sound prompt, logo intro and the main menu, played through com.GameMIDlet. */
public class StartTest {
    private static final String SCREEN = "unnamed.Screen", MENU = "unnamed.MenuScreen", S = "unnamed.GameSettings";
    /**
     * Upper bound, in milliseconds, for each wait below.
     */
    private static final long WAIT = 60000;
    private Game game;

    @After
    public void halt() throws Exception {
        // game is still null when Game.start threw before the assignment.
        if (game != null) game.stop();
    }

    static boolean destroyed(Object midlet) throws Exception {
        // The flag is private on the MIDlet base class, so it is read by reflection; the exit test
        // polls it to know destroyApp has finished.
        Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(midlet);
    }

    /** An instance field of a game object. */
    static Object read(Object o, String name) throws Exception {
        // getDeclaredField sees only the class itself, so the loop walks up the superclasses; a
        // field declared lower in the chain shadows one of the same name higher up.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    static int readInt(Object o, String name) throws Exception {
        // Casting to Number accepts a byte, short, int or long field.
        return ((Number) read(o, name)).intValue();
    }

    /** Waits until the running screen has the field at the value. */
    static void waitScreen(Game g, final String field, final Object value) throws Exception {
        g.waitFor("currentScreen." + field + " = " + value, new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                Object s = g.get(SCREEN, "currentScreen");
                // currentScreen is null while the logo runs, hence the null check. The value is
                // compared in its boxed form, so an Integer 2 matches an int field, but a byte
                // field would box to Byte and never be equal.
                return s != null && value.equals(read(s, field));
            }
        }, WAIT);
    }

    /** Boots and waits for the sound prompt's question (after the channel logo) to take keys. */
    static Game bootToPrompt() throws Exception {
        Game g = Game.start();
        // Waits by simple class name for the prompt to become the current screen.
        g.waitForType(SCREEN, "currentScreen", "SoundPrompt", WAIT);
        waitQuestion(g);
        return g;
    }

    static void waitQuestion(Game g) throws Exception {
        // Phase 1 is the channel logo and phase 2 is the question; keys are pressed only once the
        // question is up and input is on.
        waitScreen(g, "phase", 2);
        g.waitFor("input on", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return (Boolean) g.get(SCREEN, "inputEnabled");
            }
        }, WAIT);
    }

    private static void waitLogo(Game g) throws Exception {
        g.waitFor("the logo", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                // The logo counts as running when no screen is current and logoActive is set.
                return g.get(SCREEN, "currentScreen") == null && (Boolean) g.get(SCREEN, "logoActive");
            }
        }, WAIT);
    }

    /** Boots, answers the sound prompt, sits through the logo and the menu intro, opens the menu. */
    static Game toMenu(int soundKey) throws Exception {
        Game g = bootToPrompt();
        // SOFT_LEFT answers yes and SOFT_RIGHT answers no, as the first two tests show.
        g.press(soundKey);
        g.waitForType(SCREEN, "currentScreen", "MenuScreen", WAIT);
        // The intro has to reach step 3 before FIRE opens the panel; panelState 3 is the open menu
        // the tests start from.
        waitScreen(g, "introStep", 3);
        g.press(Game.FIRE);
        waitScreen(g, "panelState", 3);
        return g;
    }

    private Object menu() throws Exception {
        return game.get(SCREEN, "currentScreen");
    }

    private void moveTo(int row) throws Exception {
        while (game.getInt(MENU, "menuIndex") != row) game.press(Game.DOWN);
    }

    @Test
    public void soundPromptShowsTheChannelLogoThenYesTurnsTheMusicOn() throws Exception {
        game = Game.start();
        game.waitForType(SCREEN, "currentScreen", "SoundPrompt", WAIT);
        Object prompt = game.get(SCREEN, "currentScreen");
        // Right after the prompt appears it is still in phase 1, the channel logo, before the
        // question.
        assertEquals("channel logo first", 1, readInt(prompt, "phase"));
        waitQuestion(game);
        game.press(Game.SOFT_LEFT);
        waitLogo(game);
        assertTrue((Boolean) game.get("com.GameMIDlet", "audio"));
        // After yes, audio is on and the screen's music field holds a MidiPlayer.
        assertEquals("menu music", "unnamed.MidiPlayer", game.typeOf(SCREEN, "music"));
    }

    @Test
    public void soundPromptNoLeavesTheMusicOffAndTheLogoPlaysThroughToTheMenu() throws Exception {
        game = bootToPrompt();
        game.press(Game.SOFT_RIGHT);
        waitLogo(game);
        assertFalse((Boolean) game.get("com.GameMIDlet", "audio"));
        // After no, the music field stays null.
        assertNull(game.get(SCREEN, "music"));
        game.waitForType(SCREEN, "currentScreen", "MenuScreen", WAIT);
        assertFalse("the logo has ended", (Boolean) game.get(SCREEN, "logoActive"));
        waitScreen(game, "introStep", 3);
        game.press(Game.FIRE);
        waitScreen(game, "panelState", 3);
        // sceneState -1 is the idle menu with no sub-scene open.
        assertEquals(-1, game.getInt(MENU, "sceneState"));
    }

    @Test
    public void menuCursorMovesAndWraps() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        // The menu opens on row 1; from row 0, UP wraps to row 5 and DOWN from row 5 wraps back to
        // 0.
        assertEquals(1, game.getInt(MENU, "menuIndex"));
        game.press(Game.UP);
        assertEquals(0, game.getInt(MENU, "menuIndex"));
        game.press(Game.UP);
        assertEquals("wraps to the last of six rows", 5, game.getInt(MENU, "menuIndex"));
        game.press(Game.DOWN);
        assertEquals(0, game.getInt(MENU, "menuIndex"));
        game.press(Game.DOWN);
        assertEquals(1, game.getInt(MENU, "menuIndex"));
    }

    @Test
    public void soundRowTogglesTheMusicAndItsLook() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        // Entry 2 of menuItemSprites is the sound row, and its frameY picks the look: 3 for off, 2
        // for on.
        Object row = ((Object[]) read(menu(), "menuItemSprites"))[2];
        assertEquals("sound-off look", 3, readInt(row, "frameY"));
        moveTo(2);
        game.press(Game.FIRE);
        assertTrue((Boolean) game.get("com.GameMIDlet", "audio"));
        game.waitForType(SCREEN, "music", "MidiPlayer", WAIT);
        // audio is checked straight after the press, but the row's frame is read only after a
        // short sleep.
        Thread.sleep(200);
        assertEquals("sound-on look", 2, readInt(row, "frameY"));
        game.press(Game.FIRE);
        assertFalse((Boolean) game.get("com.GameMIDlet", "audio"));
        Thread.sleep(200);
        assertEquals(3, readInt(row, "frameY"));
        // Toggling sound opens no sub-scene, so the menu stays idle at -1.
        assertEquals(-1, game.getInt(MENU, "sceneState"));
    }

    @Test
    public void infoRowShowsIniRecord2AndInfoTextAndBackReturns() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        moveTo(3);
        game.press(Game.FIRE);
        // Row 3 opens scene 4, the info text.
        assertEquals(4, game.getInt(MENU, "sceneState"));
        Object record2 = game.call("unnamed.DataFileReader", "loadRecord", "/config/nokia.ini", 2);
        String info = (String) game.get("unnamed.GameText", "infoText");
        assertTrue(info != null && info.length() > 0);
        // The panel shows record 2's infoText, then a newline, then GameText.infoText.
        assertEquals(read(record2, "infoText") + "\n" + info, read(game.get(MENU, "textPanel"), "text"));
        game.press(Game.SOFT_RIGHT);
        assertEquals(-1, game.getInt(MENU, "sceneState"));
    }

    @Test
    public void exitEndsTheMidletAndDestroyAppSaves() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        final Object midlet = game.get("com.GameMIDlet", "CurGameMIDlet");
        game.set(S, "money", 4321);
        game.set(S, "hp", 37);
        moveTo(4);
        // Row 4 is exit; the poll below waits until the MIDlet is marked destroyed.
        game.press(Game.FIRE);
        game.waitFor("the MIDlet destroyed", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return destroyed(midlet);
            }
        }, WAIT);
        // Fields are cleared before loading, so 4321 and 100 must come from what destroyApp saved;
        // hp was set to 37, and 100 comes back.
        game.set(S, "money", 0);
        game.set(S, "hp", 0);
        game.call(S, "loadScoreData");
        assertEquals(4321, game.getInt(S, "money"));
        assertEquals("repaired on quit", 100, game.getInt(S, "hp"));
    }

    @Test
    public void sixthRowShowsOnlyWithAContinueLabelAndOpensTheGameUrl() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        assertEquals("sms.txt ships a label: six rows", 5, game.getInt(MENU, "menuLastIndex"));
        // From row 1, UP twice goes to row 0 and then wraps to row 5.
        game.press(Game.UP);
        game.press(Game.UP);
        assertEquals(5, game.getInt(MENU, "menuIndex"));

        final String[] asked = new String[1];
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        // A proxy stands in for the emulator during the press: platformRequest records its URL and
        // returns false, and every other call goes to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            asked[0] = (String) a[0];
                            return Boolean.FALSE;
                        }
                        return m.invoke(real, a);
                    }
                }));
        try {
            game.press(Game.FIRE);
        } finally {
            // The real emulator is put back even if the press throws, so later tests are not left
            // with the proxy.
            MIDletBridge.setMicroEmulator(real);
        }
        assertEquals(game.get("unnamed.GameText", "gameUrl"), asked[0]);

        // A blank label is set, and a new menu is built by requesting scene 2 with a transition
        // pending.
        game.set("unnamed.GameText", "addMenuLabel", " ");
        final Object old = menu();
        game.set(SCREEN, "transitionPending", true);
        game.call(SCREEN, "requestScene", 2);
        game.waitFor("a new menu", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                Object m = g.get(SCREEN, "currentScreen");
                // Identity with the old menu is checked, so only a freshly built MenuScreen that
                // is fully open counts.
                return m != old && m != null && m.getClass().getName().equals(MENU) && readInt(m, "panelState") == 3;
            }
        }, WAIT);
        assertEquals("a blank label: five rows", 4, game.getInt(MENU, "menuLastIndex"));
    }

    @Test
    public void smsTxtIsReadFromAfterItsByteOrderMark() throws Exception {
        game = Game.start();
        String text = (String) game.call("unnamed.GameText", "readTextFile", "/bin/sms.txt");
        // The failure message shows the first character's code, so any character left over from
        // the byte order mark shows up there.
        assertTrue("the first line starts the text: " + (int) text.charAt(0), text.startsWith("#placeholder"));
    }

    @Test
    public void continueWithoutASaveShowsTheMessageAndReturns() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        assertEquals("continue row", 1, game.getInt(MENU, "menuIndex"));
        // FIRE is pressed without a release so the message can be seen while it is shown; the
        // release below is what the test expects to bring the menu back.
        game.key("keyPressed", Game.FIRE);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 5 ms for up to 5 seconds for scene 6 with its dialog drawn.
        while (!(game.getInt(MENU, "sceneState") == 6 && (Boolean) read(menu(), "dialogShown"))) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no message");
            Thread.sleep(5);
        }
        assertEquals("未开启游戏\n请选新战斗", read(menu(), "dialogText"));
        game.key("keyReleased", Game.FIRE);
        game.waitFor("back to the menu", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return g.getInt(MENU, "sceneState") == -1;
            }
        }, 5000);
        assertEquals(MENU, game.typeOf(SCREEN, "currentScreen"));
        // Returning to the menu must also clear the pending transition.
        assertFalse((Boolean) game.get(SCREEN, "transitionPending"));
    }

    @Test
    public void newGameWithoutASaveTypesIniRecord4AndSkipGoesToTheShipSelect() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        // UP moves from row 1 to row 0, new game; with no save it goes straight to scene 1, the
        // new-game text.
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals(1, game.getInt(MENU, "sceneState"));
        Object panel = game.get(MENU, "textPanel");
        Object record4 = game.call("unnamed.DataFileReader", "loadRecord", "/config/nokia.ini", 4);
        assertEquals(read(record4, "newGameText"), read(panel, "text"));
        int typed = readInt(panel, "charIndex");
        Thread.sleep(500);
        // charIndex grows over half a second, showing that the text types out rather than
        // appearing at once.
        assertTrue("types out", readInt(panel, "charIndex") > typed);
        // SOFT_RIGHT skips the text and opens the SceneNavigator in mode 1, the ship select.
        game.press(Game.SOFT_RIGHT);
        game.waitForType(SCREEN, "currentScreen", "SceneNavigator", WAIT);
        assertEquals("ship select", 1, game.getInt("unnamed.SceneNavigator", "mode"));
    }

    @Test
    public void newGameWithASaveAsksToClearAndOnlyYesResetsTheSave() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        game.set(S, "gameSaved", true);
        game.call(S, "saveOptions");
        game.set(S, "money", 9999);
        game.call(S, "saveScoreData");
        game.press(Game.UP);
        game.press(Game.FIRE);
        // With gameSaved true, the new-game row first opens dialog scene 6.
        assertEquals(6, game.getInt(MENU, "sceneState"));
        assertEquals("是否清空数据？", read(menu(), "dialogText"));
        assertTrue("yes first", (Boolean) read(menu(), "dialogConfirmed"));
        // The dialog starts on yes; RIGHT moves it to no, and FIRE on no returns to the menu with
        // money still at 9999.
        game.press(Game.RIGHT);
        assertFalse((Boolean) read(menu(), "dialogConfirmed"));
        game.press(Game.FIRE);
        assertEquals("no: back to the menu", -1, game.getInt(MENU, "sceneState"));
        game.call(S, "loadScoreData");
        assertEquals(9999, game.getInt(S, "money"));

        // The cursor is still on row 0, so FIRE opens the dialog again, and it starts on yes
        // again.
        game.press(Game.FIRE);
        assertEquals(6, game.getInt(MENU, "sceneState"));
        game.press(Game.FIRE);
        assertEquals("yes: the new-game text", 1, game.getInt(MENU, "sceneState"));
        game.set(S, "money", 0);
        game.set(S, "gameSaved", true);
        game.call(S, "loadScoreData");
        game.call(S, "loadOptions");
        // Yes reset the save: money is back to the default 2000, and gameSaved is false.
        assertEquals(2000, game.getInt(S, "money"));
        assertFalse((Boolean) game.get(S, "gameSaved"));
    }

    /** Yellow label pixels inside the highlight box of the dialog's yes (or no) button. */
    private int labelInBox(boolean yes) throws Exception {
        Font font = (Font) game.get("com.GameMIDlet", "font");
        Image shot = Image.createImage(240, 320);
        // Draws the dialog on a 240 by 320 image at x 40, y 100, 150 wide and 50 high, with yes or
        // no highlighted.
        game.call("unnamed.MenuFrame", "drawDialog", shot.getGraphics(), null, 40, 100, 150, 50, true, true, true, true, yes);
        // Each box is the label's width plus 8 wide and one font height tall. Yes starts at x 46,
        // and no ends at x 184; for a label 24 wide, w is 32 and the no box starts at 152.
        int w = font.stringWidth("\u786e\u5b9a") + 8, h = font.getHeight(), x = yes ? 46 : 176 + 8 - w;
        int[] rgb = new int[w * h];
        // Reads the h rows above y 149, which is the dialog's bottom edge at 100 plus 50 less one.
        shot.getRGB(rgb, 0, w, x, 149 - h, w, h);
        int n = 0;
        // The label's yellow 0xffff66, also where a font smooths the glyph's edges into the box.
        for (int i = 0; i < rgb.length; i++) if ((rgb[i] >> 16 & 0xff) >= 0xc0 && (rgb[i] >> 8 & 0xff) >= 0xc0 && (rgb[i] & 0xff) < 0x80) n++;
        return n;
    }

    @Test
    public void theDialogsHighlightedButtonKeepsItsLabel() throws Exception {
        // Booting to the prompt is enough: the test needs only the MIDlet's font and the dialog's
        // drawing code.
        game = bootToPrompt();
        assertTrue("yes", labelInBox(true) > 0);
        assertTrue("no", labelInBox(false) > 0);
    }

    @Test
    public void aSpriteOfRowsInOneColumnStepsThroughItsRowsFromTheTop() throws Exception {
        game = Game.start();
        Object sprite = game.type("unnamed.AnimSprite").getConstructor(Image.class, int.class, int.class, int.class)
                .newInstance(Image.createImage(16, 48), 1, 3, -1);
        Game.invoke(sprite, "startAnimation");
        Graphics g = Image.createImage(240, 320).getGraphics();
        int[] rows = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each render comes 5 ms after the last one, and the frame read back steps 0, 1, 2 and
            // then wraps to 0.
            Thread.sleep(5);
            Game.invoke(sprite, "render", g);
            rows[i] = readInt(sprite, "frameY");
        }
        assertArrayEquals(new int[] {0, 1, 2, 0}, rows);
    }

    @Test
    public void pausingShowsTheInterruptMessageAndFireOr5Resumes() throws Exception {
        game = toMenu(Game.SOFT_RIGHT);
        Object midlet = game.get("com.GameMIDlet", "CurGameMIDlet");
        Method pauseApp = midlet.getClass().getMethod("pauseApp");
        // pauseApp is invoked directly, as the platform would do when the app is interrupted.
        pauseApp.invoke(midlet);
        assertTrue((Boolean) game.get(SCREEN, "paused"));
        int frames = game.getInt(SCREEN, "frameTimer");
        Thread.sleep(300);
        // frameTimer is unchanged after 300 ms, so no frames ran while paused.
        assertEquals("the menu is held", frames, game.getInt(SCREEN, "frameTimer"));

        Image shot = Image.createImage(240, 320);
        Graphics g = shot.getGraphics();
        g.setColor(0);
        // Paints onto a black image, so every pixel with blue above 0x80 came from the paint.
        g.fillRect(0, 0, 240, 320);
        ((javax.microedition.lcdui.Canvas) game.get("com.GameMIDlet", "CurGameScreen")).getClass()
                .getMethod("paint", Graphics.class).invoke(game.get("com.GameMIDlet", "CurGameScreen"), g);
        int[] rgb = new int[240 * 320];
        shot.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int inBand = 0, outside = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xff) > 0x80) {
                // i / 240 is the pixel's row; the message must lie strictly between rows 100 and
                // 200, and no bright pixel may appear elsewhere.
                if (i / 240 > 100 && i / 240 < 200) inBand++; else outside++;
            }
        }
        assertTrue("the interrupt message, mid-screen", inBand > 50);
        assertEquals("nothing else", 0, outside);

        // FIRE resumes; the game is then paused again to show that the 5 key also resumes.
        game.press(Game.FIRE);
        assertFalse((Boolean) game.get(SCREEN, "paused"));
        pauseApp.invoke(midlet);
        assertTrue((Boolean) game.get(SCREEN, "paused"));
        game.press('5');
        assertFalse((Boolean) game.get(SCREEN, "paused"));
        Thread.sleep(300);
        // After resuming, frameTimer moves past its paused value.
        assertTrue("the menu runs again", game.getInt(SCREEN, "frameTimer") > frames);
    }
}
