/*
 * Drives one enemy that enters from one of four screen corners, holds near that corner, and then
 * flies off diagonally or homes in on the player. setState picks the corner and places the sprite
 * off-screen. onStart, onStop and onPause are hooks that each read and change the shared phase,
 * step, hits and flags, and getState reports phase rather than the corner. Each hook ends by
 * checking whether the sprite has died; if so it resets the sprite and adds one to
 * ItemUpdater.finishedCount under a class-wide lock.
 */
package unnamed;

@SuppressWarnings("deprecation")
public final class CornerAi implements LifecycleListener {
	/**
	 * Corner index chosen by setState: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
	 */
	private int state;
	private int phase;
	/**
	 * 0 while entering and holding; 1 once the hold has elapsed, after which attackPlayer runs on
	 * every onStart.
	 */
	private int step;
	/**
	 * Counts onStop calls that found the player within 80; onPause uses it to choose between phase
	 * 2 and phase 1.
	 */
	private int hits;
	private long lastTime;
	private boolean activated;
	private boolean engaged;

	private Projectile vector = new Projectile();
	private GameScene level;
	private GameActor sprite;

	public CornerAi(GameScene level, GameActor sprite) {
		this.level = level;
		this.sprite = sprite;
	}

	/**
	 * Set appropriate velocities based on assigned state
	 */
	private final void applyState() {
		switch (state) {
		case 0:
			this.sprite.setLocation(-this.sprite.getWidth() - 20, -this.sprite.getHeight() - 20);
			this.sprite.setVelocity(4, 4);
			break;
		case 1:
			// The sprite starts one sprite size plus 20 outside the screen. For example, a 16x16
			// sprite in state 1 on a 240-wide screen starts at (276, -36) moving (-4, 4).
			this.sprite.setLocation(GameCanvas.screenWidth + this.sprite.getWidth() + 20, -this.sprite.getHeight() - 20);
			this.sprite.setVelocity(-4, 4);
			break;
		case 2:
			this.sprite.setLocation(-this.sprite.getWidth() - 20, GameCanvas.screenHeight + this.sprite.getHeight() + 20);
			this.sprite.setVelocity(4, -4);
			break;
		case 3:
			this.sprite.setLocation(GameCanvas.screenWidth + this.sprite.getWidth() + 20, GameCanvas.screenHeight
					+ this.sprite.getHeight() + 20);
			this.sprite.setVelocity(-4, -4);
			break;
		}
		phase = 1;
		sprite.alive = true;
		sprite.markFinished();
	}

	/**
	 * Implement behaviour paths on state changes
	 */
	public final void onStart() {

		switch (state) {
		case 0:
			switch (step) {
			case 0:
				// The hold begins once the sprite is at least 30 in from the side edge and 40 in
				// from the top or bottom edge; the other corners mirror these margins.
				if (((AnimatedSprite)sprite).posY >= 40 && ((AnimatedSprite)sprite).posX >= 30) {
					sprite.attacking = false;
					sprite.setDirection(1);

					// lastTime is refreshed on every entering frame and left alone while holding.
					// The hold therefore lasts over 1000, 1500, 1220 and 500 ms for corners 0 to
					// 3, measured from the last entering frame, and then step 1 and phase 3 are
					// set.
					if (System.currentTimeMillis() - lastTime > 1000) {
						lastTime = System.currentTimeMillis();
						step = step + 1;
						phase = 3;
					}
				}
				// dive bomb
				else {
					lastTime = System.currentTimeMillis();
					sprite.attacking = true;
				}
				break;
			case 1:
				this.attackPlayer(sprite);
				break;
			}
			break;
		case 1:
			switch (step) {
			case 0:
				if (((AnimatedSprite)sprite).posY >= 40
						&& ((AnimatedSprite)sprite).posX <= GameCanvas.screenWidth - 30) {
					sprite.attacking = false;
					sprite.setDirection(1);

					if (System.currentTimeMillis() - lastTime > 1500) {
						lastTime = System.currentTimeMillis();
						step = step + 1;
						phase = 3;
					}
				}
				// dive bomb
				else {
					lastTime = System.currentTimeMillis();
					sprite.attacking = true;
				}
				break;
			case 1:
				this.attackPlayer(sprite);
				break;
			}
			break;
		case 2:
			switch (step) {
			case 0:
				if (((AnimatedSprite)sprite).posY <= GameCanvas.screenHeight - 40
						&& ((AnimatedSprite)sprite).posX >= 30) {
					sprite.attacking = false;
					sprite.setDirection(1);

					if (System.currentTimeMillis() - lastTime > 1220) {
						lastTime = System.currentTimeMillis();
						step = step + 1;
						phase = 3;
					}
				}
				// dive bomb
				else {
					lastTime = System.currentTimeMillis();
					sprite.attacking = true;
				}
				break;
			case 1:
				this.attackPlayer(sprite);
				break;
			}
			break;
		case 3:
			switch (step) {
			case 0:
				if (((AnimatedSprite)sprite).posY <= GameCanvas.screenHeight - 40
						&& ((AnimatedSprite)sprite).posX <= GameCanvas.screenWidth - 30) {
					sprite.attacking = false;
					sprite.setDirection(1);

					if (System.currentTimeMillis() - lastTime > 500) {
						lastTime = System.currentTimeMillis();
						step = step + 1;
						phase = 3;
					}
				}
				// dive bomb
				else {
					lastTime = System.currentTimeMillis();
					sprite.attacking = true;
				}
				break;
			case 1:
				this.attackPlayer(sprite);
				break;
			}
			break;
		}

		// Until attackPlayer has run once, the facing comes from the HUD's pickDirection,
		// overriding the direction 1 set during the hold.
		if (!initialized) {
			sprite.setDirection(level.hud.pickDirection(2, sprite));
		}

		// attackPlayer clears alive once the sprite leaves the screen, so the reset and phase 0
		// happen in that same call.
		if (!sprite.alive) {
			phase = 0;
			sprite.reset();

			// Increment finish count
			synchronized (ItemUpdater.class) {
				int count = ItemUpdater.finishedCount.intValue() + 1;
				ItemUpdater.finishedCount = null;
				ItemUpdater.finishedCount = new Integer(count);
			}
		}
	}

	public final void onStop() {
		if (!engaged) {
			engaged = true;
			sprite.attacking = true;

			vector.setEnd(((AnimatedSprite)level.player).posX, ((AnimatedSprite)level.player).posY);
			vector.setStart(((AnimatedSprite)sprite).posX, ((AnimatedSprite)sprite).posY);
			vector.setSpeed(2, 2);
			vector.deflect(vector.computeAngle());
			sprite.setVelocity(vector.velocityX, vector.velocityY);

			// set the corresponding bombshell direction 
			sprite.setDirection(level.hud.pickDirection(2, sprite));
		}

		double distance = Projectile.distance(((AnimatedSprite)level.player).posX - ((AnimatedSprite)sprite).posX,
				((AnimatedSprite)level.player).posY - ((AnimatedSprite)sprite).posY);

		// Within 80 the hook counts a hit, stops attacking, sets phase 3 and keeps the current
		// velocity, because engaged stays true. Farther away, engaged is cleared so the next call
		// re-aims at the player's new position at speed 2,2.
		if (distance <= 80) {
			hits++;
			sprite.attacking = false;
			phase = 3;
		}
		else {
			engaged = false;
		}

		if (!sprite.alive) {
			phase = 0;
			sprite.reset();

			// Increment finish count
			synchronized (ItemUpdater.class) {
				int count = ItemUpdater.finishedCount.intValue() + 1;
				ItemUpdater.finishedCount = null;
				ItemUpdater.finishedCount = new Integer(count);
			}
		}

		// set the corresponding bombshell direction 
		sprite.setDirection(level.hud.pickDirection(2, sprite));
	}

	public final void onPause() {
		// Movement is started only on the first call. Later, when sprite.started is false, no hits
		// gives phase 2 and clears activated so the next call starts moving again, while any hit
		// gives phase 1.
		if (!activated) {
			activated = true;
			sprite.started = true;
			sprite.startMoving();
		}

		if (!sprite.started && hits == 0) {
			activated = false;
			phase = 2;
		}

		if (!sprite.started && hits > 0) {
			phase = 1;
		}

		if (!sprite.alive) {
			phase = 0;
			sprite.reset();

			// Increment finish count
			synchronized (ItemUpdater.class) {
				int count = ItemUpdater.finishedCount.intValue() + 1;
				ItemUpdater.finishedCount = null;
				ItemUpdater.finishedCount = new Integer(count);
			}
		}

		// set the corresponding bombshell direction 
		sprite.setDirection(level.hud.pickDirection(2, sprite));
	}

	/**
	 * Control the attack maneuver
	 */
	private void attackPlayer(GameActor actor) {
		actor.attacking = true;
		initialized = true;

		// Each corner escapes diagonally across the screen; for example, state 0 moves (4, 6)
		// toward the bottom right.
		switch (state) {
		case 0:
			// move to the right
			actor.setDirection(0);
			actor.setVelocity(4, 6);
			break;
		case 1:
			// move to the left
			actor.setDirection(2);
			actor.setVelocity(-5, 6);
			break;
		case 2:
			// move to the right, upwards
			actor.setDirection(4);
			actor.setVelocity(5, -6);
			break;
		case 3:
			// move to the left, upwards
			actor.setDirection(6);
			actor.setVelocity(-5, -6);
			break;
		}

		// check bounds for canceling enemy

		if (((AnimatedSprite)actor).posX < -actor.getWidth() - 10
				|| ((AnimatedSprite)actor).posX > GameCanvas.screenWidth
						+ actor.getWidth() - 10
				|| ((AnimatedSprite)actor).posY < -actor.getHeight() - 10 // offscreen
															 // by 1
															 // sprite
															 // width/height
				|| ((AnimatedSprite)actor).posY > GameCanvas.screenHeight + actor.getHeight() - 10) {
			// Death comes once the sprite is past the left or top edge by its size plus 10, or
			// past the right or bottom edge by its size minus 10. For a 16-wide sprite on a
			// 240-wide screen, that means x below -26 or above 246.
			actor.alive = false;

		}
	}

	public final int getState() {
		return phase;
	}

	public final void setState(int state) {
		this.state = state;

		applyState();
	}

	private boolean initialized;
}
