/*
 * Fires the player's shots for the current weapon. The constructor picks bullet images by
 * GameSettings.weapon and measures one bullet frame. start launches one Timer with two repeating
 * tasks, each with its own period from GameConfig.machineSpecs: one places the ShotPattern beside
 * the player according to GameSettings.facing and fires it, and the other advances it. Both tasks
 * lock this object, as restartShots and dispose do, and check Screen.paused,
 * GameSettings.cancelled, gameState and firingEnabled before touching the pattern. The game loop
 * calls update and render, and dispose stops the timer and drops the pattern.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShotController {
	private ShotPattern pattern; // 子弹
	private Clock player; // 角色
	private Timer fireTimer;
	private int shotWidth;// 子弹宽
	private int shotHeight;//子弹高
	private int centerOffset; // 位置偏移
	private int playerWidth; // 角色宽
	private int playerHeight;// 角色高 

	/**
	 * weapon selects the bullet image and must be 1 to 4. The image is read below, and
	 * machineSpecs is indexed with weapon - 1.
	 */
	public ShotController(Clock player) {
		this.player = player;
		this.playerWidth = player.getWidth();// 角色宽
		this.playerHeight = player.getHeight();// 角色高
		Image image = null;
		switch (GameSettings.weapon) {
			case 1 :
				image = ResourceLoader.loadImage("/res/game/player/bullet1.png");
				// Every weapon passes 4 and sets the same speed of 15, 15; setSpeed is static, so
				// it applies to ShotPattern as a whole rather than to this instance.
				this.pattern = new ShotPattern(image, 4);
				ShotPattern.setSpeed(15, 15);
				break;
			case 2 :
				image = ResourceLoader.loadImage("/res/game/player/bullet4.png");
				this.pattern = new ShotPattern(image, 4);
				ShotPattern.setSpeed(15, 15);
				break;
			case 3 :
				image = ResourceLoader.loadImage("/res/game/player/bullet2.png");
				this.pattern = new ShotPattern(image, 4);
				ShotPattern.setSpeed(15, 15);
				break;
			case 4 :
				image = ResourceLoader.loadImage("/res/game/player/bullet3_2.png");
				// Weapon 4 passes a second image; the first one, bullet3_2, is the one measured
				// below.
				this.pattern = new ShotPattern(image, ResourceLoader.loadImage("/res/game/player/bullet3_1.png"), 4);
				ShotPattern.setSpeed(15, 15);
				break;
		}
		// Example: a 64x16 strip gives 16x16 shots, and with a 40 px wide player centerOffset is
		// (40 - 16) >> 1 = 12.
		this.shotWidth = image.getWidth() / 4;
		this.shotHeight = image.getHeight();
		// 子弹在一帧动画的宽度、单帧子弹高度
		this.centerOffset = this.playerWidth - this.shotWidth >> 1;
		//偏移位置，角色宽减去子弹宽的一半
	}

	private void startTimers() {
		// Each call creates a new Timer. java.util.Timer runs all its tasks on one background
		// thread, so the two tasks never overlap each other, but they do run alongside the game
		// loop.
		this.fireTimer = null;
		this.fireTimer = new Timer();  //创建一个定时器
		TimerTask placeTask = new TimerTask() { // 摆放子弹  创建一个TimerTask实例对象，因为TimerTask是抽象类，所以不能new
			public final synchronized void run() {
				if (Screen.paused) {
					return;
				}
				if (GameSettings.cancelled) {
					return;
				}
				// States 2, 3 and 5 clear firingEnabled and fall through into state 4's return. A
				// pause therefore only skips ticks, while the other states stop firing until start
				// or restartShots set the flag again. Any other state places the shots and fires.
				switch (GameSettings.gameState) {
					case 2 :
					case 3 :
					case 5 :// 停止子弹发射
						GameSettings.firingEnabled = false;
					case 4 :
						return;
					default :
						// It is this lock on the controller, not the synchronized run, that orders
						// the task with dispose and restartShots: a task that waits here during
						// dispose finds firingEnabled already false and does not read the nulled
						// pattern.
						synchronized (ShotController.this) {
						if (GameSettings.firingEnabled) {
							ShotController.callPlaceShots(ShotController.this);
							// Shots are positioned before each fire, so they leave from the
							// player's current spot.
							ShotController.getShot(ShotController.this).fire();
						}
						}
						return;
				}
			}
		};
		// Column 3 of the weapon's machineSpecs row is the place-and-fire period in milliseconds,
		// and column 4 below is the advance period; both tasks first run with no delay.
		this.fireTimer.schedule(placeTask, 0L, GameConfig.machineSpecs[GameSettings.weapon
				- 1][3]);
		TimerTask advanceTask = new TimerTask() {// 推进子弹
			public final synchronized void run() {
				if (Screen.paused) {
					return;
				}
				if (GameSettings.cancelled) {
					return;
				}
				switch (GameSettings.gameState) {
					case 2 :
					case 3 :
					case 5 :
						GameSettings.firingEnabled = false;
					case 4 :
						return;
					default :
						synchronized (ShotController.this) {
						if (GameSettings.firingEnabled) {
							ShotController.getShot(ShotController.this).advance();
						}
						}
						return;
				}
			}
		};
		this.fireTimer.schedule(advanceTask, 0L, GameConfig.machineSpecs[GameSettings.weapon
				- 1][4]);
	}

	public final void update() {
		if (this.pattern != null) {
			this.pattern.update();
		}
	}

	public final void render(Graphics g) {
		// Shots are drawn only while firing is enabled, so they disappear as soon as a timer task
		// sees a lose, win or exit state.
		if (GameSettings.firingEnabled && this.pattern != null) {
			this.pattern.render(g);
		}
	}

	public final synchronized void restartShots() {
		// Firing is off during the reset, and the method holds the same lock as the timer tasks,
		// so no shot is placed or fired mid-reset.
		GameSettings.firingEnabled = false;
		ShotPattern.resetShots();
		GameSettings.firingEnabled = true;
	}

	public final void clearShots() {
		// Unlike restartShots, this takes no lock and leaves firingEnabled as it is.
		ShotPattern.resetShots();
	}

	public final synchronized void dispose() {
		// update and render both null-check pattern, so they do nothing after dispose.
		GameSettings.firingEnabled = false;
		if (this.fireTimer != null) {
			this.fireTimer.cancel();
		}
		this.fireTimer = null;
		if (this.pattern != null) {
			this.pattern.dispose();
		}
		this.pattern = null;
	}

	public final synchronized void start() {
		// The flag is set before scheduling because both tasks run at once with zero delay.
		GameSettings.firingEnabled = true;
		this.startTimers();
	}

	/**
	 * Facing left, weapons 1 and 2 place one shot and weapons 3 and 4 place three, each offset
	 * from the player's current posX and posY. Example for weapon 1 with posX 100, posY 200,
	 * centerOffset 12 and a 40 px tall player: (100 - 12 - 16, 200 - 40 + 10) = (72, 170).
	 */
	private final void placeLeft() {
		switch (GameSettings.weapon) {
			case 1 :
				this.pattern.setPosition(this.player.posX - this.centerOffset - 10 - 6, this.player.posY
						- this.playerHeight + 10);
				return;
			case 2 :
				this.pattern.setPosition(this.player.posX - this.centerOffset - 6, this.player.posY
						- this.playerHeight + 10);
				return;
			case 3 : {
				// Weapon 3 spreads three shots 6 px apart along x on one row.
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = this.player.posX - this.centerOffset - 6;
				x[1] = this.player.posX - this.centerOffset - 12;
				x[2] = this.player.posX - this.centerOffset - 18;
				y[0] = this.player.posY - this.playerHeight + 10;
				y[1] = this.player.posY - this.playerHeight + 10;
				y[2] = this.player.posY - this.playerHeight + 10;
				this.pattern.setPositions(x, y);
			}
				return;
			case 4 : {
				// In weapon 4's spread, the middle shot sits 5 px higher than the outer two.
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = this.player.posX - this.centerOffset;
				x[1] = this.player.posX - this.centerOffset - 10;
				x[2] = this.player.posX - this.centerOffset - 15;
				y[0] = this.player.posY - this.playerHeight + 15;
				y[1] = this.player.posY - this.playerHeight + 10;
				y[2] = this.player.posY - this.playerHeight + 15;
				this.pattern.setPositions(x, y);
			}
		}
	}

	private final void placeRight() {
		switch (GameSettings.weapon) {
			case 1 :
				// Facing right, y is measured from the player's vertical middle, posY minus half
				// the height, and weapons 1 and 2 start 25 px left of the player's right edge.
				this.pattern.setPosition(this.player.posX + this.player.getWidth() - 12 - 13, this.player.posY
						- (this.player.getHeight() >> 1) - 4);
				return;
			case 2 :
				this.pattern.setPosition(this.player.posX + this.player.getWidth() - 25, this.player.posY + 2
						- (this.player.getHeight() >> 1));
				return;
			case 3 : {
				int[] x = new int[3];
				int[] y = new int[3];
				// Weapon 3 stacks all three shots in one column at posX + 7, at -8, -2 and +5 from
				// the middle.
				x[0] = this.player.posX + 7;
				x[1] = this.player.posX + 7;
				x[2] = this.player.posX + 7;
				y[0] = this.player.posY - (this.player.getHeight() >> 1) - 8;
				y[1] = this.player.posY - (this.player.getHeight() >> 1) - 2;
				y[2] = this.player.posY - (this.player.getHeight() >> 1) + 5;
				this.pattern.setPositions(x, y);
			}
				return;
			case 4 : {
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = this.player.posX;
				x[1] = this.player.posX - 3;
				x[2] = this.player.posX;
				y[0] = this.player.posY - (this.player.getHeight() >> 1) - 5;
				y[1] = this.player.posY - (this.player.getHeight() >> 1) - 2;
				y[2] = this.player.posY - (this.player.getHeight() >> 1) + 11;
				this.pattern.setPositions(x, y);
			}
		}
	}

	private final void placeBehind() {
		switch (GameSettings.weapon) {
			case 1 :
				// Facing behind, x subtracts shotHeight rather than shotWidth; weapon 3 stacks
				// three shots 6 px apart vertically.
				this.pattern.setPosition(this.player.posX - 10 - this.shotHeight, this.player.posY
						- this.player.getHeight() + 3);

				return;
			case 2 :
				this.pattern.setPosition(this.player.posX - 10 - this.shotHeight, this.player.posY
						- this.player.getHeight() + 7);

				return;
			case 3 : {
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = this.player.posX - 8 - this.shotHeight;
				x[1] = this.player.posX - 8 - this.shotHeight;
				x[2] = this.player.posX - 8 - this.shotHeight;
				y[0] = this.player.posY - this.player.getHeight() + 1;
				y[1] = this.player.posY - this.player.getHeight() + 7;
				y[2] = this.player.posY - this.player.getHeight() + 13;
				this.pattern.setPositions(x, y);
			}
				return;
			case 4 : {
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = this.player.posX - 10 - this.shotHeight;
				x[1] = this.player.posX - 13 - this.shotHeight;
				x[2] = this.player.posX - 10 - this.shotHeight;
				y[0] = this.player.posY - this.player.getHeight() + 2;
				y[1] = this.player.posY - this.player.getHeight() + 6;
				y[2] = this.player.posY - this.player.getHeight() + 18;
				this.pattern.setPositions(x, y);
			}
		}
	}

	private final void placeAbove() {
		switch (GameSettings.weapon) {
			case 1 :
				// Facing above, y is posY - 20 plus the player's width, not its height; weapons 1
				// and 2 add 3 more for shipType 1, and weapons 3 and 4 do not.
				this.pattern.setPosition(this.player.posX - this.centerOffset - 22, this.player.posY
						- 20 + this.player.getWidth()
						+ (GameSettings.shipType == 1 ? 3 : 0));
				return;
			case 2 :
				this.pattern.setPosition(this.player.posX - this.centerOffset - 10, this.player.posY
						- 10 + this.player.getWidth()
						+ (GameSettings.shipType == 1 ? 3 : 0));
				return;
			case 3 : {
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = this.player.posX - this.centerOffset - 12;
				x[1] = this.player.posX - this.centerOffset - 18;
				x[2] = this.player.posX - this.centerOffset - 24;
				y[0] = this.player.posY - 20
						+ this.player.getWidth();
				y[1] = this.player.posY - 20
						+ this.player.getWidth();
				y[2] = this.player.posY - 20
						+ this.player.getWidth();
				this.pattern.setPositions(x, y);
			}
				return;
			case 4 : {
				int[] x = new int[3];
				int[] y = new int[3];
				x[0] = this.player.posX - this.centerOffset - 5;
				x[1] = this.player.posX - this.centerOffset - 15;
				x[2] = this.player.posX - this.centerOffset - 20;
				y[0] = this.player.posY - 17 + this.player.getWidth();
				y[1] = this.player.posY - 20
						+ this.player.getWidth();
				y[2] = this.player.posY - 17 + this.player.getWidth();
				this.pattern.setPositions(x, y);
			}
		}
	}

	private void placeShots() {// 发射前定位子弹位置
		// facing picks the direction: 1 above, 2 left, 3 behind, 4 right. Any other value
		// leaves the shots where they were.
		switch (GameSettings.facing) {
			case 1 :
				this.placeAbove();
				return;
			case 2 :
				this.placeLeft();
				return;
			case 3:
				this.placeBehind();
				return;
			case 4 :
				this.placeRight();
				return;

		}
	}

	/**
	 * These static accessors let the anonymous timer tasks reach the private placeShots and
	 * pattern.
	 */
	public static void callPlaceShots(ShotController shotController) {
		shotController.placeShots();
	}

	public static ShotPattern getShot(ShotController shotController) {
		return shotController.pattern;
	}

}
