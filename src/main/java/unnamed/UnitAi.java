package unnamed;

/**
 * Application logic for moving war units.
 */
public final class UnitAi implements Selectable {

	private PlayerSprite actor; // the controlled sprite
	private BattleScene owner; // the scene this unit belongs to

	private int state; // formation slot
	private int phase; // value returned by getState()
	private int subPhase; // internal sub-phase for this state
	/**
	 * Shared by all units: slot 0 sets them in enterState and slots 1-4 place themselves relative
	 * to them, so slot 0 must enter its state first.
	 */
	private static int baseX;
	private static int baseY;
	private int attackCount;

	private long lastTime;

	// set once the leading unit has moved in; shared by all units
	private static boolean leaderArrived;
	private boolean hasActed;
	private Vector2 path = new Vector2();

	public UnitAi(BattleScene scene, PlayerSprite actor) {
		// Every new unit clears the shared flag, so creating one sets all waiting units moving
		// again.
		leaderArrived = false;
		this.owner = scene;
		this.actor = actor;
	}

	/**
	 * Per-frame update by formation slot. Slot 0 leads in from the left until x reaches 20 and
	 * then sets leaderArrived; slots 1-4 keep moving until that flag is set. While a unit moves,
	 * lastTime is reset each frame, so each wait counts from when it stopped.
	 */
	public final void reset() {
		// based on the current state, do a set of behavior
		switch (state) {
		case 0:
			switch (subPhase) {
			case 0:
				if (actor.x < 20) {
					lastTime = System.currentTimeMillis();
					actor.moving = true;
					break;
				} else {
					actor.moving = false;
					leaderArrived = true;
				}
				// Slot 0 waits 1000 ms and reports phase 3; slots 1-4 wait 4000, 4500, 5200 and
				// 6000 ms and report phase 2, which staggers them.
				if (System.currentTimeMillis() - lastTime > 1000) {
					lastTime = System.currentTimeMillis();
					subPhase++;
					phase = 3;
				}
				break;
			case 1:
				act(actor);
				break;
			}

			if (!hasActed) {
				actor.setAnimation(owner.gameStage.resolveDirection(2, actor));
			}
			break;

		case 1:

			switch (subPhase) {
			case 0:
				if (leaderArrived) {
					actor.moving = false;
				} else {
					lastTime = System.currentTimeMillis();
					actor.moving = true;
					break;
				}
				if (System.currentTimeMillis() - lastTime > 4000) {
					actor.ready = false;
					lastTime = System.currentTimeMillis();
					subPhase++;
					phase = 2;
				}
				break;
			case 1:
				act(actor);
				break;
			}
			break;
		case 2:
			switch (subPhase) {
			case 0:
				if (leaderArrived) {
					actor.moving = false;
				} else {
					lastTime = System.currentTimeMillis();
					actor.moving = true;
					break;
				}
				if (System.currentTimeMillis() - lastTime > 4500) {
					actor.ready = false;
					lastTime = System.currentTimeMillis();
					subPhase++;
					phase = 2;
				}
				break;
			case 1:
				act(actor);
				break;
			}
			break;

		case 3:
			switch (subPhase) {
			case 0:
				if (leaderArrived) {
					actor.moving = false;
				} else {
					lastTime = System.currentTimeMillis();
					actor.moving = true;
					break;
				}
				if (System.currentTimeMillis() - lastTime > 5200) {
					actor.ready = false;
					lastTime = System.currentTimeMillis();
					subPhase++;
					phase = 2;
				}
				break;
			case 1:
				act(actor);
				break;
			}
			break;

		case 4:
			switch (subPhase) {
			case 0:
				if (leaderArrived) {
					actor.moving = false;
				} else {
					lastTime = System.currentTimeMillis();
					actor.moving = true;
					break;
				}
				if (System.currentTimeMillis() - lastTime > 6000) {
					actor.ready = false;
					lastTime = System.currentTimeMillis();
					subPhase++;
					phase = 2;
				}
				break;
			case 1:
				act(actor);
				break;
			}
			break;

		}

		// An inactive unit reports phase 0 and adds one to the shared finishedCount.
		if (!actor.alive) {
			phase = 0;
			actor.reset();

			synchronized (EntityManager.class) {
				EntityManager.finishedCount = new Integer(EntityManager.finishedCount
						.intValue() + 1);
			}
		}
	}
	
	/**
	 * Only slots 1-4 are handled; slot 0 is left unchanged. After 3500 ms (1000 ms for slot 4) the
	 * velocity is taken from a path built from the unit's position to the player's, at speed 4.
	 */
	public final void hide(){
		
		
		switch(state){
		case 1:
			if (System.currentTimeMillis() - lastTime > 3500) {
				actor.moving = true;
				actor.setAnimation(1);
				
				path.setTarget(owner.player.x,
						owner.player.y);
				path.setStart(actor.x, actor.y);
				path.setSpeed(4, 4);
				path.setAngle(path.getAngle());

				actor.setVelocity(path.velocityX, path.velocityY);

				phase = 1;
			}
			
			break;
		case 2:
			if (System.currentTimeMillis() - lastTime > 3500) {
				actor.moving = true;
				actor.setAnimation(1);
				
				path.setTarget(owner.player.x,
						owner.player.y);
				path.setStart(actor.x, actor.y);
				path.setSpeed(4, 4);
				path.setAngle(path.getAngle());

				actor.setVelocity(path.velocityX, path.velocityY);

				phase = 1;
			}
			
			break;
		case 3:
			if (System.currentTimeMillis() - lastTime > 3500) {
				actor.moving = true;
				actor.setAnimation(1);
				
				path.setTarget(owner.player.x,
						owner.player.y);
				path.setStart(actor.x, actor.y);
				path.setSpeed(4, 4);
				path.setAngle(path.getAngle());

				actor.setVelocity(path.velocityX, path.velocityY);

				phase = 1;
			}
			
			break;
		case 4:
			if (System.currentTimeMillis() - lastTime > 1000) {
				actor.moving = true;
				actor.setAnimation(1);
				
				path.setTarget(owner.player.x,
						owner.player.y);
				path.setStart(actor.x, actor.y);
				path.setSpeed(4, 4);
				path.setAngle(path.getAngle());

				actor.setVelocity(path.velocityX, path.velocityY);

				phase = 1;
			}
			
			break;
		}
		
		if (!actor.alive) {
			phase = 0;
			actor.reset();

			synchronized (EntityManager.class) {
				EntityManager.finishedCount = new Integer(EntityManager.finishedCount
						.intValue() + 1);
			}
		}
	}

	public final void show() {

		// Checked before the spawn below increments attackCount, so phase 1 follows 2000 ms after
		// the third spawn.
		if (!actor.visible && attackCount == 3
				&& System.currentTimeMillis() - lastTime > 2000) {
			phase = 1;
		}

		// Spawns at most once per 3000 ms and only while visible is false.
		if (!actor.visible && System.currentTimeMillis() - lastTime > 3000) {
			lastTime = System.currentTimeMillis();
			actor.visible = true;
			actor.startSpawning();
			attackCount++;
		}

		if (!actor.alive) {
			phase = 0;
			actor.reset();

			synchronized (EntityManager.class) {
				EntityManager.finishedCount = new Integer(EntityManager.finishedCount
						.intValue() + 1);
			}
		}
		actor.setAnimation(owner.gameStage.resolveDirection(2, actor));

	}

	// returns the soldier's active phase
	public final int getState() {
		return phase;
	}

	// sets the soldier's desired behavior pattern
	public final void setState(int state) {
		// assign new state
		this.state = state;

		enterState();
	}

	// define a single action for a soldier to execute
	private void act(PlayerSprite actor) {
		actor.moving = true;

		hasActed = true;
		switch (state) {

		// Only slot 0 gets its own move here; other slots keep the velocity they already have.
		case 0:
			actor.setAnimation(3);
			actor.setVelocity(0, 4);
			break;
		}

		// Example: width 20 and screenWidth 240 make the unit inactive once x < -30 or x > 250.
		// Slot 0 starts at x = -width - 10, exactly the left bound, which the strict test does not
		// cull.
		if (actor.x < -actor.getWidth() - 10
				|| actor.x > Screen.screenWidth + actor.getWidth() - 10
				|| actor.y < -actor.getHeight() - 10
				|| actor.y > Screen.screenHeight + actor.getHeight() - 10) {
			actor.alive = false;
		}
	}

	private final void enterState() {
		// place the unit according to its formation slot
		switch (state) {

		// Example: width 20 and screenHeight 320 give base (-30, 220), so slot 1 starts at (-60,
		// 170) and slot 4 at (3, 245).
		case 0:
			baseX = -actor.getWidth() - 10;
			baseY = Screen.screenHeight - 100;
			actor.setPosition(baseX, baseY);
			break;
		case 1:
			actor.setPosition(baseX - 30, baseY - 50);
			actor.ready = true;
			break;
		case 2:
			actor.setPosition(baseX + 33, baseY - 50);
			actor.ready = true;
			break;
		case 3:
			actor.setPosition(baseX - 30, baseY + 25);
			actor.ready = true;
			break;
		case 4:
			actor.setPosition(baseX + 33, baseY + 25);
			actor.ready = true;
			break;

		}
		
		actor.setVelocity(2, 0);

		// all of these states require the soldier to be active
		phase = 1;
		actor.alive = true;
		actor.enable();
	}
}
