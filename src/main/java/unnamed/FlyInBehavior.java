/*
 * Moves one sprite in a five-slot fly-in from above the screen. setState picks the slot and places
 * the sprite over it moving down. Each reset call lets it descend to a set depth and holds it for
 * a per-slot delay. steer then aims it once at the player, or turns it upward low on the screen,
 * until it leaves the screen and is counted into EntityManager.finishedCount. show launches it,
 * hide does nothing, and getState reports phase.
 */
package unnamed;

public final class FlyInBehavior implements Selectable {
    /**
     * state is the slot 0 to 4. step stays 0 through descent and hold, then becomes 1 while steer
     * runs.
     */
    private int state, phase, step;
    private long lastTime;
    /**
     * headingSet limits steer to one course change above y 180. started makes show launch only
     * once.
     */
    private boolean headingSet, started;
    private Vector2 vec = new Vector2();
    private BattleScene world;
    private PlayerSprite sprite;

    public FlyInBehavior(BattleScene world, PlayerSprite sprite) {
	this.world = world;
	this.sprite = sprite;
    }

    public final void setState(int newState) {
	state = newState;
	applyState();
    }

    /**
     * Slot k sits at x = 20 + k * (w + 20), e.g. slot 2 at 60 + 2w, and starts 20 to 40 pixels
     * above the top edge.
     */
    private final void applyState() {
	switch (state) {
	    case 0 :
		sprite.setPosition(20, -sprite.getHeight() - 20);
		break;
	    case 1 :
		sprite.setPosition(40 + sprite.getWidth(),
			-sprite.getHeight() - 30);
		break;
	    case 2 :
		sprite.setPosition(60 + (sprite.getWidth() << 1),
			-sprite.getHeight() - 40);
		break;
	    case 3 :
		sprite.setPosition(80 + sprite.getWidth() * 3,
			-sprite.getHeight() - 40);
		break;
	    case 4 :
		sprite.setPosition(100 + sprite.getWidth() * 4,
			-sprite.getHeight() - 40);
		break;
	}
	sprite.setVelocity(0, 2);
	phase = 1;
	sprite.alive = true;
	sprite.enable();
    }

    public final void reset() {
	switch (state) {
	    case 0 :
		switch (step) {
		    case 0 :
			// Slots 0 and 1 descend until y reaches 30, and slots 2 to 4 until y reaches 50.
			// lastTime is refreshed until then, so the hold of 1000, 1500, 1220, 500 or 800 ms
			// counts from the last frame above that depth.
			if (sprite.y < 30) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 1000) {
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
	    case 1 :
		switch (step) {
		    case 0 :
			if (sprite.y < 30) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 1500) {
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
	    case 2 :
		switch (step) {
		    case 0 :
			if (sprite.y < 50) {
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
			if (sprite.y < 50) {
			    lastTime = System.currentTimeMillis();
			    sprite.moving = true;
			} else {
			    sprite.moving = false;
			    sprite.setAnimation(1);
			    if (System.currentTimeMillis() - lastTime > 500) {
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
	    case 4 :
		switch (step) {
		    case 0 :
			if (sprite.y < 50) {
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
	// Once steer has cleared alive, the sprite is reset, phase goes to 0 and the shared finished
	// count rises by one under the EntityManager.class lock.
	if (!sprite.alive) {
	    phase = 0;
	    sprite.reset();

	    synchronized (EntityManager.class) {
		EntityManager.finishedCount = new Integer(
			EntityManager.finishedCount.intValue() + 1);
	    }

	    return;
	}
    }

    /**
     * Does nothing, so phase changes only through setState, reset and show.
     */
    public final void hide() {
    }

    /**
     * The first call launches the sprite; phase returns to 1 whenever sprite.visible is found
     * false.
     */
    public final void show() {
	if (!started) {
	    started = true;
	    sprite.visible = true;
	    sprite.launch();
	}
	if (!sprite.visible) {
	    phase = 1;
	}
	if (!sprite.alive) {
	    phase = 0;
	    sprite.reset();

	    synchronized (EntityManager.class) {
		EntityManager.finishedCount = new Integer(
			EntityManager.finishedCount.intValue() + 1);
	    }

	    return;
	}
    }

    /**
     * At y 180 or lower on screen it turns upward every call, sideways away from the centre; above
     * that, the first branch setting headingSet wins, so the aim at the player occurs at most once.
     */
    private void steer(PlayerSprite sprite) {
	sprite.moving = true;
	if (sprite.y >= 180) {
	    headingSet = true;
	    if (sprite.x >= Screen.centerX) {
		sprite.setVelocity(2, -6);
	    } else {
		sprite.setVelocity(-2, -6);
	    }
	} else {
	    // With the player at or above the sprite, it heads down-right at (2, 4) instead of aiming.
	    // Once the y 180 turn has run, headingSet is already true, so climbing back above 180
	    // keeps the upward velocity.
	    if (world.player.y - sprite.y <= 0 && !headingSet) {
		headingSet = true;
		sprite.setVelocity(2, 4);
	    }
	    if (!headingSet) {
		// head once towards the player's position
		headingSet = true;
		vec.setTarget(world.player.x, world.player.y);
		vec.setStart(sprite.x, sprite.y);
		vec.setSpeed(2, 4);
		vec.setAngle(vec.getAngle());
		sprite.setVelocity(vec.velocityX, vec.velocityY);
	    }
	}
	// alive is cleared once the sprite is past the left or top edge by more than its size plus 10,
	// or past the right or bottom edge by more than its size minus 10.
	if ((sprite.x < -sprite.getWidth() - 10)
		|| (sprite.x > Screen.screenWidth + sprite.getWidth() - 10)
		|| (sprite.y < -sprite.getHeight() - 10)
		|| (sprite.y > Screen.screenHeight + sprite.getHeight() - 10)) {
	    sprite.alive = false;
	}
    }

    /**
     * Returns phase, not the slot index.
     */
    public final int getState() {
	return phase;
    }
}
