/*
 * Moves one sprite in a five-slot entry from above the screen that breaks off in a fixed
 * direction. setState picks the slot and places the sprite above it moving down. Each reset call
 * lets it descend to a set depth and holds it for a per-slot delay. It then sends the sprite left,
 * down-left, up, down-right or right until it leaves the screen and is counted into
 * EntityManager.finishedCount. hide chases the player, show launches the sprite, and each writes
 * phase, which getState reports.
 */
package unnamed;

public final class ZigzagBehavior implements Selectable {
    /**
     * state is the slot 0 to 4. step stays 0 through descent and hold, then becomes 1 while steer
     * runs. hits counts hide calls that found the player within 80.
     */
    private int state, phase, step, hits;
    private long lastTime;
    /**
     * started is set by steer. fired means show has launched the sprite. engaged means hide has
     * aimed and not yet been cleared.
     */
    private boolean started, fired, engaged;
    private Vector2 vec = new Vector2();
    private BattleScene world;
    private PlayerSprite sprite;

    public ZigzagBehavior(BattleScene world, PlayerSprite sprite) {
	this.world = world;
	this.sprite = sprite;
    }

    public final void reset() {
	switch (state) {
	    case 0 :
		switch (step) {
		    case 0 :
			// Depths are 80, 60, 40, 60 and 80 for slots 0 to 4, and holds are 1000, 1500, 1220,
			// 500 and 800 ms. lastTime is refreshed every frame above the depth, so the hold
			// counts from the last such frame.
			if (sprite.y < 80) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 1000) {
				lastTime = System.currentTimeMillis();
				step++;
				// Slots 0, 1 and 3 end the hold in phase 2, and slots 2 and 4 end it in phase 3.
				phase = 2;
			    }
			}
			break;
		    case 1 :
			steer(sprite);
			break;
		}
		break;
	    case 1 :
		switch (step) {
		    case 0 :
			if (sprite.y < 60) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 1500) {
				lastTime = System.currentTimeMillis();
				step++;
				phase = 2;
			    }
			}
			break;
		    case 1 :
			steer(sprite);
			break;
		}
		break;
	    case 2 :
		switch (step) {
		    case 0 :
			if (sprite.y < 40) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 1220) {
				lastTime = System.currentTimeMillis();
				step++;
				phase = 3;
			    }
			}
			break;
		    case 1 :
			steer(sprite);
			break;
		}
		break;
	    case 3 :
		switch (step) {
		    case 0 :
			if (sprite.y < 60) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 500) {
				lastTime = System.currentTimeMillis();
				step++;
				phase = 2;
			    }
			}
			break;
		    case 1 :
			steer(sprite);
			break;
		}
		break;
	    case 4 :
		switch (step) {
		    case 0 :
			if (sprite.y < 80) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 800) {
				lastTime = System.currentTimeMillis();
				step++;
				phase = 3;
			    }
			}
			break;
		    case 1 :
			steer(sprite);
			break;
		}
		break;
	}
	if (!sprite.alive) {
	    phase = 0;
	    sprite.reset();

	    // finishedCount is a boxed Integer, so it is replaced, under the same EntityManager.class
	    // lock taken in hide and show.
	    synchronized (EntityManager.class) {
		EntityManager.finishedCount = new Integer(
			EntityManager.finishedCount.intValue() + 1);
	    }

	}
	// This runs after the hold branch, so during step 0 it replaces the frame 1 set there. steer's
	// fixed frame takes over once started is set.
	if (!started) {
	    sprite.setAnimation(world.gameStage.resolveDirection(2, sprite));
	}
    }

    /**
     * Same chase as CornerBehavior, with speed 3 instead of 2.
     */
    public final void hide() {
	if (!engaged) {
	    engaged = true;
	    sprite.moving = true;
	    vec.setTarget(world.player.x, world.player.y);
	    vec.setStart(sprite.x, sprite.y);
	    vec.setSpeed(3, 3);
	    vec.setAngle(vec.getAngle());
	    sprite.setVelocity(vec.velocityX, vec.velocityY);
	    sprite.setAnimation(world.gameStage.resolveDirection(2, sprite));
	}
	// Within 80 the chase stops and engaged stays set, so no new aim is taken. Farther away,
	// engaged is cleared and the next call re-aims.
	if (Vector2.distance(world.player.x - sprite.x, world.player.y
		- sprite.y) <= 80) {
	    hits++;
	    sprite.moving = false;
	    phase = 3;
	} else {
	    engaged = false;
	}
	if (!sprite.alive) {
	    phase = 0;
	    sprite.reset();

	    synchronized (EntityManager.class) {
		EntityManager.finishedCount = new Integer(
			EntityManager.finishedCount.intValue() + 1);
	    }

	}
	sprite.setAnimation(world.gameStage.resolveDirection(2, sprite));
    }

    public final void show() {
	if (!fired) {
	    fired = true;
	    sprite.visible = true;
	    sprite.launch();
	}
	// With no hits, fired is cleared so the next call relaunches.
	if (!sprite.visible) {
	    if (hits == 0) {
		fired = false;
		phase = 2;
	    } else {
		phase = 1;
	    }
	}
	if (!sprite.alive) {
	    phase = 0;
	    sprite.reset();

	    synchronized (EntityManager.class) {
		EntityManager.finishedCount = new Integer(
			EntityManager.finishedCount.intValue() + 1);
	    }

	}
	sprite.setAnimation(world.gameStage.resolveDirection(2, sprite));
    }

    /**
     * Returns phase, not the slot that setState stores.
     */
    public final int getState() {
	return phase;
    }

    public final void setState(int newState) {
	state = newState;
	applyState();
    }

    /**
     * The frames and velocities for slots 0 to 4 are 3 (-4, 0), 2 (-2, 4), 5 (0, -4), 0 (2, 4) and
     * 7 (4, 0). alive is cleared past the same screen margins that the other two behaviours use,
     * and reset then finishes the sprite.
     */
    private void steer(PlayerSprite sprite) {
	sprite.moving = true;
	started = true;
	switch (state) {
	    case 0 :
		sprite.setAnimation(3);
		sprite.setVelocity(-4, 0);
		break;
	    case 1 :
		sprite.setAnimation(2);
		sprite.setVelocity(-2, 4);
		break;
	    case 2 :
		sprite.setAnimation(5);
		sprite.setVelocity(0, -4);
		break;
	    case 3 :
		sprite.setAnimation(0);
		sprite.setVelocity(2, 4);
		break;
	    case 4 :
		sprite.setAnimation(7);
		sprite.setVelocity(4, 0);
		break;
	}
	if ((sprite.x < -sprite.getWidth() - 10)
		|| (sprite.x > Screen.screenWidth + sprite.getWidth() - 10)
		|| (sprite.y < -sprite.getHeight() - 10)
		|| (sprite.y > Screen.screenHeight + sprite.getHeight() - 10)) {
	    sprite.alive = false;
	}
    }

    /**
     * The slots start at (50, -h - 20), (60 + w, -h - 40), (70 + 2w, -h - 60), (80 + 3w, -h - 40)
     * and (100 + 3w, -h - 20). Each moves down at 2 showing frame 1.
     */
    private final void applyState() {
	switch (state) {
	    case 0 :
		sprite.setPosition(50, -sprite.getHeight() - 20);
		break;
	    case 1 :
		sprite.setPosition(60 + sprite.getWidth(),
			-sprite.getHeight() - 40);
		break;
	    case 2 :
		sprite.setPosition(70 + (sprite.getWidth() << 1),
			-sprite.getHeight() - 60);
		break;
	    case 3 :
		sprite.setPosition(80 + sprite.getWidth() * 3,
			-sprite.getHeight() - 40);
		break;
	    case 4 :
		sprite.setPosition(100 + sprite.getWidth() * 3,
			-sprite.getHeight() - 20);
		break;
	}
	sprite.setVelocity(0, 2);
	sprite.setAnimation(1);
	phase = 1;
	sprite.alive = true;
	sprite.enable();
    }
}
