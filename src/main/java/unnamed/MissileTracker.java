/*
 * A homing missile fired by the player. launch places it and picks a target: a live sprite from
 * the current wave, or the stage's boss when there is no wave. Each update checks the screen
 * bounds, picks an animation index from 0 to 15 by the direction to the goal, and moves by the
 * path's velocity. paint checks for a hit, which deals 40 damage and deactivates the missile, then
 * draws it. When the target is dead or absent, the missile steers toward a point 310 pixels above
 * the player instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//玩家导弹类：“烟尾导弹”
public final class MissileTracker
{

    /**
     * Starts inactive with no target; the path and sprite are created once and reused by every
     * launch.
     */
    public MissileTracker(BattleScene scene)
    {
        target = null;
        lockedTarget = null;
        active = false;
        world = scene;
        path = new Vector2();
        sprite = new Actor("/res/game/missile/tailMissile.ethanroe", "/res/game/missile/tailMissile.png");
    }

    /**
     * Only this method is synchronized, so concurrent launches on one missile run one at a time.
     * If the stage is absent, both targets keep their previous values.
     */
    public final synchronized void launch(int x, int y)
    {
        moveTo(x, y);
        if(world.gameStage != null)
        {
            // Clearing both targets first means that at most one of them is set after this launch.
            target = null;
            lockedTarget = null;
            if(world.gameStage.wave != null){
                // From a random sprite on, the first live one; with none alive, no target.
                int n = world.gameStage.wave.entities.length, k = world.gameStage.randomInt(0, n - 1);
                for(int m = 0; m < n && target == null; m++)
                    if(world.gameStage.wave.entities[(k + m) % n].alive) target = world.gameStage.wave.entities[(k + m) % n];
            } else{
                // With no wave the boss controller is kept, and its bossSprite is tracked on each
                // tick.
                lockedTarget = world.gameStage.boss;
            }
        }
        active = true;
    }

    /**
     * Aims the path at the current goal and maps the vector to an animation index. Axis-aligned
     * cases are handled first, which also keeps dx from being zero in the slope division.
     */
    private final int computeDirection()
    {
        if(active)
        {
            int dx = 0;
            int dy = 0;
            if(target != null)
            {
                if(!target.alive)
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(world.player.x, world.player.y - 310);
                    dx = world.player.x - sprite.x;
                    dy = world.player.y - 310 - sprite.y;
                } else
                if((target.x >= 0 && target.x <= Screen.screenWidth) && (target.y >= 0 && target.y <= Screen.screenHeight))
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(target.x, target.y);
                    dx = target.x - sprite.x;
                    dy = target.y - sprite.y;
                } else
                {
                    // A live goal off screen returns 0 without re-aiming the path; the boss case
                    // below does the same.
                    return 0;
                }
            } else
            if(lockedTarget != null)
            {
                if(!lockedTarget.bossSprite.alive)
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(world.player.x, world.player.y - 310);
                    dx = world.player.x - sprite.x;
                    dy = world.player.y - 310 - sprite.y;
                } else
                if((lockedTarget.bossSprite.x >= 0 && lockedTarget.bossSprite.x <= Screen.screenWidth) && (lockedTarget.bossSprite.y >= 0 && lockedTarget.bossSprite.y <= Screen.screenHeight))
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(lockedTarget.bossSprite.x, lockedTarget.bossSprite.y);
                    dx = lockedTarget.bossSprite.x - sprite.x;
                    dy = lockedTarget.bossSprite.y - sprite.y;
                } else
                {
                    return 0;
                }
            } else
            {
                path.setStart(sprite.x, sprite.y);
                path.setTarget(world.player.x, world.player.y - 310);
                dx = world.player.x - sprite.x;
                dy = world.player.y - 310 - sprite.y;
            }
            if(dx == 0 && dy > 0){
                    return 3;
            } else if(dx == 0 && dy < 0){
                    return 11;
            } else if(dy == 0 && dx > 0){
                    return 15;
            } else if(dy == 0 && dx < 0){
                    return 7;
            } else if(dx == 0 && dy == 0){
                    // A zero vector gets index 3, the same index as dx == 0 with dy > 0.
                    return 3;
            }
            // Slope is |dy/dx| scaled by 1000 with integer division; for dx = 100 and dy = 50 it
            // is 500, which falls in the 194 to 674 band. The bands overlap, and the first
            // matching test wins, so 660 picks the second band.
            int slope = Math.abs(1000 * dy / dx);
            // Each quadrant maps rising slopes to consecutive indexes, running from its horizontal
            // index to its vertical one: 15, 0, 1, 2, 3 here.
            if(dy > 0 && dx > 0)
            {
                if(slope >= 0 && slope < 194){
                    return 15;
                } else if(slope >= 194 && slope <= 674){
                    return 0;
                } else if(slope > 649 && slope <= 1540){
                    return 1;
                } else if(slope > 1483 && slope <= 5671){
                    return 2;
                } else if(slope > 4705){
                    return 3;
                }
            }
            if(dy > 0 && dx < 0)
            {
                if(slope >= 0 && slope < 194){
                    return 7;
                } else if(slope >= 194 && slope <= 674){
                    return 6;
                } else if(slope > 649 && slope <= 1540){
                    return 5;
                } else if(slope > 1483 && slope <= 5671){
                    return 4;
                } else if(slope > 4705){
                    return 3;
                }
            }
            if(dy < 0 && dx > 0)
            {
                if(slope >= 0 && slope < 194){
                    return 15;
                } else if(slope >= 194 && slope <= 674){
                    return 14;
                } else if(slope > 649 && slope <= 1540){
                    return 13;
                } else if(slope > 1483 && slope <= 5671){
                    return 12;
                } else if(slope > 4705){
                    return 11;
                }
            }
            if(dy < 0 && dx < 0)
            {
                if(slope >= 0 && slope < 194){
                    return 7;
                }
                if(slope >= 194 && slope <= 674){
                    return 8;
                } else if(slope > 649 && slope <= 1540){
                    return 9;
                } else if(slope > 1483 && slope <= 5671){
                    return 10;
                } else if(slope > 4705){
                    return 11;
                }
            }
        }
        return 0;
    }

    /**
     * checkBounds runs before the move, so a missile that has just left the screen still takes
     * this tick's step, but paint no longer draws it.
     */
    public final void update()
    {
        if(active)
        {
            checkBounds();
            sprite.setAnimation(computeDirection());
            path.setAngle(path.getAngle());
            sprite.moveBy(path.velocityX, path.velocityY);
        } else
        {
            // An inactive missile is parked at the origin on each tick.
            moveTo(0, 0);
        }
    }

    /**
     * Runs from paint rather than update, so hits are tested once per drawn frame; the wave target
     * and the boss are tested independently.
     */
    private final void checkHits()
    {
        if(active){
            if(target != null && sprite.collidesWith(target))
            {
                active = false;
                target.takeHit(40);
            }
            if(lockedTarget != null && sprite.collidesWith(lockedTarget.bossSprite))
            {
                active = false;
                lockedTarget.bossSprite.takeHit(40);
            }
        }
    }

    public final void paint(Graphics g)
    {
        if((sprite != null) && active)
        {
            checkHits();
            sprite.nextFrame();
            sprite.paint(g);
        }
    }

    /**
     * Deactivates once the sprite is more than 10 pixels past any edge, counting its full width or
     * height on the left and top sides.
     */
    private final void checkBounds()
    {
        if(sprite.x < -sprite.getWidth() - 10 || sprite.x > Screen.screenWidth + 10 || sprite.y < -sprite.getHeight() - 10 || sprite.y > Screen.screenHeight + 10){
            active = false;
        }
    }

    public final void moveTo(int x, int y)
    {
        sprite.setPosition(x, y);
    }

    /**
     * The same speed is applied to both axes.
     */
    public final void setSpeed(int speed)
    {
        if(path != null){
            path.setSpeed(speed, speed);
        }
    }

    /**
     * Public so other code can check whether the missile is flying; launch sets it, and a hit or
     * leaving the screen clears it.
     */
    public boolean active;
    private PlayerSprite target;
    /**
     * Used only through its bossSprite, which is the sprite tracked and damaged.
     */
    private StageController lockedTarget;
    private Vector2 path;
    private Actor sprite;
    private BattleScene world;
}
