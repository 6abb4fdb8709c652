/*
 * Runs boss fights for stages 7 to 10: the constructor builds a boss sprite and its stage gear,
 * update() runs that stage's logic each frame, and draw() renders the sprite. Stages 7 to 9 slide
 * the boss in from above, track the player sideways, and every 3 seconds pick one of three attack
 * patterns, preferring ones not yet fired in the current cycle. An attack runs on a
 * java.util.Timer: one task spawns shots or targets into arrays held by the boss sprite, and
 * another moves them on a fixed period and, once all are spent, clears those arrays and resets
 * attacking, locked and PlayerSprite.active so the next selection can happen. Stage 10 hands each
 * frame to a MachineController. The timer threads and the frame loop share these flags and the
 * sprite's shot counters, so attack state must be reset through the same fields the selection
 * checks.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageController {
	/**
	 * Counts barrage targets that finished homing and left the screen; the barrage ends when it
	 * reaches 2 and resets it. Being static, it is shared by every instance.
	 */
	public static int deadCount;

	/**
	 * While true, the sideways tracking in chooseNextPattern and updateStage9 is skipped; set when
	 * a wave, volley or barrage starts and cleared by its timer tasks.
	 */
	private boolean locked;

	/**
	 * When true, each volley shot stores a value from PlayerSprite.directionFor in column 3. Set
	 * by chooseNextPattern's selection and cleared by the stage 8 and 9 selections.
	 */
	private boolean aimMode;

	/**
	 * When true, volley shots fall straight down at 7 px per tick instead of being aimed at the
	 * player.
	 */
	private boolean lowShot;

	/**
	 * When true, each volley shot records its launch time and is frozen in place 2 seconds later
	 * while its turret animation plays.
	 */
	private boolean timedLaunch;

	/**
	 * While true, update() skips all stage logic; the constructor clears it.
	 */
	public static boolean busy;

	/**
	 * Time of the last pattern selection; a new selection needs more than 3000 ms since then.
	 */
	public long lastAttackTime;

	/**
	 * Time of the last selection or firing; a selected pattern fires only 1000 ms (1500 ms for
	 * pattern 2) after it.
	 */
	public long lastActionTime;

	/**
	 * Launch time in ms per volley shot (timed volleys) or per barrage target, indexed like the
	 * shots or targets.
	 */
	private long[] launchTimes;

	/**
	 * One flag per barrage target, set to 1 once it has homed for 3000 ms and is steered
	 * off-screen instead.
	 */
	private int[] doneFlags;

	/**
	 * Milliseconds between spawn ticks of a volley or barrage.
	 */
	private int interval;

	/**
	 * Milliseconds between move ticks of a volley or barrage.
	 */
	private int period;

	/**
	 * Horizontal gap in px between neighbouring volley shots or barrage targets.
	 */
	private int spread;

	/**
	 * Rows of waveShots for a volley, and the spent count that ends it.
	 */
	private int shotCount;

	/**
	 * Number of barrage targets; sizes launchTimes and doneFlags and is also used as the spawn
	 * task's first delay in ms.
	 */
	private int gunCount;

	/**
	 * Current attack pattern, 0 to 2.
	 */
	private int pattern;

	/**
	 * One flag per pattern, set to 1 when it fires; cleared once all three have been used.
	 */
	private int[] patternUsed = new int[] {
			0, 0, 0
	};

	/**
	 * Set by a selection so that the chosen pattern fires exactly once; the firing branch clears
	 * it.
	 */
	private boolean ready;

	/**
	 * Heading helper whose velocityX and velocityY feed the wave and rain bullets.
	 */
	private Vector2 shotVector;

	private Vector2 secondVector;

	/**
	 * Per-frame driver for stage 10.
	 */
	private MachineController bossPattern;

	private int stage;

	/**
	 * Set by finish(), and overwritten with the sprite's visibility on every draw.
	 */
	public boolean finished;

	public PlayerSprite bossSprite;

	/**
	 * Builds the boss sprite and the stage-specific bullet sprites, targets and vectors; other
	 * stages get only the sprite.
	 */
	public StageController(byte[] data, Image image, int stage,
			BattleScene game) {
		bossSprite = new PlayerSprite(data, image, stage, game);
		this.stage = stage;
		// Starts above the top edge so the update methods can slide it down; e.g. a 50 px tall
		// sprite starts at y = -70 and descends 3 px per frame until y passes 40.
		bossSprite.setPosition(100, -bossSprite.getHeight() - 20);
		// Starting the clock here makes the first attack wait at least 3 seconds after
		// construction.
		lastAttackTime = System.currentTimeMillis();
		switch (stage) {
			case 7:
				// Stage 7 uses two homing targets for its barrage. shotVector is only a helper that
				// turns a heading in degrees into dx/dy.
				bossSprite.bulletSprite = new AnimSprite(game.boss1BulletImage, 4,
						0, 0);
				shotVector = new Vector2();
				shotVector.setSpeed(10, 10);
				bossSprite.sprites = new Target[] {
						new Target(game), new Target(game)
				};
				gunCount = bossSprite.sprites.length;
				break;
			// The stage 8 timed volley fires 10 shots and its move task animates turrets[i] by
			// shot index, so there is one turret per shot.
			case 8:
				bossSprite.setAnimation(1);
				bossSprite.turrets = new AnimSprite[] {
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1),
						new AnimSprite(game.blowBulletImage, 4, 0, 1)
				};
				for (int i = 0; i < bossSprite.turrets.length; i++)
					bossSprite.turrets[i].frameDelay = 60;

				shotVector = new Vector2();
				shotVector.setSpeed(10, 10);
				break;
			// Three targets, so gunCount is 3 for the stage 9 barrage.
			case 9:
				bossSprite.bulletSprite = new AnimSprite(game.boss3BulletImage,
						0, 0, 0);
				shotVector = new Vector2();
				shotVector.setSpeed(10, 10);
				bossSprite.sprites = new Target[] {
						new Target(game), new Target(game), new Target(game)
				};
				gunCount = bossSprite.sprites.length;
				break;
			// Stage 10 drives everything through bossPattern, starting it in phase 1.
			case 10:
				bossSprite.bulletSprite = new AnimSprite(game.boss3BulletImage,
						0, 0, 0);
				bossPattern = new MachineController(game, this);
				shotVector = new Vector2();
				shotVector.setSpeed(5, 5);
				bossPattern.phase = 1;
				secondVector = new Vector2();
				secondVector.setSpeed(4, 4);
		}
		bossSprite.visible = true;
		busy = false;
	}

	/**
	 * Enables the sprite and flags the fight as finished; the next draw() replaces finished with
	 * the sprite's visibility.
	 */
	public final void finish() {
		bossSprite.enable();
		finished = true;
	}

	/**
	 * Does nothing while paused; game states 2, 3 and 5 cancel the boss attack, state 4 freezes
	 * it, and every other state runs the stage logic unless busy is set.
	 */
	public final void update() {
		if (Screen.paused)
			return;
		else {
			switch (GameSettings.gameState) {
				default:
					if (!busy)
						switch (stage) {
							default:
								break;
							case 7:
								updateStage7();
								break;
							case 8:
								updateStage8();
								break;
							case 9:
								updateStage9();
								break;
							case 10:
								updateStage10();
								break;
						}
					break;
				case 2:
				case 3:
				case 5:
					bossSprite.attacking = false;
					break;
				case 4:
					break;
			}
			return;
		}
	}

	/**
	 * Descends until y passes 40, then lets chooseNextPattern track the player and select a
	 * pattern; pattern 0 is an aimed 10-shot volley, 1 a wave of rings and 2 a two-target barrage.
	 */
	private final void updateStage7() {
		if (bossSprite.y <= 40) {
			bossSprite.moveBy(0, 3);
			return;
		}
		chooseNextPattern();
		switch (pattern) {
			case 0:
				// The ready flag makes each selection fire once, even though this branch is
				// checked every frame.
				if (System.currentTimeMillis() - lastActionTime > 1000L
						&& ready) {
					lastActionTime = System.currentTimeMillis();
					ready = false;
					timedLaunch = false;
					shotCount = 10;
					spread = 85;
					interval = 150;
					period = 20;
					patternUsed[0] = 1;
					startVolley(bossSprite.x - 45, bossSprite.y
							+ 20);
				}
				break;
			case 1:
				if (System.currentTimeMillis() - lastActionTime > 1000L
						&& ready) {
					lastActionTime = System.currentTimeMillis();
					ready = false;
					patternUsed[1] = 1;
					startWaveAttack();
				}
				break;
			case 2:
				if (System.currentTimeMillis() - lastActionTime > 1500L
						&& ready) {
					lastActionTime = System.currentTimeMillis();
					// The barrage's move task only steps targets while PlayerSprite.active is
					// true, so it is set before the barrage starts.
					PlayerSprite.active = true;
					ready = false;
					// Two targets were created for stage 7, and the barrage's launchTimes and
					// doneFlags are sized from this.
					gunCount = 2;
					spread = 85;
					interval = 500;
					period = 50;
					patternUsed[2] = 1;
					startBarrage(bossSprite.x - 45,
							bossSprite.y + 20);
				}
				break;
		}
	}

	/**
	 * Moves the boss 3 px toward the player when more than 10 px away sideways, keeping its x at
	 * least half its width from both edges. When 3 seconds have passed and no attack is running,
	 * it selects the next pattern and marks an attack as started.
	 */
	private final void chooseNextPattern() {
		if (!locked) {
			if (bossSprite.x - bossSprite.game.player.x > 10
					&& bossSprite.x > bossSprite.getWidth() >> 1)
				bossSprite.moveBy(-3, 0);
			if (bossSprite.x - bossSprite.game.player.x < -10
					&& bossSprite.x < Screen.screenWidth
							- (bossSprite.getWidth() >> 1))
				bossSprite.moveBy(3, 0);
		}
		if (System.currentTimeMillis() - lastAttackTime > 3000L
				&& !bossSprite.attacking && !PlayerSprite.active) {
			pattern = 0;
			lastAttackTime = System.currentTimeMillis();
			lastActionTime = System.currentTimeMillis();
			bossSprite.attacking = true;
			PlayerSprite.active = true;
			bossSprite.spawnX = bossSprite.x - 60;
			bossSprite.spawnY = bossSprite.y + 26;
			ready = true;
			// Used slots keep 0 in idx. E.g. with patterns 0 and 1 used, idx is {0, 0, 2}; a draw
			// landing on slot 0 or 1 gives 0 and is retried, up to three draws, and if all give 0
			// the pattern stays 0.
			int idx[] = new int[patternUsed.length];
			// patternUsed marks patterns already fired in this cycle. Each used one bumps
			// bossSprite.spawnedShots, and unused slots keep their own index in idx.
			for (int i = 0; i < patternUsed.length; i++) {
				if (patternUsed[i] == 1) {
					bossSprite.spawnedShots++;
				} else {
					idx[i] = i;
				}

			}

			for (int q = 0; q < idx.length; q++) {
				pattern = idx[bossSprite.game.gameStage.randomInt(0, idx.length - 1)];
				if (pattern != 0)
					break;
			}

			// After all three patterns have fired, the cycle restarts. bossSprite.spawnedShots is
			// shared with the bullet counters, and the attack starters reset it to zero before
			// spawning.
			if (bossSprite.spawnedShots == 3) {
				patternUsed = null;
				patternUsed = new int[] {
						0, 0, 0
				};
				bossSprite.spawnedShots = 0;
			}
			// Makes the next volley store per-shot direction values.
			aimMode = true;
		}
	}

	/**
	 * Like stage 7 but tracks the player with a 20 px dead zone and, between attacks, turns the
	 * boss frame toward the player with directionIndex. Pattern 0 is an aimed volley, 1 a fast
	 * straight-down volley and 2 a three-target barrage.
	 */
	private final void updateStage9() {
		if (bossSprite.y <= 40) {
			bossSprite.moveBy(0, 3);
			return;
		}
		if (!locked) {
			if (bossSprite.x - bossSprite.game.player.x > 20
					&& bossSprite.x > bossSprite.getWidth() >> 1)
				bossSprite.moveBy(-3, 0);
			if (bossSprite.x - bossSprite.game.player.x < -20
					&& bossSprite.x < Screen.screenWidth
							- (bossSprite.getWidth() >> 1))
				bossSprite.moveBy(3, 0);
		}
		// ready is false except between selection and firing, so the boss stops turning while an
		// attack is pending.
		if (!ready)
			bossSprite.setAnimation(directionIndex(
					bossSprite.game.player.x,
					bossSprite.game.player.y, bossSprite.x,
					bossSprite.y));
		if (System.currentTimeMillis() - lastAttackTime > 3000L
				&& !bossSprite.attacking && !PlayerSprite.active) {
			lastAttackTime = System.currentTimeMillis();
			lastActionTime = System.currentTimeMillis();
			bossSprite.attacking = true;
			PlayerSprite.active = true;
			bossSprite.spawnX = bossSprite.x - 60;
			bossSprite.spawnY = bossSprite.y + 26;
			ready = true;
			aimMode = false;
			int idx[] = new int[patternUsed.length];
			for (int i = 0; i < patternUsed.length; i++) {
				if (patternUsed[i] == 1) {
					bossSprite.spawnedShots++;
				} else {
					idx[i] = i;
				}

			}

			for (int q = 0; q < idx.length; q++) {
				pattern = idx[bossSprite.game.gameStage.randomInt(0, idx.length - 1)];
				if (pattern != 0)
					break;
			}

			if (bossSprite.spawnedShots == 3) {
				patternUsed = null;
				patternUsed = new int[] {
						0, 0, 0
				};
				bossSprite.spawnedShots = 0;
			}
		}
		switch (pattern) {
			case 0:
				// The bullet image is set on every frame that pattern 0 is current, not only when
				// it fires.
				bossSprite.bulletSprite.setImage(bossSprite.game.boss3BulletImage);
				if (System.currentTimeMillis() - lastActionTime > 1000L
						&& ready) {
					lastActionTime = System.currentTimeMillis();
					ready = false;
					lowShot = false;
					timedLaunch = false;
					shotCount = 10;
					spread = 35;
					interval = 150;
					period = 20;
					patternUsed[0] = 1;
					startVolley(bossSprite.x - 20, bossSprite.y
							+ 20);
				}
				break;
			// lowShot makes these shots fall straight down; with interval 50 the ten shots leave
			// in five ticks of two.
			case 1:
				bossSprite.bulletSprite.setImage(bossSprite.game.boss2BulletImage);
				if (System.currentTimeMillis() - lastActionTime > 1000L
						&& ready) {
					lastActionTime = System.currentTimeMillis();
					ready = false;
					lowShot = true;
					bossSprite.setAnimation(1);
					timedLaunch = false;
					shotCount = 10;
					spread = 35;
					interval = 50;
					period = 20;
					patternUsed[1] = 1;
					startVolley(bossSprite.x - 20, bossSprite.y
							+ 22);
				}
				break;
			// Uses the three targets made in the constructor, since gunCount was set to 3 there
			// and is not changed here.
			case 2:
				if (System.currentTimeMillis() - lastActionTime > 1500L
						&& ready) {
					lastActionTime = System.currentTimeMillis();
					PlayerSprite.active = true;
					ready = false;
					spread = 20;
					interval = 200;
					period = 50;
					patternUsed[2] = 1;
					startBarrage(bossSprite.x - 20, bossSprite.y
							+ 20);
				}
				break;
		}
	}

	/**
	 * Hits are checked before the pattern advances each frame.
	 */
	private void updateStage10() {
		bossPattern.checkHits();
		bossPattern.step();
	}

	/**
	 * Synchronized on this controller. Cancels and replaces the effect timer, then fills tiles
	 * with rings of 18 bullets. Each bullet holds x, y, a live flag (1 or 0), dx and dy in columns
	 * 0 to 4.
	 */
	private synchronized void startWaveAttack() {
		locked = true;
		if (bossSprite.game != null) {
			if (bossSprite.game.effectTimer != null)
				bossSprite.game.effectTimer.cancel();
			bossSprite.game.effectTimer = null;
			bossSprite.game.effectTimer = new Timer();
			bossSprite.waveShots = null;
			bossSprite.spentShots = 0;
			bossSprite.tiles = null;
			bossSprite.spawnedShots = 0;
			bossSprite.tiles = new int[5][18][8];
			TimerTask spawnTask = new TimerTask() {
				public final void run() {
					if (Screen.paused)
						return;
					else {
						if (GameSettings.cancelled)
							return;
						switch (GameSettings.gameState) {
							case 0:
							case 1:
							default:
								break;
							case 2:
							case 3:
							case 5:
								bossSprite.attacking = false;
								return;
							case 4:
								return;
						}
					}
					// Stops spawning after five rings, the first dimension of tiles.
					if (bossSprite.spawnedShots >= bossSprite.tiles.length)
						return;
					synchronized (bossSprite.tiles) {
						for (int i = 0; i < 18; i++) {
							// Eighteen bullets per ring use headings 1, 16, ... 256 degrees. Each
							// ring fills one row of tiles, and a new ring spawns every 500 ms
							// until the five rows are used.
							getShotVector(StageController.this).setHeading(1 + i
									* 15);
							int angleDx = getShotVector(StageController.this).velocityX;
							bossSprite.tiles[bossSprite.spawnedShots][i][0] = bossSprite.x;
							bossSprite.tiles[bossSprite.spawnedShots][i][1] = bossSprite.y;
							bossSprite.tiles[bossSprite.spawnedShots][i][2] = 1;
							bossSprite.tiles[bossSprite.spawnedShots][i][3] = angleDx;
							bossSprite.tiles[bossSprite.spawnedShots][i][4] = getShotVector(
									StageController.this).velocityY;
						}

						bossSprite.spawnedShots++;
					}
				}

			};
			// First ring at once, then one ring every 500 ms.
			bossSprite.game.effectTimer.schedule(spawnTask, 0L, 500L);
			TimerTask moveTask = new TimerTask() {
				public final void run() {
					if (Screen.paused)
						return;
					else {
						if (GameSettings.cancelled)
							return;
						switch (GameSettings.gameState) {
							case 0:
							case 1:
							default:
								break;
							case 2:
							case 3:
							case 5:
								bossSprite.attacking = false;
								return;
							case 4:
								return;
						}
					}
					// Under the sprite's lock, as its renderShots and checkCollisions.
					synchronized (bossSprite) { for (int i = 0; i < bossSprite.spawnedShots; i++) {
						for (int j = 0; j < 18; j++) {
							// x moves by minus dx and y by plus dy on each 35 ms tick.
							bossSprite.tiles[i][j][0] -= bossSprite.tiles[i][j][3];
							bossSprite.tiles[i][j][1] += bossSprite.tiles[i][j][4];
							// The live flag is checked first, so each bullet leaving the screen is
							// counted in spentShots only once.
							if (bossSprite.tiles[i][j][2] == 1
									&& (bossSprite.tiles[i][j][0] < 0
											|| bossSprite.tiles[i][j][0] > Screen.screenWidth
											|| bossSprite.tiles[i][j][1] < 0 || bossSprite.tiles[i][j][1] > Screen.screenHeight)) {
								bossSprite.tiles[i][j][2] = 0;
								bossSprite.spentShots++;
							}
						}

						// The attack ends when every spawned bullet is spent; e.g. with two rings
						// out, 36 spent bullets end it, even if further rings had not yet spawned.
						// It releases the lock and attack flags and drops tiles for the next
						// selection.
						if (bossSprite.spentShots >= 18 * bossSprite.spawnedShots) {
							bossSprite.attacking = false;
							PlayerSprite.active = false;
							bossSprite.game.effectTimer.cancel();
							setLocked(StageController.this, false);
							bossSprite.game.effectTimer = null;
							bossSprite.tiles = null;
							bossSprite.spentShots = 0;
							bossSprite.spawnedShots = 0;
							Runtime.getRuntime().gc();
							return;
						}
					} }

				}

			};
			bossSprite.game.effectTimer.schedule(moveTask, 0L, 35L);
		}
	}

	/**
	 * Spawns up to 40 shots on a fresh effect timer, one every 100 ms after a 40 ms delay, and
	 * moves them every 30 ms; any exception is printed and the attack is not started.
	 */
	public final void startRainAttack() {
		try {
			if (bossSprite.game == null)
				return;
			bossSprite.game.effectTimer = null;
			bossSprite.game.effectTimer = new Timer();
			bossSprite.waveShots = null;
			bossSprite.spentShots = 0;
			bossSprite.spawnedShots = 0;
			// Each row holds x, y, live flag, dx and dy in columns 0 to 4.
			bossSprite.waveShots = new int[40][9];
			synchronized (bossSprite.waveShots) {
				TimerTask spawnTask = new TimerTask() {
					public final void run() {
						if (Screen.paused)
							return;
						else {
							if (GameSettings.cancelled)
								return;
							switch (GameSettings.gameState) {
								case 0:
								case 1:
								default:
									break;
								case 2:
								case 3:
								case 5:
									bossSprite.attacking = false;
									return;
								case 4:
									return;
							}
						}
						if (bossSprite.spawnedShots >= 40)
							return;
						// Each rain shot turns further: shot 0 uses heading 20 degrees and shot
						// 39 uses 605. Spawning stops at the 40 slots of waveShots.
						int heading = 20 + bossSprite.spawnedShots * 15;
						// Speed is reset to 10 before each heading, whatever speed shotVector was
						// built with.
						getShotVector(StageController.this).setSpeed(10, 10);
						getShotVector(StageController.this).setHeading(heading);
						int angleDx = getShotVector(StageController.this).velocityX;
						bossSprite.waveShots[bossSprite.spawnedShots][0] = bossSprite.x;
						bossSprite.waveShots[bossSprite.spawnedShots][1] = bossSprite.y;
						bossSprite.waveShots[bossSprite.spawnedShots][2] = 1;
						bossSprite.waveShots[bossSprite.spawnedShots][3] = angleDx;
						bossSprite.waveShots[bossSprite.spawnedShots][4] = getShotVector(
								StageController.this).velocityY;
						bossSprite.spawnedShots++;
						return;
					}
				};
				bossSprite.game.effectTimer.schedule(spawnTask, 40L, 100L);
				TimerTask moveTask = new TimerTask() {
					public final void run() {
						if (Screen.paused)
							return;
						else {
							if (GameSettings.cancelled)
								return;
							switch (GameSettings.gameState) {
								case 0:
								case 1:
								default:
									break;
								case 2:
								case 3:
								case 5:
									bossSprite.attacking = false;
									return;
								case 4:
									return;
							}
						}
						// Under the sprite's lock, as its renderShots and checkCollisions.
						synchronized (bossSprite) { for (int idx = 0; idx < bossSprite.spawnedShots; idx++) {
							bossSprite.waveShots[idx][0] -= bossSprite.waveShots[idx][3];
							bossSprite.waveShots[idx][1] += bossSprite.waveShots[idx][4];
							if (bossSprite.waveShots[idx][2] == 1
									&& (bossSprite.waveShots[idx][0] < 0
											|| bossSprite.waveShots[idx][0] > Screen.screenWidth
											|| bossSprite.waveShots[idx][1] < 0 || bossSprite.waveShots[idx][1] > Screen.screenHeight)) {
								bossSprite.waveShots[idx][2] = 0;
								bossSprite.spentShots++;
							}
							// Ends once all 40 shots are spent, clearing the attack flags and
							// waveShots.
							if (bossSprite.spentShots >= 40) {
								bossSprite.attacking = false;
								PlayerSprite.active = false;
								bossSprite.game.effectTimer.cancel();
								bossSprite.game.effectTimer = null;
								bossSprite.waveShots = null;
								bossSprite.spentShots = 0;
								bossSprite.spawnedShots = 0;
								Runtime.getRuntime().gc();
								return;
							}
						} }

					}

				};
				bossSprite.game.effectTimer.schedule(moveTask, 0L, 30L);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Descends until y passes 30, then tracks the player 4 px per frame with no lock check.
	 * Selection here leaves PlayerSprite.active unchanged, and then chooseNextPattern still runs
	 * its own tracking and selection. Pattern 0 is a fast straight-down volley, 1 a wave of rings
	 * and 2 a slow timed volley whose shots freeze and animate their turrets.
	 */
	private final void updateStage8() {
		if (bossSprite.y <= 30) {
			bossSprite.moveBy(0, 3);
			return;
		}
		if (bossSprite.x - bossSprite.game.player.x > 10
				&& bossSprite.x > bossSprite.getWidth() >> 1)
			bossSprite.moveBy(-4, 0);
		if (bossSprite.x - bossSprite.game.player.x < -10
				&& bossSprite.x < Screen.screenWidth
						- (bossSprite.getWidth() >> 1))
			bossSprite.moveBy(4, 0);
		try {
			// Same 3-second gate as chooseNextPattern, written as nested ifs.
			if (System.currentTimeMillis() - lastAttackTime > 3000L) if (!bossSprite.attacking) if (!PlayerSprite.active) {
				lastAttackTime = System.currentTimeMillis();
				lastActionTime = System.currentTimeMillis();
				bossSprite.attacking = true;
				bossSprite.spawnX = bossSprite.x - 25;
				bossSprite.spawnY = bossSprite.y - 10;
				ready = true;
				aimMode = false;
				// Every stage 8 volley is a straight-down one.
				lowShot = true;
				int idx[] = new int[patternUsed.length];
				for (int i = 0; i < patternUsed.length; i++) {
					if (patternUsed[i] == 1) {
						bossSprite.spawnedShots++;
					} else {
						idx[i] = i;
					}

				}

				for (int i = 0; i < idx.length; i++) {
					pattern = idx[bossSprite.game.gameStage.randomInt(0, idx.length - 1)];
					if (pattern != 0)
						break;
				}

				if (bossSprite.spawnedShots == 3) {
					patternUsed = null;
					patternUsed = new int[] {
							0, 0, 0
					};
					bossSprite.spawnedShots = 0;
				}
			}
			chooseNextPattern();
			switch (pattern) {
				case 0:
					// bulletSprite is only built here for stage 8, on first use.
					if (bossSprite.bulletSprite == null)
						bossSprite.bulletSprite = new AnimSprite(
								bossSprite.game.blowZidanImage, 0, 0, 0);
					bossSprite.bulletSprite.setImage(bossSprite.game.boss2BulletImage);
					if (System.currentTimeMillis() - lastActionTime > 1000L
							&& ready) {
						lastActionTime = System.currentTimeMillis();
						ready = false;
						bossSprite.setAnimation(1);
						timedLaunch = false;
						shotCount = 10;
						spread = 50;
						interval = 50;
						period = 20;
						patternUsed[0] = 1;
						startVolley(bossSprite.x - 30,
								bossSprite.y - 10);
					}
					break;
				case 1:
					if (System.currentTimeMillis() - lastActionTime > 1000L
							&& ready) {
						lastActionTime = System.currentTimeMillis();
						ready = false;
						bossSprite.setAnimation(1);
						startWaveAttack();
						patternUsed[1] = 1;
					}
					break;
				case 2:
					if (bossSprite.bulletSprite == null)
						bossSprite.bulletSprite = new AnimSprite(
								bossSprite.game.blowZidanImage, 0, 0, 0);
					bossSprite.bulletSprite.setImage(bossSprite.game.blowZidanImage);
					if (System.currentTimeMillis() - lastActionTime > 1500L
							&& ready) {
						lastActionTime = System.currentTimeMillis();
						ready = false;
						bossSprite.setAnimation(1);
						ready = false;
						// Timed launch freezes each shot 2 seconds after spawning and animates
						// turrets[i]; shotCount 10 matches the ten turrets.
						timedLaunch = true;
						shotCount = 10;
						spread = 25;
						interval = 500;
						period = 80;
						patternUsed[2] = 1;
						startVolley(bossSprite.x - 10, bossSprite.y
								- 10);
					}
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Synchronized on this controller. Replaces the effect timer, then spawns shotCount shots two
	 * per tick and moves them. Each waveShots row holds x, y, live flag, a direction value, dx, dy
	 * and a frozen flag in columns 0 to 6.
	 */
	private synchronized void startVolley(final int x, final int y) {
		locked = true;
		if (bossSprite.game != null) {
			if (bossSprite.game.effectTimer != null)
				bossSprite.game.effectTimer.cancel();
			bossSprite.game.effectTimer = null;
			bossSprite.game.effectTimer = new Timer();
			bossSprite.waveShots = null;
			bossSprite.spentShots = 0;
			bossSprite.spawnedShots = 0;
			if (timedLaunch)
				launchTimes = new long[shotCount];
			bossSprite.waveShots = new int[shotCount][9];
			TimerTask spawnTask = new TimerTask() {
				public final void run() {
					if (Screen.paused)
						return;
					else {
						if (GameSettings.cancelled)
							return;
						switch (GameSettings.gameState) {
							case 0:
							case 1:
							default:
								break;
							case 2:
							case 3:
							case 5:
								bossSprite.attacking = false;
								return;
							case 4:
								return;
						}
					}
					if (!bossSprite.attacking) return;
					// After the last shot is out the tracking lock is released, while the shots
					// are still flying; e.g. 10 shots take five ticks, and the sixth tick unlocks.
					if (bossSprite.spawnedShots > getShotCount(StageController.this) - 1) {
						setLocked(StageController.this, false);
						return;
					}
					// Each tick places two shots, at x and at x plus spread; e.g. spread 85 from x
					// = 100 gives 100 and 185.
					for (int i = 0; i < 2; i++) {
						if (!isLowShot(StageController.this)) {
							// Aims from each shot's start point at the player's position at speed
							// 7; velocityX and velocityY become the shot's dx and dy.
							bossSprite.motion.setTarget(bossSprite.game.player.x,
									bossSprite.game.player.y);
							bossSprite.motion.setStart(x
									+ i
									* getSpread(StageController.this), y);
							bossSprite.motion.setSpeed(7, 7);
						}
						bossSprite.waveShots[bossSprite.spawnedShots][0] = x + i * getSpread(StageController.this);
						if (isTimedLaunch(StageController.this))
							getLaunchTimes(StageController.this)[bossSprite.spawnedShots] = System.currentTimeMillis();
						synchronized (bossSprite.waveShots) {
							bossSprite.waveShots[bossSprite.spawnedShots][1] = y;
							bossSprite.waveShots[bossSprite.spawnedShots][2] = 1;
							int angle = 0;
							if (!isLowShot(StageController.this)) {
								angle = bossSprite.motion.getAngle();
								bossSprite.motion.setAngle(angle);
								bossSprite.waveShots[bossSprite.spawnedShots][4] = bossSprite.motion.velocityX;
								bossSprite.waveShots[bossSprite.spawnedShots][5] = bossSprite.motion.velocityY;
							} else {
								// Straight down: dx 0, dy 7.
								bossSprite.waveShots[bossSprite.spawnedShots][4] = 0;
								bossSprite.waveShots[bossSprite.spawnedShots][5] = 7;
							}
							if (isAimMode(StageController.this))
								switch (bossSprite.motion.direction()) {
									case 0:
										bossSprite.waveShots[bossSprite.spawnedShots][3] = PlayerSprite.directionFor(
												angle, 0);
										break;
									case 1:
										bossSprite.waveShots[bossSprite.spawnedShots][3] = PlayerSprite.directionFor(
												angle, 1);
										break;
									case 2:
										bossSprite.waveShots[bossSprite.spawnedShots][3] = PlayerSprite.directionFor(
												angle, 2);
										break;
									case 3:
										bossSprite.waveShots[bossSprite.spawnedShots][3] = PlayerSprite.directionFor(
												angle, 3);
										break;
								}
							bossSprite.spawnedShots++;
						}
					}

				}

			};
			// The first spawn comes after shotCount ms (10 ms for a 10-shot volley), then one
			// every interval ms; moving starts at once with period ms per tick.
			bossSprite.game.effectTimer.schedule(spawnTask, shotCount, interval);
			TimerTask moveTask = new TimerTask() {
				public final void run() {
					if (Screen.paused)
						return;
					else {
						if (GameSettings.cancelled)
							return;
						switch (GameSettings.gameState) {
							case 0:
							case 1:
							default:
								break;
							case 2:
							case 3:
							case 5:
								bossSprite.attacking = false;
								return;
							case 4:
								return;
						}
					}
					// Under the sprite's lock, as its renderShots and checkCollisions.
					if (bossSprite.attacking) synchronized (bossSprite) {
						for (int i = 0; i < bossSprite.spawnedShots; i++) {
							if (bossSprite.waveShots[i][2] != 0) {
								// A shot over 2000 ms old gets frozen flag 1, a new launch time
								// and its turret animation; since the flag stays 1, it is frozen
								// only once and stops moving.
								if (isTimedLaunch(StageController.this) && System.currentTimeMillis()
										- getLaunchTimes(StageController.this)[i] > 2000L && bossSprite.waveShots[i][6] != 1) {
									getLaunchTimes(StageController.this)[i] = System.currentTimeMillis();
									bossSprite.waveShots[i][6] = 1;
									bossSprite.turrets[i].startAnimation();
								}
								if (bossSprite.waveShots[i][6] != 1) {
									bossSprite.waveShots[i][0] += bossSprite.waveShots[i][4];
									bossSprite.waveShots[i][1] += bossSprite.waveShots[i][5];
								}
								if (bossSprite.waveShots[i][2] == 1
										&& bossSprite.waveShots[i][0] < 0
										|| bossSprite.waveShots[i][0] > Screen.screenWidth
										|| bossSprite.waveShots[i][1] < 0
										|| bossSprite.waveShots[i][1] > Screen.screenHeight) {
									bossSprite.waveShots[i][2] = 0;
									bossSprite.spentShots++;
								}
							}
							// The attack ends when shotCount shots are spent, clearing waveShots
							// and the attack flags and setting animation 2 if the boss direction
							// is 8.
							if (bossSprite.spentShots >= getShotCount(StageController.this)) {
								bossSprite.game.effectTimer.cancel();
								bossSprite.game.effectTimer = null;
								bossSprite.attacking = false;
								PlayerSprite.active = false;
								bossSprite.waveShots = null;
								if (bossSprite.direction == 8)
									bossSprite.setAnimation(2);
								bossSprite.spawnedShots = 0;
								bossSprite.spentShots = 0;
								Runtime.getRuntime().gc();
								return;
							}
						} }

				}

			};
			bossSprite.game.effectTimer.schedule(moveTask, 0L, period);
		}
	}

	/**
	 * Renders the boss, then mirrors its visibility into finished.
	 */
	public final void draw(Graphics painter) {
		if (bossSprite != null) {
			bossSprite.render(painter);
			finished = bossSprite.visible;
		}
	}

	/**
	 * Synchronized on this controller and run on frameTimer rather than effectTimer. One target
	 * launches every interval ms after a first delay of gunCount ms; every period ms each launched
	 * target homes on the player for 3 seconds, then steers toward x = -10 at the player's height.
	 * The barrage ends when two targets have left the screen, whatever gunCount is.
	 */
	private synchronized void startBarrage(final int x, final int y) {
		locked = true;
		if (bossSprite.game.frameTimer != null)
			bossSprite.game.frameTimer.cancel();
		bossSprite.game.frameTimer = null;
		bossSprite.game.frameTimer = new Timer();
		launchTimes = new long[gunCount];
		doneFlags = new int[gunCount];
		TimerTask spawnTask = new TimerTask() {
			public final void run() {
				if (Screen.paused)
					return;
				else {
					if (GameSettings.cancelled)
						return;
					switch (GameSettings.gameState) {
						case 0:
						case 1:
						default:
							break;
						case 2:
						case 3:
						case 5:
							PlayerSprite.active = false;
							return;
						case 4:
							return;
					}
				}
				// One target is launched per tick, each spread px to the right of the previous
				// one, and its launch time is recorded, until every target is out.
				if (bossSprite.spriteCount >= bossSprite.sprites.length)
					return;
				bossSprite.sprites[bossSprite.spriteCount].setPosition(x + bossSprite.spriteCount
						* getSpread(StageController.this), y);
				bossSprite.sprites[bossSprite.spriteCount].activate();
				getLaunchTimes(StageController.this)[bossSprite.spriteCount] = System.currentTimeMillis();
				bossSprite.spriteCount++;
			}

		};
		bossSprite.game.frameTimer.schedule(spawnTask, gunCount, interval);
		TimerTask moveTask = new TimerTask() {
			// This run method is synchronized on the task object itself.
			public final synchronized void run() {
				if (Screen.paused)
					return;
				else {
					if (GameSettings.cancelled)
						return;
					switch (GameSettings.gameState) {
						case 0:
						case 1:
						default:
							break;
						case 2:
						case 3:
						case 5:
							PlayerSprite.active = false;
							return;
						case 4:
							return;
					}
				}
				// Targets move only while PlayerSprite.active is true; the game-state checks above
				// clear it for states 2, 3 and 5.
				if (PlayerSprite.active)
					for (int i = 0; i < bossSprite.spriteCount; i++) {
						if (getDoneFlags(StageController.this)[i] != 1)
							bossSprite.sprites[i].setAnimation(bossSprite.sprites[i].getAimDirection(bossSprite.game.player.x,
									bossSprite.game.player.y, bossSprite.sprites[i].x,
									bossSprite.sprites[i].y));
						else
							bossSprite.sprites[i].setAnimation(bossSprite.sprites[i].getAimDirection(-10,
									bossSprite.game.player.y, bossSprite.sprites[i].x,
									bossSprite.sprites[i].y));
						bossSprite.sprites[i].move();
						if (System.currentTimeMillis() - getLaunchTimes(StageController.this)[i] >= 3000L)
							getDoneFlags(StageController.this)[i] = 1;
						if (getDoneFlags(StageController.this)[i] == 1 && bossSprite.sprites[i].alive) {
							// Targets count as dead only after homing ends and they are 10 px or
							// more outside the screen (x = -10 is the point they steer to).
							if (bossSprite.sprites[i].x <= -10
									|| bossSprite.sprites[i].x > Screen.screenWidth + 10
									|| bossSprite.sprites[i].y < -10
									|| bossSprite.sprites[i].y > Screen.screenHeight + 10) {
								bossSprite.sprites[i].alive = false;
								deadCount++;
							}
						}
						// On the second dead target the barrage releases the lock, drops the
						// per-target arrays, resets spriteCount and cancels frameTimer.
						if (deadCount >= 2) {
							PlayerSprite.active = false;
							deadCount = 0;
							bossSprite.attacking = false;
							setLaunchTimes(StageController.this, null);
							setDoneFlags(StageController.this, null);
							setLocked(StageController.this, false);
							if (bossSprite.direction == 8)
								bossSprite.setAnimation(2);
							bossSprite.spriteCount = 0;
							bossSprite.game.frameTimer.cancel();
							bossSprite.game.frameTimer = null;
							Runtime.getRuntime().gc();
							return;
						}
					}

			}

		};
		bossSprite.game.frameTimer.schedule(moveTask, 0L, period);
	}

	// Maps the vector from source to target onto one of 16 direction frames.
	private static int directionIndex(int targetX, int targetY, int sourceX,
			int sourceY) {
		int dx = targetX - sourceX;
		int dy = targetY - sourceY;
		if (dx == 0 && dy > 0)
			return 3;
		if (dx == 0 && dy < 0)
			return 11;
		if (dy == 0 && dx > 0)
			return 15;
		if (dy == 0 && dx < 0)
			return 7;
		// The zero vector uses the straight-down frame.
		if (dx == 0 && dy == 0)
			return 3;
		int d = Math.abs(1000 * dy / dx);
		if (dy > 0 && dx > 0) {
			if (d >= 0 && d < 194)
				return 15;
			if (d >= 194 && d <= 674)
				return 0;
			if (d > 649 && d <= 1540)
				return 1;
			if (d > 1483 && d <= 5671)
				return 2;
			if (d > 4705)
				return 3;
		}
		if (dy > 0 && dx < 0) {
			if (d >= 0 && d < 194)
				return 7;
			if (d >= 194 && d <= 674)
				return 6;
			if (d > 649 && d <= 1540)
				return 5;
			if (d > 1483 && d <= 5671)
				return 4;
			if (d > 4705)
				return 3;
		}
		if (dy < 0 && dx > 0) {
			if (d >= 0 && d < 194)
				return 15;
			if (d >= 194 && d <= 674)
				return 14;
			if (d > 649 && d <= 1540)
				return 13;
			if (d > 1483 && d <= 5671)
				return 12;
			if (d > 4705)
				return 11;
		}
		if (dy < 0 && dx < 0) {
			if (d >= 0 && d < 194)
				return 7;
			if (d >= 194 && d <= 674)
				return 8;
			if (d > 649 && d <= 1540)
				return 9;
			if (d > 1483 && d <= 5671)
				return 10;
			if (d > 4705)
				return 11;
		}
		return 0;
	}

	/**
	 * Static accessors that the anonymous timer tasks call with StageController.this to read and
	 * write this controller's private fields.
	 */
	public static Vector2 getShotVector(StageController sc) {
		return sc.shotVector;
	}

	public static boolean setLocked(StageController sc, boolean b) {
		return sc.locked = b;
	}

	public static int getShotCount(StageController sc) {
		return sc.shotCount;
	}

	public static boolean isLowShot(StageController sc) {
		return sc.lowShot;
	}

	public static int getSpread(StageController sc) {
		return sc.spread;
	}

	public static boolean isTimedLaunch(StageController sc) {
		return sc.timedLaunch;
	}

	public static long[] getLaunchTimes(StageController sc) {
		return sc.launchTimes;
	}

	public static boolean isAimMode(StageController sc) {
		return sc.aimMode;
	}

	public static int[] getDoneFlags(StageController sc) {
		return sc.doneFlags;
	}

	/**
	 * Used when a barrage ends to drop its per-target arrays.
	 */
	public static long[] setLaunchTimes(StageController sc, long[] lt) {
		return sc.launchTimes = lt;
	}

	public static int[] setDoneFlags(StageController sc, int[] df) {
		return sc.doneFlags = df;
	}

}
