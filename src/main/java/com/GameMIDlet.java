package com;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.GameSettings;
import unnamed.GameText;
import unnamed.LogoScene;
import unnamed.MenuScreen;
import unnamed.Screen;
import unnamed.Stage;

/**
 * Main entry point, runs the game loop that updates the current screen.
 */

public final class GameMIDlet extends MIDlet implements Runnable {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Frame period in ms used by run(); it is not final, so changing it at runtime changes the
     * pacing from the next frame on.
     */
    public static int TIMER_PRE_FRAME = 100;// ms

    public static Screen CurGameScreen;
    public static Display display;
    
    public static boolean Exit = false;

    public static GameMIDlet CurGameMIDlet = null;
    
    public static boolean audio = false;
    

    /**
     * Constructor - saves default settings, loads the text data, creates the screens
     * and starts the game thread
     */
    public GameMIDlet() {
    	// Runs first so the record store already holds its three records before any screen loads
    	// settings from it.
    	GameSettings.saveDefaults();
    	GameText.loadSubChannels("/bin/subChannels.txt");
    	GameText.loadSms("/bin/sms.txt");
        display = Display.getDisplay(this);
        CurGameScreen = new Screen();
        Screen.stage = new Stage();
        Screen.logoScene = new LogoScene();
        Screen.menuScreen = new MenuScreen();
        // All screens exist before the canvas is shown and before the game thread starts calling
        // update().
        Display.getDisplay(this).setCurrent(CurGameScreen);
        new Thread(this).start();
        CurGameMIDlet = this;
    }

    // Called by the system to indicate to a running MIDlet that it is about
    // to enter the active state.
    public final void startApp() {
        // When audio is on, the old player reference is dropped before resuming.
        if (!GameSettings.isPaused) {
            if (Screen.music != null)
                if (audio) {
                	Screen.music = null;
                	System.gc();
                }
            Screen.resume();
        }
    }

    // Called by the system to indicate to a running MIDlet that it is about to enter a paused state.
    public final void pauseApp() {
        if (!GameSettings.isPaused) {
            Screen.pause();
            Screen.paused = true;
            if (Screen.music != null)
                if (audio)
                Screen.music.pause();
        }
    }

    // Saves the score data unless in state 3, then enters the destroyed state
    public final void destroyApp(boolean unconditional) {
        // State 3 skips saving entirely. Otherwise the score record is written with hp 100
        // and armor taken from the first column of the selected stage's upgrade row, e.g.
        // armorLevel 2 reads upgradeCosts[1][0]; armorLevel 0 keeps the current armor.
        if (GameSettings.gameState != 3) {
        	GameSettings.hp = 100;
        	if (GameSettings.armorLevel >0){
	        	GameSettings.armor = GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0];
        	}
            GameSettings.saveScoreData();
        }
        notifyDestroyed();
    }

    // game loop: updates the current screen until Exit is set
    public final void run() {
        long start, elapsed;

        try {
            while (!Exit) {
                start = System.currentTimeMillis();

                if (CurGameScreen != null) {
                    // update the game Screen
                    CurGameScreen.update();
                }

                /*
                 * limit updates to at most one every TIMER_PRE_FRAME ms:
                 * sleep the remaining millis to keep the game from spinning too fast.
                 */
                elapsed = System.currentTimeMillis() - start;
                // Example: an update taking 30 ms is followed by a 70 ms sleep; one taking 120 ms
                // gets no sleep and the next frame starts at once.
                if (elapsed < TIMER_PRE_FRAME)
                    Thread.sleep(TIMER_PRE_FRAME - elapsed);
            }
            // Reached only after Exit turns true; an interrupt leaves the loop without calling
            // this.
            destroyApp(true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
