/*
 * Opens the purchase overlay from the armory with ArmoryTest's helpers and checks its text, its
 * buttons and how sending, failing, closing and paying move its state. Each test boots its own
 * game, which @After stops. A paid result is forced by replacing the overlay's sender with
 * PaidSender, which reports success from another thread after 300 ms. A plain send goes from state
 * 1 to failure state 3 and then back to the offer. Paid results are checked twice: once in the
 * static fields, then again after clearing them and reloading them from the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The purchase overlay (Stage) opened by the armory's start battle; sending through the SmsSender stand-in. */
public class PurchaseTest {
    private static final String S = ArmoryTest.S, SCR = ArmoryTest.SCR;
    /**
     * One game per test; it stays null if booting fails, so halt skips stop.
     */
    private Game game;

    @After
    public void halt() throws Exception {
        if (game != null) game.stop();
    }

    /**
     * A sender that answers paid, from its own thread as a real send does. It must extend the game's
     * SmsSender, so the test loads it through the game's class loader (Game.type).
     */
    public static class PaidSender extends SmsSender {
        public PaidSender() {
            // The listener is left null here and set later by payFor, before the sender can be
            // used.
            super((byte) 0, null);
        }

        public void sendAndNotify(final int option) {
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    // listener is the inherited SmsSender field; the option is passed back
                    // unchanged, so the overlay applies the purchase it offered.
                    listener.onResult(true, option);
                }
            }.start();
        }
    }

    private static Object stage(Game g) throws Exception {
        return ArmoryTest.screen(g);
    }

    private static int state(Game g) throws Exception {
        return ArmoryTest.i(stage(g), "state");
    }

    /** Armory, start battle while not activated: the activation offer. */
    private static Game toOffer() throws Exception {
        Game g = ArmoryTest.toArmory(2000, 100, 100);
        ArmoryTest.arm(g, Game.UP);
        g.press(Game.FIRE);
        // The overlay replaces currentScreen with a Stage.
        g.waitForType(SCR, "currentScreen", "Stage", 30000);
        return g;
    }

    private static void payFor(Game g, Object stage) throws Exception {
        // Loaded through the game's class loader so its superclass is that loader's SmsSender; the
        // copy in the test loader could not be stored in the stage's sender field.
        Object paid = g.type(PaidSender.class.getName()).newInstance();
        // Wired to the stage before it is installed, so the result reaches the overlay.
        Game.setOf(paid, "listener", stage);
        Game.setOf(stage, "sender", paid);
    }

    private void waitOffer(final int sentCount) throws Exception {
        final Object st = stage(game);
        game.waitFor("the offer", new Game.Condition() {
            public boolean holds(Game g) throws Exception {
                // Ready means state 0, the expected sentCount, input enabled and the sending guard
                // down; without all four a following key press could be dropped.
                return ArmoryTest.i(st, "state") == 0 && ArmoryTest.i(st, "sentCount") == sentCount
                        && (Boolean) g.get(SCR, "inputEnabled") && !(Boolean) g.get(S, "isPaused");
            }
        }, 30000);
    }

    @Test
    public void theActivationOfferShowsItsLinesAndBothButtons() throws Exception {
        game = toOffer();
        final Object st = stage(game);
        // Start battle opens option 1; the coins test opens option 3 instead.
        assertEquals(1, ArmoryTest.i(st, "selectedOption"));
        assertEquals(0, state(game));
        final String[] lines = (String[]) ArmoryTest.f(st, "sendingLines");
        game.waitFor("the offer painted", new Game.Condition() {
            // Polls until the last line holds the expected text, because the lines are filled in
            // when the overlay is painted.
            public boolean holds(Game g) throws Exception { return "\u73b0\u5728\u53d1\u9001\u7b2c1\u6761".equals(lines[lines.length - 1]); }
        }, 30000);
        assertEquals("-\u6fc0\u6d3b\u6e38\u620f-", lines[0]);
        Object send = ArmoryTest.f(st, "sendButton"), back = ArmoryTest.f(st, "nextButton");
        // 120 is half of the 240-pixel width, and a posY over 240 puts each button in the bottom
        // quarter of the 320-pixel height.
        assertTrue("send button bottom left", ArmoryTest.i(send, "posX") < 120 && ArmoryTest.i(send, "posY") > 240);
        assertTrue("back button bottom right", ArmoryTest.i(back, "posX") > 120 && ArmoryTest.i(back, "posY") > 240);
    }

    @Test
    public void sendingShowsSendingThenFailureThenTheOfferAgain() throws Exception {
        game = toOffer();
        game.press(Game.SOFT_LEFT);
        // State 1 is reached as soon as the press is handled, before any result arrives.
        assertEquals("sending", 1, state(game));
        assertTrue("the sending guard is up", (Boolean) game.get(S, "isPaused"));
        game.waitFor("the failure text", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return state(g) == 3; }
        }, 30000);
        long failed = System.currentTimeMillis();
        waitOffer(1);
        // A bound of 700 ms leaves room for polling delays around the roughly one-second failure
        // display.
        assertTrue("the failure shows about a second", System.currentTimeMillis() - failed > 700);
        assertFalse((Boolean) game.get(S, "hintOn"));
    }

    @Test
    public void closeReturnsToTheArmoryWhichStillOpensTheOffer() throws Exception {
        game = toOffer();
        game.press(Game.SOFT_RIGHT);
        game.waitForType(SCR, "currentScreen", "PlayScreen", 30000);
        ArmoryTest.arm(game, Game.DOWN);
        assertEquals("input works in the armory", 0, ArmoryTest.i(ArmoryTest.screen(game), "category"));
        ArmoryTest.arm(game, Game.UP);
        game.press(Game.FIRE);
        game.waitForType(SCR, "currentScreen", "Stage", 30000);
        assertEquals(1, ArmoryTest.i(stage(game), "selectedOption"));
        assertFalse((Boolean) game.get(S, "hintOn"));
    }

    @Test
    public void paidActivationAfterTwoSendsIsSavedAndStartsTheBattle() throws Exception {
        game = toOffer();
        payFor(game, stage(game));
        game.press(Game.SOFT_LEFT);
        // After the failed send in the sending test, sentCount is back at 1; here the first paid
        // send makes it 2 and returns to the offer rather than the armory.
        waitOffer(2);
        assertFalse("one send is not enough", (Boolean) game.get(S, "hintOn"));
        game.press(Game.SOFT_LEFT);
        game.waitForType(SCR, "currentScreen", "PlayScreen", 30000);
        assertTrue((Boolean) game.get(S, "hintOn"));
        // Cleared and then reloaded, so it can only be true again if it was saved.
        game.set(S, "hintOn", false);
        game.call(S, "loadOptions");
        assertTrue("saved with the options", (Boolean) game.get(S, "hintOn"));
        game.waitFor("armory input", new Game.Condition() {
            public boolean holds(Game g) throws Exception { return (Boolean) g.get(SCR, "inputEnabled"); }
        }, 30000);
        game.press(Game.FIRE);
        game.waitForType(SCR, "currentScreen", "BattleScene", 30000);
    }

    @Test
    public void paidCoinsAddTwoThousandAndAreSaved() throws Exception {
        game = ArmoryTest.toArmory(500, 100, 100);
        // No screen of the game offers option 3; it is opened the way the others are.
        game.call(SCR, "showOverlay", 3);
        game.waitForType(SCR, "currentScreen", "Stage", 30000);
        payFor(game, stage(game));
        game.press(Game.SOFT_LEFT);
        game.waitForType(SCR, "currentScreen", "PlayScreen", 30000);
        // The 500 coins given to toArmory plus the 2000 paid make 2500.
        assertEquals(2500, game.getInt(S, "money"));
        game.set(S, "money", 0);
        game.call(S, "loadScoreData");
        assertEquals(2500, game.getInt(S, "money"));
    }
}
