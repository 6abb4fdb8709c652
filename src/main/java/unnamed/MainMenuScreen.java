/*
 * Runs the title intro and the main menu as a state machine keyed on the static state field.
 * update() advances input and animation for the current state, and paint2() draws the matching
 * view. The constructor loads the sprites from the menu archive and places them, and state 0 then
 * plays the slide-in intro. The menu state (-1 and any other unlisted value) opens the menu panel
 * and then handles selection and scrolling. Choices move to story text (1), continue (2), text
 * pages (4) or the dialog (7), and resetDefaults releases music and sprites before another screen
 * takes over.
 */
package unnamed;

import com.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Screen {
	/**
	 * Stays 0 while the panel halves slide apart and becomes 3 once they reach their spot; only
	 * phase 3 reads menu keys.
	 */
	private int menuPhase;
	/**
	 * Shared typewriter panel for the story, about, credits and ending pages; each caller resets
	 * it before setting new text.
	 */
	public static TextLayout textPanel = new TextLayout();
	/**
	 * Index of the first menu item shown in the five-row window; the down handler caps it at 2.
	 */
	private int scrollOffset;
	/**
	 * Counts paints during the prompt step, wrapping from 17 to 0; the prompt is drawn only while
	 * it is below 10.
	 */
	private int promptTimer;
	/**
	 * 1 while the rod rises, 3 after it reaches its resting height.
	 */
	private int introState;
	/**
	 * 1 slides the title right past its target, 2 slides it back and snaps it, 3 means done.
	 */
	private int titleMoveState;
	private boolean messageShown;
	/**
	 * Frame index given to each menu sprite; item 2 later switches between frames 2 and 3 with the
	 * audio setting.
	 */
	private int[] itemOrder = { 0, 1, 2, 4, 5, 6 };
	private AnimatedSprite2[] menuItems;
	private int selectX;
	private int selectY;
	private int menuStartX;
	private int menuStartY;
	/**
	 * Intro step for the glow sprite and the exit: 1 overshoot left, 2 return, 4 two-second wait,
	 * 3 wait for a key, 5 slide out.
	 */
	private int animStep;
	/**
	 * Static, so it survives new instances; 0 marks the first construction, when the intro start
	 * positions are used.
	 */
	private static int titleX;
	private AnimatedSprite2 rodSprite;
	private AnimatedSprite2 titleSprite;
	private AnimatedSprite2 titleGlowSprite;
	private AnimatedSprite2 eyesSprite;
	private AnimatedSprite2 menuTopSprite;
	private AnimatedSprite2 menuBottomSprite;
	private AnimatedSprite2 menuSelectSprite;
	private boolean confirmChoice;
	private long introStartTime;
	/**
	 * 7 while sizing the sprite array and frame count, then 7 or 8; the last selectable index is
	 * itemCount - 2.
	 */
	private int itemCount;
	private String newGameText;
	public static int state;
	private String creditsText;
	private String aboutText;
	private Image bottomImage;
	private Image topImage;
	private Image botImage;
	private Image menuLeftImage;
	private Image menuRightImage;
	private String message;
	/**
	 * Glow rest x, which lines up the glow's right edge with the title's right edge at titleX.
	 */
	private static int pyTargetX;
	public static int selectedIndex;
	static {
		state = 0;
		selectedIndex = 0;
	}

	public MainMenuScreen() {
		try {
			switch (state) {
				// The ending page is set up here; GameState.running stays false until
				// drawBackScreenChecked sees the typewriter finish.
				case 8:
					textPanel.reset();
					textPanel.setTypewriterText("战争结束了，地球联邦与克斯坦星签订了停战协议，太空重新恢复了平静，卡尔带着琳娜回到了地球，在舒克的墓前，两人深情相拥，也许只有用幸福的生活，才能告慰那些逝去的英灵们。。。\n                       全剧终。。。。",
							GameMIDlet.font, 10, 10, GameState.width - 10, GameState.height - 30);
					GameState.running = false;
					break;
				default:
			}
			introState = 1;
			final String menuArchive = "/res/menu/menu.pak";
			rodSprite = new AnimatedSprite2(Resources.loadImageFromArchive(menuArchive, "rod.png"));
			titleSprite = new AnimatedSprite2(Resources.loadImage("/res/title.png"));
			botImage = Resources.loadImageFromArchive(menuArchive, "bot.png");
			eyesSprite = new AnimatedSprite2(Resources.loadImageFromArchive(menuArchive, "eyes.png"), 0, 4, 1);
			eyesSprite.setPosition(-3, 65);
			eyesSprite.frameDelay = 100;
			// Plays the four eye frames in reverse order.
			eyesSprite.frameOrder = new int[] { 3, 2, 1, 0 };
			if (GameMIDlet.audio) {
				GameState.music = new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
				GameState.music.play();
			}
			titleGlowSprite = new AnimatedSprite2(Resources.loadImage("/res/titlePY.png"));
			aboutText = IniReader.read("/config/nokia.ini", 2).value;
			newGameText = IniReader.read("/config/nokia.ini", 4).text;
			// Entry 3 is read but its result is not kept.
			IniReader.read("/config/nokia.ini", 3);
			creditsText = ConfigLoader2.aboutus;
			menuSelectSprite = new AnimatedSprite2(Resources.loadImageFromArchive(menuArchive, "menuSelect.png"), 0, 0, 0);
			menuPhase = 0;
			topImage = Resources.loadImageFromArchive(menuArchive, "top.png");
			menuTopSprite = new AnimatedSprite2(Resources.loadImageFromArchive(menuArchive, "menuTop.png"), 0, 0, 0);
			menuBottomSprite = new AnimatedSprite2(Resources.loadImageFromArchive(menuArchive, "menuBott.png"), 0, 0, 0);
			bottomImage = Resources.loadImageFromArchive(menuArchive, "bott.png");
			menuLeftImage = Resources.loadImageFromArchive(menuArchive, "menuLeft.png");
			menuRightImage = Resources.loadImageFromArchive(menuArchive, "menuRight.png");
			eyesSprite.active = false;
			// First construction: the rod starts below the screen and the title left of it, e.g.
			// width 176 and title width 120 give titleX 28.
			if (MainMenuScreen.titleX == 0) {
				rodSprite.setPosition(0, GameState.height);
				MainMenuScreen.titleX = GameState.width - titleSprite.getWidth() >> 1;
				titleSprite.setPosition(-titleSprite.getWidth(), GameState.height - titleSprite.getHeight() - 43);
			}
			else {
				// Later constructions place the rod at height - h - 60, which already passes the
				// intro check (height - h - 55) on the first update.
				rodSprite.setPosition(0, GameState.height - rodSprite.getHeight() - 60);
				titleSprite.setPosition(MainMenuScreen.titleX, GameState.height - titleSprite.getHeight() - 55);
			}
			// Example: titleX 28, title width 120, glow width 40 give pyTargetX 108.
			MainMenuScreen.pyTargetX = MainMenuScreen.titleX + titleSprite.getWidth() - titleGlowSprite.getWidth();
			titleGlowSprite.setPosition(GameState.width, GameState.height - titleGlowSprite.getHeight() - 22);
			selectX = (GameState.width - menuSelectSprite.getWidth() >> 1) - 4;
			selectY = GameState.height - menuSelectSprite.getHeight() - 90;
			menuSelectSprite.active = false;
			// Both panel halves start stacked under selectY + 28; handleMenuInput pulls them apart
			// until the top reaches selectY - 5.
			menuTopSprite.setPosition(GameState.width - menuTopSprite.getWidth() >> 1, selectY + 28);
			menuBottomSprite.setPosition(GameState.width - menuBottomSprite.getWidth() >> 1,
					selectY + 28 + menuTopSprite.getHeight());
			itemCount = 7;
			// Six sprites, each cut from menu.png into itemCount frames.
			menuItems = new AnimatedSprite2[itemCount - 1];
			for (int i = 0; i < menuItems.length; ++i) {
				menuItems[i] = new AnimatedSprite2(Resources.loadImageFromArchive(menuArchive, "menu.png"), 0, itemCount,
						0);
				menuItems[i].frameIndex = itemOrder[i];
				menuItems[i].active = false;
			}
			// Centres the item sprites inside the selection highlight; the +4 below nudges them
			// down.
			menuStartX = selectX + (menuSelectSprite.getWidth() - menuItems[0].getWidth() >> 1);
			menuStartY = selectY + (menuSelectSprite.getHeight() - menuItems[0].getHeight() >> 1) + 4;
			MainMenuScreen.selectedIndex = 1;
			scrollOffset = 0;
			// an extra configured menu entry adds one more item
			itemCount = ((ConfigLoader2.addMenu != null && !ConfigLoader2.addMenu.trim().equals("")) ? 8 : itemCount);
			Resources.reset();
			Runtime.getRuntime().gc();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each call advances one frame; the default branch also sets GameState.running to true on
	 * every call.
	 */
	public final void update() {
		switch (state) {
			case 0:
				updateIntro();
				break;
			case 1:
				startGame();
				break;
			case 2:
				handleContinue();
				break;
			case 4:
				handleSkip();
				break;
			case 8:
				handleBack();
				break;
			case 6:
				GameMIDlet.Exit = true;
				break;
			case 7:
				handleDialog();
				break;
			default:
				GameState.running = true;
				handleMenuInput();
				break;
		}
	}

	/**
	 * Returns from the ending page to the menu, but only after the typewriter has finished and set
	 * running.
	 */
	private static void handleBack() {
		if (GameState.running && GameState.isKeyPressed(131072)) {
			MainMenuScreen.state = -1;
			MainMenuScreen.textPanel.reset();
		}
	}

	/**
	 * A notice (messageShown) ignores keys; paint2 closes it. Otherwise two key masks toggle
	 * yes/no, and the confirm key either clears settings and starts the story (yes) or returns to
	 * the menu (no).
	 */
	private final void handleDialog() {
		if (messageShown) {
			GameState.running = false;
			return;
		}
		else if (GameState.running && GameState.isKeyPressed(16400)) {
			confirmChoice = !confirmChoice;
			return;
		}
		else if (GameState.running && GameState.isKeyPressed(32832)) {
			confirmChoice = !confirmChoice;
			return;
		}
		else {
			if (GameState.running && GameState.isKeyPressed(262176)) {
				GameState.running = false;
				if (confirmChoice) {
					GameSettings.resetDefaults();
					textPanel.reset();
					textPanel.setTypewriterText(newGameText, GameMIDlet.font, 10, 10, GameState.width - 10,
							GameState.height - 30);
					MainMenuScreen.state = 1;
				}
				else {
					MainMenuScreen.state = -1;
				}
				GameState.running = true;
			}
			return;
		}
	}

	/**
	 * repeatCount covers the gap between the halves, e.g. a 100-pixel gap with 16-pixel side
	 * images needs 7 copies. The side strips are clipped to the panel interior.
	 */
	private final void drawPanelFrame(final Graphics gfx) {
		final int repeatCount = (menuBottomSprite.y - menuTopSprite.y) / menuRightImage.getHeight() + 1;
		Renderer.fillTiled(gfx, menuTopSprite.x + 5, menuTopSprite.y + 10, menuBottomSprite.getWidth() - 15,
				menuBottomSprite.y - menuTopSprite.y - 8);
		gfx.setClip(menuTopSprite.x + 2, menuTopSprite.y + 10, menuBottomSprite.getWidth() - 10,
				menuBottomSprite.y - menuTopSprite.y - 7);
		for (int i = 0; i < repeatCount; ++i) {
			gfx.drawImage(menuLeftImage, menuTopSprite.x + 2, menuTopSprite.y + i * menuLeftImage.getHeight(), 0);
			gfx.drawImage(menuRightImage, menuTopSprite.x + menuTopSprite.getWidth() - 13,
					menuTopSprite.y + i * menuLeftImage.getHeight(), 0);
		}
		GameState.flushFrame();
	}

	/**
	 * Every state starts from a filled background, and each branch draws its own screen over it.
	 */
	public final void paint2(final Graphics gfx) {
		GameState.fillBackground(0);
		switch (state) {
			case 0:
				drawTitle(gfx);
				break;
			case 1:
				drawSkipScreen(gfx);
				break;
			case 4:
				drawBackScreen(gfx);
				break;
			case 7:
				drawMenu(gfx);
				// A confirm dialog draws with its choice buttons; a notice draws without them and
				// returns to the menu once GameState.timer passes 3, counted from handleContinue
				// resetting it to 0.
				if (!messageShown) {
					Renderer.drawDialog(gfx, message, GameState.width - 150 >> 1, GameState.height - 50 >> 1, 150, 50,
							true, true, true, true, confirmChoice);
					break;
				}
				Renderer.drawDialog(gfx, message, GameState.width - 150 >> 1, GameState.height - 50 >> 1, 150, 50, true,
						true, false, false, confirmChoice);
				if (GameState.timer > 3) {
					MainMenuScreen.state = -1;
					messageShown = false;
					break;
				}
				break;
			case 8:
				drawBackScreenChecked(gfx);
				break;
			default:
				drawMenu(gfx);
				break;
		}
	}

	private final void drawTitle(final Graphics gfx) {
		gfx.drawImage(topImage, 0, 0, 0);
		for (int repeatCount = GameState.width / bottomImage.getWidth() + 1, i = 0; i < repeatCount; ++i) {
			gfx.drawImage(bottomImage, 0 + i * bottomImage.getWidth(), topImage.getHeight(), 0);
		}
		gfx.drawImage(botImage, rodSprite.x, rodSprite.y + rodSprite.getHeight(), 0);
		rodSprite.paint(gfx);
		eyesSprite.paint(gfx);
		// The blinking prompt appears only in the wait-for-key step; its x centres the string by
		// its measured width.
		if (animStep == 3) {
			++promptTimer;
			if (promptTimer < 10) {
				gfx.setFont(GameMIDlet.font);
				gfx.setColor(16711680);
				gfx.drawString("请按任意键继续游戏",
						GameState.width - GameMIDlet.font.stringWidth("请按任意键继续游戏") >> 1,
						GameState.height - GameMIDlet.font.getHeight() - 5, 0);
			}
			if (promptTimer >= 17) {
				promptTimer = 0;
			}
		}
		titleGlowSprite.paint(gfx);
		titleSprite.paint(gfx);
	}

	private static void drawBackScreen(final Graphics gfx) {
		gfx.setColor(16777215);
		MainMenuScreen.textPanel.drawTypewriter(gfx, 16777215);
		// Anchor 40 is BOTTOM|RIGHT, pinning the label 5 pixels in from the bottom-right corner.
		gfx.drawString("返回", GameState.width - 5, GameState.height - 5, 40);
	}

	/**
	 * After the story page, a key press tears down the menu, sets state back to 0 for the next
	 * visit, and switches to screen 6 with StageScreen in state 1.
	 */
	private final void startGame() {
		if (GameState.running && GameState.isKeyPressed(131072)) {
			GameState.running = false;
			GameState.busy = false;
			resetDefaults();
			MainMenuScreen.state = -1;
			GameState.screenChanged = true;
			StageScreen.state = 1;
			GameState.setScreen(6);
		}
	}

	/**
	 * Leaves an about or credits page for the menu.
	 */
	private static void handleSkip() {
		if (GameState.running && GameState.isKeyPressed(131072)) {
			GameState.running = false;
			GameState.busy = false;
			MainMenuScreen.state = -1;
			GameState.running = true;
			GameState.busy = true;
		}
	}

	private final void handleMenuInput() {
		eyesSprite.active = true;
		if (menuPhase == 3) {
			if (GameState.isKeyPressed(262176)) {
				// Cases are 1-based; case 7 is reachable only when itemCount is 8, since
				// selectedIndex then goes up to 6.
				switch (MainMenuScreen.selectedIndex + 1) {
					case 1:
						GameSettings.loadFlags();
						GameSettings.loadSettings();
						// When the loaded flag is set, New Game first asks for confirmation
						// through the dialog state.
						if (GameSettings.vibrationEnabled) {
							MainMenuScreen.state = 7;
							confirmChoice = true;
							message = "是否清空数据？";
							break;
						}
						MainMenuScreen.textPanel.reset();
						MainMenuScreen.textPanel.setTypewriterText(newGameText, GameMIDlet.font, 10, 10,
								GameState.width - 10, GameState.height - 30);
						MainMenuScreen.state = 1;
						break;
					case 2:
						GameSettings.loadFlags();
						MainMenuScreen.state = 2;
						break;
					case 3:
						// The icon frame follows this flag in drawMenu.
						GameMIDlet.audio = !GameMIDlet.audio;
						if (GameMIDlet.audio) {
							startMusic();
							break;
						}
						GameState.music.stop();
						break;
					case 4:
						MainMenuScreen.textPanel.reset();
						MainMenuScreen.textPanel.setTypewriterText(aboutText, GameMIDlet.font, 10, 10, GameState.width - 10,
								GameState.height - 30);
						MainMenuScreen.state = 4;
						break;
					case 5:
						MainMenuScreen.textPanel.reset();
						MainMenuScreen.textPanel.setTypewriterText(creditsText, GameMIDlet.font, 10, 10,
								GameState.width - 20, GameState.height - 30);
						MainMenuScreen.state = 4;
						break;
					case 6:
						GameMIDlet.Exit = true;
						break;
					case 7:
						try {
							GameMIDlet.Exit = true;
							GameMIDlet.CurGameMIDlet.platformRequest(ConfigLoader2.addMenuLink);
							break;
						}
						catch (Exception ex) {
							ex.printStackTrace();
							break;
						}
				}
			}
			else if (GameState.isKeyPressed(20500)) {
				// Scrolls up when the selection sits on the top visible row.
				if (MainMenuScreen.selectedIndex != 0 && MainMenuScreen.selectedIndex <= scrollOffset) {
					--scrollOffset;
				}
				// Wrapping from the top, e.g. itemCount 7 gives index 5 with offset 1, showing
				// items 1 to 5.
				if (MainMenuScreen.selectedIndex - 1 < 0) {
					MainMenuScreen.selectedIndex = itemCount - 2;
					scrollOffset = itemCount - 6;
				}
				else {
					--MainMenuScreen.selectedIndex;
				}
			}
			else if (GameState.isKeyPressed(41280)) {
				// Scrolls down when the selection sits on the fifth row, e.g. index 4 at offset 0
				// makes offset 1 and index 5.
				if (MainMenuScreen.selectedIndex != itemCount - 2 && MainMenuScreen.selectedIndex >= 4 + scrollOffset) {
					++scrollOffset;
					if (scrollOffset > 2) {
						scrollOffset = 2;
					}
				}
				// Going past the last item wraps to the first and resets the window.
				if (MainMenuScreen.selectedIndex + 1 > itemCount - 2) {
					MainMenuScreen.selectedIndex = 0;
					scrollOffset = 0;
				}
				else {
					++MainMenuScreen.selectedIndex;
				}
			}
		}
		else if (menuTopSprite != null) {
			// Each frame moves the halves 4 pixels apart; at the target the highlight and items
			// become active and input starts.
			if (menuTopSprite.y > selectY - 5) {
				menuTopSprite.move(0, -4);
				menuBottomSprite.move(0, 4);
			}
			else {
				menuSelectSprite.active = true;
				for (int i = 0; i < menuItems.length; ++i) {
					menuItems[i].active = true;
				}
				menuPhase = 3;
			}
		}
	}

	/**
	 * With the flag set, loads settings and switches to screen 10002; otherwise shows a timed
	 * notice.
	 */
	private final void handleContinue() {
		if (GameSettings.vibrationEnabled) {
			resetDefaults();
			GameSettings.loadSettings();
			GameState.screenChanged = true;
			GameState.setScreen(10002);
		}
		else {
			message = "未开启游戏\n请选新战斗";
			MainMenuScreen.state = 7;
			messageShown = true;
			GameState.timer = 0;
		}
	}

	private static void startMusic() {
		GameState.running = false;
		GameState.busy = false;
		// Reuses an existing player and creates one only when none is held.
		if (GameState.music == null) {
			GameState.music = new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
		}
		GameState.music.play();
		GameState.running = true;
		GameState.busy = true;
	}

	private static void drawSkipScreen(final Graphics gfx) {
		gfx.setColor(16777215);
		MainMenuScreen.textPanel.drawTypewriter(gfx, 16777215);
		gfx.drawString("跳过", GameState.width - 5, GameState.height - 5, 40);
	}

	private static void drawBackScreenChecked(final Graphics gfx) {
		gfx.setColor(16777215);
		// Key handling for the ending page is enabled only once drawTypewriter returns true.
		if (MainMenuScreen.textPanel.drawTypewriter(gfx, 16777215)) {
			GameState.running = true;
		}
		gfx.drawString("返回", GameState.width - 5, GameState.height - 5, 40);
	}

	private void drawMenu(final Graphics gfx) {
		gfx.drawImage(topImage, 0, 0, 0);
		for (int repeatCount = GameState.width / bottomImage.getWidth() + 1, i = 0; i < repeatCount; ++i) {
			gfx.drawImage(bottomImage, 0 + i * bottomImage.getWidth(), topImage.getHeight(), 0);
		}
		gfx.drawImage(botImage, rodSprite.x, rodSprite.y + rodSprite.getHeight(), 0);
		rodSprite.paint(gfx);
		eyesSprite.paint(gfx);
		drawPanelFrame(gfx);
		menuTopSprite.paint(gfx);
		menuBottomSprite.paint(gfx);
		// The highlight row is selectedIndex - scrollOffset, spaced item height + 4, e.g. 20
		// pixels for 16-pixel items.
		menuSelectSprite.setPosition(selectX,
				selectY + 4 + (MainMenuScreen.selectedIndex - scrollOffset)
						* (menuItems[0].getHeight() + 4));
		menuSelectSprite.paint(gfx);
		if (GameMIDlet.audio) {
			menuItems[2].frameIndex = 2;
		}
		else {
			menuItems[2].frameIndex = 3;
		}
		for (int i = 0; i < 5; ++i) {
			// Row 4 at offset 2 would need sprite index 6, which the array lacks, so the
			// configured extra entry is drawn as text there.
			if (i == 4 && scrollOffset == 2) {
				gfx.setFont(GameMIDlet.font);
				gfx.setColor(255);
				gfx.drawString(ConfigLoader2.addMenu, menuStartX,
						menuStartY + i * (menuItems[0].getHeight() + 4), 0);
			}
			else {
				menuItems[i + scrollOffset].setPosition(menuStartX,
						menuStartY + i * (menuItems[0].getHeight() + 4));
				menuItems[i + scrollOffset].paint(gfx);
			}
		}
	}

	/**
	 * Three independent switches advance together on each frame; the rod reaching its height
	 * starts the title and glow steps at once.
	 */
	private final void updateIntro() {
		switch (introState) {
			case 1:
				if (rodSprite.y <= GameState.height - rodSprite.getHeight() - 55) {
					introState = 3;
					titleMoveState = 1;
					animStep = 1;
				}
				else {
					rodSprite.move(0, -10);
				}
				break;
			case 3:
				break;
		}
		switch (titleMoveState) {
			case 1:
				// Example: titleX 28, start -120; eight steps of 20 reach 40, one step of -30
				// reaches 10, and then it snaps to 28.
				if (titleSprite.x < MainMenuScreen.titleX + 10) {
					titleSprite.move(20, 0);
				}
				else {
					titleMoveState = 2;
				}
				break;
			case 2:
				if (titleSprite.x > MainMenuScreen.titleX) {
					titleSprite.move(-30, 0);
				}
				else {
					titleSprite.setPosition(MainMenuScreen.titleX, titleSprite.y);
					titleMoveState = 3;
				}
				break;
			case 3:
				break;
		}
		switch (animStep) {
			case 1:
				// The glow overshoots 8 pixels left, comes back in steps of 30, and snaps; the
				// eyes start and the two-second wait begins.
				if (titleGlowSprite.x > MainMenuScreen.pyTargetX - 8) {
					titleGlowSprite.move(-20, 0);
				}
				else {
					animStep = 2;
				}
				break;
			case 2:
				if (titleGlowSprite.x < MainMenuScreen.pyTargetX) {
					titleGlowSprite.move(30, 0);
				}
				else {
					introStartTime = System.currentTimeMillis();
					animStep = 4;
					eyesSprite.start();
					eyesSprite.active = true;
					titleGlowSprite.setPosition(MainMenuScreen.pyTargetX, titleGlowSprite.y);
				}
				break;
			case 3:
				if (GameState.isKeyPressed(-1)) {
					animStep = 5;
				}
				break;
			case 5:
				// Glow and title slide apart 20 pixels per frame until the glow leaves the screen,
				// and then the menu state begins.
				if (titleGlowSprite.x > GameState.width) {
					MainMenuScreen.state = -1;
				}
				else {
					titleGlowSprite.move(20, 0);
					titleSprite.move(-20, 0);
				}
				break;
			case 4:
				if (System.currentTimeMillis() - introStartTime > 2000L) {
					animStep = 3;
					return;
				}
				break;
		}
	}

	/**
	 * Frees the music and intro sprites before another screen takes over; state 0 makes the next
	 * instance replay the intro.
	 */
	private void resetDefaults() {
		GameState.running = false;
		GameState.busy = false;
		GameState.soundReady = false;
		if (GameState.music != null) {
			GameState.music.release();
		}
		GameState.music = null;
		message = null;
		rodSprite = null;
		titleSprite = null;
		titleGlowSprite = null;
		itemOrder = null;
		MainMenuScreen.state = 0;
		MainMenuScreen.selectedIndex = 0;
		if (MainMenuScreen.textPanel != null) {
			MainMenuScreen.textPanel.reset();
		}
		Runtime.getRuntime().gc();
	}
}
