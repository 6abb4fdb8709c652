/*
 * Runs one battle. The constructor loads images and builds the background, the player Clock and
 * the GameStage. After that, update and render are called each frame, and both branch on
 * GameSettings.gameState: 1 playing, 2 lost, 3 stage cleared, 4 paused, 5 leaving. Render builds
 * the lose, win and pause sprites the first time they are needed, so update's lose and win
 * branches wait for a frame to be painted in that state. When an end animation settles, exitToMenu
 * releases the player, background, timers and stage and sets state 5, then a scene id is
 * requested; the ids are the ones SplashScreen.switchScene handles.
 */
package unnamed;

import com.GameMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements GameScreen {
	public AnimSprite bowSprite;
	private BackgroundScroller background;
	public GameStage gameStage;

	public boolean started;
	private long lastMoveTime;
	private AnimSprite loseLeftSprite;
	private AnimSprite loseRightSprite;
	private AnimSprite winLeftSprite;
	private AnimSprite winRightSprite;
	private AnimSprite stopMenuSprite;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int itemX;
	private int itemY;
	private int menuSelection;
	public Image explosionImage;
	public Image countdownImage;
	public Image resultImage;
	public Image stopImage;

	public Clock player = null;

	public Image airShipBulletImage;
	public Image bullet5Image;
	public Image boss3BulletImage;
	public Image boss1BulletImage;
	public Image bullet2Image;
	public Image boss2BulletImage;
	public Image blowZidanImage;
	public Image blowBulletImage;
	public Image bossBlowImage;
	public Timer frameTimer;
	public Timer effectTimer;
	public BattleScene() {
		// State 1 is set before anything loads, so the first update takes the playing branch;
		// ShotController's timer tasks read the same shared state and stop firing in states 2, 3
		// and 5.
		GameSettings.gameState = 1;
		GameSettings.loadScoreData();
		this.loadImages();
		this.initObjects();
		// TIMER_PRE_FRAME is a shared static; this scene sets 15 where the splash screen sets 50.
		GameMIDlet.TIMER_PRE_FRAME = 15;
		Runtime.getRuntime().gc(); // 清理垃圾
	}

	private void loadImages() {
		this.explosionImage = ResourceLoader.loadImage("/res/game/baozha.png");
		this.countdownImage = ResourceLoader.loadImage("/res/game/123.png");
		this.resultImage = ResourceLoader.loadImage("/res/game/xiaoguo.png");
		this.airShipBulletImage = ResourceLoader.loadImage("/res/game/airShipBullet.png");
		this.bossBlowImage = ResourceLoader.loadImage("/res/game/bossBlow1.png");
		this.blowBulletImage = ResourceLoader.loadImage("/res/game/blowBullet.png");
		this.blowZidanImage = ResourceLoader.loadImage("/res/game/blowZidan.png");
		this.boss2BulletImage = ResourceLoader.loadImage("/res/game/boss2Bullet.png");
		this.bullet2Image = ResourceLoader.loadImage("/res/game/bullet2.png");
		this.boss1BulletImage = ResourceLoader.loadImage("/res/game/boss1buttle.png");
		this.boss3BulletImage = ResourceLoader.loadImage("/res/game/boss3bullet.png");
		this.bullet5Image = ResourceLoader.loadImage("/res/game/bullet5.png");
		this.bowSprite = new AnimSprite(ResourceLoader.loadImage("/res/game/bulletBow.png"), 6, 0, 1);
		this.bowSprite.frameDelay = 20;
		Runtime.getRuntime().gc();
	}

	private void initObjects() {
		this.background = new BackgroundScroller();// 游戏背景滚动
		// The player is built before gameStage, so gameStage is still null while the Clock
		// constructor runs with this scene.
		this.player = new Clock(this);
		this.gameStage = new GameStage(this);// 游戏关卡
	}

	public final void update() {

		// States 1 and 4 fall through to the death check below, states 2 and 3 return early, and
		// state 5 matches no case.
		switch (GameSettings.gameState) {
			case 1 :
				this.updatePlaying();
				break;
			case 2 :// 失败
				// The lose sprites are created in render, so nothing happens here until a frame
				// has been painted in state 2.
				if (this.loseLeftSprite != null) {
					if (this.advanceSprites(this.loseLeftSprite, this.loseRightSprite)) {
						// lastMoveTime is refreshed on every frame the sprites still move, so this
						// waits one second after they stop.
						if (System.currentTimeMillis() - this.lastMoveTime > 1000) {
							// With no saved game, the settings are reset and the main menu is
							// requested. With one, scene 10002 is requested, which switchScene
							// builds as a new PlayScreen.
							if (!GameSettings.gameSaved) {
								// exitToMenu sets state 5, so this branch runs only once even
								// though the sprites stay non-null.
								this.exitToMenu();
								GameSettings.resetSettings();
								try {
									Thread.sleep(50L);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Screen.transitionPending = true;
								MenuScreen.sceneState = -1;
								Screen.requestScene(2);
							} else {// 游戏失败后重新来过
								this.exitToMenu();
								try {
									Thread.sleep(50L);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Screen.transitionPending = true;
								Screen.requestScene(10002);
							}
						}
					}
				}
				return;
			case 3 :// 过关
				Screen.inputEnabled = false;
				this.updateWin();
				return;
			case 4 :
				this.updateStopMenu();// 游戏暂停状态
		}
		// This check is reached in states 1, 4 and 5. When playerState is 4 and lives is 0, input
		// is turned off and the lose branch runs from the next update.
		if (GameSettings.playerState == 4 && GameSettings.lives == 0) {
			Screen.inputEnabled = false;
			GameSettings.gameState = 2;
		}
	}

	private final void updatePlaying() {

		this.background.update();

		// started lets begin run only on the first playing frame; nothing in this class clears it.
		if (!this.started && !this.player.finished) {// 开始移动
			this.player.begin();
			this.started = true;
		}
		if (this.player != null && !this.player.finished) {
			this.player.handleInput();
			this.player.tick();
		}
		// Pausing is only possible while the player has not finished.
		if (Screen.isKeyHeld(131072) && !this.player.finished) {// 暂停
			GameSettings.gameState = 4;
		}

	}

	/**
	 * Slides left to the right 3 px per call until its right edge is at most 4 px short of the
	 * center, and slides right to the left 5 px per call until its left edge reaches the center.
	 * It returns true only once right has arrived, and lastMoveTime is stamped only while right
	 * moves. Example with a 240 px screen and 60 px frames: right goes from 300 to 120 in 36
	 * calls, so true comes on call 37, while left goes from -60 to 57 in 39 calls and keeps moving
	 * after true.
	 */
	private final boolean advanceSprites(AnimSprite left, AnimSprite right) {
		// 向右移动
		if (left.posX + 4 < (Screen.screenWidth >> 1) - left.getFrameWidth()) {
			left.translate(3, 0);
		}
		if (right.posX > Screen.screenWidth >> 1) {
			right.translate(-5, 0);
			this.lastMoveTime = System.currentTimeMillis();
			return false;
		}
		return true;
	}

	/**
	 * Once the banners meet, the player moves up 5 px per frame until posY is at or above minus
	 * its height, and one second later the run ends. A level other than 4 with a saved game pays
	 * level * 2000 money and advances the level (level 2 adds 4000 and becomes 3), saves, and
	 * requests scene 6 with SceneNavigator mode 2. Without a save, it resets and returns to the
	 * menu. Level 4 resets and requests the menu with sceneState 7.
	 */
	private final void updateWin() {
		GameSettings.helpersOut = false;
		if (this.winLeftSprite != null) {
			if (this.advanceSprites(this.winLeftSprite, this.winRightSprite)) {
				GameSettings.helpersOut = false;
				this.player.resetPosition();
				if (this.player.posY > -this.player.getHeight()) {
					this.player.moveBy(0, -5);
					this.lastMoveTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - this.lastMoveTime > 1000) {
					if (GameSettings.level != 4) {
						this.exitToMenu();
						if (!GameSettings.gameSaved) {
							MenuScreen.sceneState = -1;
							GameSettings.resetSettings();
							try {
								Thread.sleep(50L);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Screen.transitionPending = true;
							Screen.requestScene(2);
						} else {
							GameSettings.money += GameSettings.level * 2000;
							GameSettings.level++;
							// A negative armor is clamped to 0 before saving.
							GameSettings.armor = GameSettings.armor <= 0 ? 0 : GameSettings.armor;
							GameSettings.saveScoreData();
							try {
								Thread.sleep(50L);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Screen.transitionPending = true;
							SceneNavigator.mode = 2;
							Screen.requestScene(6);
						}
					} else {
						GameSettings.resetSettings();
						this.exitToMenu();
						try {
							Thread.sleep(50L);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Screen.transitionPending = true;
						MenuScreen.sceneState = 7;
						Screen.requestScene(2);
					}
				}
			}
		}
	}

	/**
	 * Key 4100 moves the selection up and 8448 moves it down, both wrapping between 0 and 1;
	 * 262144 confirms, where 0 resumes and 1 leaves. Each branch returns, so only one action is
	 * taken per frame.
	 */
	private final void updateStopMenu() {
		if (Screen.isKeyPressed(4100)) {
			if (this.menuSelection <= 0) {
				this.menuSelection = 1;
				return;
			}

			this.menuSelection--;
			return;
		}
		if (!Screen.isKeyPressed(8448)) {
			if (Screen.isKeyPressed(262144)) {
				switch (this.menuSelection) {
					case 0 :
						// Resuming only restores state 1; menuSelection is kept for the next
						// pause.
						GameSettings.gameState = 1;
						break;
					// Leaving sets armor to the first upgrade cost of the selected stage and
					// saves before the menu is requested. armorLevel 0 keeps armor as it
					// is.
					case 1 :
						this.exitToMenu();
						if (!GameSettings.gameSaved) {// 音乐开关
							GameSettings.vibrateOn = true;
							GameSettings.resetSettings();
						}
						// hp is reset to 100 whether or not a saved game exists, and it is saved
						// below.
						GameSettings.hp = 100;
						if (GameSettings.armorLevel > 0) {//该关卡升级的败家币
							GameSettings.armor = GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0];
						}
						GameSettings.saveScoreData();
						try {
							Thread.sleep(50L);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Screen.transitionPending = true;
						MenuScreen.sceneState = -1;
						Screen.requestScene(2);
						break;
				}
			}
			return;
		}
		// 暂停界面另一方向键
		if (this.menuSelection >= 1) {// 该界面共2个选项。
			this.menuSelection = 0;
			return;
		}
		this.menuSelection++;
	}

	public final void render(Graphics g) {
		Screen.refreshInput();

		switch (GameSettings.gameState) {
			case 1 :
				this.renderWorld(g);
				break;
			case 2 :// 失败
				this.renderWorld(g);

				// Both lose sprites share one image and start vertically centered, one fully past
				// the left edge and one a frame width past the right edge, and differ only in
				// frameX. The right sprite is placed with the left one's frame size, which is
				// built from the same image and arguments.
				if (this.loseLeftSprite == null) {
					Image image = ResourceLoader.loadImage("/res/game/shibai.png");// 失败动画图片
					this.loseLeftSprite = new AnimSprite(image, 2, 0, 0);
					this.loseLeftSprite.frameX = 0;
					this.loseLeftSprite.setPosition(-this.loseLeftSprite.getFrameWidth(),
							Screen.screenHeight - this.loseLeftSprite.getFrameHeight() >> 1);

					this.loseRightSprite = new AnimSprite(image, 2, 0, 0);
					this.loseRightSprite.frameX = 1;
					this.loseRightSprite.setPosition(Screen.screenWidth + this.loseLeftSprite.getFrameWidth(),
							Screen.screenHeight - this.loseLeftSprite.getFrameHeight() >> 1);

				}
				this.loseLeftSprite.render(g);
				this.loseRightSprite.render(g);
				break;
			case 3 :// 过关
				this.renderWorld(g);
				// Built the same way as the lose sprites, from the stage-clear image.
				if (this.winLeftSprite == null) {
					Image image = ResourceLoader.loadImage("/res/game/guoguan.png");// 过关动画
					this.winLeftSprite = new AnimSprite(image, 2, 0, 0);
					this.winLeftSprite.frameX = 0;
					this.winLeftSprite.setPosition(-this.winLeftSprite.getFrameWidth(),
							Screen.screenHeight - this.winLeftSprite.getFrameHeight() >> 1);

					this.winRightSprite = new AnimSprite(image, 2, 0, 0);
					this.winRightSprite.setPosition(Screen.screenWidth + this.winRightSprite.getFrameWidth(),
							Screen.screenHeight - this.winRightSprite.getFrameHeight() >> 1);
					this.winRightSprite.frameX = 1;
				}
				this.winLeftSprite.render(g);
				this.winRightSprite.render(g);
				break;
			case 4 :// 暂停菜单
				if (this.stopMenuSprite == null) {// 暂停菜单图片
					// The layout is computed once, on the first paused paint. The box is 20 px
					// wider than an item and 2 * (10 + item height) tall, centered on the screen,
					// with items 10 px in and 8 px down. Example: 80x20 items on a 240x320 screen
					// give a 100x60 box at (70, 130) and items at (80, 138) and (80, 163).
					this.stopMenuSprite = new AnimSprite(ResourceLoader.loadImage("/res/game/stopMenu.png"), 0, 2, 0);

					// 菜单框
					this.menuWidth = 20 + this.stopMenuSprite.getFrameWidth();
					this.menuHeight = (10 + this.stopMenuSprite.getFrameHeight()) << 1;
					// 菜单框起始位置
					this.menuX = Screen.screenWidth - this.menuWidth >> 1;
					this.menuY = Screen.screenHeight - this.menuHeight >> 1;
					// 菜单项起始位置
					this.itemX = this.menuX + (this.menuWidth - this.stopMenuSprite.getFrameWidth() >> 1);
					this.itemY = this.menuY + 8;
				}
				MenuFrame.drawFrameBorder(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
				int i = 0;
				while (i < 2) {
					this.stopMenuSprite.frameY = i;
					this.stopMenuSprite.setPosition(this.itemX, this.itemY + i * this.stopMenuSprite.getFrameHeight() + i * 5);
					this.stopMenuSprite.render(g);
					i++;
				}
				// The highlight frame extends 5 px left and right of the selected item and 2 px
				// above and below it, stepping by item height plus 5 like the items; in the
				// example above, selection 1 gives (75, 161, 90, 24).
				MenuFrame.drawFrameBorder(g, this.itemX - 5, this.itemY + this.menuSelection * this.stopMenuSprite.getFrameHeight() + this.menuSelection * 5 - 2, this.stopMenuSprite.getFrameWidth() + 10, this.stopMenuSprite.getFrameHeight() + 4);
				break;
		}
	}

	/**
	 * Paint order is background, stage, player, then the pause icon on top; stage and player are
	 * skipped once exitToMenu has nulled them.
	 */
	private final void renderWorld(Graphics g) {
		this.background.paint(g);
		if (this.gameStage != null) {
			this.gameStage.render(g);
		}
		if (this.player != null) {
			this.player.render(g);
		}
		if (this.stopImage == null) {
			this.stopImage = ResourceLoader.loadImage("/res/game/stop.png");
		}
		// 暂停按钮
		g.drawImage(this.stopImage, Screen.screenWidth - 10, Screen.screenHeight - 10, 40);
	}

	/* 停止输入和绘制，释放角色、背景滚动、计时器和关卡资源 */
	private void exitToMenu() {
		// The flags are cleared and state 5 is set before anything is released, so
		// ShotController's timer tasks stop firing and update no longer reaches the paths that use
		// player.
		Screen.inputEnabled = false;
		Screen.paintEnabled = false;
		Screen.updateEnabled = false;
		GameSettings.gameState = 5;
		GameSettings.battleRunning = false;
		if (this.player != null) {
			this.player.dispose();
		}
		this.player = null;// 释放主角资源
		// background is not null-checked because initObjects always creates it; the two timers are
		// cancelled only if they have been set.
		this.background.release();// 背景滚动
		/* 计时器释放资源 */
		if (this.frameTimer != null) {
			this.frameTimer.cancel();
		}
		this.frameTimer = null;
		if (this.effectTimer != null) {
			this.effectTimer.cancel();
		}
		this.effectTimer = null;
		if (this.gameStage != null) {
			this.gameStage.release();
		}
		this.gameStage = null;
	}

}
