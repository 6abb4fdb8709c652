/*
 * Drives one enemy sprite along one of four diagonal paths chosen by setState. The sprite enters
 * from beyond a side edge, stops at a set height, waits, then leaves in a fixed direction, while
 * hide steers it toward the player instead. reset, hide and show each set phase, which getState
 * returns, and each of them, once the sprite is no longer alive, resets it, reports phase 0 and
 * adds one to EntityManager.finishedCount under a lock on EntityManager.
 */
package unnamed;

public final class DirectionalAi implements Selectable {
	/**
	 * state is the path 0 to 3, phase is what getState reports, step is 0 while approaching or
	 * waiting and 1 while leaving, and hits counts hide approaches that came within range.
	 */
	private int state,
				phase,
				step,
				hits;
	private long  lastTime;
	private boolean started,
					released,
					aimed;
	private BattleScene game;
	private PlayerSprite entity;
	private Vector2 velocity = new Vector2();

	public DirectionalAi(BattleScene game, PlayerSprite sprite) {
		this.game = game;
			entity = sprite;
	}


	/**
	 * In step 0, lastTime is refreshed on every call while the sprite moves, so the wait of 1000,
	 * 1500, 2200 or 3000 ms by path counts from the moment it stops. Path 0 then reports phase 3
	 * and the others phase 2. Step 1 calls applyMovement on each call until the sprite is gone.
	 */
	public final void reset() {
		switch(state) {
			case 0:
				switch(step) {
					case 0:
						if(entity.y >= Screen.screenHeight - 50) {
							entity.moving = false;
							entity.setAnimation(1);
							if(System.currentTimeMillis() - lastTime > 1000) {
								lastTime = System.currentTimeMillis();
								step++;
								phase = 3;
							}
						} else {
							lastTime = System.currentTimeMillis();
							entity.moving = true;
						}
					break;

					case 1:
						applyMovement(entity);
					break;
				}
			break;

			case 1:
				switch(step) {
					case 0:
						if(entity.y >= Screen.screenHeight - 80) {
							entity.moving = false;
							entity.setAnimation(1);
							if(System.currentTimeMillis() - lastTime > 1500) {
								lastTime = System.currentTimeMillis();
								step++;
								phase = 2;
							}
						} else {
							lastTime = System.currentTimeMillis();
							entity.moving = true;
						}
					break;

					case 1:
						applyMovement(entity);
					break;
				}
			break;

			case 2:
				switch(step) {
					case 0:
						if(entity.y <= 50) {
							entity.moving = false;
							entity.setAnimation(1);
							if(System.currentTimeMillis() - lastTime > 2200) {
								lastTime = System.currentTimeMillis();
								step++;
								phase = 2;
							}
						} else {
							lastTime = System.currentTimeMillis();
							entity.moving = true;
						}
					break;

					case 1:
						applyMovement(entity);
					break;
				}
			break;

			case 3:
				switch(step) {
					case 0:
						if(entity.y <= 80) {
							entity.moving = false;
							entity.setAnimation(1);
							if(System.currentTimeMillis() - lastTime > 3000) {
								lastTime = System.currentTimeMillis();
								step++;
								phase = 2;
							}
						} else {
							lastTime = System.currentTimeMillis();
							entity.moving = true;
						}
					break;

					case 1:
						applyMovement(entity);
					break;
				}
			break;
		}
		if(!entity.alive){
			phase = 0;
			entity.reset();
			// one more entity has left the field
			synchronized(EntityManager.class) {
				// Integer is immutable, so the count is replaced with a new object. Every handler
				// here increments it under the same class lock.
				int count = EntityManager.finishedCount.intValue() + 1;
						EntityManager.finishedCount = null;
						EntityManager.finishedCount = new Integer(count);
			}
		}
		// Once applyMovement has set released, the exit animation it chose is kept rather than
		// replaced by the one resolveDirection gives.
		if(!released) {
			entity.setAnimation(game.gameStage.resolveDirection(2, entity));
		}
	}

	/**
	 * Aims once per approach at speed 3,3 toward where the player is at that moment. Within the
	 * path's range (100, 80, 100 or 70 pixels) the sprite stops, counts a hit and reports phase 3.
	 * Otherwise aimed is cleared so the next call aims again.
	 */
	public final void hide() {
		if(!aimed) {
			aimed = true;
			entity.moving = true;
			velocity.setTarget(game.player.x, game.player.y);
			velocity.setStart(entity.x, entity.y);
			velocity.setSpeed(3, 3);
			velocity.setAngle(velocity.getAngle());
			entity.setVelocity(velocity.velocityX, velocity.velocityY);
			entity.setAnimation(game.gameStage.resolveDirection(2, entity));
		}
		switch(state) {
			case 0:
				if(Vector2.distance(game.player.x - entity.x, game.player.y - entity.y) <= 100) {
					entity.moving = false;
					hits++;
					phase = 3;
				} else aimed = false;
			break;

			case 1:
				if(Vector2.distance(game.player.x - entity.x, game.player.y - entity.y) <= 80) {
					entity.moving = false;
					hits++;
					phase = 3;
				} else aimed = false;
			break;

			case 2:
				if(Vector2.distance(game.player.x - entity.x, game.player.y - entity.y) <= 100) {
					entity.moving = false;
					hits++;
					phase = 3;
				} else aimed = false;
			break;

			case 3:
				if(Vector2.distance(game.player.x - entity.x, game.player.y - entity.y) <= 70) {
					entity.moving = false;
					hits++;
					phase = 3;
				} else aimed = false;
			break;
		}
		if(!entity.alive){
			phase = 0;
			entity.reset();
			synchronized(EntityManager.class) {
				int count = EntityManager.finishedCount.intValue() + 1;
						EntityManager.finishedCount = null;
						EntityManager.finishedCount = new Integer(count);
			}
		}
		entity.setAnimation(game.gameStage.resolveDirection(2, entity));
	}

	public final void show() {
		// The sprite is launched only on the first call after started is cleared. If it turns
		// invisible with no hit counted, started is cleared and phase 2 is reported, so the next
		// call launches it again; with hits already counted, phase 1 is reported instead.
		if(!started) {
			started = true;
			entity.visible = true;
			entity.launch();
		}
		if(!entity.visible && hits == 0) {
			started = false;
			phase = 2;
		}
		if(!entity.visible && hits > 0) {
			phase = 1;
		}
		if(!entity.alive){
			phase = 0;
			entity.reset();
			synchronized(EntityManager.class) {
				int count = EntityManager.finishedCount.intValue() + 1;
						EntityManager.finishedCount = null;
						EntityManager.finishedCount = new Integer(count);
			}
		}
		entity.setAnimation(game.gameStage.resolveDirection(2, entity));
	}

	public final int getState() {
		return phase;
	}

	public final void setState (int newState) {
	      this.state = newState;
	      enterState();
	}

	/**
	 * Paths 0 and 1 start past the left edge moving 1 right and 2 down, for example path 0 at x
	 * -width-10 and y 50. Paths 2 and 3 start past the right edge moving up-left. Every path then
	 * reports phase 1, and the sprite is marked alive and enabled.
	 */
	private final void enterState() {
		switch(state) {
			case 0:
				entity.setVelocity(1, 2);
				entity.setPosition(-entity.getWidth() - 10, 50);
			break;

			case 1:
				entity.setVelocity(1, 2);
				entity.setPosition(-(entity.getWidth() << 1) - 20, 20);
			break;

			case 2:
				entity.setVelocity(-1, -2);
				entity.setPosition(Screen.screenWidth + entity.getWidth() + 10, Screen.screenHeight - 50);
			break;

			case 3:
				entity.setVelocity(-1, -2);
				entity.setPosition(Screen.screenWidth + (entity.getWidth() << 1) + 20, Screen.screenHeight - 20);
			break;
		}
		entity.setAnimation(1);
		phase = 1;
		entity.alive = true;
		entity.enable();
	}

	// moves the sprite off screen and deactivates it once it has left
	private void applyMovement(PlayerSprite sprite) {
		sprite.moving = true;
		released = true;
		switch(state) {
			case 0:
				sprite.setAnimation(3);
				sprite.setVelocity(-4, 0);
			break;

			case 1:
				sprite.setAnimation(2);
				sprite.setVelocity(-2, 4);
			break;

			case 2:
				sprite.setAnimation(5);
				sprite.setVelocity(0, -4);
			break;

			case 3:
				sprite.setAnimation(0);
				sprite.setVelocity(2, 4);
			break;
		}
		// The sprite is gone once it passes these bounds; with width 20 and screenWidth 176 that
		// means x below -30 or above 186.
		if(sprite.x < -sprite.getWidth() - 10
		|| sprite.x >  Screen.screenWidth + sprite.getWidth() - 10
		|| sprite.y < -sprite.getHeight() - 10
		|| sprite.y >  Screen.screenHeight + sprite.getHeight() - 10) sprite.alive = false;
	}
}
