/*
 * Runs an enemy sprite in a BattleScene that fires at game.player and reacts to hits until its
 * health runs out. The constructor builds helper sprites according to getKind() and level. Each
 * frame, render moves and paints the body, runs the behaviors, draws the shots and checks shot
 * hits. Shots come from launch, where one thread advances a single shot every 35 ms, or from
 * startSpawning, where two tasks on game.frameTimer fill and move up to five waveShots rows. The
 * field state orders the life cycle: 3 idle, 4 shown by enable, 2 while the bow animation plays
 * after a hit, 1 once stop starts the destruction.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite that fires shots at the player: a single shot flown by a background
// thread, or a timed wave of shots steered by two timer tasks.

public final class PlayerSprite
extends Sprite2 {

    // --- Per-launch spawn / motion state ---
    private boolean shotMoving;
    /**
     * How far the launch thread has moved the single shot from spawnX/spawnY; renderShots adds
     * these to get screenX/screenY.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Set only by stop; from then on updateBehaviors no longer runs the collision checker.
     */
    private boolean finished;

    // --- Firing lifecycle flags ---
    public boolean ready;
    /**
     * Set by takeHit and cleared when the bow animation ends in renderTargets, or by stop; while
     * set, renderTargets draws the bow at the sprite itself instead of at the aim points.
     */
    public boolean shooting;
    public boolean dead = false;
    /**
     * Static, so one value is shared by every instance; render draws the sprites array only while
     * it is set, and reset and stop clear it.
     */
    public static boolean active;
    /**
     * render paints the body only for states other than 1 and 3; 1 routes to renderDestruction and
     * 2 also draws the bow targets.
     */
    public int state;
    public boolean hasWeapon;

    // --- Association / positioning ---
    public BattleScene game;

    // --- Shot tracking ---
    public int[][] targets;
    /**
     * Rows are shots: [0],[1] position, [2] live flag, [3] frame from directionFor, [6] turret
     * mode, [7] turret already counted as spent, [8] set when the shot hit the player.
     */
    public int[][] waveShots;
    /**
     * spawnedShots counts filled rows; spentShots counts shots that left the screen, hit the
     * player, or whose turret or tile ended, and the mover ends the wave once it reaches the row
     * count.
     */
    public int spawnedShots;
    public int spentShots;
    /**
     * Written by setSpawnPosition for a single shot and by placePointer for wave shots.
     */
    public int spawnX;
    public int spawnY;
    /**
     * Last drawn single-shot position, written by renderShots and read by the launch thread's
     * bounds test and by checkCollisions.
     */
    public int screenX;
    public int screenY;
    /**
     * Written by hit and hitGroup; renderTargets draws one bow here for weapons 1 and 2.
     */
    public int aimX;
    public int aimY;

    // --- Sub-systems ---
    public AnimSprite explosion;
    public AnimSprite bulletSprite;
    public AnimSprite effect;
    public AnimSprite pointer;
    public Actor controlA;
    public Actor controlB;
    /**
     * One vector shared by launch and the wave spawner: start, target and speed are set, then the
     * angle, and the movers read velocityX/velocityY from it.
     */
    public Vector2 motion;
    private Volley volley;
    /**
     * Indexed like the waveShots rows; used only for rows in turret mode.
     */
    public AnimSprite[] turrets;
    public CollisionChecker collisionChecker;
    public Target[] sprites;
    /**
     * render draws the first spriteCount entries of sprites while active is set.
     */
    public int spriteCount;
    /**
     * tiles[shot][cell] holds x, y and a live flag, with 18 cells per shot; renderShots and
     * checkCollisions skip cells whose flag is 0.
     */
    public int[][][] tiles;

    /**
     * The sub-sprites chosen here decide later paths: pointer and bulletSprite feed the wave
     * drawing, volley and explosion feed renderDestruction, and effect replaces the single shot
     * image.
     */
    public PlayerSprite(byte[] data, Image image, int frameWidth, BattleScene game) {
        super(data, image, frameWidth);
        this.game = game;
        motion = new Vector2();
        collisionChecker = new CollisionChecker();
        collisionChecker.setEntity(this);

        // Kind 1 gets the pointer and bullet sprites for aimed waves, kind 2 gets a 30-sprite
        // volley that plays 150 ms apart when it is destroyed, and every other kind gets a single
        // explosion.
        switch (getKind()) {
            case 1:
                pointer = new AnimSprite(game.resultImage, 2, 0, 1);
                pointer.frameDelay = 30;
                bulletSprite = new AnimSprite(game.airShipBulletImage, 4, 0, 0);
                break;
            case 2: { // volley animation
                AnimSprite[] bullets = new AnimSprite[30];
                for (int i = 0; i < 30; i++) {
                    AnimSprite bullet = new AnimSprite(game.bossBlowImage, 7, 0, 1);
                    bullet.frameDelay = 100;
                    bullets[i] = bullet;
                }
                volley = new Volley(bullets);
                volley.setDelay(150);
                break;
            }
            default:
                explosion = new AnimSprite(game.explosionImage, 6, 0, 1);
                explosion.frameDelay = 100;
                break;
        }

        // At level 5 the single shot is drawn as this looping effect instead of countdownImage,
        // and launch restarts it.
        if (level == 5) {
            effect = new AnimSprite(game.bullet5Image, 4, 0, -1);
            effect.frameDelay = 20;
        }

        // Three rows of [flag, x, y], filled by hitGroup and read by renderTargets for weapons 3
        // and 4.
        targets = new int[3][3];
        // Starting in state 3 keeps render from drawing or updating the body until enable switches
        // it to 4.
        state = 3;
    }

    // --- Lifecycle helpers ---

    public final void reset() {
        collisionChecker = null;
        // Setting dead here makes any later stop skip its first-stop block: no volley start and no
        // boss or weapon shutdown.
        dead = true;
        // State 3 also keeps render away from updateBehaviors, which would use the
        // collisionChecker nulled just above.
        state = 3;
        alive = false;
        moving = false;
        sprites = null;
        active = false;
        volley = null;
        targets = null;
        explosion = null;
        pointer = null;
        sprites = null;
        active = false;
        waveShots = null;
    }

    // --- Render: draws the sprite and its shots, then runs the hit checks ---

    public final void render(Graphics g) {
        // On stage 0, a playerState of 4 hides the sprite and stops its shot.
        if (game != null && GameSettings.playerState == 4 && GameSettings.lives == 0) {
            // Hiding the sprite also stops shot drawing and collision checks at the end of render,
            // and clearing shotMoving makes the launch thread leave its loop.
            visible = false;
            moving = false;
            shotMoving = false;
            active = false;
        }

        // Nothing of the body is drawn in state 3; state 1 only plays the destruction, which
        // itself ends by clearing alive.
        if (alive) {
            if (state != 1 && state != 3) {
                if (moving) {
                    // follow the scroll offset
                    moveBy(shiftX, shiftY);
                    if (controlA != null && controlB != null) {
                        controlA.moveBy(shiftX, shiftY);
                        controlB.moveBy(shiftX, shiftY);
                    }
                }
                if (!ready) {
                    // init is called on every frame while ready is still false.
                    init();
                }
                if (level == 10) {
                    // Painted before the body so the body is drawn over them.
                    controlA.paint(g);
                    controlB.paint(g);
                }
                paint(g);
                // Behaviors run after the paint, so a state change they cause shows on the next
                // frame.
                updateBehaviors();
                if (state == 2) {
                    renderTargets(g);
                }
            } else if (state == 1) {
                renderDestruction(g);
            }
        }

        // Drawn whether or not the sprite is alive, as long as active is set.
        if (active && sprites != null) {
            for (int i = 0; i < spriteCount; i++) {
                sprites[i].render(g);
            }
        }

        // Clearing visible ends both the shot drawing and the hit tests, which is how the shot
        // threads and tasks remove a shot.
        if (visible) {
            renderShots(g);
            checkCollisions();
        }
    }

    // --- renderDestruction: volley rain / destruction animation ---
    private final void renderDestruction(Graphics g) {
        if (volley != null) {
            paint(g);
            // The volley covers the sprite's box plus 5 pixels; for example posX 100, posY 80 and
            // a 40 by 30 frame give x 80, y 65, width 45 and height 35.
            volley.setBounds(posX - (getWidth() >> 1),
                                    posY - (getHeight() >> 1),
                                    getWidth() + 5, getHeight() + 5);
            volley.render(g);
            // The sprite is torn down only after the volley or explosion animation finishes.
            // Clearing visible is what StageController.draw reports as the stage won.
            if (volley.done) {
                alive = false;
                visible = false;
                reset();
            }
        }

        if (explosion != null) {
            // Centres the explosion on the sprite; a 32-pixel frame width at posX 100 gives x 84.
            explosion.setPosition(posX - (explosion.getFrameWidth() >> 1),
                                     posY - (explosion.getFrameHeight() >> 1));
            explosion.render(g);
            // Unlike the volley branch, visible is left unchanged here.
            if (!explosion.animating) {
                alive = false;
                reset();
            }
        }
    }

    // --- takeHit: starts the bow animation, or stops the sprite when health is gone ---

    public synchronized final void takeHit(int damage) {
        // The check comes before takeDamage, so the hit that drains hp still counts as a normal
        // hit and only a later call that finds hp no longer positive reaches stop.
        if (hp > 0) {
            shooting = true;
            // State 2 makes render call renderTargets, which plays the bow while shooting is set.
            state = 2;
            if (game != null) {
                game.bowSprite.startAnimation();
            }
            takeDamage(damage);
        } else {
            stop();
        }
    }

    // --- renderShots: draws the single shot or the wave of shots ---

    private final synchronized void renderShots(Graphics g) {
        // Stages 6 and 7 and kind 2 draw the wave arrays; every other case draws the single shot
        // from launch.
        if (GameStage.stage == 6 || GameStage.stage == 7 || getKind() == 2) {
            // wave: per-shot tile cells and shot sprites
            for (int i = 0; i < spawnedShots; i++) {
                if (tiles != null) {
                    for (int c = 0; c < 18; c++) {
                        if (tiles[i][c][2] != 0) {
                            // Anchor 20 is Graphics.TOP | LEFT (16 + 4), so x and y are the
                            // image's top-left corner.
                            g.drawImage(game.bullet2Image, tiles[i][c][0], tiles[i][c][1], 20);
                        }
                    }
                }
                if (waveShots != null && waveShots[i][2] != 0) {
                    // Rows not in turret mode draw the bullet using the frame stored in column 3.
                    if (waveShots[i][6] != 1) {
                        if (bulletSprite != null) {
                            bulletSprite.frameX = waveShots[i][3];
                            bulletSprite.setPosition(waveShots[i][0], waveShots[i][1]);
                            bulletSprite.render(g);
                        }
                        if (level == 10) {
                            g.drawImage(game.boss3BulletImage, waveShots[i][0], waveShots[i][1], 20);
                        }
                    }
                    // While the turret animates it is drawn 10 px left of the shot; when it ends,
                    // column 7 makes sure spentShots goes up only once for that row.
                    if (waveShots[i][6] != 0) {
                        if (turrets != null) {
                            if (turrets[i].animating) {
                                turrets[i].setPosition(waveShots[i][0] - 10, waveShots[i][1]);
                                turrets[i].render(g);
                            } else if (waveShots[i][7] == 0 && !turrets[i].animating) {
                                waveShots[i][7] = 1;
                                spentShots++;
                            }
                        }
                    }
                    // Inside the loop, so the pointer is drawn once per live shot, and only until
                    // the fifth shot has spawned.
                    if (spawnedShots <= 4 && pointer != null) {
                        pointer.render(g);
                    }
                }
            }
        } else {
            // default: single shot body
            screenX = spawnX + offsetX;
            screenY = spawnY + offsetY;
            if (level == 5) {
                if (effect != null) {
                    effect.setPosition(screenX, screenY);
                    effect.render(g);
                }
            } else if (game != null) {
                // The same image and position are used by checkCollisions for the player hit test.
                g.drawImage(game.countdownImage, screenX, screenY, 20);
            }
        }
    }

    // --- renderTargets: bow animation at the aim point(s) ---

    private void renderTargets(Graphics g) {
        if (shooting) {
            // While shooting, the bow plays at the sprite's own position; the return skips the
            // weapon-dependent targets for this frame.
            game.bowSprite.setPosition(posX, posY);
            game.bowSprite.render(g);
            if (!game.bowSprite.animating) {
                // The finished bow animation ends the hit display by moving to state 4, which
                // render does not route here.
                state = 4;
                shooting = false;
                if (level == 7) {
                    setAnimation(0);
                }
            }
            return;
        }

        // weapon 1–2 draws one bow at aimX/aimY, and 3–4 draws one for each target marked by
        // hitGroup. Other values draw none.
        switch (GameSettings.weapon) {
            case 1:
            case 2:
                game.bowSprite.setPosition(aimX, aimY);
                game.bowSprite.render(g);
                break;
            case 3:
            case 4:
                // one bow sprite per marked target
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i][0] == 1) {
                        game.bowSprite.setPosition(targets[i][1], targets[i][2]);
                        game.bowSprite.render(g);
                    }
                }
                break;
            default:
                break;
        }

        // Same ending as the shooting branch: once the bow animation stops, the state returns to
        // 4.
        if (!game.bowSprite.animating) {
            state = 4;
            if (shooting) {
                shooting = false;
            }
            if (level == 7) {
                setAnimation(0);
            }
        }
    }

    // --- launch: background thread moving the shot along its motion vector ---

    public final synchronized void launch() {
        // Does nothing while the sprite is hidden.
        if (visible) {
            if (effect != null) {
                effect.startAnimation();
            }
            // The shot starts from a point derived from the facing direction; see
            // setSpawnPosition.
            setSpawnPosition(direction, posX, posY);
            // Zeroed so the new shot starts exactly at the spawn point.
            offsetX = 0;
            offsetY = 0;
            shotMoving = true;
            if (motion != null) {
                motion.setStart(spawnX, spawnY);
                // Aimed at where the player is at launch time; the thread only adds a fixed
                // velocity each tick, so the shot flies straight and does not follow the player.
                motion.setTarget(game.player.posX, game.player.posY);
                motion.setSpeed(8, 8);
                int angle = motion.getAngle();
                motion.setAngle(angle);
            }

            // The thread reaches the private fields through the static helpers at the end of the
            // class.
            new Thread() {
                private final PlayerSprite owner;
                {
                    owner = PlayerSprite.this;
                }
                public final void run() {
                    // This thread only adds to offsetX/offsetY. screenX/screenY are recomputed
                    // from them in renderShots, so the bounds check uses the last drawn
                    // position.
                    while (PlayerSprite.isMoving(owner)) {
                        // While paused, frozen (cancelled) or in game state 4, the thread keeps looping
                        // and sleeping but does not move the shot.
                        if (!Screen.paused && !GameSettings.cancelled
                                && GameSettings.gameState != 4) {

                            // Game states 2, 3 and 5 hide the shot and end the thread at once,
                            // without the reset of screenX/screenY done after the loop.
                            switch (GameSettings.gameState) {
                                case 2: case 3: case 5:
                                    owner.visible = false;
                                    PlayerSprite.setMoving(owner, false);
                                    return;
                                default:
                                    // A 10-pixel margin around the screen; for example with
                                    // screenWidth 240 a screenX of 251 ends the shot.
                                    if (owner.screenX >= -10
                                            && owner.screenX <= Screen.screenWidth + 10
                                            && owner.screenY >= -10
                                            && owner.screenY <= Screen.screenHeight + 10) {
                                        PlayerSprite.setOffsetX(owner,
                                                PlayerSprite.getOffsetX(owner) + owner.motion.velocityX);
                                        PlayerSprite.setOffsetY(owner,
                                                PlayerSprite.getOffsetY(owner) + owner.motion.velocityY);
                                    } else {
                                        PlayerSprite.setMoving(owner, false);
                                        owner.visible = false;
                                        return;
                                    }
                                    break;
                            }
                        }
                        try {
                            Thread.currentThread();
                            // One step every 35 ms, so velocity is in pixels per tick, about 28
                            // ticks a second.
                            Thread.sleep(35L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs when shotMoving was cleared elsewhere, such as by a player hit in
                    // checkCollisions or the stage check in render.
                    owner.screenX = 0;
                    owner.screenY = 0;
                    PlayerSprite.setMoving(owner, false);
                    owner.visible = false;
                }

            }.start();
        }
    }

    // --- startSpawning: one timer spawns shots aimed at the player, another moves them ---

    public final synchronized void startSpawning() {
        // Without a game nothing is scheduled.
        if (game != null) {
            if (game.frameTimer != null) {
                // Any earlier wave's timer is cancelled first, so only one spawner and one mover
                // ever act on waveShots.
                game.frameTimer.cancel();
            }
            game.frameTimer = null;
            // Both tasks below run on this one timer, so cancelling it stops spawning and moving
            // together.
            game.frameTimer = new Timer();
            waveShots = null;
            spentShots = 0;
            spawnedShots = 0;
            // Nine columns so indices 0 to 8 used by spawning, drawing and hits all fit.
            waveShots = new int[5][9];

            TimerTask waveSpawner = new TimerTask() {
                private final PlayerSprite owner;
                {
                    owner = PlayerSprite.this;
                }
                public final void run() {
                    if (Screen.paused) return;
                    if (GameSettings.cancelled) return;
                    switch (GameSettings.gameState) {
                        case 2: case 3: case 5:
                            owner.visible = false;
                            return;
                        case 4:
                            return;
                        default: {
                            if (owner.visible) {
                                // The cap lets at most five shots spawn (spawnedShots 0..4), which
                                // matches the five rows of waveShots. A sixth spawn would index past
                                // the array.
                                if (owner.spawnedShots > 4) return; // cap wave size
                                // Sets spawnX/spawnY and the pointer from the facing direction;
                                // the row keeps that point, while motion itself starts 15 px below
                                // posY.
                                PlayerSprite.movePointer(owner, owner.direction);
                                owner.motion.setTarget(owner.game.player.posX,
                                                        owner.game.player.posY);
                                owner.motion.setStart(owner.posX, owner.posY + 15);
                                // Wave shots are one step slower than the single shot's speed of
                                // 8.
                                owner.motion.setSpeed(7, 7);
                                int angle = 0;
                                synchronized (owner.waveShots) {
                                    owner.waveShots[owner.spawnedShots][0] = owner.spawnX;
                                    owner.waveShots[owner.spawnedShots][1] = owner.spawnY;
                                    owner.waveShots[owner.spawnedShots][2] = 1;
                                    angle = owner.motion.getAngle();
                                    owner.motion.setAngle(angle);
                                    // The quadrant from motion picks which table directionFor uses
                                    // to turn the angle into a bullet frame.
                                    int quadrant = owner.motion.direction();
                                    switch (quadrant) {
                                        case 0:
                                            owner.waveShots[owner.spawnedShots][3] = PlayerSprite.directionFor(angle, 0);
                                            break;
                                        case 1:
                                            owner.waveShots[owner.spawnedShots][3] = PlayerSprite.directionFor(angle, 1);
                                            break;
                                        case 2:
                                            owner.waveShots[owner.spawnedShots][3] = PlayerSprite.directionFor(angle, 2);
                                            break;
                                        case 3:
                                            owner.waveShots[owner.spawnedShots][3] = PlayerSprite.directionFor(angle, 3);
                                            break;
                                    }
                                }
                                owner.pointer.startAnimation();
                                // The counter grows only after the row is complete, so the mover
                                // and renderShots never reach a half-filled row.
                                owner.spawnedShots++;
                            }
                            return;
                        }
                    }
                }
            };
            // First spawn after 5 ms, then one every 150 ms until the cap is hit.
            game.frameTimer.schedule(waveSpawner, 5L, 150L);

            TimerTask waveMover = new TimerTask() {
                private final PlayerSprite owner;
                {
                    owner = PlayerSprite.this;
                }
                public final void run() {
                    if (Screen.paused) return;
                    if (GameSettings.cancelled) return;
                    switch (GameSettings.gameState) {
                        case 2: case 3: case 5:
                            owner.visible = false;
                            return;
                        case 4:
                            return;
                        default: {
                            // Under the sprite's lock, as renderShots and checkCollisions.
                            if (owner.visible) synchronized (owner) {
                                // Every live shot moves by the velocity now in motion, which is
                                // the one set for the latest spawn.
                                for (int i = 0; i < owner.spawnedShots; i++) {
                                    if (owner.waveShots[i][2] != 0) {
                                        owner.waveShots[i][0] = owner.waveShots[i][0] + owner.motion.velocityX;
                                        owner.waveShots[i][1] = owner.waveShots[i][1] + owner.motion.velocityY;
                                        // No margin here: a shot is dropped as soon as it passes
                                        // any screen edge.
                                        if (owner.waveShots[i][0] < 0
                                         || owner.waveShots[i][0] > Screen.screenWidth
                                         || owner.waveShots[i][1] < 0
                                         || owner.waveShots[i][1] > Screen.screenHeight) {
                                            owner.waveShots[i][2] = 0;
                                            owner.spentShots++;
                                        }
                                    }
                                    // spawnedShots is set to 0 in the same block, so the loop
                                    // condition ends the loop before it reads the nulled waveShots
                                    // array again.
                                    if (owner.spentShots >= owner.waveShots.length) {
                                        // Cancelling the shared timer stops both tasks; the
                                        // counters return to 0 for the next startSpawning.
                                        owner.game.frameTimer.cancel();
                                        owner.game.frameTimer = null;
                                        owner.waveShots = null;
                                        owner.spentShots = 0;
                                        owner.visible = false;
                                        owner.spawnedShots = 0;
                                        Runtime.getRuntime().gc();
                                    }
                                }
                            }
                            return;
                        }
                    }
                }
            };
            // Moves the wave every 30 ms from the start, faster than shots spawn.
            game.frameTimer.schedule(waveMover, 0L, 30L);
        }
    }

    // --- updateBehaviors: runs the collision checker while the game is running ---

    private void updateBehaviors() {
        // While paused the game-state checks are skipped too, so visible is not changed.
        if (Screen.paused) {
            return;
        }
        switch (GameSettings.gameState) {
            case 2:
            case 3:
            case 5:
                visible = false;
                break;
            case 4:
                return;
            default:
                // After stop() sets finished, collision checks no longer run.
                if (game != null && !finished) {
                    // Runs the checker once for each behavior index.
                    for (int i = 0; i < getBehaviorCount(); i++) {
                        collisionChecker.checkCollisions(i);
                    }
                }
                break;
        }
    }

    // --- checkCollisions: shots hitting the player are removed and reported ---

    private final synchronized void checkCollisions() {
        // A kind 2 sprite being destroyed no longer hurts the player.
        if (state == 1 && getKind() == 2) {
            return;
        }
        if (game.countdownImage != null
                && game.player.collides(game.countdownImage, screenX, screenY, 1)) {
            visible = false;
            shotMoving = false;
            game.player.takeDamage(getAttack());
            game.player.spawnExplosion(screenX, screenY);
        }
        if (waveShots != null) {
            // Walks all five rows; rows not yet spawned still hold 0 in column 2 and are skipped.
            for (int i = 0; i < waveShots.length; i++) {
                // Rows already in turret mode are left out so one shot hits only once.
                if (waveShots[i][2] != 0 && waveShots[i][6] != 1
                        && game.player.collides(bulletSprite.image, waveShots[i][0],
                                                  waveShots[i][1], bulletSprite.columns)) {
                    // State 2 makes render draw the bow targets on the next frame.
                    state = 2;
                    waveShots[i][8] = 1;
                    // For type 8, the hit shot switches to its turret animation ([6] = 1), and
                    // renderShots then draws the turret instead of the bullet.
                    if (level == 8) {
                        waveShots[i][6] = 1;
                        turrets[i].startAnimation();
                    } else {
                        // Other levels remove the shot and count it spent, which moves the wave
                        // toward its end in the mover.
                        waveShots[i][2] = 0;
                        spentShots++;
                    }
                    game.player.takeDamage(getAttack());
                    game.player.spawnExplosion(waveShots[i][0], waveShots[i][1]);
                }
            }
        }
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                for (int c = 0; c < 18; c++) {
                    if (tiles[i][c][2] != 0
                            && game.player.collides(game.bullet2Image, tiles[i][c][0],
                                                      tiles[i][c][1], 1)) {
                        // Clearing the cell flag means each tile cell can hurt the player only
                        // once.
                        tiles[i][c][2] = 0;
                        spentShots++;
                        state = 2;
                        game.player.takeDamage(getAttack());
                        game.player.spawnExplosion(tiles[i][c][0], tiles[i][c][1]);
                    }
                }
            }
        }
    }

    // --- setSpawnPosition: computes initial projectile XY for the given direction ---

    private final void setSpawnPosition(int dir, int vX, int vY) {
        // Spawn offsets are relative to the given point for eight directions; other values leave
        // spawnX/spawnY unchanged. For example dir 0 with a 30 by 40 frame at (100, 200) gives
        // spawnX 100 + 20 - 3 = 117 and spawnY 200 - 10 + 3 = 193.
        switch (dir) {
            default:
                break;
            case 0:
                spawnX = vX + getWidth() * 2 / 3 - 3;
                spawnY = vY - (getHeight() >> 2) + 3;
                break;
            case 1:
                spawnX = vX - 5;
                spawnY = vY - 5;
                break;
            case 2:
                // Twice the width shifted right by 2 is half the width.
                spawnX = vX - (getWidth() * 2 >> 2);
                spawnY = vY - (getHeight() >> 2) + 3;
                break;
            case 3:
                spawnX = vX - getWidth();
                spawnY = vY - getHeight() * 2 / 3 + 5;
                break;
            case 4:
                spawnX = vX;
                spawnY = vY - getHeight() * 2 / 3 + 2;
                break;
            case 5:
                spawnX = vX;
                spawnY = vY - 5;
                break;
            case 6:
                spawnX = vX - 2;
                spawnY = vY - 15;
                break;
            case 7:
                spawnX = vX - 2;
                spawnY = vY - 15;
                break;
        }
    }

    // --- placePointer: sets the spawn point and pointer sprite for the given direction ---

    private final void placePointer(int dir) {
        // Needs pointer to be non-null; the constructor builds it only for kind 1. Values outside
        // 0 to 7 leave spawnX, spawnY and the pointer unchanged.
        switch (dir) {
            default:
                break;
            case 0:
                spawnX = posX + 5;
                spawnY = posY + 8;
                pointer.setPosition(spawnX, spawnY);
                break;
            case 1:
                spawnX = posX - 5;
                spawnY = posY + 12;
                pointer.setPosition(spawnX, spawnY);
                break;
            case 2:
                spawnX = posX - 12;
                spawnY = posY + 6;
                // Some directions move the pointer a few pixels off the spawn point while the shot
                // still starts at spawnX/spawnY.
                pointer.setPosition(spawnX, spawnY + 2);
                break;
            case 3:
                spawnX = posX - 15;
                spawnY = posY;
                pointer.setPosition(spawnX, spawnY);
                break;
            case 4:
                spawnX = posX + 5;
                spawnY = posY - 8;
                pointer.setPosition(spawnX, spawnY + 5);
                break;
            case 5:
                spawnX = posX - 5;
                spawnY = posY - 10;
                pointer.setPosition(spawnX + 2, spawnY);
                break;
            case 6:
                spawnX = posX - 15;
                spawnY = posY - 10;
                pointer.setPosition(spawnX + 5, spawnY + 5);
                break;
            case 7:
                spawnX = posX + 5;
                spawnY = posY;
                pointer.setPosition(spawnX, spawnY + 2);
                break;
        }
    }

    // --- directionFor: maps an angle within a quadrant to a shot frame ---

    public static int directionFor(int angle, int quadrant) {
        // Boundaries go to the earlier branch: angle 22 gives 3 and 68 gives 2 or 0. Quadrants 0
        // and 3 use frame 2 for the middle band and quadrants 1 and 2 use frame 0; for example
        // angle 45 in quadrant 1 gives 0. A negative angle matches no branch, falls through the
        // later cases and reaches the final return 0.
        switch (quadrant) {
            default:
                return 0;
            case 0:
                if (angle >= 0 && angle <= 22) return 3;
                else if (angle >= 22 && angle <= 68) return 2;
                else if (angle >= 68) return 1;
            case 1:
                if (angle >= 0 && angle <= 22) return 3;
                else if (angle >= 22 && angle <= 68) return 0;
                else if (angle >= 68) return 1;
            case 3:
                if (angle >= 0 && angle <= 22) return 3;
                else if (angle >= 22 && angle <= 68) return 2;
                else if (angle >= 68) return 1;
            case 2:
                if (angle >= 0 && angle <= 22) return 3;
                else if (angle >= 22 && angle <= 68) return 0;
                else if (angle >= 68) return 1;
        }
        return 0;
    }

    // --- enable: state hand-off ---

    public synchronized final void enable() {
        // State 4 lets render draw and update the body, and moving makes it follow the scroll.
        state = 4;
        moving = true;
        alive = true;
    }

    // --- hit / hitGroup: set the aim point(s) for the bow animation ---

    public final void hit(int[] shot, int box) {
        if (hp > 0) {
            game.bowSprite.startAnimation();
            // Only box 0 takes the damage of the current weapon, and type 7 turns to direction 1.
            if (box == 0) {
                takeDamage(Clock.shotDamage());
                if (level == 7) {
                    setAnimation(1);
                }
            }
            // A third of the shot frame size is added to the shot position. For example,
            // shot[1] = 100 and a frame width (shotWidth) of 60 give aimX = 120.
            aimX = shot[1] + ShotPattern.shotWidth / 3;
            aimY = shot[2] + ShotPattern.shotHeight / 3;
            // State 2 makes render draw the bow at this aim point until its animation ends.
            state = 2;
        } else {
            // Once hp is gone, any further hit goes to stop.
            stop();
        }
    }

    /**
     * group rows are [flag, x, y]. A marked row i also marks targets[i], so at most three rows
     * fit.
     */
    public final void hitGroup(int[][] group, int box) {
        int i = 0;
        // Each marked row restarts the bow and, for box 0, deals damage again, so two marked rows
        // cost two hits of damage. For example row [1, 50, 60] gives aimX 50, aimY 65 and a target
        // point 50 and 65 plus randomInt(0, 10).
        for (i = 0; i < group.length; i++) {
            if (group[i][0] == 1) {
                if (hp > 0) {
                    game.bowSprite.startAnimation();
                    if (box == 0) {
                        takeDamage(Clock.shotDamage());
                        if (level == 7) {
                            setAnimation(1);
                        }
                    }
                    aimX = group[i][1];
                    aimY = group[i][2] + 5;
                    targets[i][0] = 1;
                    targets[i][1] = aimX + game.gameStage.randomInt(0, 10);
                    targets[i][2] = aimY + game.gameStage.randomInt(0, 10);
                    state = 2;
                } else {
                    // Called once for each marked row after hp is gone; the dead flag limits its
                    // extra work to the first call.
                    stop();
                }
            }
        }
    }

    // --- stop: starts the destruction animation and ends the sprite ---

    private synchronized final void stop() {
        // State 1 sends render to renderDestruction, which later clears alive and calls reset.
        state = 1;
        finished = true;
        active = false;
        shooting = false;
        if (explosion != null) {
            // Restarted on every call, so repeated stops restart the explosion.
            explosion.startAnimation();
        }
        // The dead flag is set at the end, so the volley start and the boss or weapon shutdown run
        // only on the first stop.
        if (!dead) {
            if (volley != null) {
                volley.start();
            }
            // Kind 2 turns sound off, sets StageController.busy, clears bossActive and switches to
            // animation 3; other kinds only lose hasWeapon.
            if (getKind() == 2) {
                Screen.soundEnabled = false;
                StageController.busy = true;
                GameSettings.bossActive = false;
                setAnimation(3);
            } else {
                hasWeapon = false;
            }
        }
        dead = true;
    }

    /**
     * These static helpers give the launch thread and the wave spawner access to the private shot
     * fields; the setters return the value they store.
     */
    public static boolean isMoving(PlayerSprite sprite) {
        return sprite.shotMoving;
    }

    public static boolean setMoving(PlayerSprite sprite, boolean value) {
        return sprite.shotMoving = value;
    }

    public static int setOffsetX(PlayerSprite sprite, int value) {
        return sprite.offsetX = value;
    }

    public static int getOffsetX(PlayerSprite sprite) {
        return sprite.offsetX;
    }

    public static int setOffsetY(PlayerSprite sprite, int value) {
        return sprite.offsetY = value;
    }

    public static int getOffsetY(PlayerSprite sprite) {
        return sprite.offsetY;
    }

    /**
     * Lets the wave spawner call the private placePointer.
     */
    public static void movePointer(PlayerSprite sprite, int dir) {
        sprite.placePointer(dir);
    }

}
