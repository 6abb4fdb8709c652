/*
 * Acts as the full-screen canvas that runs the active GameScreen. Each update first applies any
 * pending screen change and then repaints; the paint that follows an update latches the key state,
 * calls the screen's update and counts frames, and every paint calls its render, so repaints asked
 * for elsewhere (the starfield thread) only draw. While the logo flags are on and no screen is
 * active, logoScene runs instead. Key events are mapped to bit masks and gathered into pressed,
 * held and released sets, which latchKeys snapshots once per frame for isKeyPressed and isKeyHeld. The
 * static screen slots let the game swap to a splash, overlay or play screen and back, and three
 * flags pause input, logic and drawing. While the game is paused, paint shows a pause message
 * until fire or 5 is pressed.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Screen extends Canvas {
	public static MidiPlayer music;

	public static MenuFrame menuFrame;

	/**
	 * Bits for the keys currently down, set on press and cleared on release.
	 */
	private static int heldKeys;

	/**
	 * Bits for keys pressed since the last latch, cleared every frame by latchKeys.
	 */
	private static int pressedKeys;

	private static int releasedKeys;

	/**
	 * Snapshot of held keys taken at the start of a frame and read by isKeyHeld.
	 */
	public static int lastKeys;

	private static int lastPressedKeys;

	public static GameScreen currentScreen;

	public static GameScreen nextScreen;

	public static GameScreen currentScene;

	public static PlayScreen playScreen;

	public static Stage stage;

	public static GameScreen previousScreen;

	public static LogoScene logoScene;

	public static MenuScreen menuScreen;

	/**
	 * The start-up logo runs while logoActive is set and no screen is active; logoLoading and
	 * logoPainting gate its update and render. LogoScene clears all three when it ends.
	 */
	public static boolean logoActive;

	public static boolean logoLoading;

	public static boolean logoPainting;

	public static boolean autoAdvance;

	public static boolean soundEnabled;

	/**
	 * Set by update and cleared by the next paint, which then runs one step of the screen's logic.
	 */
	private boolean stepPending;

	public static boolean pendingSwitch;

	public static int nextSceneId;

	public static Graphics graphics;

	public static boolean inputEnabled;

	public static boolean updateEnabled;

	public static boolean paintEnabled;

	public static boolean transitionPending;

	public static int frameTimer;

	public static boolean paused;

	public static int screenWidth;

	public static int screenHeight;

	public static int centerX;

	public static int centerY;

	private static DataFileReader config;

	/**
	 * Device key codes for the directions, fire and the soft keys, read once from the ini config
	 * when the class is set up, in the order the config stores them.
	 */
	private static final int keyUp;

	private static final int keyDown;

	private static final int keyLeft;

	private static final int keyRight;

	private static final int keyFire;

	private static final int keySoftLeft;

	private static final int keySoftRight;

	/**
	 * Runs only from update, before the repaint, so a request made during a frame takes effect on
	 * the next one. It pauses input, logic and drawing and clears keys. A replace request keeps
	 * the current screen in currentScene and shows a SplashScreen. Otherwise only screen type 1
	 * builds a screen, a SoundPrompt, and any other type leaves currentScreen null, which lets the
	 * logo run.
	 */
	private static final void applyPendingSwitch() {
		if (Screen.pendingSwitch) {
			Screen.inputEnabled = false;
			Screen.updateEnabled = false;
			Screen.paintEnabled = false;
			clearKeys();
			Screen.pendingSwitch = false;
			if (Screen.transitionPending) {
				Screen.currentScene = Screen.currentScreen;
				Screen.nextScreen = null;
				Screen.nextScreen = new SplashScreen();
				Screen.currentScreen = Screen.nextScreen;
				Screen.transitionPending = false;
				Screen.frameTimer = 0;
			} else {
				Screen.currentScreen = null;
				if (Screen.nextSceneId == 1) {
					Screen.currentScreen = new SoundPrompt();
				}
				Runtime.getRuntime().gc();
			}
		}
	}

	/**
	 * 从替换页返回后恢复之前保存的页面继续运行。
	 */
	public static void restoreSaved() {
		// 使用SavedScreen继续运行
		Screen.currentScreen = null;
		Screen.currentScreen = Screen.currentScene;
		Screen.currentScene = null;

		// 恢复游戏
		Screen.inputEnabled = true;
		Screen.updateEnabled = true;
		Screen.paintEnabled = true;
	}

	/**
	 * 打开覆层页面，保存当前页面以便关闭覆层时返回。
	 */
	public static void showOverlay(int openOption) {
		// stage must already hold the Stage built at start-up.
		Screen.previousScreen = null;
		Screen.previousScreen = Screen.currentScreen;

		Screen.stage.setOption(openOption);

		Screen.currentScreen = Screen.stage;

		// 恢复游戏
		Screen.inputEnabled = true;
		Screen.paintEnabled = true;
		Screen.updateEnabled = true;
	}

	/**
	 * 关闭覆层页面，回到保存的页面，覆层对象留待复用。
	 */
	public static void hideOverlay() {
		// The overlay object goes back into stage so the next showOverlay can reuse it.
		Screen.stage = (Stage) Screen.currentScreen;
		Screen.currentScreen = Screen.previousScreen;
		Screen.previousScreen = null;
		System.gc();

		// 恢复游戏
		Screen.inputEnabled = true;
		Screen.paintEnabled = true;
		Screen.updateEnabled = true;
	}

	/**
	 * Moves the object in playScreen onto the screen and empties that slot, so each stored
	 * object runs once. Unlike the other swaps, this leaves the input, logic and draw flags
	 * untouched.
	 */
	public static void closeScene() {
		Screen.currentScreen = null;
		Screen.currentScreen = Screen.playScreen;
		Screen.playScreen = null;
		((PlayScreen) Screen.currentScreen).start();
		Runtime.getRuntime().gc();
	}

	/**
	 * Ends the logo: the menu built at start-up becomes the active screen, with input, logic and
	 * drawing on.
	 */
	public static void nextScreen() {
		Screen.currentScreen = null;
		Screen.currentScreen = Screen.menuScreen;
		Screen.menuScreen = null;
		Screen.inputEnabled = true;
		Screen.updateEnabled = true;
		Screen.paintEnabled = true;
	}

	/**
	 * Requests screen type 1, so the first update builds a SoundPrompt.
	 */
	public Screen() {
		this.setFullScreenMode(true);
		Screen.config = null;
		System.gc();
		requestScene(1);
	}

	// 将按键码映射为按键位掩码
	private static final int keyToAction(int key) {
		// Configured device keys are checked first, so a configured code equal to a number key's
		// code gets the direction, soft or fire bit. Digits map to bits 1 to 512, pound to 1024
		// and star to 2048. Unknown codes give 0 and change nothing.
		if (key == Screen.keyUp) {
			return 4096;
		}
		if (key == Screen.keyDown) {
			return 8192;
		}
		if (key == Screen.keyLeft) {
			return 16384;
		}
		if (key == Screen.keyRight) {
			return 32768;
		}
		if (key == Screen.keySoftLeft) {
			return 65536;
		}
		if (key == Screen.keySoftRight) {
			return 131072;
		}
		if (key == Screen.keyFire) {
			return 262144;
		}
		switch (key) {
		case KEY_NUM0: {
			return 1;
		}
		case KEY_NUM1: {
			return 2;
		}
		case KEY_NUM2: {
			return 4;
		}
		case KEY_NUM3: {
			return 8;
		}
		case KEY_NUM4: {
			return 16;
		}
		case KEY_NUM5: {
			return 32;
		}
		case KEY_NUM6: {
			return 64;
		}
		case KEY_NUM7: {
			return 128;
		}
		case KEY_NUM8: {
			return 256;
		}
		case KEY_NUM9: {
			return 512;
		}
		case KEY_STAR: {
			return 2048;
		}
		case KEY_POUND: {
			return 1024;
		}
		default: {
			return 0;
		}
		}
	}

	/**
	 * While input is disabled, every key event wipes all key sets instead of being recorded.
	 */
	public final void keyPressed(int keyCode) {
		if (!Screen.inputEnabled) {
			clearKeys();
			return;
		}
		int mapped = keyToAction(keyCode);
		Screen.pressedKeys |= mapped;
		Screen.heldKeys |= mapped;
	}

	public final void keyReleased(int keyCode) {
		if (!Screen.inputEnabled) {
			clearKeys();
			return;
		}
		int mapped = keyToAction(keyCode);
		Screen.releasedKeys |= mapped;
		Screen.heldKeys &= ~mapped;
	}

	public static final void clearKeys() {
		Screen.heldKeys = 0;
		Screen.pressedKeys = 0;
		Screen.releasedKeys = 0;
	}

	/**
	 * Runs once per painted frame. It copies the sets into the snapshot and clears the one-frame
	 * pressed and released sets, while held keys carry over.
	 */
	private static void latchKeys() {
		Screen.lastPressedKeys = Screen.pressedKeys;
		Screen.lastKeys = Screen.heldKeys;
		Screen.pressedKeys = 0;
		Screen.releasedKeys = 0;
	}

	public static final void refreshInput() {
		Screen.lastPressedKeys = 0;
		Screen.lastKeys = 0;
	}

	public static final boolean isKeyPressed(int mask) {
		if ((Screen.lastPressedKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	public static final boolean isKeyHeld(int mask) {
		if ((Screen.lastKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only records the request, which applyPendingSwitch carries out on the next refresh. Input is
	 * disabled and keys are cleared at once so no key reaches the old screen in the meantime.
	 */
	public static final void requestScene(int nextSceneId) {
		Screen.inputEnabled = false;
		clearKeys();
		Screen.pendingSwitch = true;
		Screen.nextSceneId = nextSceneId;
	}

	/**
	 * Unlike restoreSaved, this leaves currentScene set and does not re-enable drawing.
	 */
	public static final void applyScene() {
		Screen.currentScreen = null;
		Screen.currentScreen = Screen.currentScene;
		Screen.nextScreen = null;
		Screen.inputEnabled = true;
		Screen.updateEnabled = true;
	}

	static {
		Screen.heldKeys = 0;
		Screen.pressedKeys = 0;
		Screen.releasedKeys = 0;
		Screen.lastKeys = 0;
		Screen.lastPressedKeys = 0;
		Screen.currentScreen = null;
		Screen.nextScreen = null;
		Screen.currentScene = null;
		Screen.playScreen = null;
		Screen.stage = null;
		Screen.previousScreen = null;
		Screen.pendingSwitch = false;
		Screen.nextSceneId = 0;
		Screen.graphics = null;
		Screen.inputEnabled = true;
		Screen.updateEnabled = true;
		Screen.paintEnabled = true;
		Screen.transitionPending = false;
		Screen.frameTimer = 0;
		Screen.paused = false;
		Screen.logoActive = true;
		Screen.logoLoading = true;
		Screen.logoPainting = true;
		Screen.autoAdvance = false;
		Screen.soundEnabled = true;
		// Screen size and its halves come from the bundled ini config; if loading fails, the
		// exception is only printed.
		try {
			Screen.config = DataFileReader.loadRecord("/config/nokia.ini", 1);
			Screen.screenWidth = Screen.config.screenWidth;
			Screen.screenHeight = Screen.config.screenHeight;
			Screen.centerX = Screen.screenWidth >> 1;
			Screen.centerY = Screen.screenHeight >> 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		keyUp = Screen.config.keyUp;
		keyDown = Screen.config.keyDown;
		keyLeft = Screen.config.keyLeft;
		keyRight = Screen.config.keyRight;
		keyFire = Screen.config.keyFire;
		keySoftLeft = Screen.config.keySoftLeft;
		keySoftRight = Screen.config.keySoftRight;
	}

	public final void paint(Graphics graphics) {
		try {
			Screen.graphics = graphics;
			// While paused, only the pause message is drawn and the current screen is neither
			// updated nor painted. The earlier logic and input states are remembered here so
			// resuming can restore them.
			if (Screen.paused) {
				latchKeys();
				TextRenderer.setFontSize(Font.SIZE_SMALL);
				boolean inputWasDisabled = false;
				boolean updateWasDisabled = false;
				if (!Screen.updateEnabled) {
					updateWasDisabled = true;
					Screen.updateEnabled = false;
				}
				if (!Screen.inputEnabled) {
					Screen.inputEnabled = true;
					inputWasDisabled = true;
				}
				// 确认键或5键
				if (isKeyPressed(262176)) {
					// 262176 is the fire bit 262144 plus the KEY_NUM5 bit 32. On resume, music
					// restarts only if resume dropped the player and audio is on. Screen types
					// 6 and 10002 use menu1.mid, 10003 gets no music and every other type uses
					// menu.mid.
					if (Screen.nextSceneId == 6 || Screen.nextSceneId == 10002) {
						if (Screen.music == null && GameMIDlet.audio) {
							Screen.music = new MidiPlayer("/com/mid/menu1.mid", "audio/midi", -1);
							Screen.music.play();
						}
					} else if (Screen.nextSceneId != 10003) {
						if (Screen.music == null && GameMIDlet.audio) {
							Screen.music = new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
							Screen.music.play();
						}
					}
					Screen.paused = false;
					// Input was switched on above so key events are recorded during the pause; the
					// disabled state it had before is put back here.
					if (inputWasDisabled) {
						Screen.inputEnabled = false;
					}
					if (updateWasDisabled) {
						Screen.updateEnabled = false;
					} else {
						Screen.updateEnabled = true;
					}
					// Clears the snapshot so the current screen does not also see the press that
					// resumed play.
					refreshInput();
				}
				clearScreen(0);
				String[] interruptMessage = { "游戏被中断", "按中键/5键继续" };
				drawCenteredLines(graphics, interruptMessage);
				return;
			}
			boolean step = this.stepPending;
			this.stepPending = false;
			GameScreen screen = Screen.currentScreen;
			if (screen != null) {
				// With input off, keys are cleared every frame so nothing queued reaches the
				// screen.
				if (step) {
					if (Screen.inputEnabled) {
						latchKeys();
					} else {
						clearKeys();
					}
					if (Screen.updateEnabled) {
						screen.update();
						// update() may hand over to another screen (closeScene); that one is painted.
						screen = Screen.currentScreen;
					}
					++Screen.frameTimer;
				}
				if (Screen.paintEnabled && screen != null) {
					screen.render(graphics);
				}
			} else if (Screen.logoActive) {
				if (step) {
					clearKeys();
					if (Screen.logoLoading) {
						Screen.logoScene.update();
					}
				}
				if (Screen.logoPainting) {
					Screen.logoScene.render(graphics);
				}
			}
			// Free memory is shifted down to kilobytes, and below 10 KB a collection is requested.
			if (Runtime.getRuntime().freeMemory() >>> 10 < 10L) {
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void update() {
		applyPendingSwitch();
		this.stepPending = true;
		this.repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
		this.serviceRepaints();
	}

	public static final void drawCenteredLines(final Graphics g, final String[] lines) {
		// Subtraction binds tighter than the shift, so the whole difference is halved, and the
		// block is centred as if it had one extra line. For example, screenHeight 320, fontHeight
		// 15 and two lines give (320 - 16 * 3) >> 1 = 136 as the first line's y, with 16 pixels
		// between lines.
		int y = Screen.screenHeight - (TextRenderer.fontHeight + 1) * (lines.length + 1) >> 1;
		for (int i = 0; i < lines.length; ++i) {
			TextRenderer.drawStyledString(g, lines[i], Screen.screenWidth - TextRenderer.stringWidth(lines[i]) >> 1,
					y + (TextRenderer.fontHeight + 1) * i, 16777215, 0, 16);
		}
	}

	public static final void resetClip() {
		Screen.graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	public static final void fillScreen(final int color) {
		Screen.graphics.setColor(color);
		Screen.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	/**
	 * Unlike fillScreen, this resets the clip first so the whole screen is covered.
	 */
	public static final void clearScreen(final int color) {
		resetClip();
		Screen.graphics.setColor(color);
		Screen.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	public final void hideNotify() {
		pause();
	}

	public final void showNotify() {
		resume();
	}

	/**
	 * When GameSettings.isPaused is set, hiding is ignored and no pause occurs.
	 */
	public static final void pause() {
		if (!GameSettings.isPaused) {
			clearKeys();
			Screen.paused = true;
			if (Screen.music != null && GameMIDlet.audio) {
				Screen.music.stop();
			}
		}
	}

	/**
	 * Drops the stopped player so the resume path in paint builds a new one, and refreshInput
	 * clears any snapshot left from before the canvas was hidden.
	 */
	public static final void resume() {
		if (!GameSettings.isPaused) {
			if (Screen.music != null && GameMIDlet.audio) {
				Screen.music = null;
				Runtime.getRuntime().gc();
			}
			refreshInput();
		}
	}
}
