/*
 * A boss enemy that slides down from above the screen, follows the player sideways while idle, and
 * every three seconds starts one of three attacks. Two attacks fire pairs of bullets kept as rows
 * of items, either aimed through stage.movement or falling straight down, and the third launches
 * two TailMissile objects that home on the player and then leave. stage.locked and
 * GameActor.globalPaused block a new attack until the current one ends, and stage.itemCount and
 * stage.missCount count bullets spawned and finished. update() runs the logic each frame, and
 * paint() both draws and tests bullets against the player, so both must run every frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LockedTarget
{
    /**
     * Wrapped actor that holds position, sprites, the shared movement helper and the counters used
     * by every attack.
     */
    public GameActor stage;
    public boolean rendered;
    public long lastSpawnTime;
    private long lastTickTime;
    /**
     * One flag per attack pattern, set to 1 once it has run in the current round of three so the
     * random pick avoids it.
     */
    private int[] actions;
    private int spacing;
    private int phase = -1;
    private boolean timed;
	private boolean busy;
	public static boolean paused;
    private boolean secondaryActive;
    /**
     * Two homing missiles, reused for every pattern-2 attack.
     */
    private TailMissile[] secondaryItems;
    /**
     * Per-slot spawn time in milliseconds. updateSecondary indexes it by missile, and updateItems
     * writes it by bullet slot when timed is set.
     */
    private long[] spawnTimes;
    /**
     * Missile state per slot: 1 once its three seconds of homing are over and it is steering off
     * the left edge.
     */
    private int[] states;
    private boolean active;
    /**
     * Milliseconds between spawn ticks, shared by updateItems and updateSecondary: 300 for pattern
     * 0, 30 for pattern 1 and 500 for pattern 2.
     */
    private int tickInterval;
    /**
     * When true the bullets fall straight down at 10 px per tick instead of taking a velocity from
     * stage.movement.
     */
    private boolean isAlternate;
    /** Per bullet: x, y, alive, frame, dx, dy, exploding, counted, hit. */
    private int[][] items;
    public long lastActionTime;
    private int roundCount;
    public static int comboCount;
    /**
     * Number of missiles launched so far in the current pattern-2 attack, at most
     * secondaryItems.length.
     */
    private int secondaryCount;

    public LockedTarget(byte[] data, Image image, int animFrame, GameWorld world)
    {
        this.actions = new int[]{0, 0, 0};
        this.stage = new GameActor(data, image, animFrame, world);
        // Starts 20 px above the top edge so tick() can bring it in 3 px per frame until y passes
        // 40.
        this.stage.moveTo(100, -this.stage.getHeight() - 20);
        // Setting this to now makes the first attack wait the full three seconds that updateTimers
        // checks for.
        this.lastSpawnTime = System.currentTimeMillis();
        this.stage.tertiarySprite = new Label(world.boss3BulletImage, 0, 0, 0);
        this.secondaryItems = new TailMissile[2];
        this.secondaryItems[0] = new TailMissile(this.stage.host);
        this.secondaryItems[1] = new TailMissile(this.stage.host);
        this.spawnTimes = new long[this.secondaryItems.length];
        this.states = new int[this.secondaryItems.length];
        // Ten bullet slots of nine ints each, laid out as described on the field.
        this.items = new int[10][9];
        this.stage.movement.setBounds(15, 15);
        this.stage.visible = true;
        this.paused = false;
    }

    public final void start()
    {
        this.stage.markFinished();
        this.rendered = true;
    }

    /** Runs one frame of logic unless the boss is paused. */
    public final void update()
    {
        if (!this.paused)
        {
            this.tick();
        }
    }

    /**
     * Descends first. Once below y 40, each frame it moves or schedules attacks, starts any attack
     * whose delay has passed, then advances bullets and missiles spawned from a point 20 px left
     * of and 7 px below the boss.
     */
    private final void tick()
    {
        if (((Actor)this.stage).y <= 40)
        {
            this.stage.move(0, 3);
        }
        else
        {
            this.updateTimers();
            switch (this.phase)
            {
                // Each case waits on lastActionTime and then sets phase to -1, so the attack
                // starts once and the switch stays idle until updateTimers picks again.
                case 0:
                    if (System.currentTimeMillis() - this.lastActionTime > 1000L)
                    {
                        this.phase = -1;
                        this.stage.tertiarySprite.setImage(this.stage.host.boss3BulletImage);
                        this.lastActionTime = System.currentTimeMillis();
                        this.timed = false;
                        // Pattern 0 fires an aimed pair every 300 ms, with the two bullets 50 px
                        // apart. Clearing both counters lets updateItems refill slots from index
                        // 0.
                        this.spacing = 50;
                        this.tickInterval = 300;
                        this.actions[0] = 1;
                        ++this.roundCount;
                        this.stage.missCount = 0;
                        this.stage.itemCount = 0;
                        this.busy = true;
                        this.active = true;
                    }
                    break;
                case 1:
                    if (System.currentTimeMillis() - this.lastActionTime > 1000L)
                    {
                        this.phase = -1;
                        this.stage.tertiarySprite.setImage(this.stage.host.boss2BulletImage);
                        this.lastActionTime = System.currentTimeMillis();
                        this.timed = false;
                        this.isAlternate = true;
                        this.spacing = 50;
                        // Pattern 1 uses a 30 ms tick with straight-down bullets, so ten bullets
                        // appear within roughly 150 ms.
                        this.tickInterval = 30;
                        this.actions[1] = 1;
                        ++this.roundCount;
                        this.stage.missCount = 0;
                        this.stage.itemCount = 0;
                        this.busy = true;
                        this.active = true;
                    }
                    break;
                case 2:
                    if (System.currentTimeMillis() - this.lastActionTime > 1500L)
                    {
                        this.phase = -1;
                        this.lastActionTime = System.currentTimeMillis();
                        // Pattern 2 uses no bullet slots. The missiles only run while globalPaused
                        // is true, and comboCount counts how many have left the screen.
                        GameActor.globalPaused = true;
                        this.spacing = 50;
                        this.tickInterval = 500;
                        this.actions[2] = 1;
                        ++this.roundCount;
                        this.busy = true;
                        comboCount = 0;
                        this.secondaryCount = 0;
                        this.secondaryActive = true;
                    }
                    break;
            }

            this.updateItems(((Actor)this.stage).x - 20, ((Actor)this.stage).y + 7);
            this.updateSecondary(((Actor)this.stage).x - 20, ((Actor)this.stage).y + 7);
        }
    }

    /**
     * While no attack is running, keeps the boss within 10 px of the player horizontally. Every
     * three seconds, if nothing is locked, it locks the boss and picks the next attack pattern.
     */
    private final void updateTimers()
    {
        if (!this.busy)
        {
            // Example: boss at x 120 and player at x 100 gives a difference of 20, which is more
            // than 10, so the boss steps 3 px left. The second condition keeps it from going past
            // half its width from the left edge.
            if (((Actor)this.stage).x - ((Actor)this.stage.host.player).x > 10 && ((Actor)this.stage).x > this.stage.getWidth() >> 1)
            {
                this.stage.move(-3, 0);
            }

            if (((Actor)this.stage).x - ((Actor)this.stage.host.player).x < -10 && ((Actor)this.stage).x < GameState.screenWidth - (this.stage.getWidth() >> 1))
            {
                this.stage.move(3, 0);
            }
        }

        // Both locked and globalPaused must be clear, so a new attack can only be chosen after
        // updateItems or updateSecondary has released them.
        if (System.currentTimeMillis() - this.lastSpawnTime > 3000L && !this.stage.locked && !GameActor.globalPaused)
        {
            this.phase = 0;
            this.lastSpawnTime = System.currentTimeMillis();
            this.lastActionTime = System.currentTimeMillis();
            this.stage.locked = true;
            GameActor.globalPaused = true;
            this.stage.posX2 = ((Actor)this.stage).x - 60;
            this.stage.posY2 = ((Actor)this.stage).y + 26;
            // Unused patterns keep their own number in indices and used ones keep the default 0,
            // so pattern 0 doubles as the fallback. After a full round of three none counts as used.
            int[] indices = new int[this.actions.length];
            for (int i = 0; i < this.actions.length; ++i)
            {
                if (this.actions[i] == 1 && this.roundCount < 3)
                {
                    ++this.stage.itemCount;
                }
                else
                {
                    indices[i] = i;
                }
            }

            // Draws up to three random slots and stops at the first non-zero one. Example: with
            // actions {1,0,1}, indices is {0,1,0}, and only a draw of slot 1 breaks early.
            // Otherwise phase stays 0.
            for (int i = 0; i < indices.length; ++i)
            {
                this.phase = indices[this.stage.host.hud.nextInt(0, indices.length - 1)];
                if (this.phase != 0)
                {
                    break;
                }
            }

            // After three attacks the used flags are cleared for the next round, once this pick
            // has been made from all three.
            if (this.roundCount == 3)
            {
                this.actions = null;
                this.actions = new int[]{0, 0, 0};
                this.roundCount = 0;
            }
        }
    }

    /**
     * On each tick, spawns a pair of bullets at posX and posX + spacing until more than nine
     * exist. Every frame it moves live bullets, counts the ones that leave the screen as misses,
     * and ends the attack once all ten have finished.
     */
    private void updateItems(int posX, int posY)
    {
        if (this.active && this.stage.locked)
        {
            if (System.currentTimeMillis() - this.lastTickTime > this.tickInterval)
            {
                if (this.stage.itemCount <= 9)
                {
                    this.lastTickTime = System.currentTimeMillis();
                    for (int i = 0; i < 2; ++i)
                    {
                        if (!this.isAlternate)
                        {
                            // The movement helper is set up between the player's position and the
                            // spawn point, and the resulting step becomes the bullet's dx and dy.
                            this.stage.movement.setStart(((Actor)this.stage.host.player).x, ((Actor)this.stage.host.player).y);
                            this.stage.movement.moveTo(posX + i * this.spacing, posY);
                            this.stage.movement.setBounds(10, 10);
                        }

                        // Fills the slot at the current itemCount, which is then incremented, so
                        // each pair takes two consecutive rows.
                        this.items[this.stage.itemCount][0] = posX + i * this.spacing;
                        if (this.timed)
                        {
                            this.spawnTimes[this.stage.itemCount] = System.currentTimeMillis();
                        }

                        this.items[this.stage.itemCount][1] = posY;
                        this.items[this.stage.itemCount][2] = 1;
                        if (!this.isAlternate)
                        {
                            int index = this.stage.movement.nextStep();
                            this.stage.movement.setIndex(index);
                            this.items[this.stage.itemCount][4] = this.stage.movement.x;
                            this.items[this.stage.itemCount][5] = this.stage.movement.y;
                        }
                        else
                        {
                            this.items[this.stage.itemCount][4] = 0;
                            this.items[this.stage.itemCount][5] = 10;
                        }

                        ++this.stage.itemCount;
                    }
                }
                else
                {
                    // Once the slots are full, busy is cleared so updateTimers can track the
                    // player again while the bullets finish.
                    this.busy = false;
                }
            }

            for (int i = 0; i < this.stage.itemCount; ++i)
            {
                if (this.items[i][2] != 0)
                {
                    // A timed bullet that has lived two seconds switches to exploding. It then
                    // stops moving and its explosion sprite in stage.spriteArray is restarted.
                    if (this.timed && System.currentTimeMillis() - this.spawnTimes[i] > 2000L && this.items[i][6] != 1)
                    {
                        this.spawnTimes[i] = System.currentTimeMillis();
                        this.items[i][6] = 1;
                        this.stage.spriteArray[i].restart();
                    }

                    if (this.items[i][6] != 1)
                    {
                        this.items[i][0] = this.items[i][0] + this.items[i][4];
                        this.items[i][1] = this.items[i][1] + this.items[i][5];
                    }

                    // Any bullet found off screen is marked dead and adds one to missCount, the
                    // same counter that hits and finished explosions increase.
                    if (this.items[i][2] == 1 && this.items[i][0] < 0 || this.items[i][0] > GameState.screenWidth || this.items[i][1] < 0 || this.items[i][1] > GameState.screenHeight)
                    {
                        this.items[i][2] = 0;
                        ++this.stage.missCount;
                    }
                }

                // Ten finished bullets end the attack. This releases locked and globalPaused for
                // updateTimers and resets the counters for the next pattern.
                if (this.stage.missCount >= 10)
                {
                    this.stage.locked = false;
                    GameActor.globalPaused = false;
                    this.active = false;
                    this.busy = false;
                    this.isAlternate = false;
                    this.stage.itemCount = 0;
                    this.stage.missCount = 0;
                    Runtime.getRuntime().gc();
                }
            }
        }
    }

    /** Renders the visual representation. */
    public final void paint(Graphics canvas)
    {
        // Sets rendered to whether the stage is visible, so callers can tell when the boss is no
        // longer drawn.
        if (this.stage != null)
        {
            this.stage.paintActor(canvas);
            // Missiles are drawn only during a pattern-2 attack and only while the boss is not in
            // hit state 1.
            if (GameActor.globalPaused && this.secondaryActive && this.stage.hitState != 1 && this.stage.visible && this.secondaryItems != null)
            {
                for (int i = 0; i < this.secondaryCount; ++i)
                {
                    this.secondaryItems[i].render(canvas);
                }
            }

            if (this.active && this.stage.hitState != 1 && this.stage.visible)
            {
                this.paintItems(canvas);
            }

            this.rendered = this.stage.visible;
        }
    }

    /**
     * Draws every used bullet slot. Moving bullets use the shared tertiarySprite, which is
     * repositioned for each one, and exploding bullets use their own sprite. It then tests all ten
     * slots against the player.
     */
    private final void paintItems(Graphics canvas)
    {
        for (int i = 0; i < this.stage.itemCount; ++i)
        {
            if (this.items != null && this.items[i][2] != 0)
            {
                if (this.items[i][6] != 1 && this.stage.tertiarySprite != null)
                {
                    this.stage.tertiarySprite.frame = this.items[i][3];
                    this.stage.tertiarySprite.setPosition(this.items[i][0], this.items[i][1]);
                    this.stage.tertiarySprite.paint(canvas);
                }

                if (this.items[i][6] != 0 && this.stage.spriteArray != null)
                {
                    if (this.stage.spriteArray[i].alive)
                    {
                        this.stage.spriteArray[i].setPosition(this.items[i][0] - 10, this.items[i][1]);
                        this.stage.spriteArray[i].paint(canvas);
                    }
                    else if (this.items[i][7] == 0 && !this.stage.spriteArray[i].alive)
                    {
                        this.items[i][7] = 1;
                        ++this.stage.missCount;
                    }
                }

                if (this.stage.itemCount <= 4 && this.stage.secondarySprite != null)
                {
                    this.stage.secondarySprite.paint(canvas);
                }
            }
        }

        if (this.items != null)
        {
            // Scans all ten rows rather than only itemCount rows, so any slot still marked alive
            // from an earlier attack is also tested.
            for (int i = 0; i < this.items.length; ++i)
            {
                if (this.items[i][2] != 0 && this.items[i][6] != 1 && ((Actor)this.stage.host.player).collides(this.stage.tertiarySprite.image, this.items[i][0], this.items[i][1], this.stage.tertiarySprite.width))
                {
                    // A hit kills the bullet, counts it toward the ten that end the attack, sets
                    // the boss's hitState to 2 and passes the impact point to the player.
                    this.items[i][2] = 0;
                    ++this.stage.missCount;
                    this.stage.hitState = 2;
                    this.items[i][8] = 1;
                    this.items[i][2] = 0;
                    this.stage.host.player.setAnimState(this.stage.getDirection());
                    this.stage.host.player.onHitAt(this.items[i][0], this.items[i][1]);
                }
            }
        }
    }

    /**
     * On each tick, launches the next missile from startX offset by spacing, up to two. Each
     * missile homes on the player until three seconds after its launch, then steers toward x -10
     * at the player's height, and it is retired once it is more than 10 px off screen.
     */
    private void updateSecondary(int startX, int startY)
    {
        if (this.secondaryActive && GameActor.globalPaused)
        {
            if (System.currentTimeMillis() - this.lastTickTime > this.tickInterval)
            {
                this.lastTickTime = System.currentTimeMillis();
                if (this.secondaryCount <= this.secondaryItems.length - 1)
                {
                    this.secondaryItems[this.secondaryCount].setSpawn(startX + this.secondaryCount * this.spacing, startY);
                    this.secondaryItems[this.secondaryCount].activate();
                    this.spawnTimes[this.secondaryCount] = System.currentTimeMillis();
                    this.states[this.secondaryCount] = 0;
                    ++this.secondaryCount;
                }
            }

            for (int i = 0; i < this.secondaryCount; ++i)
            {
                if (this.states[i] != 1)
                {
                    this.secondaryItems[i].setDirection(this.secondaryItems[i].directionFor(((Actor)this.stage.host.player).x, ((Actor)this.stage.host.player).y, ((Actor)this.secondaryItems[i]).x, ((Actor)this.secondaryItems[i]).y));
                }
                else
                {
                    this.secondaryItems[i].setDirection(this.secondaryItems[i].directionFor(-10, ((Actor)this.stage.host.player).y, ((Actor)this.secondaryItems[i]).x, ((Actor)this.secondaryItems[i]).y));
                }

                this.secondaryItems[i].update();
                if (System.currentTimeMillis() - this.spawnTimes[i] >= 3000L)
                {
                    this.states[i] = 1;
                }

                // Only missiles already steering away are counted, so a missile that drifts off
                // screen while still homing does not end the attack. x = -10 is the point they
                // steer to, so reaching it counts.
                if (this.states[i] == 1 && this.secondaryItems[i].active && (((Actor)this.secondaryItems[i]).x <= -10 || ((Actor)this.secondaryItems[i]).x > GameState.screenWidth + 10 || ((Actor)this.secondaryItems[i]).y < -10 || ((Actor)this.secondaryItems[i]).y > GameState.screenHeight + 10))
                {
                    this.secondaryItems[i].active = false;
                    ++comboCount;
                }

                // Both missiles gone ends pattern 2 and unlocks the boss for the next random pick.
                if (comboCount >= 2)
                {
                    this.secondaryActive = false;
                    this.stage.locked = false;
                    GameActor.globalPaused = false;
                    comboCount = 0;
                    this.busy = false;
                    this.secondaryCount = 0;
                    Runtime.getRuntime().gc();
                }
            }
        }
    }
}
