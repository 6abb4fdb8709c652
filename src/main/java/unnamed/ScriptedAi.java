/*
 * Drives one enemy sprite along one of eight paths chosen by setState. The sprite enters from off
 * screen, stops at a set line, waits, then leaves in a fixed direction, while hide steers it
 * toward the player instead. Paths 0 to 3 run vertically from the top or bottom edge, paths 4 and
 * 5 run rightward from the left edge, and paths 6 and 7 come diagonally from the right corners.
 * Paths 4 to 7 advance only while the static activated, shared by every instance, equals 1.
 * getState returns phase.
 */
package unnamed;

public final class ScriptedAi implements Selectable {
		/**
		 * state is the path 0 to 7, phase is what getState reports, step is 0 while approaching or
		 * waiting and 1 while leaving, and hits counts hide approaches within range plus path 6's
		 * stop.
		 */
		private int phase,
					step,
					hits,
					state;
		/**
		 * Shared gate for paths 4 to 7: while it is not 1, those sprites are held with moving
		 * false. Paths 0 to 3 set it when they begin leaving, and any finished sprite sets it as
		 * well.
		 */
		public static int
					activated;
		private long lastTime;

		private boolean	started,
						released,
						aimed;

		private PlayerSprite entity;
	    private BattleScene game;

		private Vector2 velocity = new Vector2();

	    public ScriptedAi(BattleScene battle, PlayerSprite sprite) {
	    	game = battle;
	    	entity = sprite;
	    }

	    /**
	     * lastTime is refreshed on each call while the sprite moves, so each wait counts from the
	     * stop. After the wait, paths 0, 4 and 6 report phase 3 and the others phase 2. Step 1
	     * then calls applyMovement on each call until the sprite is gone.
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

				case 4:
					// Path 4 enters at y 80 moving 2 right, stops once x reaches 80, waits 1000
					// ms, then exits left at 4 per move.
					if(ScriptedAi.activated == 1) {
						switch(step) {
							case 0:
								if(entity.x >= 80) {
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
					} else entity.moving = false;
				break;

				case 5:
					if(activated == 1) {
						switch(step) {
							case 0:
								// Path 5 is like path 4 at y 200, stopping at x 100 and waiting
								// 1500 ms before exiting to the right.
								if(entity.x >= 100) {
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
					} else entity.moving = false;
				break;

				case 6:
					if(activated == 1) {
						switch(step) {
							case 0:
								// Path 6 stops only when both bounds hold. It is the only path
								// whose step 0 counts a hit, so show later reports phase 1 for it
								// even without contact in hide.
								if(entity.x <=  Screen.screenWidth - 80
								&& entity.y >= 50) {
									entity.moving = false;
									entity.setAnimation(1);
									if(System.currentTimeMillis() - lastTime > 1000) {
										lastTime = System.currentTimeMillis();
										hits++;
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
					} else entity.moving = false;
				break;

				case 7:
					if(activated == 1) {
						switch(step) {
							case 0:
								// Path 7 rises from the bottom-right corner and stops only once it
								// is both at least 80 left of the right edge and 80 above the
								// bottom, then waits 1200 ms.
								if(entity.x <= Screen.screenWidth - 80
								&& entity.y <= Screen.screenHeight - 80) {
									entity.moving = false;
									entity.setAnimation(1);
									if(System.currentTimeMillis() - lastTime > 1200) {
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
					} else entity.moving = false;
				break;
			}
			if(!entity.alive){
				phase = 0;
				entity.reset();
				ScriptedAi.activated = 1;
				// one more entity has left the field
				synchronized(EntityManager.class) {
					// Integer is immutable, so the count is replaced with a new object under the
					// same class lock that every handler here uses.
					int count = EntityManager.finishedCount.intValue() + 1;
							EntityManager.finishedCount = null;
							EntityManager.finishedCount = new Integer(count);
				}
			}
			// Once applyMovement has set released, its exit animation is kept rather than replaced
			// by the one resolveDirection gives.
			if(!released) {
				entity.setAnimation(game.gameStage.resolveDirection(2, entity));
			}
		}

	    /**
	     * Approach toward the player, with ranges of 100, 80, 100, 70, 100, 70 and 60 pixels by
	     * path. Path 6 has no case here: aimed stays true after the first call, so it keeps
	     * its first aim and never stops or counts a hit here.
	     */
	    public final void hide() {
			// The heading uses the player's position at this call. Because aimed is cleared on
			// every out-of-range call, the heading is recomputed on each call until the sprite
			// gets within range.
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

				case 4:
					if(Vector2.distance(game.player.x - entity.x, game.player.y - entity.y) <= 100) {
						entity.moving = false;
						hits++;
						phase = 3;
					} else aimed = false;
				break;

				case 5:
					if(Vector2.distance(game.player.x - entity.x, game.player.y - entity.y) <= 70) {
						entity.moving = false;
						hits++;
						phase = 3;
					} else aimed = false;
				break;

				case 7:
					if(Vector2.distance(game.player.x - entity.x, game.player.y - entity.y) <= 60) {
						entity.moving = false;
						hits++;
						phase = 3;
					} else aimed = false;
				break;
			}
			if(!entity.alive){
				phase = 0;
				entity.reset();
				ScriptedAi.activated = 1;
				synchronized(EntityManager.class) {
					int count = EntityManager.finishedCount.intValue() + 1;
							EntityManager.finishedCount = null;
							EntityManager.finishedCount = new Integer(count);
				}
			}
			entity.setAnimation(game.gameStage.resolveDirection(2, entity));
		}

	    public final void show() {
			// The sprite is launched only on the first call after started is cleared. Turning
			// invisible with no hits clears started and reports phase 2, so the next call
			// relaunches it; with hits counted, phase 1 is reported.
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
				ScriptedAi.activated = 1;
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

      public final void setState(int newState) {
           this.state = newState;
           enterState();
      }

      /**
       * Paths 0 to 3 start 10 pixels past the top or bottom edge at x 50 or 150 moving 4
       * vertically. Paths 4 and 5 start left of the screen at y 80 or 200. Paths 6 and 7 start
       * beyond the top-right or bottom-right corner moving 2 on each axis. Every path then reports
       * phase 1 and is marked alive and enabled.
       */
      private final void enterState() {
	    	  switch(state) {
				case 0:
					entity.setVelocity(0, 4);
					entity.setPosition(50, -entity.getHeight() - 10);
				break;

				case 1:
					entity.setVelocity(0, 4);
					entity.setPosition(150, -entity.getHeight() - 10);
				break;

				case 2:
					entity.setVelocity(0, -4);
					entity.setPosition(50, Screen.screenHeight + entity.getHeight() + 10);
				break;

				case 3:
					entity.setVelocity(0, -4);
					entity.setPosition(150, Screen.screenHeight + entity.getHeight() + 10);
				break;

				case 4:
					entity.setVelocity(2, 0);
					entity.setPosition(-entity.getWidth() - 10, 80);
				break;

				case 5:
					entity.setVelocity(2, 0);
					entity.setPosition(-entity.getWidth() - 10, 200);
				break;

				case 6:
					entity.setVelocity(-2, 2);
					entity.setPosition(Screen.screenWidth + entity.getWidth() + 10, -entity.getHeight() - 10);
				break;

				case 7:
					entity.setVelocity(-2, -2);
					entity.setPosition(Screen.screenWidth + entity.getWidth() + 10, Screen.screenHeight + entity.getHeight() + 10);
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
			// Only paths 0 to 3 open the activated gate here, so held sprites on paths 4 to 7 can
			// proceed once a vertical sprite starts its exit.
			switch(state) {
				case 0:
					activated = 1;
					sprite.setAnimation(3);
					sprite.setVelocity(-4, 0);
				break;

				case 1:
					activated = 1;
					sprite.setAnimation(2);
					sprite.setVelocity(-2, 4);
				break;

				case 2:
					activated = 1;
					sprite.setAnimation(5);
					sprite.setVelocity(0, -4);
				break;

				case 3:
					activated = 1;
					sprite.setAnimation(0);
					sprite.setVelocity(2, 4);
				break;

				case 4:
					sprite.setAnimation(3);
					sprite.setVelocity(-4, 0);
				break;

				case 5:
					sprite.setAnimation(7);
					sprite.setVelocity(4, 0);
				break;

				case 6:
					sprite.setAnimation(4);
					sprite.setVelocity(-4, -4);
				break;

				case 7:
					sprite.setAnimation(6);
					sprite.setVelocity(-3, 4);
				break;
			}
			// The sprite is gone once it passes these bounds; with height 20 and screenHeight 208
			// that means y below -30 or above 218.
			if(sprite.x < -sprite.getWidth() - 10
			|| sprite.x >  Screen.screenWidth + sprite.getWidth() - 10
			|| sprite.y < -sprite.getHeight() - 10
			|| sprite.y >  Screen.screenHeight + sprite.getHeight() - 10) sprite.alive = false;
	      }
}
