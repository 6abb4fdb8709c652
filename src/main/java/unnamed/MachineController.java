package unnamed;

/**
 * Drives the boss sprite through numbered phases, one step() per tick. Phase 1 sweeps
 * vertically, 2 follows the player, 3 animates the two controls up close, and 4 runs the rain
 * attack. Any other phase value does nothing.
 */
public final class MachineController {

    public int phase;

    /**
     * Zero until a sweep has stopped once and chosen the next phase. It goes back to zero only
     * when the sweep turns round off-screen.
     */
    private int waitCount = 0;

    private int direction = 0;

    /**
     * Variant for phases 2 to 4. sweepDown sets 0 and sweepUp sets 1. Mode 0 works with tracker
     * directions 0 and 1, mode 1 with 2 and 3.
     */
    private int mode = 0;

    /**
     * Animation given to controlB when moveSprites switches band; every value set here is
     * animA + 3.
     */
    private int animB;

    /**
     * Animation given to controlA when moveSprites switches band.
     */
    private int animA;

    private Vector2 tracker;

    private BattleScene world;

    /**
     * Last time the sweep was short of its stopping line; the stop ends once more than 1000 ms
     * have passed since then.
     */
    private long lastTick = 0L;

    private StageController game;

    /**
     * flipped and bFinished hold the turn-taking state for moveSprites index 0.
     */
    private boolean flipped = false;

    private boolean bFinished = false;

    /**
     * One latch per moveSprites index; only the latch of the index used last is set.
     */
    private boolean initialized0 = false;

    private boolean initialized1 = false;

    private boolean initialized2 = false;

    /**
     * Guards phase 4 so startRainAttack runs once per entry into that phase.
     */
    private boolean busy = false;

    public MachineController(BattleScene world, StageController game) {
        this.world = world;
        this.game = game;
        this.tracker = new Vector2();
        this.tracker.setSpeed(4, 4);
    }

    // Runs the routine of the current phase; direction and mode pick the variant.
    public final void step() {
        switch (this.phase) {
            case 1:
                switch (this.direction) {
                    case 0:
                        sweepDown();
                        return;
                    case 1:
                        sweepUp();
                        return;
                }
                return;
            case 2:
                switch (this.mode) {
                    case 0:
                        trackTarget();
                        return;
                    case 1:
                        trackTargetAlt();
                        return;
                }
                return;
            case 3:
                switch (this.mode) {
                    case 0:
                        approach();
                        return;
                    case 1:
                        approachAlt();
                        return;
                }
                return;
            case 4:
                if (!this.busy) {
                    this.busy = true;
                    // Raised before the check below, so the phase ends only after something clears
                    // it again.
                    this.game.bossSprite.attacking = true;
                    this.game.startRainAttack();
                }
                // When the attack ends, nudge 4 down, clear the latch and go back to tracking with
                // the mode unchanged.
                if (!this.game.bossSprite.attacking) {
                    this.game.bossSprite.setVelocity(0, 4);
                    this.busy = false;
                    this.phase = 2;
                    return;
                }
                // While the attack runs, drift 1 pixel per frame: down in mode 0, up in mode 1.
                switch (this.mode) {
                    case 0:
                        this.game.bossSprite.setVelocity(0, 1);
                        break;
                    case 1:
                        this.game.bossSprite.setVelocity(0, -1);
                        break;
                }
                this.game.bossSprite.moving = true;
                break;
        }
    }

    /**
     * Heads 4 pixels down per frame while moving. On the first pass it stops once y passes
     * 30, waits just over a second, then picks phase 2 or 4 with mode 0. Later passes keep going
     * until the body is wholly below the screen, then turn round.
     */
    private final void sweepDown() {
        this.game.bossSprite.setVelocity(0, 4);
        this.game.bossSprite.controlA.setFrame(0);
        this.game.bossSprite.controlB.setFrame(0);
        if (this.waitCount == 0) {
            if (this.game.bossSprite.y > 30) {
                if (System.currentTimeMillis() - this.lastTick > 1000L) {
                    this.waitCount += 1;
                    this.mode = 0;
                    // A draw of 0 picks tracking; any other value picks the rain attack.
                    if (this.world.gameStage.randomInt(0, 1) == 0) {
                        this.phase = 2;
                    } else {
                        this.phase = 4;
                    }
                }
                // moving is cleared during the stop, so the velocity set above does not apply.
                this.game.bossSprite.moving = false;
                return;
            }
            // Refreshed on every tick at or above y 30, so the 1000 ms wait counts from crossing
            // that line.
            this.lastTick = System.currentTimeMillis();
            this.game.bossSprite.moving = true;
            return;
        }
        this.game.bossSprite.moving = true;
        // Once below the screen, turn around and place both controls beside the body
        if (this.game.bossSprite.y > Screen.screenHeight + this.game.bossSprite.getHeight() + 10) {
            this.game.bossSprite.setAnimation(1);
            this.game.bossSprite.controlA.setAnimation(0);
            this.game.bossSprite.controlA.setPosition(this.game.bossSprite.x + 8, this.game.bossSprite.y - 8);
            this.game.bossSprite.controlB.setAnimation(3);
            this.game.bossSprite.controlB.setPosition(this.game.bossSprite.x - 8, this.game.bossSprite.y - 8);
            // Example: with Screen.screenHeight 320 and a body 40 high, this fires once y exceeds 370.
            // Clearing waitCount makes the next sweep stop and choose again.
            this.direction = 1;
            this.waitCount = 0;
        }
    }

    /**
     * Mirror of sweepDown. It heads 4 pixels up per frame, stops once y is below
     * Screen.screenHeight - 70, and sets mode 1. It turns round once the body is wholly above the top
     * edge, with no 10-pixel margin as at the bottom.
     */
    private final void sweepUp() {
        this.game.bossSprite.setVelocity(0, -4);
        this.game.bossSprite.controlA.setFrame(0);
        this.game.bossSprite.controlB.setFrame(0);
        if (this.waitCount == 0) {
            if (this.game.bossSprite.y < Screen.screenHeight - 70) {
                if (System.currentTimeMillis() - this.lastTick > 1000L) {
                    this.waitCount += 1;
                    this.mode = 1;
                    if (this.world.gameStage.randomInt(0, 1) == 0) {
                        this.phase = 2;
                    } else {
                        this.phase = 4;
                    }
                }
                this.game.bossSprite.moving = false;
                return;
            }
            // As in sweepDown, the wait counts from crossing the line.
            this.lastTick = System.currentTimeMillis();
            this.game.bossSprite.moving = true;
            return;
        }
        this.game.bossSprite.moving = true;
        // Once above the screen, turn around and place both controls beside the body
        if (this.game.bossSprite.y < (-this.game.bossSprite.getHeight())) {
            this.game.bossSprite.setAnimation(0);
            this.game.bossSprite.controlB.setAnimation(9);
            this.game.bossSprite.controlA.setAnimation(6);
            this.game.bossSprite.controlB.setPosition(this.game.bossSprite.x - 10, this.game.bossSprite.y + 15);
            this.game.bossSprite.controlA.setPosition(this.game.bossSprite.x + 10, this.game.bossSprite.y + 13);
            this.direction = 0;
            this.waitCount = 0;
        }
    }

    /**
     * Follows the player while at least 50 away. Closer than that it stops and hands over to
     * approach. A tracker direction of 2 or 3 sends it to phase 1 with direction 0 instead.
     */
    private final void trackTarget() {
        if (this.tracker != null && Vector2.distance(this.world.player.x - this.game.bossSprite.x, this.world.player.y - this.game.bossSprite.y) >= 50) {
            this.tracker.setTarget(this.world.player.x, this.world.player.y);
            this.tracker.setStart(this.game.bossSprite.x, this.game.bossSprite.y);
            if (this.tracker.direction() != 2 && this.tracker.direction() != 3) {
                this.tracker.setAngle(this.tracker.getAngle());
                this.game.bossSprite.setVelocity(this.tracker.velocityX, this.tracker.velocityY);
                this.game.bossSprite.moving = true;
                return;
            }
            this.phase = 1;
            this.direction = 0;
            return;
        }
        this.game.bossSprite.moving = false;
        this.phase = 3;
    }

    /**
     * Mode 1 counterpart with a threshold of 40. Tracker directions 0 or 1 end in phase 1 with
     * direction 1.
     */
    private final void trackTargetAlt() {
        if (this.tracker != null && Vector2.distance(this.world.player.x - this.game.bossSprite.x, this.world.player.y - this.game.bossSprite.y) >= 40) {
            this.tracker.setTarget(this.world.player.x, this.world.player.y);
            this.tracker.setStart(this.game.bossSprite.x, this.game.bossSprite.y);
            if (this.tracker.direction() != 0 && this.tracker.direction() != 1) {
                this.tracker.setAngle(this.tracker.getAngle());
                this.game.bossSprite.setVelocity(this.tracker.velocityX, this.tracker.velocityY);
                this.game.bossSprite.moving = true;
                return;
            }
            this.phase = 1;
            this.direction = 1;
            return;
        }
        this.game.bossSprite.moving = false;
        this.phase = 3;
    }

    /**
     * Close-range routine for mode 0. A tracker direction of 2 or 3 sends it to phase 1 with
     * direction 0. It returns to tracking once the player is 50 or more away, the same distance
     * that brought it here.
     */
    private final void approach() {
        this.tracker.setTarget(this.world.player.x, this.world.player.y);
        this.tracker.setStart(this.game.bossSprite.x, this.game.bossSprite.y);
        if (this.tracker.direction() != 2 && this.tracker.direction() != 3) {
            if (Vector2.distance(this.world.player.x - this.game.bossSprite.x, this.world.player.y - this.game.bossSprite.y) >= 50) {
                this.phase = 2;
                this.game.bossSprite.controlA.setFrame(0);
                this.game.bossSprite.controlB.setFrame(0);
                return;
            }
            // Bands by tracker angle: above 70 is index 0, strictly between 30 and 70 is index
            // 1, below 30 is index 2. An angle of exactly 30 or 70 matches no band, so the
            // controls keep their frames that tick.
            if (this.tracker.getAngle() > 70) {
                this.animB = 9;
                this.animA = 6;
                moveSprites(0, this.bFinished, !this.flipped);
            }
            if (this.tracker.getAngle() < 70 && this.tracker.getAngle() > 30) {
                this.animB = 11;
                this.animA = 8;
                // In bands 1 and 2 only one control advances: controlB for direction 0, controlA
                // for direction 1.
                if (this.tracker.direction() == 0) {
                    moveSprites(1, false, true);
                }
                if (this.tracker.direction() == 1) {
                    moveSprites(1, true, false);
                }
            }
            if (this.tracker.getAngle() < 30) {
                this.animB = 10;
                this.animA = 7;
                if (this.tracker.direction() == 0) {
                    moveSprites(2, false, true);
                }
                if (this.tracker.direction() == 1) {
                    moveSprites(2, true, false);
                }
            }
            return;
        }
        this.game.bossSprite.controlA.setFrame(0);
        this.game.bossSprite.controlB.setFrame(0);
        this.direction = 0;
        this.phase = 1;
    }

    /**
     * Mode 1 counterpart. It is entered below 40 but leaves for tracking only at 80 or more, so
     * between 40 and 80 it stays here. Tracker directions 0 or 1 send it to phase 1 with direction
     * 1.
     */
    private final void approachAlt() {
        this.tracker.setTarget(this.world.player.x, this.world.player.y);
        this.tracker.setStart(this.game.bossSprite.x, this.game.bossSprite.y);
        if (this.tracker.direction() != 0 && this.tracker.direction() != 1) {
            if (this.tracker != null && Vector2.distance(this.world.player.x - this.game.bossSprite.x, this.world.player.y - this.game.bossSprite.y) >= 80) {
                this.phase = 2;
                this.game.bossSprite.controlA.setFrame(0);
                this.game.bossSprite.controlB.setFrame(0);
                return;
            }
            if (this.tracker.getAngle() > 70) {
                this.animB = 3;
                this.animA = 0;
                moveSprites(0, this.bFinished, !this.flipped);
            }
            if (this.tracker.getAngle() < 70 && this.tracker.getAngle() > 30) {
                this.animB = 5;
                this.animA = 2;
                if (this.tracker.direction() == 2) {
                    moveSprites(1, false, true);
                }
                if (this.tracker.direction() == 3) {
                    moveSprites(1, true, false);
                }
            }
            if (this.tracker.getAngle() < 30) {
                this.animB = 4;
                this.animA = 1;
                if (this.tracker.direction() == 2) {
                    moveSprites(2, false, true);
                }
                if (this.tracker.direction() == 3) {
                    moveSprites(2, true, false);
                }
            }
            return;
        }
        this.game.bossSprite.controlA.setFrame(0);
        this.game.bossSprite.controlB.setFrame(0);
        this.direction = 1;
        this.phase = 1;
    }

    /**
     * Each control is tested on its own, so both touching the player in one call deals 20 twice,
     * 40 in total. The hit is placed at the player's own position.
     */
    public final void checkHits() {
        if (this.world.player.collidesWith(this.game.bossSprite.controlA)) {
            this.world.player.spawnExplosion(this.world.player.x, this.world.player.y);
            this.world.player.takeDamage(20);
        }
        if (this.world.player.collidesWith(this.game.bossSprite.controlB)) {
            this.world.player.spawnExplosion(this.world.player.x, this.world.player.y);
            this.world.player.takeDamage(20);
        }
    }

    /**
     * Advances controlA and/or controlB for band index 0 to 2. The first call after the index
     * changes sets controlA to animA and controlB to animB. Later calls with the same
     * index keep the animations already set, whatever those fields now hold. When one control
     * reaches its last frame the other goes back to frame 0. Any other index resets both to frame
     * 0.
     */
    private final void moveSprites(int index, boolean advanceA, boolean advanceB) {
        switch (index) {
            case 0:
                if (!this.initialized0) {
                    this.initialized0 = true;
                    this.initialized1 = false;
                    this.initialized2 = false;
                    // Index 0 restarts its turn-taking with controlB leading.
                    this.bFinished = false;
                    this.flipped = false;
                    this.game.bossSprite.controlA.setAnimation(this.animA);
                    this.game.bossSprite.controlB.setAnimation(this.animB);
                }
                // Callers pass advanceA = bFinished and advanceB = !flipped, so the controls take
                // turns. B runs to its last frame and sets bFinished. On the next call both advance
                // and flipped is set. After that A runs alone until its last frame clears both
                // flags and B leads again.
                if (advanceA) {
                    this.game.bossSprite.controlA.nextFrame();
                    this.flipped = true;
                    if (this.game.bossSprite.controlA.currentFrame >= this.game.bossSprite.controlA.getFrameCount() - 1) {
                        this.game.bossSprite.controlB.setFrame(0);
                        this.bFinished = false;
                        this.flipped = false;
                    }
                }
                if (advanceB) {
                    this.game.bossSprite.controlB.nextFrame();
                    if (this.game.bossSprite.controlB.currentFrame >= this.game.bossSprite.controlB.getFrameCount() - 1) {
                        this.game.bossSprite.controlA.setFrame(0);
                        this.bFinished = true;
                    }
                }
                return;
            case 1:
                if (!this.initialized1) {
                    this.initialized1 = true;
                    this.initialized0 = false;
                    this.initialized2 = false;
                    this.game.bossSprite.controlA.setAnimation(this.animA);
                    this.game.bossSprite.controlB.setAnimation(this.animB);
                }
                if (advanceA) {
                    this.game.bossSprite.controlA.nextFrame();
                    this.flipped = true;
                    if (this.game.bossSprite.controlA.currentFrame >= this.game.bossSprite.controlA.getFrameCount() - 1) {
                        this.game.bossSprite.controlB.setFrame(0);
                    }
                }
                if (advanceB) {
                    this.game.bossSprite.controlB.nextFrame();
                    if (this.game.bossSprite.controlB.currentFrame >= this.game.bossSprite.controlB.getFrameCount() - 1) {
                        this.game.bossSprite.controlA.setFrame(0);
                    }
                }
                return;
            case 2:
                if (!this.initialized2) {
                    this.initialized0 = false;
                    this.initialized1 = false;
                    this.initialized2 = true;
                    this.game.bossSprite.controlA.setAnimation(this.animA);
                    this.game.bossSprite.controlB.setAnimation(this.animB);
                }
                if (advanceA) {
                    this.game.bossSprite.controlA.nextFrame();
                    this.flipped = true;
                    if (this.game.bossSprite.controlA.currentFrame >= this.game.bossSprite.controlA.getFrameCount() - 1) {
                        this.game.bossSprite.controlB.setFrame(0);
                    }
                }
                if (advanceB) {
                    this.game.bossSprite.controlB.nextFrame();
                    if (this.game.bossSprite.controlB.currentFrame >= this.game.bossSprite.controlB.getFrameCount() - 1) {
                        this.game.bossSprite.controlA.setFrame(0);
                    }
                }
                return;
        }
        this.game.bossSprite.controlA.setFrame(0);
        this.game.bossSprite.controlB.setFrame(0);
    }

}
