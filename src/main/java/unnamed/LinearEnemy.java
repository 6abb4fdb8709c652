/*
 * Drives one enemy sprite through a spawn, approach, dwell and exit pattern, and reports its
 * progress as an integer state that the caller reads through getState. setState picks a spawn
 * pattern (phase 0 to 7), places the sprite just off one screen edge with an entry velocity, and
 * sets state 1. onStart moves the sprite in to a stop line, holds it there, then sends it off
 * screen. onStop keeps re-aiming the sprite at the player until it comes within range, and onPause
 * starts the sprite's own movement and reports when that movement ends. Every handler checks
 * whether the sprite died; if so it resets the sprite, sets state 0 and adds one to the shared
 * ItemUpdater.finishedCount.
 */
package unnamed;

public final class LinearEnemy implements LifecycleListener {
    /**
     * The actor this controller moves; its steering, moving, alive, x and y fields are read and
     * written directly.
     */
    private GameActor sprite;
    private GameScene world;
    private boolean exiting;
    private boolean aimed;
    /**
     * Time in milliseconds of the last onStart tick before the sprite reached its stop line, so
     * the dwell timer counts from arrival.
     */
    private long lastTime;
    /**
     * Result code returned by getState: 0 after the sprite dies, 1 after enterPhase or when
     * onPause sees a finished move with hits, 2 or 3 as set by the other handlers.
     */
    private int state;
    /**
     * Counts the onStop calls that found the player within range; onPause uses zero versus nonzero
     * to choose state 2 or 1.
     */
    private int hitCount;
    private Projectile path;
    /**
     * 0 while approaching and waiting at the stop line, 1 once steerOut has taken over; setState
     * does not reset it.
     */
    private int step;
    /**
     * Spawn pattern chosen by setState. enterPhase handles 0 to 7, while onStart, onStop and
     * steerOut act only on 0 to 3.
     */
    private int phase;
    private boolean started;
    
    public LinearEnemy(GameScene world, GameActor sprite) {
        this.path = new Projectile();
        this.world = world;
        this.sprite = sprite;
    }
    
    /**
     * Phases 0 and 1 enter from the top and stop at y >= screenHeight - 50 or - 80. Phases 2 and 3
     * enter from the bottom and stop at y <= 50 or 80. The dwell times are 1000, 1500, 2200 and
     * 3000 ms. Example for phase 1: lastTime is refreshed on every tick above the line, so step
     * advances and state becomes 2 on the first tick more than 1500 ms after crossing.
     */
    public final void onStart() {
        switch (this.phase) {
            case 0: {
                switch (this.step) {
                    case 0: {
                        // Only this dwell reports state 3; the other three phases report 2.
                        if (this.sprite.y >= GameState.screenHeight - 50) {
                            this.sprite.steering = false;
                            this.sprite.setAnimation(1);
                            if (System.currentTimeMillis() - this.lastTime > 1000L) {
                                this.lastTime = System.currentTimeMillis();
                                ++this.step;
                                this.state = 3;
                            }
                            break;
                        }
                        else {
                            // Refreshing here on every approach tick makes the dwell count from
                            // the last tick before arrival rather than from spawn.
                            this.lastTime = System.currentTimeMillis();
                            this.sprite.steering = true;
                            break;
                        }
                    }
                    case 1: {
                        this.steerOut(this.sprite);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.step) {
                    case 0: {
                        if (this.sprite.y >= GameState.screenHeight - 80) {
                            this.sprite.steering = false;
                            this.sprite.setAnimation(1);
                            if (System.currentTimeMillis() - this.lastTime > 1500L) {
                                this.lastTime = System.currentTimeMillis();
                                ++this.step;
                                this.state = 2;
                            }
                            break;
                        }
                        else {
                            this.lastTime = System.currentTimeMillis();
                            this.sprite.steering = true;
                            break;
                        }
                    }
                    case 1: {
                        this.steerOut(this.sprite);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.step) {
                    case 0: {
                        if (this.sprite.y <= 50) {
                            this.sprite.steering = false;
                            this.sprite.setAnimation(1);
                            if (System.currentTimeMillis() - this.lastTime > 2200L) {
                                this.lastTime = System.currentTimeMillis();
                                ++this.step;
                                this.state = 2;
                            }
                            break;
                        }
                        else {
                            this.lastTime = System.currentTimeMillis();
                            this.sprite.steering = true;
                            break;
                        }
                    }
                    case 1: {
                        this.steerOut(this.sprite);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.step) {
                    case 0: {
                        if (this.sprite.y <= 80) {
                            this.sprite.steering = false;
                            this.sprite.setAnimation(1);
                            if (System.currentTimeMillis() - this.lastTime > 3000L) {
                                this.lastTime = System.currentTimeMillis();
                                ++this.step;
                                this.state = 2;
                            }
                            break;
                        }
                        else {
                            this.lastTime = System.currentTimeMillis();
                            this.sprite.steering = true;
                            break;
                        }
                    }
                    case 1: {
                        this.steerOut(this.sprite);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Phases 4 to 7 have no case, so for them onStart only runs the death check and the
            // animation update.
            default: {
                break;
            }
        }
        if (!this.sprite.alive) {
            this.state = 0;
            this.sprite.reset();
            // count this enemy as finished
            synchronized (ItemUpdater.class) {
                int count = ItemUpdater.finishedCount.intValue() + 1;
                ItemUpdater.finishedCount = null;
                ItemUpdater.finishedCount = new Integer(count);
            }
        }
        // While exiting, the exit animation set by steerOut is kept instead of being replaced by
        // the HUD frame.
        if (!this.exiting) {
            this.sprite.setAnimation(this.world.hud.nextFrame(2, this.sprite));
        }
    }
    
    public final void onStop() {
        // Aims once per cycle: the path runs from the sprite to the player's current position at
        // speed 3 on each axis, and the sprite takes the path's velocity.
        if (!this.aimed) {
            this.aimed = true;
            this.sprite.steering = true;
            this.path.setEnd(this.world.player.x, this.world.player.y);
            this.path.setStart(this.sprite.x, this.sprite.y);
            this.path.setSpeed(3, 3);
            this.path.deflect(this.path.computeAngle());
            this.sprite.setVelocity(this.path.velocityX, this.path.velocityY);
            this.sprite.setAnimation(this.world.hud.nextFrame(2, this.sprite));
        }
        // Phases above 3 have no case, so aimed stays true and the sprite keeps the heading from
        // its first aim.
        switch (this.phase) {
            case 0: {
                // If Projectile.distance of the offset to the player is at most 100 (80, 100 and
                // 70 for phases 1 to 3), the sprite stops steering and a hit is counted. Otherwise
                // aimed is cleared, so the next call re-aims at where the player is by then.
                if (Projectile.distance(this.world.player.x - this.sprite.x, this.world.player.y - this.sprite.y) <= 100) {
                    this.sprite.steering = false;
                    ++this.hitCount;
                    this.state = 3;
                    break;
                }
                this.aimed = false;
                break;
            }
            case 1: {
                if (Projectile.distance(this.world.player.x - this.sprite.x, this.world.player.y - this.sprite.y) <= 80) {
                    this.sprite.steering = false;
                    ++this.hitCount;
                    this.state = 3;
                    break;
                }
                this.aimed = false;
                break;
            }
            case 2: {
                if (Projectile.distance(this.world.player.x - this.sprite.x, this.world.player.y - this.sprite.y) <= 100) {
                    this.sprite.steering = false;
                    ++this.hitCount;
                    this.state = 3;
                    break;
                }
                this.aimed = false;
                break;
            }
            case 3: {
                if (Projectile.distance(this.world.player.x - this.sprite.x, this.world.player.y - this.sprite.y) <= 70) {
                    this.sprite.steering = false;
                    ++this.hitCount;
                    this.state = 3;
                    break;
                }
                this.aimed = false;
                break;
            }
        }
        if (!this.sprite.alive) {
            this.state = 0;
            this.sprite.reset();
            synchronized (ItemUpdater.class) {
                int count = ItemUpdater.finishedCount.intValue() + 1;
                ItemUpdater.finishedCount = null;
                ItemUpdater.finishedCount = new Integer(count);
            }
        }
        this.sprite.setAnimation(this.world.hud.nextFrame(2, this.sprite));
    }
    
    /**
     * The first call sets moving and calls startMoving; so does the first call after a finished
     * move with no hits, because started is cleared then. The two checks that follow exclude each
     * other, since hitCount only ever grows.
     */
    public final void onPause() {
        if (!this.started) {
            this.started = true;
            this.sprite.moving = true;
            this.sprite.startMoving();
        }
        if (!this.sprite.moving && this.hitCount == 0) {
            this.started = false;
            this.state = 2;
        }
        if (!this.sprite.moving && this.hitCount > 0) {
            this.state = 1;
        }
        if (!this.sprite.alive) {
            this.state = 0;
            this.sprite.reset();
            synchronized (ItemUpdater.class) {
                int count = ItemUpdater.finishedCount.intValue() + 1;
                ItemUpdater.finishedCount = null;
                ItemUpdater.finishedCount = new Integer(count);
            }
        }
        this.sprite.setAnimation(this.world.hud.nextFrame(2, this.sprite));
    }
    
    public final int getState() {
        return this.state;
    }
    
    /**
     * The argument is stored as phase, and enterPhase then sets state to 1. Step, exiting, aimed,
     * hitCount, started and lastTime keep their old values.
     */
    public final void setState(final int phase) {
        this.phase = phase;
        this.enterPhase();
    }
    
    /**
     * Called on every onStart tick once step is 1. It sets exiting so onStart stops overriding the
     * animation, then sets a per-phase exit animation and velocity: phase 0 moves left, 1
     * down-left, 2 up, 3 down-right. Other phases keep their velocity.
     */
    private void steerOut(final GameActor actor) {
        actor.steering = true;
        this.exiting = true;
        switch (this.phase) {
            case 0: {
                actor.setAnimation(3);
                actor.setVelocity(-6, 0);
                break;
            }
            case 1: {
                actor.setAnimation(2);
                actor.setVelocity(-4, 6);
                break;
            }
            case 2: {
                actor.setAnimation(5);
                actor.setVelocity(0, -6);
                break;
            }
            case 3: {
                actor.setAnimation(0);
                actor.setVelocity(4, 6);
                break;
            }
        }
        // off screen: the enemy is done
        if (actor.x < -actor.getWidth() - 10 || actor.x > GameState.screenWidth + actor.getWidth() - 10 || actor.y < -actor.getHeight() - 10 || actor.y > GameState.screenHeight + actor.getHeight() - 10) {
            // Example with a 20-pixel-wide sprite: it is marked dead once x < -30 or x >
            // screenWidth + 10, and the vertical test works the same way with height. The next
            // handler's alive check then resets the sprite and counts it.
            actor.alive = false;
        }
    }
    
    /**
     * Places the sprite 10 pixels beyond an edge. Phases 0 and 1 start above the top at x 50 or
     * 150, moving down at 6; phases 2 and 3 start below the bottom, moving up. Phases 4 and 5
     * start left of the screen at y 80 or 200, moving right at 5; phases 6 and 7 start past the
     * top-right or bottom-right corner, moving diagonally inward. Any other value keeps the old
     * position and velocity.
     */
    private final void enterPhase() {
        switch (this.phase) {
            case 0: {
                this.sprite.setVelocity(0, 6);
                this.sprite.setLocation(50, -this.sprite.getHeight() - 10);
                break;
            }
            case 1: {
                this.sprite.setVelocity(0, 6);
                this.sprite.setLocation(150, -this.sprite.getHeight() - 10);
                break;
            }
            case 2: {
                this.sprite.setVelocity(0, -6);
                this.sprite.setLocation(50, GameState.screenHeight + this.sprite.getHeight() + 10);
                break;
            }
            case 3: {
                this.sprite.setVelocity(0, -6);
                this.sprite.setLocation(150, GameState.screenHeight + this.sprite.getHeight() + 10);
                break;
            }
            case 4: {
                this.sprite.setVelocity(5, 0);
                this.sprite.setLocation(-this.sprite.getWidth() - 10, 80);
                break;
            }
            case 5: {
                this.sprite.setVelocity(5, 0);
                this.sprite.setLocation(-this.sprite.getWidth() - 10, 200);
                break;
            }
            case 6: {
                this.sprite.setVelocity(-5, 5);
                this.sprite.setLocation(GameState.screenWidth + this.sprite.getWidth() + 10, -this.sprite.getHeight() - 10);
                break;
            }
            case 7: {
                this.sprite.setVelocity(-5, -5);
                this.sprite.setLocation(GameState.screenWidth + this.sprite.getWidth() + 10, GameState.screenHeight + this.sprite.getHeight() + 10);
                break;
            }
        }
        this.sprite.setAnimation(1);
        this.state = 1;
        // Marks the sprite alive again so the death checks in the handlers do not fire straight
        // after spawning.
        this.sprite.alive = true;
        this.sprite.markFinished();
    }
}
