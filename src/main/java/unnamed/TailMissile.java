/*
 * A missile sprite that moves along a Projectile path at speed 6 and deals 20 damage to the
 * owner's player on first contact. update deactivates it once it leaves the screen by more than a
 * 10 px margin; otherwise it steers the path and moves by the path velocity. render checks for a
 * hit, animates and draws, but only while active. directionFor sets the path's endpoints and maps
 * the vector to one of 16 direction indices.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TailMissile extends AnimatedSprite {

	private GameScene owner;
	private Projectile trail;
	public boolean active;


	public TailMissile(GameScene scene) {
		super("/res/game/missile/tailMissile.janedoe", "/res/game/missile/tailMissile.png");
		this.owner = scene;
		this.trail = new Projectile();
		this.trail.setSpeed(6, 6);
		// Also sets the scene's bulletBow delay when one exists.
		if (scene.bulletBow != null) {
			scene.bulletBow.delay = 50;
		}

		this.active = true;
	}

	public final void activate() {
		this.active = true;
	}

	private final  void checkHit() {
		if (this.active && this.collidesWith(this.owner.player)) {
			this.owner.player.applyDamage(damage());
			// Cleared right after dealing damage, so one missile hits at most once until activate
			// is called.
			this.active = false;
			this.owner.player.onHit(this.x, this.y);
			// Counted in a static field shared across all missiles.
			LockedTarget.hitCount++;
		}

	}

	public final  void render(Graphics graphics) {
		if (this.active) {
			this.checkHit();
			this.advance();
			this.paint(graphics);
		}

	}

	private static int damage() {
		return 20;
	}

	// Aims the trail from (fromX, fromY) at (x, y) and returns the matching direction index (0-15).
	public final   int directionFor(int x, int y, int fromX, int fromY) {
		if (this.active) {
			if (x >= 0 && x <= GameState.screenWidth || y >= 0 && y <= GameState.screenHeight) {
				this.trail.setStart(fromX, fromY);
				this.trail.setEnd(x, y);
				int dx = x - fromX;
				int dy = y - fromY;
				// Zero components are resolved here before the slope division below, so dx is
				// never 0 there.
				if (dx == 0 && dy > 0) {
					return 3;
				}

				if (dx == 0 && dy < 0) {
					return 11;
				}

				if (dy == 0 && dx > 0) {
					return 15;
				}

				if (dy == 0 && dx < 0) {
					return 7;
				}

				if (dx == 0 && dy == 0) {
					return 3;
				}

				// Integer slope scaled by 1000. For example, dx 10 and dy 5 give 500, which falls
				// in the second band (index 0 when both are positive). The bands overlap, but
				// checks run in order, so 660 returns the 194–674 result.
				int slope = Math.abs(1000 * dy / dx);
				if (dy > 0 && dx > 0) {
					if (slope >= 0 && slope < 194) {
						return 15;
					}

					if (slope >= 194 && slope <= 674) {
						return 0;
					}

					if (slope > 649 && slope <= 1540) {
						return 1;
					}

					if (slope > 1483 && slope <= 5671) {
						return 2;
					}

					if (slope > 4705) {
						return 3;
					}
				}

				if (dy > 0 && dx < 0) {
					if (slope >= 0 && slope < 194) {
						return 7;
					}

					if (slope >= 194 && slope <= 674) {
						return 6;
					}

					if (slope > 649 && slope <= 1540) {
						return 5;
					}

					if (slope > 1483 && slope <= 5671) {
						return 4;
					}

					if (slope > 4705) {
						return 3;
					}
				}

				if (dy < 0 && dx > 0) {
					if (slope >= 0 && slope < 194) {
						return 15;
					}

					if (slope >= 194 && slope <= 674) {
						return 14;
					}

					if (slope > 649 && slope <= 1540) {
						return 13;
					}

					if (slope > 1483 && slope <= 5671) {
						return 12;
					}

					if (slope > 4705) {
						return 11;
					}
				}

				if (dy < 0 && dx < 0) {
					if (slope >= 0 && slope < 194) {
						return 7;
					}

					if (slope >= 194 && slope <= 674) {
						return 8;
					}

					if (slope > 649 && slope <= 1540) {
						return 9;
					}

					if (slope > 1483 && slope <= 5671) {
						return 10;
					}

					if (slope > 4705) {
						return 11;
					}
				}

				return 0;
			}

			return 0;
		}

		return 0;
	}

	public final  void update() {
		if (this.active) {
			this.checkOutOfBounds();
			// Steers the path by its computed angle before moving, so each frame moves by the
			// updated velocity.
			this.trail.deflect(this.trail.computeAngle());
			this.moveBy(this.trail.velocityX, this.trail.velocityY);
		} else {
			// An inactive missile is parked at the origin.
			this.setPosition(0, 0);
		}

	}

	private final void checkOutOfBounds() {
		// The left and top limits include the sprite's own size, so it is fully off-screen plus 10
		// px before it stops.
		if (this.x < -this.getWidth() - 10 || this.x > GameState.screenWidth + 10 || this.y < -this.getHeight() - 10 || this.y > GameState.screenHeight + 10) {
			this.active = false;
		}

	}

}
