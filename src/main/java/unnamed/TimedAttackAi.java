/*
 * Drives one of five enemies that drop straight down from staggered spots along the top edge,
 * pause at a fixed height for a per-slot time, and then dive. setState picks the slot and spawns
 * the sprite. onStart runs the drop, hold and dive; onPause starts movement once; onStop does
 * nothing. A dead sprite is reset, and ItemUpdater.finishedCount gains one under the class lock.
 */
package unnamed;

@SuppressWarnings("deprecation")
public final class TimedAttackAi implements LifecycleListener {
	private int state;
	private int phase;
	private int step;
	private long lastTime;
	/**
	 * Once true, the dive heading is fixed; only the pull-up below y 180 changes the velocity
	 * afterwards.
	 */
	private boolean headingSet;
	/**
	 * Guards only onPause's single startMoving call.
	 */
	private boolean initialized;

	private Projectile vector = new Projectile();
	private GameScene level;
	private GameActor sprite;

	public TimedAttackAi(GameScene level, GameActor sprite) {
		this.level = level;
		this.sprite = sprite;
	}

	public final void setState(int state) {
		this.state = state;

		applyState();
	}

	/**
	 * Set appropriate velocities based on assigned state
	 */
	private final void applyState() {
		switch (state) {
		case 0:
			// With a 16-wide sprite, slots 0 to 4 start at x 20, 56, 92, 128 and 158, each at
			// least one sprite height above the screen.
			this.sprite.setLocation(20, -this.sprite.getHeight() - 20);
			break;
		case 1:
			this.sprite.setLocation(40 + this.sprite.getWidth(), -this.sprite.getHeight() - 30);
			break;
		case 2:
			this.sprite.setLocation(60 + (this.sprite.getWidth() << 1), -this.sprite.getHeight() - 40);
			break;
		case 3:
			this.sprite.setLocation(80 + (this.sprite.getWidth() * 3), -this.sprite.getHeight() - 40);
			break;
		case 4:
			this.sprite.setLocation(110 + (this.sprite.getWidth() * 3), -this.sprite.getHeight() - 40);
			break;
		}
		sprite.setVelocity(0, 4);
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
				// Slots 0 and 1 hold at y 30 and slots 2 to 4 at y 50. The holds last over 1000,
				// 1500, 1220, 500 and 800 ms, measured from the last falling frame, because
				// lastTime is refreshed only while falling.
				if (((AnimatedSprite)sprite).posY >= 30) {
					sprite.attacking = false;
					sprite.setDirection(1);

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
				// After the hold, step 1 and phase 3 are set, and attackPlayer runs on every later
				// call.
				this.attackPlayer(sprite);
				break;
			}
			break;
		case 1:
			switch (step) {
			case 0:
				if (((AnimatedSprite)sprite).posY >= 30) {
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
				if (((AnimatedSprite)sprite).posY >= 50) {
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
				if (((AnimatedSprite)sprite).posY >= 50) {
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
		case 4:
			switch (step) {
			case 0:
				if (((AnimatedSprite)sprite).posY >= 50) {
					sprite.attacking = false;
					sprite.setDirection(1);

					if (System.currentTimeMillis() - lastTime > 800) {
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
		;
	}

	public final void onPause() {
		if (!initialized) {
			initialized = true;
			sprite.started = true;
			sprite.startMoving();
		}

		// After the first call, phase falls back to 1 whenever the sprite reports it is no longer
		// started.
		if (!sprite.started) {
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
	}

	/**
	 * Control the attack maneuver
	 */
	private void attackPlayer(GameActor actor) {
		actor.attacking = true;
		actor.setDirection(2);

		// Past y 180 the sprite pulls up, veering right at (3, -8) when at or right of midX and
		// left at (-3, -8) otherwise. This is rechecked on every call.
		if (((AnimatedSprite)actor).posY >= 180) {
			headingSet = true;

			if (((AnimatedSprite)actor).posX >= GameCanvas.midX) {
				actor.setVelocity(3, -8);
			}
			else {
				actor.setVelocity(-3, -8);
			}

		}
		else {
			// Above y 180 the heading is chosen once. If the player is level with or above the
			// sprite, the heading is a fixed (4, 6); otherwise it is aimed at the player at speed
			// 4,6 through Projectile.
			if (((AnimatedSprite)level.player).posY - ((AnimatedSprite)actor).posY <= 0 && !headingSet) {
				headingSet = true;
				actor.setVelocity(4, 6);
			}

			if (!headingSet) {
				headingSet = true;
				vector.setEnd(((AnimatedSprite)level.player).posX, ((AnimatedSprite)level.player).posY);
				vector.setStart(((AnimatedSprite)actor).posX, ((AnimatedSprite)actor).posY);
				vector.setSpeed(4, 6);
				vector.deflect(vector.computeAngle());
				actor.setVelocity(vector.velocityX, vector.velocityY);
			}
		}

		// check bounds 

		if (((AnimatedSprite)actor).posX < -actor.getWidth() - 10
				|| ((AnimatedSprite)actor).posX > GameCanvas.screenWidth
						+ actor.getWidth() - 10
				|| ((AnimatedSprite)actor).posY < -actor.getHeight() - 10 // offscreen
															 // by 1
															 // sprite
															 // width/height
				|| ((AnimatedSprite)actor).posY > GameCanvas.screenHeight + actor.getHeight() - 10) {
			// Clearing alive makes onStart reset the sprite and set phase 0 in the same call.
			actor.alive = false;

		}

	}

	public final int getState() {
		// Reports phase, not the slot passed to setState.
		return phase;
	}
}
