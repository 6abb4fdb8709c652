/*
 * Plays the story part of the game, from the menu to ship select, through chapters of dialogue
 * lines and choice rows, and on to the save and the PlayScreen at the level's end. It also calls
 * Stage2's line navigation and the two text layout classes directly. State is read with
 * StartTest's reflection helpers, and Stage2 is queried through stage2(), which finds its methods
 * by name. next() is the basic step: it waits for the current line to be ready, hits fire, waits
 * for an observable change and then for one more frame, so the reads that follow see a settled
 * state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.read;
import static unnamed.StartTest.readInt;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/** Ship select, story dialogue and choice chapters (SceneNavigator over Stage2), through com.GameMIDlet. */
public class StoryTest {
    private static final String SCREEN = "unnamed.Screen", NAV = "unnamed.SceneNavigator", STAGE2 = "unnamed.Stage2",
            MENU = "unnamed.MenuScreen", S = "unnamed.GameSettings";
    private static final long WAIT = 60000;
    private Game game;

    @After
    public void halt() throws Exception {
        if (game != null) game.stop();
    }

    /** Menu -> new game (no save) -> skip: the ship select. */
    private void toShipSelect() throws Exception {
        // From the menu's row 1, UP selects new game; with no save, FIRE opens the new-game text
        // and SOFT_RIGHT skips it.
        game = StartTest.toMenu(Game.SOFT_RIGHT);
        game.press(Game.UP);
        game.press(Game.FIRE);
        game.press(Game.SOFT_RIGHT);
        game.waitForType(SCREEN, "currentScreen", "SceneNavigator", WAIT);
        assertEquals(1, game.getInt(NAV, "mode"));
        // Keys are sent only once input is on.
        waitInput();
    }

    private void waitInput() throws Exception {
        game.waitFor("input on", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return (Boolean) g.get(SCREEN, "inputEnabled");
            }
        }, WAIT);
    }

    /**
     * Calls a Stage2 method through a method handle: the polls call the same methods often, and
     * Method.invoke would then generate an accessor class that the MIDlet class loader cannot define.
     */
    private Object stage2(String name, Object... args) throws Exception {
        // Matches on name and argument count only, and the first match wins; an overload with the
        // same count could be picked instead. The handle is invoked with the arguments alone, so
        // the methods called here are invoked without a receiver.
        for (Method m : game.type(STAGE2).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    return MethodHandles.publicLookup().unreflect(m).invokeWithArguments(args);
                } catch (Exception e) {
                    // Checked and runtime exceptions pass through as they are; any other Throwable
                    // is wrapped in an Error.
                    throw e;
                } catch (Throwable t) {
                    throw new Error(t);
                }
            }
        }
        // Thrown when no declared method has this name and argument count.
        throw new NoSuchMethodException(name);
    }

    private Object nav() throws Exception {
        return game.get(SCREEN, "currentScreen");
    }

    private int line() throws Exception {
        return (Integer) stage2("getLineIndex");
    }

    private int chapter() throws Exception {
        return (Integer) stage2("getChapter");
    }

    private String shownText() throws Exception {
        // The shown line is read from the text panel that MenuScreen holds.
        return (String) read(game.get(MENU, "textPanel"), "text");
    }

    /** Key down and up at once: the press stays latched for the next frame. */
    private void hit(int key) throws Exception {
        // Nothing separates the press from the release, so the test depends on the press staying
        // latched until the next frame.
        game.key("keyPressed", key);
        game.key("keyReleased", key);
    }

    /** Waits until the line (and, on a last line, its typing) is done, then presses fire and waits for the step. */
    private void next() throws Exception {
        final Object nav = nav();
        final int before = chapter() * 100 + line(), mode = game.getInt(NAV, "mode");
        // On a chapter's last line the wait also needs MenuFrame.confirmed and the typing to have
        // reached the text's length.
        final boolean last = line() == (Integer) stage2("getLineCount") - 1;
        game.waitFor("the line typed out", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                Object panel = g.get(MENU, "textPanel");
                return (Boolean) read(nav, "idle") && (!last || (Boolean) g.get("unnamed.MenuFrame", "confirmed")
                        && readInt(panel, "charIndex") >= readInt(panel, "textLength"));
            }
        }, WAIT);
        hit(Game.FIRE);
        game.waitFor("the next step", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                // A step is any change to the screen object or the mode, an opened choice dialog,
                // or a new chapter or line.
                return g.get(SCREEN, "currentScreen") != nav || g.getInt(NAV, "mode") != mode
                        || (Boolean) read(nav, "showDialog") || chapter() * 100 + line() != before;
            }
        }, WAIT);
        // The step is seen mid-update; the frame counter moves once that update has returned.
        final int frame = game.getInt(SCREEN, "frameTimer");
        game.waitFor("the frame done", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return g.getInt(SCREEN, "frameTimer") != frame;
            }
        }, WAIT);
    }

    private void assertLineShown() throws Exception {
        // Checks that the navigator shows Stage2's current text and speaker.
        int speaker = (Integer) stage2("getSpeaker");
        assertEquals(stage2("getText"), shownText());
        assertEquals(speaker, readInt(nav(), "speaker"));
        // Only speakers below 6 have a portrait and a name plate, and the plate's frameY equals
        // the speaker index.
        if (speaker < 6) {
            assertNotNull("portrait", ((Object[]) read(nav(), "roles"))[speaker]);
            assertEquals("name plate", speaker, readInt(read(nav(), "nameLabel"), "frameY"));
        }
    }

    @Test
    public void shipSelectSwitchesShipsAndRightSoftReturnsToTheMenu() throws Exception {
        toShipSelect();
        Object ship = read(nav(), "selected");
        String first = shownText();
        assertEquals(0, readInt(nav(), "roleIndex"));
        // RIGHT or 6 moves to ship 1, and LEFT or 4 back to ship 0; the ship sprite's direction
        // and the description text follow the choice.
        game.press(Game.RIGHT);
        assertEquals(1, readInt(nav(), "roleIndex"));
        assertEquals(1, readInt(ship, "direction"));
        assertFalse("the other description", first.equals(shownText()));
        game.press(Game.LEFT);
        assertEquals(0, readInt(nav(), "roleIndex"));
        assertEquals(0, readInt(ship, "direction"));
        assertEquals(first, shownText());
        game.press('6');
        assertEquals(1, readInt(nav(), "roleIndex"));
        game.press('4');
        assertEquals(0, readInt(nav(), "roleIndex"));
        game.press(Game.SOFT_RIGHT);
        game.waitForType(SCREEN, "currentScreen", "MenuScreen", WAIT);
        // Going back to the menu leaves the navigator in mode 1.
        assertEquals(1, game.getInt(NAV, "mode"));
    }

    @Test
    public void confirmingAShipStartsTheStoryWhoseLinesStepAndShake() throws Exception {
        toShipSelect();
        game.press(Game.RIGHT);
        game.press(Game.SOFT_LEFT);
        assertEquals("ship II kept", 1, game.getInt(S, "shipType"));
        assertEquals(2, game.getInt(NAV, "mode"));
        assertEquals(1, chapter());
        assertEquals(0, line());
        assertLineShown();
        game.waitFor("typed out", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return (Boolean) g.get("unnamed.MenuFrame", "confirmed");
            }
        }, WAIT);

        game.press('5');
        assertEquals(1, line());
        assertLineShown();
        while ((Integer) stage2("getSpeaker") != 7) next();
        game.waitFor("the shake", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return !(Boolean) read(g.get(SCREEN, "currentScreen"), "idle");
            }
        }, WAIT);
        int shaking = line();
        // FIRE is hit during the shake; 200 ms after the shake ends, the line must not have moved.
        hit(Game.FIRE);
        game.waitFor("the shake ends", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                return (Boolean) read(g.get(SCREEN, "currentScreen"), "idle");
            }
        }, WAIT);
        Thread.sleep(200);
        assertEquals("fire is held during the shake", shaking, line());
        assertLineShown();
        next();
        assertEquals(shaking + 1, line());
    }

    @Test
    public void choiceChapterPicksARowShowsItsAnswerThenGoesOnToTheNextChapter() throws Exception {
        toShipSelect();
        // FIRE at the ship select confirms ship 0; chapter 1 then plays until the mode leaves 2.
        game.press(Game.FIRE);
        while (game.getInt(NAV, "mode") == 2) next();
        assertEquals(2, chapter());
        assertLineShown();
        while ((Integer) stage2("getLineType") != 1) next();
        assertFalse((Boolean) read(nav(), "showDialog"));
        next();
        assertTrue("the two rows", (Boolean) read(nav(), "showDialog"));
        assertEquals(0, readInt(nav(), "choiceRow"));
        game.press(Game.DOWN);
        assertEquals(1, readInt(nav(), "choiceRow"));
        game.press(Game.UP);
        assertEquals(0, readInt(nav(), "choiceRow"));
        // Picking row 1 shows its answer, a line of type 3, and the next step opens chapter 3 back
        // in mode 2.
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertFalse((Boolean) read(nav(), "showDialog"));
        assertEquals("the second row's answer", 3, stage2("getLineType"));
        assertEquals(stage2("getText"), shownText());
        next();
        assertEquals(3, chapter());
        assertEquals(0, line());
        assertEquals(2, game.getInt(NAV, "mode"));
        assertLineShown();
    }

    @Test
    public void theLevelsLastLineSavesAndOpensTheArmory() throws Exception {
        toShipSelect();
        game.press(Game.FIRE);
        // Plays until the navigator is replaced, taking the first row at each choice.
        while (game.typeOf(SCREEN, "currentScreen").equals(NAV)) {
            if ((Boolean) read(nav(), "showDialog")) {
                game.press(Game.FIRE);
                assertFalse("first row picked", (Boolean) read(nav(), "showDialog"));
            } else {
                next();
            }
        }
        assertEquals("unnamed.PlayScreen", game.typeOf(SCREEN, "currentScreen"));
        assertNull(game.get(SCREEN, "playScreen"));
        // After the level's last line the navigator's mode is back at 1.
        assertEquals(1, game.getInt(NAV, "mode"));
        // gameSaved and chapter are cleared before loading, so true and 4 must come from the saved
        // records.
        game.set(S, "gameSaved", false);
        game.set(S, "chapter", 0);
        game.call(S, "loadOptions");
        game.call(S, "loadScoreData");
        assertTrue("a save exists", (Boolean) game.get(S, "gameSaved"));
        assertEquals("next level's first chapter", 4, game.getInt(S, "chapter"));
    }

    @Test
    public void afterAWonBattleTheNextLevelsChaptersPlay() throws Exception {
        game = StartTest.toMenu(Game.SOFT_RIGHT);
        // What BattleScene does when level 1 is won with a save.
        game.set(S, "gameSaved", true);
        game.set(S, "level", 2);
        game.call(S, "saveScoreData");
        game.set(SCREEN, "transitionPending", true);
        // Mode 2 is set before scene 6 is requested, so the navigator opens straight into the
        // story.
        game.set(NAV, "mode", 2);
        game.call(SCREEN, "requestScene", 6);
        game.waitForType(SCREEN, "currentScreen", "SceneNavigator", WAIT);
        waitInput();
        assertEquals(2, game.getInt(NAV, "mode"));
        // Level 2 starts at chapter 4, the chapter the previous test found saved as the next one.
        assertEquals(4, chapter());
        assertEquals(0, line());
        assertLineShown();
        while (game.getInt(NAV, "mode") == 2) next();
        assertEquals("level 2's choice chapter", 5, chapter());
    }

    private void loadLevel1() throws Exception {
        game = Game.start();
        game.set(S, "level", 1);
        // Loads level 1's story directly, without going through the menu.
        stage2("load");
    }

    @Test
    public void getBranchOnAMissingLabelStaysOnTheCurrentLine() throws Exception {
        loadLevel1();
        // nextScene moves from chapter 1 to chapter 2, the chapter with the choice.
        stage2("nextScene");
        assertEquals(2, chapter());
        stage2("jumpTo", 1);
        // Label 99 does not exist, so getBranch returns the current line, 1.
        assertEquals(1, stage2("getBranch", 99));
        int answer = (Integer) stage2("getBranch", 3);
        // Label 3 leads to an answer line, of type 3.
        stage2("jumpTo", answer);
        assertEquals(3, stage2("getLineType"));
    }

    /** Each of the sixteen one-letter lines, from the line start and end tables. */
    private static void assertLines(String text, short[] starts, short[] ends) {
        // Letters and line breaks alternate, so line i should start at 2i and end at 2i + 1; 'c',
        // for example, is the substring from 4 to 5.
        for (int i = 0; i < 16; i++) assertEquals(String.valueOf((char) ('a' + i)), text.substring(starts[i], ends[i]));
    }

    @Test
    public void shortLinesBetweenLineBreaksAllLayOut() throws Exception {
        game = Game.start();
        String text = "a\nb\nc\nd\ne\nf\ng\nh\ni\nj\nk\nl\nm\nn\no\np";
        Object font = game.get("com.GameMIDlet", "font");
        Object dialog = game.type("unnamed.ScrollingText").getConstructor().newInstance();
        // Both layout classes get the same text, font and 10, 10, 225, 200 box, and must each
        // split it into the same sixteen lines.
        Game.invoke(dialog, "layout", text, font, 10, 10, 225, 200);
        assertLines(text, (short[]) read(dialog, "lineStarts"), (short[]) read(dialog, "lineEnds"));
        Object typed = game.type("unnamed.TextLayout").getConstructor().newInstance();
        Game.invoke(typed, "setTypewriterText", text, font, 10, 10, 225, 200);
        assertLines(text, (short[]) read(typed, "lineStarts"), (short[]) read(typed, "lineEnds"));
    }

    @Test
    public void nextLineStopsAtTheLastLine() throws Exception {
        loadLevel1();
        int last = (Integer) stage2("getLineCount") - 1;
        // nextLine returns true while a line follows, and false on the last line, where the line
        // and its text stay as they were.
        assertEquals(true, stage2("nextLine"));
        stage2("jumpTo", last);
        Object text = stage2("getText");
        assertEquals(false, stage2("nextLine"));
        assertEquals(last, line());
        assertEquals(text, stage2("getText"));
    }
}
