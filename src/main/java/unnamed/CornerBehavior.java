/*
 * Moves one sprite through an entry from a screen corner. setState picks one of four corners and
 * places the sprite just outside it, heading diagonally inward. Each reset call lets it drift past
 * the edge band and holds it for a per-corner delay. It then sends the sprite faster along the
 * same diagonal until it leaves the screen, when it is counted into EntityManager.finishedCount.
 * hide chases the player, show launches the sprite, and each writes phase, which getState reports.
 */
package unnamed;

public final class CornerBehavior implements Selectable {
    /**
     * state is the corner 0 to 3 (top-left, top-right, bottom-left and bottom-right, going by
     * applyState's start points). step is 0 until the hold ends, then 1. hits counts hide calls
     * that found the player within 80.
     */
    private int state, phase, step, hits;
    private long lastTime;
    private boolean started, fired, engaged;
    private Vector2 vec = new Vector2();
    private BattleScene world;
    private PlayerSprite sprite;

    public CornerBehavior(BattleScene world, PlayerSprite sprite) {
	this.world = world;
	this.sprite = sprite;
    }

    /**
     * Each start point is 20 pixels past both edges, e.g. corner 1 at (screenWidth + w + 20, -h -
     * 20) moving by (-2, 2), into the screen. Any other state only sets phase 1 and revives the
     * sprite.
     */
    private final void applyState() {
	switch (state) {
	    case 0 :
		sprite.setPosition(-sprite.getWidth() - 20,
			-sprite.getHeight() - 20);
		sprite.setVelocity(2, 2);
		break;
	    case 1 :
		sprite.setPosition(Screen.screenWidth + sprite.getWidth() + 20,
			-sprite.getHeight() - 20);
		sprite.setVelocity(-2, 2);
		break;
	    case 2 :
		sprite.setPosition(-sprite.getWidth() - 20,
			Screen.screenHeight + sprite.getHeight() + 20);
		sprite.setVelocity(2, -2);
		break;
	    case 3 :
		sprite.setPosition(Screen.screenWidth + sprite.getWidth() + 20,
			Screen.screenHeight + sprite.getHeight() + 20);
		sprite.setVelocity(-2, -2);
		break;
	}
	phase = 1;
	sprite.alive = true;
	sprite.enable();
    }

    public final void reset() {
	switch (state) {
	    case 0 :
		switch (step) {
		    case 0 :
			// Corner 0 keeps moving until x >= 30 and y >= 40. Each frame before that refreshes
			// lastTime, so the 1000 ms hold counts from the last frame in the band.
			if (sprite.y < 40 || sprite.x < 30) {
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
			// steer runs only from step 1, since its bounds test would kill the sprite at its
			// start point, which is 20 pixels out where the test allows 10.
			steer(sprite);
			break;
		}
		break;
	    case 1 :
		switch (step) {
		    case 0 :
			if (sprite.y < 40
				|| sprite.x > Screen.screenWidth - 30) {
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
			if (sprite.y > Screen.screenHeight - 40 || sprite.x < 30) {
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
			if (sprite.y > Screen.screenHeight - 40
				|| sprite.x > Screen.screenWidth - 30) {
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
	}
	// Until steer first runs, the frame comes from resolveDirection on every update.
	if (!started) {
	    sprite.setAnimation(world.gameStage.resolveDirection(2, sprite));
	}
	if (!sprite.alive) {
	    phase = 0;
	    sprite.reset();

	    // finishedCount is a boxed Integer, so it is replaced with a new value, and the
	    // EntityManager.class lock keeps the read and the replace together.
	    synchronized (EntityManager.class) {
		EntityManager.finishedCount = new Integer(
			EntityManager.finishedCount.intValue() + 1);
	    }

	    return;
	}
    }

    /**
     * While the player is farther than 80, engaged is cleared, so the next call re-aims at speed
     * 2. Within 80 the sprite stops, hits rises on each such call and phase becomes 3.
     */
    public final void hide() {
	if (!engaged) {
	    engaged = true;
	    sprite.moving = true;
	    vec.setTarget(world.player.x, world.player.y);
	    vec.setStart(sprite.x, sprite.y);
	    vec.setSpeed(2, 2);
	    vec.setAngle(vec.getAngle());
	    sprite.setVelocity(vec.velocityX, vec.velocityY);
	    sprite.setAnimation(world.gameStage.resolveDirection(2, sprite));
	}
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

    /**
     * When visible is found false, a sprite with no hits clears fired so the next call launches
     * it again, and goes to phase 2; one with hits goes to phase 1.
     */
    public final void show() {
	if (!fired) {
	    fired = true;
	    sprite.visible = true;
	    sprite.launch();
	}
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
     * Returns phase, not the corner that setState stores.
     */
    public final int getState() {
	return phase;
    }

    public final void setState(int newState) {
	state = newState;
	applyState();
    }

    /**
     * Each corner keeps its direction and speeds up, e.g. corner 0 goes from (2, 2) to (2, 4).
     * alive is cleared once the sprite is past the left or top edge by more than its size plus 10,
     * or past the right or bottom edge by more than its size minus 10.
     */
    private void steer(PlayerSprite sprite) {
	sprite.moving = true;
	started = true;
	switch (state) {
	    case 0 :
		sprite.setAnimation(0);
		sprite.setVelocity(2, 4);
		break;
	    case 1 :
		sprite.setAnimation(2);
		sprite.setVelocity(-3, 4);
		break;
	    case 2 :
		sprite.setAnimation(4);
		sprite.setVelocity(3, -3);
		break;
	    case 3 :
		sprite.setAnimation(6);
		sprite.setVelocity(-3, -3);
		break;
	}
	if ((sprite.x < -sprite.getWidth() - 10)
		|| (sprite.x > Screen.screenWidth + sprite.getWidth() - 10)
		|| (sprite.y < -sprite.getHeight() - 10)
		|| (sprite.y > Screen.screenHeight + sprite.getHeight() - 10)) {
	    sprite.alive = false;
	}
    }
}
