/*
 * Acts as the full-screen canvas that runs the active Screen. Each refresh first applies any
 * pending screen change and then repaints; paint latches the key state, calls the screen's update
 * and paint2, and counts frames. Key events are mapped to bit masks and gathered into pressed,
 * held and released sets, which latchKeys snapshots once per frame for wasPressed and isHeld. The
 * static screen slots let the game swap to a splash, overlay or results screen and back, and three
 * flags pause input, logic and drawing. While the canvas is hidden, paint shows a pause message
 * until fire or 5 is pressed.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameState extends Canvas implements Screen {
	public static MidiPlayer music;

	public static BackFrame effects;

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
	 * Snapshot of held keys taken at the start of a frame and read by isHeld.
	 */
	public static int lastHeldKeys;

	private static int lastPressedKeys;

	public static Screen currentScreen;

	public static Screen nextScreen;

	public static Screen savedScreen;

	public static Screen resultScreen;

	public static Screen overlayScreen;

	public static Screen previousScreen;

	public static boolean pendingSwitch;

	public static int screenType;

	public static Graphics graphics;

	public static boolean inputEnabled;

	public static boolean logicEnabled;

	public static boolean drawEnabled;

	public static boolean pendingReplace;

	public static int frameCount;

	public static boolean interrupted;

	public static int screenWidth;

	public static int screenHeight;

	public static int halfWidth;

	public static int halfHeight;

	private static IniReader config;

	/**
	 * Device key codes for the directions, fire and the soft keys, read once from the ini config
	 * when the class is set up.
	 */
	private static final int keyLeft;

	private static final int keyUp;

	private static final int keyRight;

	private static final int keyDown;

	private static final int keyFire;

	private static final int keySoftLeft;

	private static final int keySoftRight;

	/**
	 * Runs only from refresh, before the repaint, so a request made during a frame takes effect on
	 * the next one. It pauses input, logic and drawing and clears keys. A replace request keeps
	 * the current screen in savedScreen and shows a SplashScreen. Otherwise only screen type 1
	 * builds a screen, a SoundPrompt, and any other type leaves currentScreen null.
	 */
	private static final void applyPendingSwitch() {
		if (GameState.pendingSwitch) {
			GameState.inputEnabled = false;
			GameState.logicEnabled = false;
			GameState.drawEnabled = false;
			clearKeys();
			GameState.pendingSwitch = false;
			if (GameState.pendingReplace) {
				GameState.savedScreen = GameState.currentScreen;
				GameState.nextScreen = null;
				GameState.nextScreen = new SplashScreen();
				GameState.currentScreen = GameState.nextScreen;
				GameState.pendingReplace = false;
				GameState.frameCount = 0;
			} else {
				GameState.currentScreen = null;
				if (GameState.screenType == 1) {
					GameState.currentScreen = new SoundPrompt();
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
		GameState.currentScreen = null;
		GameState.currentScreen = GameState.savedScreen;
		GameState.savedScreen = null;

		// 恢复游戏
		GameState.inputEnabled = true;
		GameState.logicEnabled = true;
		GameState.drawEnabled = true;
	}

	/**
	 * 打开覆层页面，保存当前页面以便关闭覆层时返回。
	 */
	public static void showOverlay(int openOption) {
		// overlayScreen must already hold a SendScreen object, because the cast below is applied
		// to it.
		GameState.previousScreen = null;
		GameState.previousScreen = GameState.currentScreen;

		((SendScreen) GameState.overlayScreen).setOption(openOption);

		GameState.currentScreen = GameState.overlayScreen;

		// 恢复游戏
		GameState.inputEnabled = true;
		GameState.drawEnabled = true;
		GameState.logicEnabled = true;
	}

	/**
	 * 关闭覆层页面，回到保存的页面，覆层对象留待复用。
	 */
	public static void hideOverlay() {
		// The overlay object goes back into overlayScreen so the next showOverlay can reuse it.
		GameState.overlayScreen = GameState.currentScreen;
		GameState.currentScreen = GameState.previousScreen;
		GameState.previousScreen = null;
		System.gc();

		// 恢复游戏
		GameState.inputEnabled = true;
		GameState.drawEnabled = true;
		GameState.logicEnabled = true;
	}

	/**
	 * Moves the object in resultScreen onto the screen and empties that slot, so each stored
	 * object runs once; the object must be an ArmoryScreen. Unlike the other swaps, this leaves
	 * the input, logic and draw flags untouched.
	 */
	public static void startResults() {
		GameState.currentScreen = null;
		GameState.currentScreen = GameState.resultScreen;
		GameState.resultScreen = null;
		((ArmoryScreen) GameState.currentScreen).refreshStatus();
		Runtime.getRuntime().gc();
	}

	/**
	 * Requests screen type 1, so the first refresh builds a SoundPrompt.
	 */
	public GameState() {
		this.setFullScreenMode(true);
		GameState.config = null;
		System.gc();
		requestScreen(1);
	}

	// 将按键码映射为按键位掩码
	private static final int keyToAction(int key) {
		// Configured device keys are checked first, so a configured code equal to a number key's
		// code gets the direction, soft or fire bit. Digits map to bits 1 to 512, pound to 1024
		// and star to 2048. Unknown codes give 0 and change nothing.
		if (key == GameState.keyLeft) {
			return 4096;
		}
		if (key == GameState.keyUp) {
			return 8192;
		}
		if (key == GameState.keyRight) {
			return 16384;
		}
		if (key == GameState.keyDown) {
			return 32768;
		}
		if (key == GameState.keySoftLeft) {
			return 65536;
		}
		if (key == GameState.keySoftRight) {
			return 131072;
		}
		if (key == GameState.keyFire) {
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
		if (!GameState.inputEnabled) {
			clearKeys();
			return;
		}
		int mapped = keyToAction(keyCode);
		GameState.pressedKeys |= mapped;
		GameState.heldKeys |= mapped;
	}

	public final void keyReleased(int keyCode) {
		if (!GameState.inputEnabled) {
			clearKeys();
			return;
		}
		int mapped = keyToAction(keyCode);
		GameState.releasedKeys |= mapped;
		GameState.heldKeys &= ~mapped;
	}

	public static final void clearKeys() {
		GameState.heldKeys = 0;
		GameState.pressedKeys = 0;
		GameState.releasedKeys = 0;
	}

	/**
	 * Runs once per painted frame. It copies the sets into the snapshot and clears the one-frame
	 * pressed and released sets, while held keys carry over.
	 */
	private static void latchKeys() {
		GameState.lastPressedKeys = GameState.pressedKeys;
		GameState.lastHeldKeys = GameState.heldKeys;
		GameState.pressedKeys = 0;
		GameState.releasedKeys = 0;
	}

	public static final void resetLatched() {
		GameState.lastPressedKeys = 0;
		GameState.lastHeldKeys = 0;
	}

	public static final boolean wasPressed(int mask) {
		if ((GameState.lastPressedKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	public static final boolean isHeld(int mask) {
		if ((GameState.lastHeldKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only records the request, which applyPendingSwitch carries out on the next refresh. Input is
	 * disabled and keys are cleared at once so no key reaches the old screen in the meantime.
	 */
	public static final void requestScreen(int screenType) {
		GameState.inputEnabled = false;
		clearKeys();
		GameState.pendingSwitch = true;
		GameState.screenType = screenType;
	}

	public final void update() {
	}

	public final void paint2(Graphics graphics) {
	}

	/**
	 * Unlike restoreSaved, this leaves savedScreen set and does not re-enable drawing.
	 */
	public static final void restoreAfterSwap() {
		GameState.currentScreen = null;
		GameState.currentScreen = GameState.savedScreen;
		GameState.nextScreen = null;
		GameState.inputEnabled = true;
		GameState.logicEnabled = true;
	}

	static {
		GameState.heldKeys = 0;
		GameState.pressedKeys = 0;
		GameState.releasedKeys = 0;
		GameState.lastHeldKeys = 0;
		GameState.lastPressedKeys = 0;
		GameState.currentScreen = null;
		GameState.nextScreen = null;
		GameState.savedScreen = null;
		GameState.resultScreen = null;
		GameState.overlayScreen = null;
		GameState.previousScreen = null;
		GameState.pendingSwitch = false;
		GameState.screenType = 0;
		GameState.graphics = null;
		GameState.inputEnabled = true;
		GameState.logicEnabled = true;
		GameState.drawEnabled = true;
		GameState.pendingReplace = false;
		GameState.frameCount = 0;
		GameState.interrupted = false;
		// Screen size and its halves come from the bundled ini config; if loading fails, the
		// exception is only printed.
		try {
			GameState.config = IniReader.load("/config/nokia.ini", 1);
			GameState.screenWidth = GameState.config.screenWidth;
			GameState.screenHeight = GameState.config.screenHeight;
			GameState.halfWidth = GameState.screenWidth >> 1;
			GameState.halfHeight = GameState.screenHeight >> 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		keyLeft = GameState.config.keyLeft;
		keyUp = GameState.config.keyUp;
		keyRight = GameState.config.keyRight;
		keyDown = GameState.config.keyDown;
		keyFire = GameState.config.keyFire;
		keySoftLeft = GameState.config.keySoftLeft;
		keySoftRight = GameState.config.keySoftRight;
	}

	public final void paint(Graphics graphics) {
		try {
			GameState.graphics = graphics;
			// While interrupted, only the pause message is drawn and the current screen is neither
			// updated nor painted. The earlier logic and input states are remembered here so
			// resuming can restore them.
			if (GameState.interrupted) {
				latchKeys();
				TextRenderer.setFontSize(8);
				boolean inputWasDisabled = false;
				boolean fromBgMusicResume = false;
				if (!GameState.logicEnabled) {
					fromBgMusicResume = true;
					GameState.logicEnabled = false;
				}
				if (!GameState.inputEnabled) {
					GameState.inputEnabled = true;
					inputWasDisabled = true;
				}
				// 确认键或5键
				if (wasPressed(262176)) {
					// 262176 is the fire bit 262144 plus the KEY_NUM5 bit 32. On resume, music
					// restarts only if showNotify dropped the player and audio is on. Screen types
					// 6 and 10002 use menu1.mid, 10003 gets no music and every other type uses
					// menu.mid.
					if (GameState.screenType == 6 || GameState.screenType == 10002) {
						if (GameState.music == null && GameMIDlet.audio) {
							GameState.music = new MidiPlayer("/com/mid/menu1.mid", "audio/midi", -1);
							GameState.music.play();
						}
					} else if (GameState.screenType != 10003) {
						if (GameState.music == null && GameMIDlet.audio) {
							GameState.music = new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
							GameState.music.play();
						}
					}
					GameState.interrupted = false;
					// Input was switched on above so key events are recorded during the pause; the
					// disabled state it had before is put back here.
					if (inputWasDisabled) {
						GameState.inputEnabled = false;
					}
					if (fromBgMusicResume) {
						GameState.logicEnabled = false;
					} else {
						GameState.logicEnabled = true;
					}
					// Clears the snapshot so the current screen does not also see the press that
					// resumed play.
					resetLatched();
				}
				clearScreen(0);
				String[] interruptMessage = { "游戏被中断", "按中键/5键继续" };
				drawCenteredLines(graphics, interruptMessage);
				return;
			}
			if (GameState.currentScreen != null) {
				// With input off, keys are cleared every frame so nothing queued reaches the
				// screen.
				if (GameState.inputEnabled) {
					latchKeys();
				} else {
					clearKeys();
				}
				if (GameState.logicEnabled) {
					GameState.currentScreen.update();
				}
				if (GameState.drawEnabled) {
					GameState.currentScreen.paint2(graphics);
				}
				++GameState.frameCount;
			}
			// Free memory is shifted down to kilobytes, and below 10 KB a collection is requested.
			if (Runtime.getRuntime().freeMemory() >>> 10 < 10L) {
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void refresh() {
		applyPendingSwitch();
		this.repaint(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	public static final void drawCenteredLines(final Graphics g, final String[] lines) {
		// Subtraction binds tighter than the shift, so the whole difference is halved, and the
		// block is centred as if it had one extra line. For example, screenHeight 320, fontHeight
		// 15 and two lines give (320 - 16 * 3) >> 1 = 136 as the first line's y, with 16 pixels
		// between lines.
		int y = GameState.screenHeight - (TextRenderer.fontHeight + 1) * (lines.length + 1) >> 1;
		for (int i = 0; i < lines.length; ++i) {
			TextRenderer.drawStyledString(g, lines[i], GameState.screenWidth - TextRenderer.stringWidth(lines[i]) >> 1,
					y + (TextRenderer.fontHeight + 1) * i, 16777215, 0, 16);
		}
	}

	public static final void resetClip() {
		GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	public static final void fillScreen(final int color) {
		GameState.graphics.setColor(color);
		GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * Unlike fillScreen, this resets the clip first so the whole screen is covered.
	 */
	public static final void clearScreen(final int color) {
		resetClip();
		GameState.graphics.setColor(color);
		GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * When GameSettings.hintShown is set, hiding is ignored and no pause occurs.
	 */
	public final void hideNotify() {
		if (!GameSettings.hintShown) {
			clearKeys();
			GameState.interrupted = true;
			if (GameState.music != null && GameMIDlet.audio) {
				GameState.music.stop();
			}
		}
	}

	/**
	 * Drops the stopped player so the resume path in paint builds a new one, and resetLatched
	 * clears any snapshot left from before the canvas was hidden.
	 */
	public final void showNotify() {
		if (!GameSettings.hintShown) {
			if (GameState.music != null && GameMIDlet.audio) {
				GameState.music = null;
				Runtime.getRuntime().gc();
			}
			resetLatched();
		}
	}
}
